/*
 * Takes the old and the new password, checks that both are filled in and that the new one passes
 * the same pattern check the login form applies, then asks the server to change the password for
 * the session's uid and token. Only the new password is checked against the pattern; the old one
 * just has to be non-empty. On success the screen shows a message and closes; on failure it shows
 * the server's message and keeps the input.
 */
package com.belvenor.jqgamesdk.ball.modifypwd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.belvenor.jqgamesdk.base.BaseActivity;
import com.belvenor.jqgamesdk.result.ICallBack;
import com.belvenor.jqgamesdk.utils.AppUtils;
import com.belvenor.jqgamesdk.utils.ConfigManager;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;

import org.json.JSONObject;

/**
 * Changes the logged-in account's password on the server.
 */
public class ModifyPwdActivity extends BaseActivity {

    /**
     * Both fields are assigned in onCreate, before the button that reads them can be clicked.
     */
    private EditText oldPwdEt;
    private EditText newPwdEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getResourceId("activity_modify_pwd", "layout"));
        oldPwdEt = findViewById(AppUtils.getResourceId("old_pwd_et", "id"));
        newPwdEt = findViewById(AppUtils.getResourceId("new_pwd_et", "id"));
        findViewById(AppUtils.getResourceId("modify_btn", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPwd();
            }
        });
    }

    private void modifyPwd() {
        // The password is trimmed as LoginFragment trims the one it logs in with, so the value
        // sent here matches what a later login would send for the same input.
        String oldPwd = oldPwdEt.getText().toString().trim();
        String newPwd = newPwdEt.getText().toString().trim();
        // If either field is empty after trimming, the call stops here with the same message the
        // login form uses.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("account_or_pwd_empty", "string")));
            return;
        }
        // The new password must pass the login form's check, or it could not be used to log in.
        if (!AppUtils.matchesConfiguredRegex(newPwd)) {
            ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("account_or_pwd_invalid", "string")));
            return;
        }
        // buildModifyPwdParams adds the modifyPwd action and the current uid and token to oldPwd
        // and newPwd.
        RetrofitUtils.getInstance().sendServer(ConfigManager.getInstance().buildModifyPwdParams(oldPwd, newPwd), new ICallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("modify_pwd_success", "string")));
                // Nothing in GlobalConfig changes on success, so the session token stays as it
                // was.
                finish();
            }

            @Override
            public void onFail(String errorMsg) {
                ToastUtils.showToast(errorMsg);
            }
        });
    }
}
