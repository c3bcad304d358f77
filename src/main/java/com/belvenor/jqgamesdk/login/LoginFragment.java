/*
 * Checks the account and password, sends them in the login request and, on success, stores the
 * session in GlobalConfig, tells the game through GameSdkController.loginCallBack, shows the float
 * ball and closes the host activity. Input errors only show a message. Server failures both show a
 * message and reach loginCallBack.onFail, so the game hears of server rejections but not of input
 * errors.
 */
package com.belvenor.jqgamesdk.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belvenor.jqgamesdk.base.BaseFragment;
import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.result.ResultFusionLoginBody;
import com.belvenor.jqgamesdk.common.GameSdkController;
import com.belvenor.jqgamesdk.config.GlobalConfig;
import com.belvenor.jqgamesdk.result.ICallBack;
import com.belvenor.jqgamesdk.utils.AppUtils;
import com.belvenor.jqgamesdk.utils.ConfigManager;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;

/**
 * Account and password form. The server creates an unknown account at its first login.
 */
public class LoginFragment extends BaseFragment {

    /**
     * Assigned in onCreateView, before the button that reads them can be clicked.
     */
    private EditText userNameEt;
    private EditText pwdEt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppUtils.getResourceId("fragment_login", "layout"), container, false);
        userNameEt = view.findViewById(AppUtils.getResourceId("user_name_et", "id"));
        pwdEt = view.findViewById(AppUtils.getResourceId("pwd_et", "id"));
        view.findViewById(AppUtils.getResourceId("login_btn", "id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        return view;
    }

    private void login() {
        // Both values are trimmed, so spaces around the input are neither checked nor sent.
        String userName = userNameEt.getText().toString().trim();
        String pwd = pwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("account_or_pwd_empty", "string")));
            return;
        }
        // Both fields must pass the same configured pattern; ModifyPwdActivity applies it to new
        // passwords so that they stay usable here.
        if (!AppUtils.matchesConfiguredRegex(userName) || !AppUtils.matchesConfiguredRegex(pwd)) {
            ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("account_or_pwd_invalid", "string")));
            return;
        }
        // buildLoginParams sends no uid or token; the answer supplies the session.
        RetrofitUtils.getInstance().login(ConfigManager.getInstance().buildLoginParams(userName, pwd), new ICallBack<ResultFusionLoginBody>() {
            @Override
            public void onSuccess(ResultFusionLoginBody body) {
                // The session is stored before the game's callback runs, so any session request
                // the game starts from onSuccess already carries the new token.
                GlobalConfig.token = body.getToken();
                GlobalConfig.userName = body.getUserName();
                // The game gets the uid from the answer body; this code does not write it to
                // GlobalConfig.
                GameSdkController.loginCallBack.onSuccess(new LoginInfo(body.getUid(), body.getToken()));
                GameSdkController.showFloatBall();
                activity.finish();
            }

            @Override
            public void onFail(String errorMsg) {
                ToastUtils.showToast(errorMsg);
                // The form stays open after a failure so the player can retry; each failed retry
                // calls onFail again.
                GameSdkController.loginCallBack.onFail(errorMsg);
            }
        });
    }
}
