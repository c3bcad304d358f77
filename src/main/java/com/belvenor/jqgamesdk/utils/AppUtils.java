/*
 * Static helpers shared across the SDK: init stores the application context and creates the
 * Facebook and Firebase loggers, and after that the other methods read resources, check input,
 * query device state and send analytics events to Facebook, Firebase and Adjust. The logger and
 * resource calls depend on that state, so init must run first, and prepareInit, which starts
 * Adjust from appContext, must run after init. Event helpers build a Bundle or AdjustEvent from
 * their arguments or from GlobalConfig event tokens and hand it to the matching logger. The
 * revenue helpers parse the amount text and drop the event when it is not a number.
 */
package com.belvenor.jqgamesdk.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.belvenor.jqgamesdk.config.GlobalConfig;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class AppUtils {

    /**
     * Holds the application context taken in init, not an Activity, so the static reference keeps
     * no screen alive; it is null until init runs.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    /**
     * Created in init; the Facebook helpers call it without a null check, so they need init to
     * have run.
     */
    private static AppEventsLogger facebookLogger;

    /**
     * Set in init; only logFirebaseAppOpen checks it for null, and every other Firebase helper
     * needs init to have run.
     */
    private static FirebaseAnalytics firebaseAnalytics;


    /**
     * Reads appContext directly rather than through getContext; getIdentifier returns 0 when no
     * resource matches, and getString(0) then throws, so prepareInit and matchesConfiguredRegex
     * need their named string resources to exist.
     */
    public static int getResourceId(String name, String type) {
        return appContext.getResources().getIdentifier(name, type, appContext.getPackageName());
    }

    /**
     * Guards the resource helpers: throws with a hint to call init while appContext is still null.
     */
    public static Context getContext() {
        if (appContext == null) {
            throw new NullPointerException("please invoke the init method first");
        } else {
            return appContext;
        }
    }

    /**
     * Returns obj unchanged, or throws a NullPointerException without a message when it is null.
     */
    public static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        } else {
            return obj;
        }
    }

    public static String getString(@StringRes int resId) {
        return getContext().getString(resId);
    }

    /**
     * formatArgs fill the placeholders of the string resource, e.g. a resource "Level %1$d" with
     * argument 3 gives "Level 3".
     */
    public static String getFormattedString(@StringRes int resId, Object... formatArgs) {
        return getContext().getString(resId, formatArgs);
    }

    /**
     * Sends Firebase "level_up" with the level as a long and the character name as a string;
     * firebaseAnalytics must already be set by init.
     */
    public static void logFirebaseLevelUp(long level, String character) {
        Bundle bundle = new Bundle();
        bundle.putLong("level", level);
        bundle.putString("character", character);
        firebaseAnalytics.logEvent("level_up", bundle);
    }

    /**
     * Keeps only the application context so the caller's Activity is not held; must run before any
     * helper that touches a logger, resource or context.
     */
    public static void init(@NonNull Context context) {
        appContext = context.getApplicationContext();
        facebookLogger = AppEventsLogger.newLogger(appContext);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Starts Adjust with the app token from the "adjust_app_token" string setting, then logs the
     * Firebase app open.
     */
    public static void prepareInit() {
        // The token is looked up by resource name at run time, and the environment is always
        // production, so every event from this build is reported as production.
        Adjust.onCreate(new AdjustConfig(appContext, getString(getResourceId("adjust_app_token", "string")), AdjustConfig.ENVIRONMENT_PRODUCTION));
        logFirebaseAppOpen();
    }

    /**
     * success is sent as the integer 1 or 0 in fb_success, e.g. false becomes 0.
     */
    public static void logFacebookTutorialCompletion(String content, String contentId, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_content", content);
        bundle.putString("fb_content_id", contentId);
        bundle.putInt("fb_success", success ? 1 : 0);
        facebookLogger.logEvent("fb_mobile_tutorial_completion", bundle);
    }

    /**
     * Copies each map entry into the Bundle as a string parameter, then logs one Facebook event;
     * an empty map sends the event with no parameters.
     */
    public static void logFacebookEvent(String eventName, Map<String, String> params) {
        Set<String> keys = params.keySet();
        Bundle bundle = new Bundle();
        for (String key : keys) {
            bundle.putString(key, params.get(key));
        }
        facebookLogger.logEvent(eventName, bundle);
    }

    // The pattern is read from the string resource named "regex"
    public static boolean matchesConfiguredRegex(String input) {
        // Compiles the pattern on every call and needs the whole input to match, e.g. pattern
        // "[a-z]+" accepts "abc" but not "abc1".
        return Pattern.compile(getString(getResourceId("regex", "string"))).matcher(input).matches();
    }

    /**
     * amount is parsed as a double and reported in USD with the order id under the GlobalConfig
     * purchase token, e.g. "4.99" reports 4.99; text such as "abc" throws NumberFormatException,
     * which is printed, and no event is tracked.
     */
    public static void trackAdjustRevenue(String amount, String orderId) {
        try {
            double revenue = Double.parseDouble(amount);
            AdjustEvent event = new AdjustEvent(GlobalConfig.adjustPurchase);
            event.setRevenue(revenue, "USD");
            event.setOrderId(orderId);
            Adjust.trackEvent(event);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds each map entry as an Adjust partner parameter before tracking the event for the given
     * token.
     */
    public static void trackAdjustEvent(String eventToken, Map<String, String> params) {
        AdjustEvent event = new AdjustEvent(eventToken);
        for (String key : params.keySet()) {
            event.addPartnerParameter(key, params.get(key));
        }
        Adjust.trackEvent(event);
    }

    /**
     * Scans the running processes for one whose name equals this package name and whose importance
     * is foreground; a null or empty list, or only processes named otherwise such as
     * "package:remote", gives false.
     */
    public static boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        final String packageName = getContext().getPackageName();
        if (appProcesses != null && !appProcesses.isEmpty()) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == appProcess.importance) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isEmail(String input) {
        if (input != null && !"".equals(input)) {
            return Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(input).matches();
        }
        return false;
    }

    /**
     * Maps the device locale: any "en" locale gives "en", "zh" with country "CN" gives
     * "zh-Hans-CN", and every other locale, e.g. zh_TW or fr_FR, gives "zh-Hant".
     */
    public static String getLanguageCode() {
        String language = getContext().getResources().getConfiguration().locale.getLanguage();
        String country = getContext().getResources().getConfiguration().locale.getCountry();
        if ("en".equals(language)) {
            return "en";
        }
        if ("zh".equals(language) && "CN".equals(country)) {
            return "zh-Hans-CN";
        }
        return "zh-Hant";
    }

    /**
     * Tracks the token's event with no partner parameters.
     */
    public static void trackAdjustEvent(String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    /**
     * Same string copy as logFacebookEvent but sent to Firebase; firebaseAnalytics must be set by
     * init.
     */
    public static void logFirebaseEvent(String eventName, Map<String, String> params) {
        Set<String> keys = params.keySet();
        Bundle bundle = new Bundle();
        for (String key : keys) {
            bundle.putString(key, params.get(key));
        }
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    /**
     * The registration method is always recorded as "facebook".
     */
    public static void logFacebookRegistration() {
        Bundle bundle = new Bundle();
        bundle.putString("fb_registration_method", "facebook");
        facebookLogger.logEvent("fb_mobile_complete_registration", bundle);
    }

    /**
     * Parses amount as a double and logs a USD purchase, e.g. "0.99" logs 0.99; text that is not a
     * number is printed and nothing is logged.
     */
    public static void logFacebookPurchase(String amount) {
        try {
            double purchaseAmount = Double.parseDouble(amount);
            facebookLogger.logPurchase(BigDecimal.valueOf(purchaseAmount), Currency.getInstance("USD"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the event with an empty fb_description.
     */
    public static void logFacebookAchievementUnlocked() {
        Bundle bundle = new Bundle();
        bundle.putString("fb_description", "");
        facebookLogger.logEvent("fb_mobile_achievement_unlocked", bundle);
    }

    public static void logFacebookLevelAchieved(String level) {
        Bundle bundle = new Bundle();
        bundle.putString("fb_level", level);
        facebookLogger.logEvent("fb_mobile_level_achieved", bundle);
    }

    // Opens the configured page in the Facebook app if installed, otherwise in the browser
    public static void openFacebookPage() {
        if (TextUtils.isEmpty(GlobalConfig.fcHomePage)) {
            return;
        }
        Intent intent;
        try {
            // getPackageInfo throws when the Facebook app is not installed, and that exception
            // switches the intent to the web page; fcHomePage is appended to either address as it
            // stands.
            getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("fb://page/" + GlobalConfig.fcHomePage));
        } catch (Exception e) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/" + GlobalConfig.fcHomePage));
        }
        // FLAG_ACTIVITY_NEW_TASK is required because the intent starts from the application
        // context, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * Sends the GlobalConfig level token with the level as partner parameter "level".
     */
    public static void trackAdjustLevel(String level) {
        AdjustEvent event = new AdjustEvent(GlobalConfig.adjustLevel);
        event.addPartnerParameter("level", level);
        Adjust.trackEvent(event);
    }

    public static void logFirebaseLogin() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("login", bundle);
    }

    /**
     * input must consist of digits 0-9 only, e.g. "042" is numeric while "-1" and "1.5" are not.
     */
    public static boolean isNumeric(String input) {
        // At least one digit is required, so "" is not numeric.
        if (!Pattern.compile("[0-9]+").matcher(input).matches()) {
            return false;
        }
        return true;
    }

    /**
     * Unlike the other Firebase helpers, skips logging while firebaseAnalytics is unset, so a call
     * before init does nothing instead of throwing.
     */
    public static void logFirebaseAppOpen() {
        Bundle bundle = new Bundle();
        if (firebaseAnalytics != null) {
            firebaseAnalytics.logEvent("app_open", bundle);
        }
    }

    public static void logFirebaseSignUp() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("sign_up", bundle);
    }

    public static void logFirebaseUnlockAchievement() {
        Bundle bundle = new Bundle();
        bundle.putString("achievement_id", "");
        firebaseAnalytics.logEvent("unlock_achievement", bundle);
    }

    public static void logFirebaseTutorialComplete() {
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("tutorial_complete", bundle);
    }

    public static void trackAdjustCreateRole() {
        Adjust.trackEvent(new AdjustEvent(GlobalConfig.adjustCreateRole));
    }

    public static void trackAdjustTutorialComplete() {
        Adjust.trackEvent(new AdjustEvent(GlobalConfig.adjustCompletedTutorial));
    }

    /**
     * Sends the registration token with partner parameter CompleteRegister set to "facebook".
     */
    public static void trackAdjustFacebookRegistration() {
        AdjustEvent event = new AdjustEvent(GlobalConfig.adjustRegister);
        event.addPartnerParameter("CompleteRegister", "facebook");
        Adjust.trackEvent(event);
    }

    /**
     * Any exception, including Play services being missing or needing repair, is printed and
     * yields "", so callers get an empty string rather than an error; the lookup reads appContext
     * directly.
     */
    public static String getAdvertisingId() {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getInteger(@IntegerRes int resId) {
        return getContext().getResources().getInteger(resId);
    }

    /**
     * Returns the dimension in pixels for the current display metrics.
     */
    public static float getDimension(@DimenRes int resId) {
        return getContext().getResources().getDimension(resId);
    }

}
