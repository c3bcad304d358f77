/*
 * Turns the Robolectric device into an interactive console. run() sets up an AppDriver by hand,
 * launches the game, then reads stdin line by line until input ends or the game quits. Each line
 * becomes either a driver action or, by name, a reflective call to a public method of
 * UnityActivity or JqGame, and settle() then steps the device until it is quiet and prints only
 * what is new. The counters and last-seen fields remember what was already printed, so the output
 * shows only changes from step to step.
 */
package njx.hlfx.chl.com.andorid_unity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.event.EventFirebaseMessagingService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import njx.hlfx.chl.com.andorid_unity.unity.UnityActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The app on a Robolectric device with the SDK server stand-in, driven from stdin, a line a step:
 * <pre>
 * sdk_login | sdk_pay id code subject price role server extra | achievedLevel 5 | customEvent open_shop k=v,k2=v2
 *                         a public method of UnityActivity or JqGame, as the game's scripts call it
 * tap ID | type ID TEXT | ball | dialog positive|negative | back   the player
 * pushToken TOKEN                                                 Firebase handing a new push token
 * </pre>
 * After each step it prints what the app showed: Unity messages, toasts, dialogs, opened URLs and
 * the texts of the screen on top.
 */
@RunWith(RobolectricTestRunner.class)
public class AppSession {

    private AppDriver driver;
    /**
     * This and the next two fields count the Unity messages, toasts and URLs already printed;
     * settle() prints only the entries past them.
     */
    private int unitySeen;
    private int toastsSeen;
    private int urlsSeen;
    /**
     * The dialog already printed, so a dialog is reported once even while it stays up.
     */
    private AlertDialog dialogSeen;
    /**
     * The last printed screen line; a screen is printed again only when its line changes.
     */
    private String screenSeen = "";

    @Test
    public void run() throws Exception {
        // Here the driver is not a @Rule, so before() and after() are called directly around the
        // whole session.
        driver = new AppDriver();
        driver.before();
        UnityActivity game = driver.launch();
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Stops at end of input; the loop also breaks once the game finishes or the process is
        // marked killed.
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            // At most 3 parts, so "type ID TEXT" keeps its spaces: "type pwd_et a b c" gives
            // [type, pwd_et, "a b c"].
            String[] words = line.trim().split("\\s+", 3);
            try {
                // A missing ID throws ArrayIndexOutOfBoundsException, which the catch below prints
                // as a "!" line.
                if ("tap".equals(words[0])) {
                    driver.tap(words[1]);
                } else if ("type".equals(words[0])) {
                    driver.type(words[1], words.length > 2 ? words[2] : "");
                } else if ("ball".equals(words[0])) {
                    // With no ball, floatBall() gives null, and the NullPointerException is
                    // printed as a "!" line.
                    driver.floatBall().performClick();
                } else if ("dialog".equals(words[0])) {
                    // Any word other than "positive" presses the negative button.
                    ShadowAlertDialog.getLatestAlertDialog().getButton("positive".equals(words[1])
                            ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
                } else if ("back".equals(words[0])) {
                    driver.top().onBackPressed();
                } else if ("pushToken".equals(words[0])) {
                    // A fresh service is created on every line and handed the token the way
                    // Firebase would.
                    Robolectric.buildService(EventFirebaseMessagingService.class).create().get().onNewToken(words[1]);
                } else {
                    // Script calls are split in full with no limit, so each argument is a single
                    // word.
                    call(game, line.trim().split("\\s+"));
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            // A confirmed exit can kill the process without finishing the activity, as GameTest
            // shows, so both cases are checked.
            if (game.isFinishing() || ShadowProcess.wasKilled(Process.myPid())) {
                System.out.println(game.isFinishing() ? "[game finished]" : "[process killed]");
                break;
            }
        }
        driver.after();
    }

    private void call(UnityActivity game, String[] words) throws Exception {
        // UnityActivity is searched first, so a name found in both classes goes to the game; among
        // overloads, the first match in getMethods() order is used, which Java leaves unspecified.
        for (Class<?> type : new Class<?>[]{UnityActivity.class, JqGame.class}) {
            for (Method method : type.getMethods()) {
                if (!method.getName().equals(words[0])) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                int next = 1;
                // Arguments are filled by type: "customEvent open_shop k=v" gives ("open_shop",
                // {k=v}); parameters of any other type stay null, and a primitive one then makes
                // invoke throw.
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == Activity.class) {
                        args[i] = game;
                    } else if (types[i] == Map.class) {
                        args[i] = toMap(next < words.length ? words[next++] : "");
                    } else if (types[i] == String.class) {
                        args[i] = next < words.length ? words[next++] : "";
                    }
                }
                // Static methods are called with no receiver; instance methods are called on the
                // game.
                method.invoke(Modifier.isStatic(method.getModifiers()) ? null : game, args);
                return;
            }
        }
        System.out.println("! no such call: " + words[0]);
    }

