/*
 * Hosts the app under Robolectric and plays the system's part around it. before() points the
 * SdkServer, the phone's device id and Adjust at local values, and launch() builds UnityActivity
 * as the bottom of a stack of activity controllers. Tests then call until(), which repeats step():
 * step() advances the main looper's clock, records new toasts, turns each started intent into an
 * activity on the stack, grants permission requests and pops finished activities, so the app's
 * asynchronous flows move forward. The lists toasts, openedUrls and the UnityPlayer log are what
 * tests assert on, and after() logs out and stops the server.
 */
package njx.hlfx.chl.com.andorid_unity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.ILogger;
import com.adjust.sdk.LogLevel;
import com.belvenor.jqgamesdk.ball.FloatBall;
import com.belvenor.jqgamesdk.common.JqGame;
import com.facebook.internal.FacebookInitProvider;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import njx.hlfx.chl.com.andorid_unity.unity.UnityActivity;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import sdkserver.SdkServer;

/**
 * Plays the device and the Unity engine around the app under Robolectric: runs the SDK server
 * stand-in, starts and closes activities as the system does, lets the player allow the phone
 * permission, and records what the app shows.
 */
public class AppDriver extends ExternalResource {

    /** Adjust's own log lines, but verbose; "Added package n (event'token')" is a tracked event. */
    public static final List<String> adjustLog = Collections.synchronizedList(new ArrayList<String>());

    static {
        // Installed once per class load, before any test uses Adjust; the list is synchronized so
        // lines can be added from any thread while a test reads it.
        AdjustFactory.setLogger(new AdjustLog());
    }

    /**
     * Started in before() on the port of the app's sdk_server_url setting and stopped in after();
     * tests change its fields before launch() to shape its answers.
     */
    public final SdkServer server = new SdkServer();
    /**
     * One entry is added whenever step() sees ShadowToast's count grow, holding the text of the
     * latest toast.
     */
    public final List<String> toasts = new ArrayList<>();
    /**
     * Data strings of the ACTION_VIEW intents the app started, in order; they are only recorded
     * here.
     */
    public final List<String> openedUrls = new ArrayList<>();
    /**
     * Controllers of the live activities, bottom first; start() pushes, step() pops, and top() is
     * the last entry.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public Application app;
    /** The activity that the system started last; it may have closed again. */
    public Activity lastStarted;
    /**
     * The request already granted; ShadowActivity keeps returning its last request, so this lets
     * step() answer each request once.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Override
    public void before() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Default init answers; the Adjust tokens in thirdPartyParams are the ones GameTest later
        // finds in adjustLog as "(event'…')".
        server.linkTel = "+1 800 555 0100";
        server.fcHomePage = "jqgamepage";
        server.thirdPartyParams = "{\"adjust_register\":\"reg001\",\"adjust_login\":\"log001\",\"adjust_purchase\":\"pay001\","
                + "\"adjust_fb_login\":\"fbl001\",\"adjust_create_role\":\"rol001\",\"adjust_level\":\"lvl001\","
                + "\"adjust_completed_tutorial\":\"tut001\",\"adjust_fb_register\":\"fbr001\",\"open_shop\":\"sho001\"}";
        // The system grants the install-time permissions and installs the app's providers at its
        // start; Facebook's initializes its SDK.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // Gives DeviceUtils.getDeviceId a fixed id, which InitTest matches against GlobalConfig
        // and the server's bannedDevices.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        // Runs after app is set, because port() reads the app's string resource.
        server.start(port());
        // Adjust's own servers are out of reach here: it is pointed at the stand-in's http address,
        // where Adjust, which sends over https only, sends nothing.
        AdjustFactory.setBaseUrl(app.getString(R.string.sdk_server_url));
        AdjustFactory.setGdprUrl(app.getString(R.string.sdk_server_url));
    }

    /** The port of the app's "sdk_server_url" setting. */
    public int port() {
        return Uri.parse(app.getString(R.string.sdk_server_url)).getPort();
    }

    /** Starts the game as the launcher does; UnityActivity starts init itself. */
    public UnityActivity launch() {
        // setup() takes the activity through create, start, postCreate, resume and visible, as a
        // real launch would.
        stack.add(Robolectric.buildActivity(UnityActivity.class).setup());
        // Index 0 holds only while launch() is called once per test, on an empty stack.
        return (UnityActivity) stack.get(0).get();
    }

    /** Launches the game and waits for its init to succeed. */
    public UnityActivity launchInitialized() {
        UnityActivity game = launch();
        // Waiting for the game to be on top as well lets any activity started during init finish
        // first.
        until(() -> unityMessages().contains("MyGirlMain SDKInitCallBack ") && top() == game);
        return game;
    }

    /** Launches, initializes and logs in through the login screen. */
    public UnityActivity launchLoggedIn(String userName, String pwd) {
        UnityActivity game = launchInitialized();
        // sdk_login starts the login screen by intent, and step() turns that intent into a live
        // activity inside login's wait.
        game.sdk_login();
        login(userName, pwd);
        return game;
    }

