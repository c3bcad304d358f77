/*
 * Keeps each Google Play purchase in a local SQLite table from the moment it returns until the
 * server confirms it, so verification can be retried. PayActivity calls save and then verify for a
 * new purchase, while query reloads the rows for GlobalConfig.uid and verifies each one again. A
 * successful verify deletes the row by purchase token, and a failed one leaves it for the next
 * query. Each method opens the database and closes the helper when it is done, so an instance
 * holds no open connection between calls.
 */
package com.belvenor.jqgamesdk.pay.google;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvenor.jqgamesdk.bean.db.GooglePayOrderInfo;
import com.belvenor.jqgamesdk.config.GlobalConfig;
import com.belvenor.jqgamesdk.result.ICallBack;
import com.belvenor.jqgamesdk.utils.AppUtils;
import com.belvenor.jqgamesdk.utils.ConfigManager;
import com.belvenor.jqgamesdk.utils.LogUtils;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Google purchases stored in SQLite until the server has verified them: a row a purchase token,
 * with its uid and the whole GooglePayOrderInfo as JSON.
 */
public class GoogleOrderQuery extends SQLiteOpenHelper {

    /**
     * A single table, whose schema onCreate builds once for version 1 of the database file.
     */
    private static final String TABLE = "google_order";
    /**
     * One shared Gson turns a GooglePayOrderInfo into the JSON of the info column and back.
     */
    private static final Gson GSON = new Gson();

    public GoogleOrderQuery() {
        // Takes its context from AppUtils rather than from a caller, so no Context argument is
        // needed, and every instance opens the same database file.
        super(AppUtils.getContext(), "jq_google_order.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // purchase_token is the key, so one purchase has at most one row; uid has its own column
        // so findByUid can select rows without parsing the JSON.
        db.execSQL("CREATE TABLE " + TABLE + " (purchase_token TEXT PRIMARY KEY, uid TEXT, info TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Sends the stored purchases of the logged-in uid again; the verified ones are deleted.
     */
    public void query() {
        // Only the purchases of the current session's uid are retried; rows of another uid stay
        // until a query runs under that uid.
        for (final GooglePayOrderInfo orderInfo : findByUid(GlobalConfig.uid)) {
            // Results are only logged and the game is not called; the delete on success happens
            // inside verify.
            verify(orderInfo, new ICallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    LogUtils.log("GoogleOrderQuery", "verified: " + orderInfo.getJqOrderId());
                }

                @Override
                public void onFail(String errorMsg) {
                    LogUtils.log("GoogleOrderQuery", "not verified: " + orderInfo.getJqOrderId() + " " + errorMsg);
                }
            });
        }
    }

    /**
     * Sends the purchase to the server; once verified, its row is deleted.
     */
    public void verify(final GooglePayOrderInfo orderInfo, final ICallBack<JSONObject> callBack) {
        // buildVerifyParams sends the uid, server order id, purchase data and signature stored
        // with the purchase, together with the current session's token.
        RetrofitUtils.getInstance().sendServer(ConfigManager.getInstance().buildVerifyParams(orderInfo), new ICallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Deleting by purchase token removes exactly this purchase's row; if the row was
                // never saved, nothing is deleted.
                getWritableDatabase().delete(TABLE, "purchase_token = ?", new String[]{orderInfo.getPurchaseToken()});
                // Closing after each write leaves the helper with no open connection.
                close();
                callBack.onSuccess(data);
            }

            @Override
            public void onFail(String errorMsg) {
                // The table is left unchanged on failure, so the row remains for the next query.
                callBack.onFail(errorMsg);
            }
        });
    }

    public void save(GooglePayOrderInfo orderInfo) {
        ContentValues values = new ContentValues();
        values.put("purchase_token", orderInfo.getPurchaseToken());
        values.put("uid", orderInfo.getUid());
        values.put("info", GSON.toJson(orderInfo));
        // CONFLICT_REPLACE overwrites the row of a token that is already stored, so saving the
        // same purchase twice keeps one row with the newer data.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    public List<GooglePayOrderInfo> findByUid(String uid) {
        List<GooglePayOrderInfo> list = new ArrayList<>();
        // Only the info column is read, and each row's JSON is turned back into a
        // GooglePayOrderInfo; an unknown uid returns an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"info"}, "uid = ?", new String[]{uid}, null, null, null);
        while (cursor.moveToNext()) {
            list.add(GSON.fromJson(cursor.getString(0), GooglePayOrderInfo.class));
        }
        // The cursor is closed before the helper, so the database is not closed under an open
        // cursor.
        cursor.close();
        close();
        return list;
    }
}
