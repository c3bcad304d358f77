/*
 * Checks how startup init reacts to the answers of the SdkServer that AppDriver runs: normal
 * config reaching GlobalConfig, a banned device, forced and optional updates, a closed service, an
 * unreachable server and a missing network. Each test shapes the server's fields before launch(),
 * waits with until() for a toast, URL, dialog or Unity message, and then checks that INIT_DONE
 * reaches Unity only when init succeeds.
 */
package njx.hlfx.chl.com.andorid_unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvenor.jqgamesdk.config.GlobalConfig;

import java.util.Collections;

import njx.hlfx.chl.com.andorid_unity.unity.UnityActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    /**
     * The init callback as logged for Unity; its absence marks a failed init.
     */
    private static final String INIT_DONE = "MyGirlMain SDKInitCallBack ";

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void initAppliesTheServerConfigAndTellsUnity() {
        // The expected values are the defaults that AppDriver.before() gave the server, and the id
        // it gave the phone.
        driver.launchInitialized();
        assertEquals("+1 800 555 0100", GlobalConfig.customerServicePhone);
        assertEquals("jqgamepage", GlobalConfig.fcHomePage);
        assertEquals("lvl001", GlobalConfig.adjustLevel);
        assertEquals("log001", GlobalConfig.adjustLogin);
        assertEquals("860000000000001", GlobalConfig.deviceId);
        assertFalse(GlobalConfig.floatBallDisabled);
    }

    @Test
    public void bannedDeviceGetsTheBanToastAndNoInit() {
        // The ban is matched on the device id that AppDriver set on the TelephonyManager.
        driver.server.bannedDevices.add("860000000000001");
        UnityActivity game = driver.launch();
        // top() == game also waits for any activity started on the way to finish.
        driver.until(() -> driver.toasts.contains(driver.string("player_is_banned")) && driver.top() == game);
        assertFalse(driver.unityMessages().contains(INIT_DONE));
    }

    @Test
    public void forcedUpdateOpensTheUpdateAndLeavesLoginClosed() {
        driver.server.updateState = "2";
        driver.server.updateUrl = "market://details?id=njx.hlfx.chl.com.andorid_unity";
        UnityActivity game = driver.launch();
        driver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button opens the update URL, which AppDriver records instead of starting.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.until(() -> driver.top() == game);
        assertEquals(Collections.singletonList(driver.server.updateUrl), driver.openedUrls);
        assertFalse(driver.unityMessages().contains(INIT_DONE));

        // After the failed init, login must refuse with please_init_first and start no screen, so
        // the stack holds the game alone.
        game.sdk_login();
        driver.until(() -> driver.toasts.contains(driver.string("please_init_first")));
        assertEquals(1, driver.stack.size());
    }

    @Test
    public void closedServiceOpensItsPageAndInitFails() {
        driver.server.closeState = "1";
        driver.server.closeUrl = "https://example.com/closed";
        UnityActivity game = driver.launch();
        // The closed page opens with no dialog to press first.
        driver.until(() -> !driver.openedUrls.isEmpty() && driver.top() == game);
        assertEquals(Collections.singletonList(driver.server.closeUrl), driver.openedUrls);
        assertFalse(driver.unityMessages().contains(INIT_DONE));
    }

    @Test
    public void optionalUpdateCanBeSkipped() {
        driver.server.updateState = "1";
        // A phone number other than the default shows that the config is applied after skipping
        // the update.
        driver.server.linkTel = "+1 800 555 0199";
        driver.launch();
        driver.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Negative skips the update, and init carries on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        driver.until(() -> driver.unityMessages().contains(INIT_DONE));
        assertEquals("+1 800 555 0199", GlobalConfig.customerServicePhone);
        assertTrue(driver.openedUrls.isEmpty());
    }

    @Test
    public void initGivesUpAfterThreeRetries() {
        // The server is stopped before launch, so every init request fails.
        driver.server.stop();
        UnityActivity game = driver.launch();
        driver.until(() -> driver.toasts.contains(driver.string("retry_init_fail")) && driver.top() == game);
        // Three "please wait" toasts come before the final failure toast, and the whole retry run
        // must fit in until()'s 40 s of app clock.
        assertEquals(3, Collections.frequency(driver.toasts, driver.string("retry_init_please_wait")));
        assertFalse(driver.unityMessages().contains(INIT_DONE));
    }

    @Test
    public void offlineInitWaitsForTheNetwork() {
        ConnectivityManager manager = driver.app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network is what NetworkUtils reads as offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        driver.launch();
        driver.until(() -> driver.toasts.contains(driver.string("network_not_available")));
        // The network is restored and the connectivity broadcast sent, after which init is
        // expected to go through.
        shadowOf(manager).setActiveNetworkInfo(network);
        driver.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        driver.until(() -> driver.unityMessages().contains(INIT_DONE));
    }
}
