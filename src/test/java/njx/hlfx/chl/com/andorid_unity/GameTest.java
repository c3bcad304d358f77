/*
 * Checks, on the device that AppDriver drives, the in-game side of the SDK once init has run: role
 * info stored by the server, game and custom events reaching Adjust under the tokens from init,
 * the level check, push token tracking, and the three exit paths. Adjust delivery is judged from
 * its log lines through adjustTracked, and exits from Unity messages, the process-killed flag and
 * isFinishing().
 */
package njx.hlfx.chl.com.andorid_unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Process;

import com.belvenor.jqgamesdk.common.JqGame;
import com.belvenor.jqgamesdk.config.GlobalConfig;
import com.belvenor.jqgamesdk.event.EventFirebaseMessagingService;

import java.util.Collections;

import njx.hlfx.chl.com.andorid_unity.unity.UnityActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * The Unity message that the exit through the back key sends; sdk_exit must not send it.
     */
    private static final String EXIT = "MyGirlMain ExitOutCallBack ";

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void roleInfoIsStoredByTheServer() {
        driver.launchLoggedIn("role01", "secret01").sdk_commit("Hero", "s1");
        // The role reaches the server asynchronously, so the test waits for it to be recorded
        // before comparing.
        driver.until(() -> !driver.server.roles.isEmpty());
        // GlobalConfig.uid is set by the login, so the expected line takes whatever uid the server
        // gave.
        assertEquals(GlobalConfig.uid + " server s1 role Hero level 1", driver.server.roles.get(0));
    }

    @Test
    public void gameEventsReachAdjustWithTheTokensFromInit() {
        driver.launchInitialized();
        JqGame.achievedLevel("5");
        JqGame.completedTutorial();
        JqGame.createRole();
        driver.until(() -> adjustTracked("lvl001") && adjustTracked("tut001") && adjustTracked("rol001"));
    }

    @Test
    public void customEventReachesAdjustOnlyUnderAMappedName() {
        driver.launchInitialized();
        // adjustLog is static and shared by all tests, so the lines from earlier tests and from
        // init are cleared before the absence checks below.
        AppDriver.adjustLog.clear();
        // Only "open_shop" has a token in the init parameters, sho001; "closed" has none.
        JqGame.customEvent("closed", Collections.singletonMap("item", "sword"));
        JqGame.customEvent("open_shop", Collections.singletonMap("item", "sword"));
        driver.until(() -> adjustTracked("sho001"));
        assertFalse(AppDriver.adjustLog.toString().contains("closed"));
        // Checks the whole log since the clear, not only the tracked events.
        assertFalse(AppDriver.adjustLog.toString().contains("Event Token"));
    }

    @Test
    public void achievedLevelRefusesALevelThatIsNotANumber() {
        driver.launchInitialized();
        // An empty string is not a number, so the common_level_error toast is expected.
        JqGame.achievedLevel("");
        driver.until(() -> driver.toasts.contains(driver.string("common_level_error")));
    }

    @Test
    public void newPushTokenIsTrackedByAdjust() {
        driver.launchInitialized();
        // Builds the messaging service as the system would and hands it the token directly.
        Robolectric.buildService(EventFirebaseMessagingService.class).create().get().onNewToken("psh001");
        driver.until(() -> adjustTracked("psh001"));
    }

    @Test
    public void backAsksFirstThenTellsUnityTheGameExits() {
        UnityActivity game = driver.launchInitialized();
        game.onBackPressed();
        // Negative keeps the game running, so no exit message reaches Unity.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(driver.unityMessages().contains(EXIT));

        game.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        // Positive sends EXIT to Unity and kills the process, yet the activity is not finished.
        assertTrue(driver.unityMessages().contains(EXIT));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(game.isFinishing());
    }

    @Test
    public void sdkExitFinishesTheGameOnConfirm() {
        UnityActivity game = driver.launchInitialized();
        game.sdk_exit();
        click(DialogInterface.BUTTON_POSITIVE);
        // sdk_exit finishes the activity instead and sends no EXIT message.
        assertTrue(game.isFinishing());
        assertFalse(driver.unityMessages().contains(EXIT));
    }

    @Test
    public void exitWithoutAListenerStillQuits() {
        UnityActivity game = driver.launchLoggedIn("role01", "secret01");
        // Even with a null listener, confirming kills the process and removes the float ball
        // window that the login showed.
        JqGame.exit(game, null);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(driver.floatBall());
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // One step lets the work posted by the click, and the system's part, run before the
        // asserts.
        driver.step();
    }

    private static boolean adjustTracked(String eventToken) {
        // Matches the "Added package" line, which carries the token as (event'token').
        return AppDriver.adjustLog.toString().contains("(event'" + eventToken + "')");
    }
}
