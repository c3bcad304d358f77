/*
 * Static core behind the public JqGame calls. It gates login on a successful init, and payment and
 * role upload on a successful login. The initialized and loggedIn flags change only through
 * initCallBack, loginCallBack and logout, and the callbacks relay results to the game's listeners
 * stored in JqGame. Level, tutorial, role and custom events go to Facebook, Firebase and Adjust
 * through AppUtils. One float ball view is kept in a static field, built from the activity saved
 * by login and removed on logout, exit or destroy.
 */
package com.belvenor.jqgamesdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.belvenor.jqgamesdk.ball.FloatBall;
import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.bean.result.ResultContent;
import com.belvenor.jqgamesdk.config.GlobalConfig;
import com.belvenor.jqgamesdk.init.InitActivity;
import com.belvenor.jqgamesdk.login.LoginActivity;
import com.belvenor.jqgamesdk.pay.PayActivity;
import com.belvenor.jqgamesdk.pay.google.GoogleOrderQuery;
import com.belvenor.jqgamesdk.result.ICallBack;
import com.belvenor.jqgamesdk.utils.AppUtils;
import com.belvenor.jqgamesdk.utils.ConfigManager;
import com.belvenor.jqgamesdk.utils.RetrofitUtils;
import com.belvenor.jqgamesdk.utils.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GameSdkController {

    /**
     * Single float ball for the process; null means none is attached to the window manager.
     */
    private static FloatBall floatBall;
    /**
     * Assigned from the background thread started below, so it stays null until that thread has
     * run.
     */
    public static Handler workHandler;
    /**
     * Activity saved by the last login call; showFloatBall builds the ball from it.
     */
    private static Activity activity;

    static {
        // 后台线程上的Handler
        new Thread(new Runnable() {
            @Override
            public void run() {
                // prepare must come before new Handler() on this thread, and loop() then keeps the
                // thread alive to run posted work.
                Looper.prepare();
                workHandler = new Handler();
                Looper.loop();
            }
        }).start();
    }

    /* SP status*/
    private static boolean initialized = false;
    private static boolean loggedIn = false;

    /**
     * Facebook and Adjust get the level as given. Firebase needs a number: "12" is sent as 12,
     * while "abc" shows the common_level_error toast and skips Firebase.
     */
    public static void achievedLevel(String level) {
        AppUtils.logFacebookLevelAchieved(level);
        AppUtils.trackAdjustLevel(level);
        if (AppUtils.isNumeric(level)) {
            AppUtils.logFirebaseLevelUp(Long.parseLong(level),"");
        } else {
            ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("common_level_error", "string")));
        }
    }

    protected static void commitRoleInfo(@NonNull RoleInfo roleInfo) {
        if (loggedIn) {
            // The response is ignored and errors are swallowed, so the caller gets no result
            // either way.
            RetrofitUtils.getInstance().sendServer(ConfigManager.getInstance().buildRoleInfoParams(roleInfo), new Observer<ResultContent<JSONObject>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResultContent<JSONObject> jsonObjectResultContent) {
                    //ignore send message
                }

                @Override
                public void onError(Throwable e) {
                    /*ignore*/
                }

                @Override
                public void onComplete() {
                    /*ignore*/
                }
            });
        } else {
            ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("please_login_first", "string")));
        }
    }

    public static void completeTutorial(String content,String contentId,boolean isSuccess) {
        AppUtils.logFacebookTutorialCompletion(content,contentId,isSuccess);
        AppUtils.logFirebaseTutorialComplete();
        AppUtils.trackAdjustTutorialComplete();
    }

    /**
     * Example: with thirdPartyParams {"buy":"ab12"}, event buy goes to Facebook and Firebase as
     * buy and to Adjust as ab12. An unknown name or unparsable JSON throws JSONException, leaves
     * innerName empty and skips Adjust.
     */
    public static void customEvent(String customEventName, Map<String, String> eventParams) {
        String innerName = "";
        try {
            JSONObject eventJson = new JSONObject(GlobalConfig.thirdPartyParams);
            innerName = eventJson.getString(customEventName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AppUtils.logFacebookEvent(customEventName, eventParams);
        AppUtils.logFirebaseEvent(customEventName, eventParams);
        if (!innerName.isEmpty()) {
            AppUtils.trackAdjustEvent(innerName, eventParams);
        }
    }

    public static void createRole() {
        AppUtils.logFacebookAchievementUnlocked();
        AppUtils.logFirebaseUnlockAchievement();
        AppUtils.trackAdjustCreateRole();
    }

    protected static void exit(@NonNull Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(AppUtils.getResourceId("are_you_sure_quit_game", "string"))
                .setPositiveButton(AppUtils.getResourceId("confirm_exit", "string"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Order matters: the game is notified if it listens, the float
                                // ball leaves the window manager, then the process is killed.
                                if (JqGame.sOnExitListener != null) {
                                    JqGame.sOnExitListener.onExit();
                                }
                                GameSdkController.removeFloatBall();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                .setNegativeButton(AppUtils.getResourceId("cancel_exit", "string"), null)
                .create().show();
    }

    protected static void init(@NonNull Activity activity) {
        // initialized is set only when initCallBack succeeds, so login keeps refusing until then.
        AppUtils.prepareInit();
        activity.startActivity(new Intent(activity, InitActivity.class));
    }

    /**
     * Only hides the view; unlike showExistingFloatBall it ignores floatBallDisabled and leaves
     * the ball attached.
     */
    public static void hideFloatBall() {
        if (floatBall != null) {
            floatBall.setVisibility(View.GONE);
        }
    }

    /**
     * 移除悬浮球
     */
    public static void removeFloatBall() {
        if (floatBall != null) {
            WindowManager windowManager = (WindowManager) AppUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
            // Removed synchronously and the field cleared, so repeat calls do nothing and the next
            // showFloatBall builds a new ball.
            windowManager.removeViewImmediate(floatBall);
            floatBall = null;
        }
    }

    protected static void login(@NonNull Activity activity) {
        if (initialized) {
            // Stored before the login screen opens, so a later showFloatBall has an activity to
            // build the ball from.
            GameSdkController.activity = activity;
            LoginActivity.start(activity);
        } else {
            ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("please_init_first", "string")));
        }
    }

    /**
     * 进行注销相关操作
     */
    protected static void logout() {
        // Does nothing when not logged in, so a second logout is harmless.
        if (loggedIn) {
            clearSession();
            loggedIn = false;
            removeFloatBall();
        }
    }

    public static void showExistingFloatBall() {
        if (!GlobalConfig.floatBallDisabled) {
            if (floatBall != null) {
                floatBall.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 展示悬浮球
     */
    public static void showFloatBall() {
        if (GlobalConfig.floatBallDisabled) {
            /* floatBall disabled*/
            return;
        }
        // The first call only constructs the ball; later calls run show() on the existing one.
        if (floatBall == null) {
            floatBall = new FloatBall(activity);
        } else {
            floatBall.show();
        }
    }

    protected static void pay(@NonNull Activity activity,@NonNull PaymentInfo paymentInfo) {
        if (loggedIn) {
            activity.startActivity(PayActivity.newIntent(activity,paymentInfo));
        } else {
            ToastUtils.showToast(AppUtils.getString(AppUtils.getResourceId("please_login_first", "string")));
        }
    }

    /**
     * 用login成功的回调给到客户端
     */
    public static ICallBack<LoginInfo> loginCallBack = new ICallBack<LoginInfo>() {
        @Override
        public void onSuccess(LoginInfo info) {
            // uid and loggedIn are set before the game's listener runs, so pay and commitRoleInfo
            // already accept calls from inside it. Each success also starts a Google order query
            // and sends the Adjust login event.
            GlobalConfig.uid = info.getUid();
            loggedIn = true;
            new GoogleOrderQuery().query();
            AppUtils.trackAdjustEvent(GlobalConfig.adjustLogin);
            if (JqGame.sIResultLoginInfo != null) {
                JqGame.sIResultLoginInfo.onSuccess(info);
            }
        }

        @Override
        public void onFail(String errorMsg) {
            // A failed login clears loggedIn even after an earlier success, but leaves the session
            // fields as they were.
            loggedIn = false;
            if (JqGame.sIResultLoginInfo != null) {
                JqGame.sIResultLoginInfo.onFail(errorMsg);
            }
        }
    };

    /**
     * 支付结果回调给到客户端
     */
    public static ICallBack<String> payCallBack = new ICallBack<String>() {
        @Override
        public void onSuccess(String info) {
            // Pay results are relayed unchanged; no SDK state is touched.
            if (JqGame.sIResultPay != null) {
                JqGame.sIResultPay.onSuccess(info);
            }
        }

        @Override
        public void onFail(String errorMsg) {
            if (JqGame.sIResultPay != null) {
                JqGame.sIResultPay.onFail(errorMsg);
            }
        }
    };

    /**
     * 初始化结果回调给到客户端
     */
    public static ICallBack<String> initCallBack = new ICallBack<String>() {
        @Override
        public void onSuccess(String info) {
            /* initialized should be controlled for login param*/
            initialized = true;
            if (JqGame.sIResultInit != null) {
                JqGame.sIResultInit.onSuccess(info);
            }
        }

        @Override
        public void onFail(String errorMsg) {
            // Resetting here means a failed re-init blocks login again.
            initialized = false;
            if (JqGame.sIResultInit != null) {
                JqGame.sIResultInit.onFail(errorMsg);
            }
        }
    };

    /**
     * 清理登录后缓存的会话信息
     */
    private static void clearSession() {
        // Blanked to empty strings rather than null.
        GlobalConfig.token = "";
        GlobalConfig.userName = "";
        GlobalConfig.uid = "";
    }
}
