/*
 * Runs one purchase as a chain of asynchronous steps, each started from the previous step's
 * callback. onCreate asks the server for an order and keeps its orderId; startGooglePay connects
 * to Google Play Billing, looks up the product and opens the purchase flow; onPurchasesUpdated
 * stores and verifies each purchase. The activity holds paymentInfo, the BillingClient and
 * jqOrderId for the whole chain, and jqOrderId must be set before the purchase returns because it
 * is stored with the purchase. Every failure goes through payFail, and success reports jqOrderId
 * to the game.
 */
package com.belvenor.jqgamesdk.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belvenor.jqgamesdk.base.BaseActivity;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.db.GooglePayOrderInfo;
import com.belvenor.jqgamesdk.common.GameSdkController;
import com.belvenor.jqgamesdk.config.GlobalConfig;
import com.belvenor.jqgamesdk.pay.google.GoogleOrderQuery;
import com.belvenor.jqgamesdk.result.ICallBack;
import com.belvenor.jqgamesdk.utils.AppUtils;
import com.belvenor.jqgamesdk.utils.ConfigManager;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * One payment: the server's order, the Google Play purchase, then the server's verification.
 * Every way out reports to GameSdkController.payCallBack and closes the screen.
 */
public class PayActivity extends BaseActivity implements PurchasesUpdatedListener {

    /**
     * Key under which newIntent puts the PaymentInfo and onCreate reads it back.
     */
    private static final String EXTRA_PAYMENT_INFO = "payment_info";

    private PaymentInfo paymentInfo;
    private BillingClient billingClient;
    private String jqOrderId;

    /**
     * PaymentInfo is Serializable, so it can travel as an Intent extra; building the Intent here
     * keeps the extra key inside this class.
     */
    public static Intent newIntent(Context context, PaymentInfo paymentInfo) {
        return new Intent(context, PayActivity.class).putExtra(EXTRA_PAYMENT_INFO, paymentInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The billing client is built right after the extra is read and before the order request,
        // so startGooglePay can use it when the answer arrives.
        paymentInfo = (PaymentInfo) getIntent().getSerializableExtra(EXTRA_PAYMENT_INFO);
        // setListener(this) routes purchase results to onPurchasesUpdated, and the Billing library
        // expects enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        RetrofitUtils.getInstance().sendServer(ConfigManager.getInstance().buildOrderParams(paymentInfo), new ICallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The server's order id becomes jqOrderId, which is stored with the purchase, sent
                // for verification and returned to the game.
                jqOrderId = data.optString("orderId");
                // Google Play is contacted only after the server has accepted the order, so every
                // purchase has a server order to attach to.
                startGooglePay();
            }

            @Override
            public void onFail(String errorMsg) {
                // No order means no purchase: the game is told and the screen closes.
                payFail(errorMsg);
            }
        });
    }

    private void startGooglePay() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any setup result other than OK ends the payment with the billing library's debug
                // message.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    payFail(billingResult.getDebugMessage());
                    return;
                }
                // The product code is looked up as the single INAPP SKU; an unknown code yields an
                // empty list.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(Collections.singletonList(paymentInfo.getProductCode()))
                        .setType(BillingClient.SkuType.INAPP).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        // A null or empty list covers both a failed query and an unknown product,
                        // and in either case the payment ends.
                        if (list == null || list.isEmpty()) {
                            payFail(billingResult.getDebugMessage());
                            return;
                        }
                        // Only the first entry is used, which matches the single id that was asked
                        // for.
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build();
                        BillingResult launchResult = billingClient.launchBillingFlow(PayActivity.this, flowParams);
                        // A launch result other than OK ends the payment here; an OK result leaves
                        // the outcome to onPurchasesUpdated.
                        if (launchResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            payFail(launchResult.getDebugMessage());
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Each purchase is stored before it is sent for verification, so GoogleOrderQuery can send it
     * again after a later login if this one does not get through.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled purchase arrives with a code other than OK, so a cancel also reaches
        // payCallBack.onFail.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            payFail(billingResult.getDebugMessage());
            return;
        }
        for (final Purchase purchase : purchases) {
            GooglePayOrderInfo orderInfo = new GooglePayOrderInfo();
            // The session uid and the server order id from onCreate are stored with each purchase,
            // so a later GoogleOrderQuery.query for this uid finds it.
            orderInfo.setUid(GlobalConfig.uid);
            orderInfo.setJqOrderId(jqOrderId);
            orderInfo.setPurchaseData(purchase.getOriginalJson());
            orderInfo.setSignature(purchase.getSignature());
            orderInfo.setGoogleOrderId(purchase.getOrderId());
            orderInfo.setPackageName(purchase.getPackageName());
            // Only the first SKU of the purchase is kept, which matches the single product bought
            // here.
            orderInfo.setProductId(purchase.getSkus().get(0));
            orderInfo.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
            orderInfo.setPurchaseState(String.valueOf(purchase.getPurchaseState()));
            orderInfo.setPurchaseToken(purchase.getPurchaseToken());
            // The amount comes from the game's PaymentInfo, not from Google Play.
            orderInfo.setOrderAmount(paymentInfo.getOrderAmount());
            GoogleOrderQuery orderQuery = new GoogleOrderQuery();
            // save replaces any row with the same purchase token, so a purchase that is reported
            // twice keeps one row.
            orderQuery.save(orderInfo);
            orderQuery.verify(orderInfo, new ICallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    // The purchase is consumed only after the server has verified it, and
                    // consuming it lets the same product be bought again.
                    billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                        }
                    });
                    // Revenue is reported with the game's amount and the server order id, and only
                    // after verification has succeeded.
                    AppUtils.logFacebookPurchase(paymentInfo.getOrderAmount());
                    AppUtils.trackAdjustRevenue(paymentInfo.getOrderAmount(), jqOrderId);
                    GameSdkController.payCallBack.onSuccess(jqOrderId);
                    finish();
                }

                @Override
                public void onFail(String errorMsg) {
                    payFail(errorMsg);
                }
            });
        }
    }

    /**
     * Single exit for failures: the game is told through payCallBack.onFail and the activity
     * closes.
     */
    private void payFail(String errorMsg) {
        GameSdkController.payCallBack.onFail(errorMsg);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the billing connection that startGooglePay opened; the finish calls on both success
        // and failure lead here.
        billingClient.endConnection();
    }
}