    public void login(String userName, String pwd) {
        // The count taken before the tap makes the wait end on this login's callback rather than
        // on an older message.
        int sent = unityMessages().size();
        until(() -> top().getClass().getSimpleName().equals("LoginActivity") && view("login_btn") != null);
        type("user_name_et", userName);
        type("pwd_et", pwd);
        tap("login_btn");
        // Done when Unity has a new message and the login screen has finished, back to the game.
        until(() -> unityMessages().size() > sent && top().getClass() == UnityActivity.class);
    }

    /**
     * Throws IndexOutOfBoundsException while the stack is empty, that is, before launch().
     */
    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    public View view(String idName) {
        // Looks only in the top activity's views, never in dialogs or the float ball's window.
        return top().findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
    }

    public void tap(String idName) {
        // The click listener runs at once on the test thread; whatever it posts or starts waits
        // for the next step().
        view(idName).performClick();
    }

    public void type(String idName, String text) {
        ((TextView) view(idName)).setText(text);
    }

    public List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Rebuilt from ShadowLog on every call, so it lists every UnityPlayer line of the test in
        // order and its size can serve as a mark.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    public String string(String name) {
        // Resolves by name, so tests compare against the app's localized text rather than a
        // literal.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    /** The ball on the game's window, or null when there is none. */
    public FloatBall floatBall() {
        // Only root views of windows are searched, so the ball is found only when it was added as
        // a window of its own.
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof FloatBall) {
                return (FloatBall) view;
            }
        }
        return null;
    }

    /** Steps until the condition holds; fails after about 40 s of the app's clock. */
    public void until(BooleanSupplier condition) {
        // 400 steps of 100 ms each; every step also sleeps 15 ms of real time, so a failed wait
        // takes at least 6 s of wall clock.
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            step();
        }
        // The message gathers the same state that tests wait on: toasts, Unity messages, the top
        // activity and Adjust's log.
        throw new AssertionError("not reached; toasts " + toasts + ", unity " + unityMessages() + ", top " + top() + " finishing " + top().isFinishing() + ", adjust " + adjustLog);
    }

    /**
     * One step: 100 ms of the app's clock, time for its background work, then the system's part:
     * toasts, started and finished activities, the permission dialog.
     */
    public void step() {
        // Runs the main-looper tasks due within the next 100 ms of the paused clock, including the
        // main-thread observers of RetrofitUtils.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // idleFor does not wait for other threads, so this real pause lets the io-pool
            // requests and the server's replies come in before the checks.
            Thread.sleep(15);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (ShadowToast.shownToastCount() > toasts.size()) {
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity consumes one intent per call, so at most one activity starts per
        // step.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent != null) {
            start(intent);
        }
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        // Identity with answered tells a new request from one that was already granted.
        if (request != null && request != answered) {
            answered = request;
            // The grant comes before the callback, so a permission check made inside the callback
            // already sees it granted.
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // Every request is answered with a grant, as a player who allows it.
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // The bottom activity is never popped: a finishing game stays on the stack, and callers
        // check isFinishing() instead.
        if (top().isFinishing() && stack.size() > 1) {
            ActivityController<? extends Activity> finished = stack.remove(stack.size() - 1);
            // The order follows the system's return path: pause the finished activity, restart and
            // resume the one below, then stop and destroy the finished one.
            finished.pause();
            stack.get(stack.size() - 1).restart().resume();
            finished.stop().destroy();
        }
    }

    private void start(Intent intent) {
        // A viewed URL has no component, so the check below returns and it is recorded without
        // being started.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            openedUrls.add(intent.getDataString());
        }
        if (intent.getComponent() == null) {
            return;
        }
        // The activity below is paused before the new one is built and stopped after the new one
        // is resumed, as when one activity starts another.
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        below.pause();
        try {
            // The intent is passed on so the new activity's getIntent() carries the extras; the
            // class must be on the test classpath.
            stack.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        below.stop();
        lastStarted = top();
    }

    /** Logs the player out, so the next test starts with no session and no ball. */
    @Override
    public void after() {
        JqGame.logout();
        // Frees the port so the next test's before() can start a server on it again.
        server.stop();
    }

    /**
     * Records every level from debug up in adjustLog and ignores level settings and locking, so
     * Adjust cannot quiet this logger.
     */
    private static class AdjustLog implements ILogger {
        @Override public void setLogLevel(LogLevel logLevel, boolean isProductionEnvironment) { }
        @Override public void setLogLevelString(String logLevelString, boolean isProductionEnvironment) { }
        @Override public void verbose(String message, Object... parameters) { }
        @Override public void debug(String message, Object... parameters) {
            // Locale.US keeps number formatting the same whatever the JVM's default locale.
            adjustLog.add(String.format(Locale.US, message, parameters));
        }
        @Override public void info(String message, Object... parameters) {
            debug(message, parameters);
        }
        @Override public void warn(String message, Object... parameters) {
            debug(message, parameters);
        }
        @Override public void warnInProduction(String message, Object... parameters) {
            debug(message, parameters);
        }
        @Override public void error(String message, Object... parameters) {
            debug(message, parameters);
        }
        @Override public void Assert(String message, Object... parameters) {
            debug(message, parameters);
        }
        @Override public void lockLogLevel() { }
    }
}
