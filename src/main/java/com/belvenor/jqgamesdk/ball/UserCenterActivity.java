/*
 * Shows the logged-in player's name from GlobalConfig and routes three buttons: the password
 * change, the email binding, and the Facebook page opened through AppUtils. One listener serves
 * all three buttons and tells them apart by resource id.
 */
package com.belvenor.jqgamesdk.ball;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belvenor.jqgamesdk.ball.email.BindOrUnbindEmailActivity;
import com.belvenor.jqgamesdk.ball.modifypwd.ModifyPwdActivity;
import com.belvenor.jqgamesdk.base.BaseActivity;
import com.belvenor.jqgamesdk.config.GlobalConfig;
import com.belvenor.jqgamesdk.utils.AppUtils;

/**
 * The player's name, and the ways to change the password, bind an email and open the Facebook page.
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are resolved from resource names with AppUtils.getResourceId, so
        // each name used here has to exist among the resources.
        setContentView(AppUtils.getResourceId("activity_user_center", "layout"));
        ((TextView) findViewById(AppUtils.getResourceId("user_name_tv", "id"))).setText(GlobalConfig.userName);
        findViewById(AppUtils.getResourceId("modify_pwd_btn", "id")).setOnClickListener(this);
        findViewById(AppUtils.getResourceId("email_btn", "id")).setOnClickListener(this);
        findViewById(AppUtils.getResourceId("facebook_btn", "id")).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any clicked view that is neither modify_pwd_btn nor email_btn falls through to the
        // Facebook branch; only the three buttons register this listener, so that branch means
        // facebook_btn.
        if (view.getId() == AppUtils.getResourceId("modify_pwd_btn", "id")) {
            startActivity(new Intent(this, ModifyPwdActivity.class));
        } else if (view.getId() == AppUtils.getResourceId("email_btn", "id")) {
            startActivity(new Intent(this, BindOrUnbindEmailActivity.class));
        } else {
            AppUtils.openFacebookPage();
        }
    }
}
