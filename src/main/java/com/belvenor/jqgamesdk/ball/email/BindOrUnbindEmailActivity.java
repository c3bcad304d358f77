/*
 * Reads one email field and sends either a bind or an unbind request for the session account,
 * depending on which of the two buttons was pressed. Both buttons go through submit, which checks
 * the address with AppUtils.isEmail before anything reaches the server; ConfigManager adds the
 * action name and the session uid and token. On success the screen shows a message and closes; on
 * failure it stays open and shows the server's message.
 */
package com.belvenor.jqgamesdk.ball.email;

import android.os.Bundle;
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
 * Binds an email to the logged-in account on the server, or unbinds it.
 */
public class BindOrUnbindEmailActivity extends BaseActivity {

    /**
     * Assigned in onCreate; submit reads it, so a click can only arrive after it is set.
     */
    private EditText emailEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getResourceId("activity_email", "layout"));
        emailEt = findViewById(AppUtils.getResourceId("email_et", "id"));
        findViewById(AppUtils.getResourceId("bind_btn", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true selects the bindEmail action in ConfigManager.buildEmailParams, and false
                // selects unbindEmail.
                submit(true);
            }
        });
        findViewById(AppUtils.getResourceId("unbind_btn", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(false);
            }
        });
    }

    private void submit(final boolean bind) {
        // Leading and trailing spaces are trimmed, so a pasted address with a trailing space is
        // still checked and sent without it.
        String email = emailEt.getText().toString().trim();
        // An invalid address ends the call with a message, and no request is sent.
        if (!AppUtils.isEmail(email)) {
            ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("email_invalid", "string")));
            return;
        }
        RetrofitUtils.getInstance().sendServer(ConfigManager.getInstance().buildEmailParams(email, bind), new ICallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // The callback captures bind, so the message matches the request that was made
                // even though the answer arrives later.
                ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId(bind ? "email_bound" : "email_unbound", "string")));
                finish();
            }

            @Override
            public void onFail(String errorMsg) {
                // The screen stays open so the player can correct the address and try again.
                ToastUtils.showToast(errorMsg);
            }
        });
    }
}
