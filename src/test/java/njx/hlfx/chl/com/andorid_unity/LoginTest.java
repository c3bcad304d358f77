/*
 * Robolectric tests that drive the game activity through the SDK's login, logout, float ball and
 * user center screens against the in-memory SdkServer held by the driver. Each test seeds or tunes
 * `driver.server` before launching, acts through the game's `sdk_*` calls or by tapping views,
 * then checks three things: the Unity messages logged, the toasts shown, and the server's account
 * map.
 */
package njx.hlfx.chl.com.andorid_unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.belvenor.jqgamesdk.config.GlobalConfig;
import com.belvenor.jqgamesdk.login.LoginActivity;

import java.util.List;

import njx.hlfx.chl.com.andorid_unity.unity.UnityActivity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void loginTellsUnityAndShowsTheBallThenLogoutUndoesIt() {
        UnityActivity game = driver.launchLoggedIn("player01", "secret01");
        List<String> messages = driver.unityMessages();
        // "player01" is unknown to an empty server, so login creates it with uid 10001 + 0 =
        // 10001; the message is object, method, then "uid,token".
        assertEquals("MyGirlMain LoginCallBack 10001," + GlobalConfig.token, messages.get(messages.size() - 1));
        // The server issues a new random token on every login, so equality shows the client kept
        // the token from this login.
        assertTrue(driver.server.accounts.get("player01").token.equals(GlobalConfig.token));
        assertTrue(driver.floatBall().isShown());

        // Logout must clear the uid, send an empty-payload callback and remove the float ball
        // before a later commit is refused.
        game.sdk_logout();
        messages = driver.unityMessages();
        assertEquals("MyGirlMain LogoutCallBack ", messages.get(messages.size() - 1));
        assertEquals("", GlobalConfig.uid);
        assertNull(driver.floatBall());
        game.sdk_commit("Hero", "s1");
        driver.until(() -> driver.toasts.contains(driver.string("please_login_first")));
    }

    @Test
    public void loginFormRefusesEmptyInvalidAndWrongInput() {
        // The account is seeded because the server creates an account for any unknown user name;
        // without it the wrong password would simply register.
        SdkServer.Account account = new SdkServer.Account();
        account.uid = "10001";
        account.pwd = "secret01";
        driver.server.accounts.put("player01", account);
        UnityActivity game = driver.launchInitialized();
        game.sdk_login();
        driver.until(() -> driver.view("login_btn") != null);

        // Both fields are still empty here, so the refusal has to come from the form itself.
        driver.tap("login_btn");
        driver.until(() -> driver.toasts.contains(driver.string("account_or_pwd_empty")));
        // A name containing a space is expected to fail the local format check.
        driver.type("user_name_et", "no spaces");
        driver.type("pwd_et", "secret01");
        driver.tap("login_btn");
        driver.until(() -> driver.toasts.contains(driver.string("account_or_pwd_invalid")));
        driver.type("user_name_et", "player01");
        driver.type("pwd_et", "secret02");
        driver.tap("login_btn");
        // This toast is the server's responseMsg, showing the password reached the server and was
        // refused there.
        driver.until(() -> driver.toasts.contains("Wrong account or password"));

        // Still one account, so neither the empty nor the invalid attempt reached the server.
        assertEquals(1, driver.server.accounts.size());
        assertTrue(driver.top() instanceof LoginActivity);
        assertFalse(driver.unityMessages().toString().contains("LoginCallBack"));
    }

    @Test
    public void ballStaysOffWhenInitDisablesIt() {
        // Sent to the client as isFloatDisable in the init answer.
        driver.server.floatDisable = "1";
        driver.launchLoggedIn("player01", "secret01");
        assertNull(driver.floatBall());
    }

    @Test
    public void userCenterChangesThePasswordAndBindsAnEmail() {
        driver.launchLoggedIn("player02", "secret01");
        driver.floatBall().performClick();
        driver.until(() -> driver.view("modify_pwd_btn") != null);
        // The ball is expected to hide while the user center is open.
        assertFalse(driver.floatBall().isShown());
        assertEquals("player02", ((TextView) driver.view("user_name_tv")).getText().toString());

        driver.tap("modify_pwd_btn");
        driver.until(() -> driver.view("modify_btn") != null);
        // A wrong old password makes the server refuse, so the stored password must stay unchanged
        // until the retry.
        driver.type("old_pwd_et", "secret09");
        driver.type("new_pwd_et", "secret02");
        driver.tap("modify_btn");
        driver.until(() -> driver.toasts.contains("Wrong old password"));
        driver.type("old_pwd_et", "secret01");
        driver.tap("modify_btn");
        driver.until(() -> driver.view("email_btn") != null);
        assertEquals("secret02", driver.server.accounts.get("player02").pwd);

        driver.tap("email_btn");
        driver.until(() -> driver.view("bind_btn") != null);
        // Lacks "@", so it should be refused locally before any request.
        driver.type("email_et", "player02.example.com");
        driver.tap("bind_btn");
        driver.until(() -> driver.toasts.contains(driver.string("email_invalid")));
        driver.type("email_et", "player02@example.com");
        driver.tap("bind_btn");
        driver.until(() -> driver.view("email_btn") != null);
        assertEquals("player02@example.com", driver.server.accounts.get("player02").email);
    }
}