    /**
     * "a=1,b=x=y,c" gives {a=1, b=x=y}: each pair splits at its first "=", a pair without one is
     * dropped, and a repeated key keeps its last value.
     */
    private static Map<String, String> toMap(String pairs) {
        Map<String, String> map = new HashMap<>();
        for (String pair : pairs.split(",")) {
            if (pair.contains("=")) {
                map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        return map;
    }

    /** Steps until nothing has changed for 40 steps (4 s of the app's clock), then prints. */
    private void settle() {
        String state = "";
        // Gives up after 1200 steps, 120 s of the app's clock, if the app never goes quiet.
        for (int quiet = 0, i = 0; quiet < 40 && i < 1200; i++) {
            driver.step();
            // A fingerprint of counts plus the identity of the latest dialog; any change resets
            // quiet to 0, while the screen's texts are not part of it.
            String now = driver.unityMessages().size() + "/" + driver.toasts.size() + "/" + driver.stack.size()
                    + "/" + ShadowAlertDialog.getLatestAlertDialog() + "/" + driver.openedUrls.size();
            quiet = now.equals(state) ? quiet + 1 : 0;
            state = now;
        }
        // Indexes carry on from the last print, so each line is printed once over the whole
        // session.
        for (; unitySeen < driver.unityMessages().size(); unitySeen++) {
            System.out.println("[unity] " + driver.unityMessages().get(unitySeen));
        }
        for (; toastsSeen < driver.toasts.size(); toastsSeen++) {
            System.out.println("[toast] " + driver.toasts.get(toastsSeen));
        }
        for (; urlsSeen < driver.openedUrls.size(); urlsSeen++) {
            System.out.println("[opens] " + driver.openedUrls.get(urlsSeen));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog stays the latest one but is skipped, and so is one printed before.
        if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
            dialogSeen = dialog;
            System.out.println("[dialog] " + shadowOf(dialog).getTitle() + " [positive: " + buttonText(dialog, DialogInterface.BUTTON_POSITIVE)
                    + "] [negative: " + buttonText(dialog, DialogInterface.BUTTON_NEGATIVE) + "]");
        }
        // The line holds the top activity's class, each visible app TextView as [id: text or
        // (hint)], and a marker when the ball is shown.
        StringBuilder screen = new StringBuilder("[screen] ").append(driver.top().getClass().getSimpleName());
        texts(driver.top().getWindow().getDecorView(), screen);
        screen.append(driver.floatBall() != null && driver.floatBall().isShown() ? " (float ball)" : "");
        if (!screen.toString().equals(screenSeen)) {
            screenSeen = screen.toString();
            System.out.println(screenSeen);
        }
    }

    private static CharSequence buttonText(AlertDialog dialog, int which) {
        // A button the dialog never set is null or not visible, and prints as empty.
        return dialog.getButton(which) != null && dialog.getButton(which).getVisibility() == View.VISIBLE ? dialog.getButton(which).getText() : "";
    }

    private void texts(View view, StringBuilder screen) {
        // An invisible or gone view hides its whole subtree from the line.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids from the app's own resource package, whose top byte is 0x7f, are listed, which
        // skips views without an id and framework views.
        if (view instanceof TextView && view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
            TextView textView = (TextView) view;
            screen.append(" [").append(view.getResources().getResourceEntryName(view.getId())).append(": ")
                    .append(textView.getText().length() > 0 ? textView.getText() : "(" + textView.getHint() + ")").append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
