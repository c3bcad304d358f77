package com.belvenor.jqgamesdk.common;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.belvenor.jqgamesdk.bean.cp.LoginInfo;
import com.belvenor.jqgamesdk.bean.cp.PaymentInfo;
import com.belvenor.jqgamesdk.bean.cp.RoleInfo;
import com.belvenor.jqgamesdk.result.IResult;
import com.belvenor.jqgamesdk.result.OnExitListener;
import com.belvenor.jqgamesdk.utils.AppUtils;

import java.util.Map;

/**
 * Public entry point of the SDK.
 */
public class JqGame {

    //callback for init interface
    public static IResult<String> sIResultInit;

    //callback for login interface
    public static IResult<LoginInfo> sIResultLoginInfo;

    //callback for exit interface
    public static OnExitListener sOnExitListener;

    //callback for pay interface
    public static IResult<String> sIResultPay;

    //share tag
    private static final String TAG = "JqGameInvoke";

    /**
     * report a level achieved by the role
     *
     * @param level numeric level
     */
    public static void achievedLevel(String level) {
        // Facebook and Adjust get the raw string. Only a numeric level is also logged as a
        // level-up; anything else shows an error toast.
        GameSdkController.achievedLevel(level);
    }

    /**
     * commit role information to server : call it as soon as the role created or updated
     * @param roleInfo role info param stored in RoleInfo; must NOT be null
     */
    public static void commitRoleInfo(@NonNull RoleInfo roleInfo) {
        GameSdkController.commitRoleInfo(roleInfo);
    }

    /**
     * called when the role completed the tutorial
     */
    public static void completedTutorial() {
        // Always reports success with empty content and content id values.
        GameSdkController.completeTutorial("","",true);
    }

    /**
     * called while role created
     */
    public static void createRole() {
        GameSdkController.createRole();
    }

    /**
     * report a custom event;
     * the event name is additionally mapped through the event name configuration
     * and only reported under the mapped name when a mapping exists.
     *
     * @param customEventName custom event name
     * @param eventParams params set by CP
     */
    public static void customEvent(String customEventName, Map<String, String> eventParams) {
        GameSdkController.customEvent(customEventName, eventParams);
    }

    /**
     * called while quit the game
     */
    public static void exit(@NonNull Activity activity,OnExitListener onExitListener) {
        // Stored before the dialog opens because the confirm button reads this field. Without a
        // listener, confirming only closes the dialog.
        sOnExitListener = onExitListener;
        GameSdkController.exit(activity);
    }

    /**
     * init Jq SDK; to ensure the callback for init,
     * no other interface calling before init interface callback success.
     *
     * @param iResult callback for jq game sdk
     */
    public static void init(@NonNull Activity target,IResult<String> iResult) {
        // Each call replaces the previous callback; only the latest one receives the init result.
        sIResultInit = iResult;
        GameSdkController.init(target);
    }

    /**
     * login; init must have succeeded before.
     *
     * @param resultLoginInfo login callback noted
     */
    public static void login(@NonNull Activity activity,IResult<LoginInfo> resultLoginInfo) {
        sIResultLoginInfo = resultLoginInfo;
        // If init has not succeeded, only a toast is shown and this callback is never called.
        GameSdkController.login(activity);
    }

    /**
     * invoke by CP while logout of their own game
     */
    public static void logout() {
        GameSdkController.logout();
    }

    /**
     * SDK required activity lifecycle event onActivityResult
     */
    public static void onActivityResult(@NonNull Activity activity, @NonNull int requestCode, @NonNull int resultCode, @NonNull Intent data){
        // The lifecycle hooks log; onCreate also sets up AppUtils, onResume and onPause tell Adjust
        // (it tracks nothing before a resume) and onDestroy removes the float ball.
        Log.i(TAG,"onActivityResult: "+(" requestCode: "+requestCode + "resultCode: "+resultCode));
    }

    /**
     * SDK required activity lifecycle event onCreate
     */
    public static void onCreate(@NonNull Activity activity){
        Log.i(TAG,"onCreate: ");
        AppUtils.init(activity);
    }

    /**
     * SDK required activity lifecycle event onDestroy
     */
    public static void onDestroy(@NonNull Activity activity) {
        Log.i(TAG, "onDestroy: ");

        GameSdkController.removeFloatBall();
    }

    /**
     * SDK required activity lifecycle event onNewIntent
     */
    public static void onNewIntent(@NonNull Activity activity, @NonNull Intent intent) {
        Log.i(TAG, "onNewIntent: ");
    }

    /**
     * SDK required activity lifecycle event onPause
     */
    public static void onPause(@NonNull Activity activity) {
        Log.i(TAG, "onPause: ");
        Adjust.onPause();
    }

    /**
     * SDK required activity lifecycle event onRestart
     */
    public static void onRestart(@NonNull Activity activity) {
        Log.i(TAG, "onRestart: ");
    }

    /**
     * SDK required activity lifecycle event onResume
     */
    public static void onResume(@NonNull Activity activity) {
        Log.i(TAG, "onResume: ");
        Adjust.onResume();
    }

    /**
     * SDK required activity lifecycle event onStart
     */
    public static void onStart(@NonNull Activity activity) {
        Log.i(TAG, "onStart: ");
    }

    /**
     * SDK required activity lifecycle event onStop
     */
    public static void onStop(@NonNull Activity activity) {
        Log.i(TAG, "onStop: ");
    }

    /**
     * Before invoke this interface, login must have succeeded.
     *
     * @param paymentInfo must NOT be null
     * @param iResult     callback for pay
     */
    public static void pay(@NonNull Activity activity,@NonNull PaymentInfo paymentInfo, IResult<String> iResult) {
        // Stored even when not logged in; the payment then shows a toast and this callback gets no
        // result.
        sIResultPay = iResult;
        GameSdkController.pay(activity,paymentInfo);
    }
}
