/*
 * Runs the SDK start-up screen: a splash animation plays over the layout while a background thread
 * reads the advertising id and device id, asking for the phone-state permission if needed. The
 * init request is then sent, or deferred until connectivity returns. The server reply fills
 * GlobalConfig, may close the game or offer an update, and ends in one call to
 * GameSdkController.initCallBack. Two flags, set by the splash end and by the init outcome, let
 * the activity finish only once both are done. An application-wide lifecycle callback registered
 * here keeps deciding, for every later activity, whether the float ball stays visible.
 */
package com.belvenor.jqgamesdk.init;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.CustomTabActivity;
import com.facebook.FacebookActivity;
import com.belvenor.jqgamesdk.ball.UserCenterActivity;
import com.belvenor.jqgamesdk.ball.email.BindOrUnbindEmailActivity;
import com.belvenor.jqgamesdk.ball.modifypwd.ModifyPwdActivity;
import com.belvenor.jqgamesdk.base.BaseActivity;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.bean.result.ResultInitBody;
import com.belvenor.jqgamesdk.common.GameSdkController;
import com.belvenor.jqgamesdk.config.GlobalConfig;
import com.belvenor.jqgamesdk.login.LoginActivity;
import com.belvenor.jqgamesdk.pay.PayActivity;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.DeviceUtils;
import com.belvenor.jqgamesdk.utils.LogUtils;
import com.belvenor.jqgamesdk.utils.NetworkUtils;
import com.belvenor.jqgamesdk.utils.ConfigManager;
import com.belvenor.jqgamesdk.utils.ToastUtils;
import com.belvenor.jqgamesdk.utils.AppUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends BaseActivity {

    /**
     * Created with the activity, so posted retries run on the thread that built it, the main
     * thread for an activity.
     */
    private Handler mHandler = new Handler();
    /**
     * Counts failed requests over the whole life of this activity, since retryInit never resets
     * it.
     */
    private int mRetryCount = 0;

    /**
     * Non-null only while waiting for connectivity; both the receiver itself and onDestroy clear
     * it after unregistering.
     */
    private BroadcastReceiver mNetworkReceiver;

    /**
     * Set by onInitSuccess or onInitFail; finishIfReady needs it together with isSplashDone.
     */
    private boolean isInitDone = false;
    private boolean isSplashDone = false;

    /**
     * Filled from the host package's manifest activities; read by the lifecycle callback on every
     * resume.
     */
    private List<String> mActivityNameList;
    private List<String> mNoFloatBallActivityNames;

    /**
     * Back is ignored, so the user cannot leave before an init outcome has been reported and the
     * splash has ended.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Registered on the Application in onCreate, so it sees every activity of the app, not only
     * this one.
     */
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The ball is shown first, then hidden again unless the activity is declared in this
            // package and not listed in mNoFloatBallActivityNames.
            GameSdkController.showExistingFloatBall();
            // For example, an activity declared in the host manifest keeps the ball, while
            // FacebookActivity is hidden because it is in the exclusion list.
            String name = activity.getClass().getName();
            if (!mActivityNameList.contains(name) || mNoFloatBallActivityNames.contains(name)) {
                GameSdkController.hideFloatBall();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Hides the ball when the app goes to the background; the next onActivityResumed shows
            // it again if the activity qualifies.
            if (!AppUtils.isAppInForeground()) {
                GameSdkController.hideFloatBall();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    //展示启动动画
    private void showSplash() {
        // The splash view goes into the decor view, so it covers the whole window above the layout
        // set in onCreate.
        FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        View splashView = LayoutInflater.from(this).inflate(AppUtils.getResourceId("anim_splash", "layout"), decorView, false);
        // Returning true consumes every touch, so nothing under the splash reacts while it plays.
        splashView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        decorView.addView(splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Animator animator = AnimatorInflater.loadAnimator(this, AppUtils.getResourceId("splash", "animator"));
        animator.setTarget(splashView);
        // When the animation ends the overlay is removed and the splash half of the finish
        // condition is met.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                decorView.removeView(splashView);
                isSplashDone = true;
                finishIfReady();
            }
        });
        animator.start();
    }

    //应用初始化设置
    private void applyInitConfig(ResultInitBody resultInitBody) {
        // Only the string "1" disables the ball; any other value, null included, leaves it
        // enabled.
        GlobalConfig.floatBallDisabled = "1".equals(resultInitBody.getIsFloatDisable());
        GlobalConfig.linkQq = resultInitBody.getLinkQq();
        GlobalConfig.customerServicePhone = resultInitBody.getLinkTel();
    }

    /**
     * Called from both the splash and the init paths, so whichever finishes second closes the
     * activity; the isFinishing check keeps a late call from finishing twice.
     */
    private void finishIfReady() {
        if (!isFinishing() && isInitDone && isSplashDone) {
            finish();
        }
    }

    /**
     * If the package lookup fails, the list stays empty and the lifecycle callback hides the ball
     * on every activity.
     */
    private void loadActivityNames() {
        mActivityNameList = new ArrayList<>();
        PackageManager packageManager = AppUtils.getContext().getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(AppUtils.getContext().getPackageName(), PackageManager.GET_ACTIVITIES);
            for (ActivityInfo info : packageInfo.activities) {
                mActivityNameList.add(info.name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //这些界面不显示悬浮球
        mNoFloatBallActivityNames = new ArrayList<>();
        mNoFloatBallActivityNames.add(InitActivity.class.getName());
        mNoFloatBallActivityNames.add(PayActivity.class.getName());
        mNoFloatBallActivityNames.add(LoginActivity.class.getName());
        mNoFloatBallActivityNames.add(UserCenterActivity.class.getName());
        mNoFloatBallActivityNames.add(ModifyPwdActivity.class.getName());
        mNoFloatBallActivityNames.add(BindOrUnbindEmailActivity.class.getName());
        mNoFloatBallActivityNames.add(FacebookActivity.class.getName());
        mNoFloatBallActivityNames.add(CustomTabActivity.class.getName());
    }

    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The analytics keys are stored before the close and update checks, so they are kept even when
     * init then fails.
     */
    private void handleInitResult(ResultInitBody resultInitBody) {
        //保存个人主页url
        GlobalConfig.fcHomePage = resultInitBody.getFcHomePage();
        try {
            // getString throws on the first missing key, skipping the rest of the block; values
            // assigned before that point, such as thirdPartyParams, are kept.
            JSONObject jsonObject = new JSONObject(resultInitBody.getThirdPartyPrams());
            GlobalConfig.thirdPartyParams = jsonObject.toString();
            //分析平台参数保存
            GlobalConfig.adjustRegister = jsonObject.getString(AppUtils.getString(AppUtils.getResourceId("key_adjust_register", "string")));
            GlobalConfig.adjustLogin = jsonObject.getString(AppUtils.getString(AppUtils.getResourceId("key_adjust_login", "string")));
            GlobalConfig.adjustPurchase = jsonObject.getString(AppUtils.getString(AppUtils.getResourceId("key_adjust_purchase", "string")));
            GlobalConfig.adjustFbLogin = jsonObject.getString(AppUtils.getString(AppUtils.getResourceId("key_adjust_fb_login", "string")));
            GlobalConfig.adjustCreateRole = jsonObject.getString(AppUtils.getString(AppUtils.getResourceId("key_adjust_create_role", "string")));
            GlobalConfig.adjustLevel = jsonObject.getString(AppUtils.getString(AppUtils.getResourceId("key_adjust_level", "string")));
            GlobalConfig.adjustCompletedTutorial = jsonObject.getString(AppUtils.getString(AppUtils.getResourceId("key_adjust_completed_tutorial", "string")));
            GlobalConfig.adjustFbRegister = jsonObject.getString(AppUtils.getString(AppUtils.getResourceId("key_adjust_fb_register", "string")));
            LogUtils.log("$adjust", "sAdjustRegister:" + GlobalConfig.adjustRegister);
            LogUtils.log("$adjust", "sAdjustLogin:" + GlobalConfig.adjustLogin);
            LogUtils.log("$adjust", "sAdjustPurchase:" + GlobalConfig.adjustPurchase);
            LogUtils.log("$adjust", "sAdjustFbLogin:" + GlobalConfig.adjustFbLogin);
            LogUtils.log("$adjust", "sAdjustCreateRole:" + GlobalConfig.adjustCreateRole);
            LogUtils.log("$adjust", "sAdjustLevelUp:" + GlobalConfig.adjustLevel);
            LogUtils.log("$adjust", "sAdjustCompleteTutorial:" + GlobalConfig.adjustCompletedTutorial);
            LogUtils.log("$adjust", "sAdjustFbRegister:" + GlobalConfig.adjustFbRegister);
            LogUtils.log("$adjust", "thirdPartyParams:" + GlobalConfig.thirdPartyParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A closed game opens its URL and reports failure without applying the init config.
        if ("1".equals(resultInitBody.getCloseState())) {
            openUrl(resultInitBody.getCloseUrl());
            onInitFail();
            return;
        }

        // Update "2" applies no config and leaves only the dialog's button, which reports failure;
        // "1" applies config now and reports success from either button; any other value reports
        // success at once.
        if ("2".equals(resultInitBody.getUpdateState())) {
            showForceUpdateDialog(resultInitBody.getUpdateUrl());
        } else if ("1".equals(resultInitBody.getUpdateState())) {
            showOptionalUpdateDialog(resultInitBody.getUpdateUrl());
            applyInitConfig(resultInitBody);
        } else {
            applyInitConfig(resultInitBody);
            onInitSuccess();
        }
    }

    /**
     * Runs on the background thread from onCreate or from onRequestPermissionsResult; with no
     * network it waits for a connectivity broadcast instead of failing.
     */
    private void checkNetworkAndInit() {
        if (NetworkUtils.isNetworkAvailable()) {
            requestInit();
        } else {
            ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("network_not_available", "string")));
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mNetworkReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        //网络恢复后只初始化一次
                        unregisterReceiver(mNetworkReceiver);
                        mNetworkReceiver = null;
                        requestInit();
                    }
                }
            };
            registerReceiver(mNetworkReceiver, intentFilter);
        }
    }

    //网络请求初始化接口
    private void requestInit() {
        // The URL comes from ConfigManager; the outcome arrives through this Observer's onNext or
        // onError.
        RetrofitUtils.getInstance().init(ConfigManager.getInstance().getInitUrl(), new Observer<ResultContent<ResultInitBody>>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResultContent<ResultInitBody> resultContent) {
                // Only "00000" reaches handleInitResult; "30046" shows the ban toast, and every
                // code but "00000" reports failure.
                switch (resultContent.getHead().getResponseCode()) {
                    //设备被封
                    case "30046":
                        ToastUtils.showLongToast(AppUtils.getResourceId("player_is_banned", "string"));
                        onInitFail();
                        break;
                    case "00000":
                        handleInitResult(resultContent.getBody());
                        break;
                    default:
                        onInitFail();
                        break;
                }
            }

            // Only errors delivered here are retried; a reply with a failing response code goes
            // straight to onInitFail.
            @Override
            public void onError(Throwable e) {
                retryInit();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    //重试初始化
    private void retryInit() {
        // The count is never reset: after the first failure up to 3 retries run 3000 ms apart, so
        // 4 requests at most; the 4th failure shows a toast and reports failure.
        mRetryCount++;
        if (mRetryCount <= 3) {
            ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("retry_init_please_wait", "string")));
            // The retry is posted on mHandler, so it runs 3000 ms later on that handler's thread.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestInit();
                }
            }, 3000);
        } else {
            ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("retry_init_fail", "string")));
            onInitFail();
        }
    }

    //初始化成功
    private void onInitSuccess() {
        // initCallBack must already be set, since it is called without a null check; the flag is
        // set after the callback.
        GameSdkController.initCallBack.onSuccess(AppUtils.getString(AppUtils.getResourceId("init_success", "string")));
        isInitDone = true;
        finishIfReady();
    }

    //初始化失败
    private void onInitFail() {
        // Failure still counts as done, so the activity finishes once the splash has ended.
        GameSdkController.initCallBack.onFail(AppUtils.getString(AppUtils.getResourceId("init_fail", "string")));
        isInitDone = true;
        finishIfReady();
    }

    /**
     * Continues the flow that onCreate's thread stopped when it asked for the permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String deviceId = "";
        // Code 1 matches the request made in onCreate; a denial, an empty result array or another
        // code leaves the id empty, and init still proceeds.
        if (1 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                deviceId = DeviceUtils.getDeviceId();
            }
        }
        // Turns a null from DeviceUtils into "", so GlobalConfig.deviceId is never null here.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        GlobalConfig.deviceId = deviceId;
        checkNetworkAndInit();
    }

    /**
     * Not cancelable and with only one button, so the user must open the update URL, which ends
     * init as a failure.
     */
    private void showForceUpdateDialog(final String updateUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(InitActivity.this);
        builder.setTitle(AppUtils.getResourceId("update_title", "string"));
        builder.setCancelable(false);
        builder.setPositiveButton(AppUtils.getResourceId("update", "string"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openUrl(updateUrl);
                onInitFail();
            }
        });
        builder.create().show();
    }

    /**
     * Both buttons report success, because handleInitResult has already applied the config for
     * this case.
     */
    private void showOptionalUpdateDialog(final String updateUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(InitActivity.this);
        builder.setTitle(AppUtils.getResourceId("update_title", "string"));
        builder.setCancelable(false);
        builder.setPositiveButton(AppUtils.getResourceId("update", "string"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openUrl(updateUrl);
                onInitSuccess();
            }
        });
        builder.setNegativeButton(AppUtils.getResourceId("cancel", "string"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onInitSuccess();
            }
        });
        builder.create().show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A receiver still waiting for the network leaves with the activity.
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    /**
     * The activity-name lists are built before the callbacks are registered, because the callback
     * reads them on the next resume, this activity's included.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppUtils.getResourceId("activity_init", "layout"));

        loadActivityNames();
        getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);

        // Off the main thread; the advertising id is stored before any init request starts, so the
        // request can read it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取GAID
                GlobalConfig.advertisingId = AppUtils.getAdvertisingId();
                String deviceId = "";
                //需要动态申请读取手机状态权限
                if (ContextCompat.checkSelfPermission(InitActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(InitActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                    return;
                } else {
                    deviceId = DeviceUtils.getDeviceId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        GlobalConfig.deviceId = deviceId;
                    } else {
                        GlobalConfig.deviceId = "";
                    }
                    checkNetworkAndInit();
                }
            }
        }).start();
        // The splash starts right away on the main thread while the background thread works, so
        // either can finish first.
        showSplash();
    }
}
