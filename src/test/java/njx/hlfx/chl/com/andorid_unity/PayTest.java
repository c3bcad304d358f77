/*
 * Robolectric tests of the pay flow. `sdk_pay` makes the server create order JQ100001 (100001 + 0
 * orders), and the pay screen then ends unpaid because Google Play is absent. Each test therefore
 * hands a purchase straight to `onPurchasesUpdated`. A verified purchase records its token on the
 * order and leaves nothing in the local `GoogleOrderQuery` store. A refused or unreachable
 * verification keeps the purchase stored, and it is verified again after the next login.
 */
package njx.hlfx.chl.com.andorid_unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.belvenor.jqgamesdk.config.GlobalConfig;
import com.belvenor.jqgamesdk.pay.PayActivity;
import com.belvenor.jqgamesdk.pay.google.GoogleOrderQuery;

import java.util.Collections;

import njx.hlfx.chl.com.andorid_unity.unity.UnityActivity;
import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Trailing space with nothing after it: the failure callback carries an empty message.
     */
    private static final String PAY_FAIL = "MyGirlMain PayFailCallBack ";

    @Rule
    public final AppDriver driver = new AppDriver();

    /**
     * Set by payUntilGooglePlayAnswers so a test can log out and back in on the same activity.
     */
    private UnityActivity game;

    @Test
    public void payNeedsLogin() {
        driver.launchInitialized().sdk_pay("p1", "gold_100", "100 gold", "4.99", "Hero", "s1", "ext");
        driver.until(() -> driver.toasts.contains(driver.string("please_login_first")));
        // Only the game activity is on the stack, so no pay screen was opened.
        assertEquals(1, driver.stack.size());
        assertTrue(driver.server.orders.isEmpty());
    }

    @Test
    public void payEndsUnpaidWithoutGooglePlayAndAHandedPurchaseIsVerified() throws JSONException {
        PayActivity pay = payUntilGooglePlayAnswers();
        SdkServer.Order order = driver.server.orders.get("JQ100001");
        assertEquals(GlobalConfig.uid + " gold_100 4.99", order.uid + " " + order.productCode + " " + order.orderAmount);

        pay.onPurchasesUpdated(ok(), Collections.singletonList(purchase("gold_100", "token-1")));
        driver.until(() -> driver.unityMessages().contains("MyGirlMain PayCallBack "));
        assertEquals("token-1", order.purchaseToken);
        assertTrue(new GoogleOrderQuery().findByUid(GlobalConfig.uid).isEmpty());
    }

    @Test
    public void refusedVerificationKeepsTheStoredPurchase() throws JSONException {
        PayActivity pay = payUntilGooglePlayAnswers();
        // gold_999 does not match the order's gold_100, so the server answers 40002. Two failures
        // are counted: one from the unpaid pay screen and one from the refused verification.
        pay.onPurchasesUpdated(ok(), Collections.singletonList(purchase("gold_999", "token-2")));
        driver.until(() -> Collections.frequency(driver.unityMessages(), PAY_FAIL) == 2);
        assertNull(driver.server.orders.get("JQ100001").purchaseToken);
        assertEquals("token-2", new GoogleOrderQuery().findByUid(GlobalConfig.uid).get(0).getPurchaseToken());
    }

    @Test
    public void storedPurchaseIsVerifiedAfterTheNextLogin() throws Exception {
        PayActivity pay = payUntilGooglePlayAnswers();
        // With the server stopped, verification cannot complete and the purchase must stay stored
        // locally.
        driver.server.stop();
        pay.onPurchasesUpdated(ok(), Collections.singletonList(purchase("gold_100", "token-3")));
        driver.until(() -> Collections.frequency(driver.unityMessages(), PAY_FAIL) == 2);
        assertEquals(1, new GoogleOrderQuery().findByUid(GlobalConfig.uid).size());

        driver.server.start(driver.port());
        game.sdk_logout();
        game.sdk_login();
        // payer01 already exists with this password, so the uid stays the same under a new token.
        // The stored purchase is looked up by that uid.
        driver.login("payer01", "secret01");
        driver.until(() -> new GoogleOrderQuery().findByUid(GlobalConfig.uid).isEmpty());
        assertEquals("token-3", driver.server.orders.get("JQ100001").purchaseToken);
    }

    /** Pays as the game does; Google Play is absent here, so the pay screen ends unpaid. */
    private PayActivity payUntilGooglePlayAnswers() {
        game = driver.launchLoggedIn("payer01", "secret01");
        game.sdk_pay("p1", "gold_100", "100 gold", "4.99", "Hero", "s1", "ext");
        // Waits for both the unpaid callback and the return to the game, so the pay screen has
        // finished.
        driver.until(() -> driver.unityMessages().contains(PAY_FAIL) && driver.top() == game);
        return (PayActivity) driver.lastStarted;
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    /** What Google Play hands the app for a completed purchase. */
    private static Purchase purchase(String productId, String token) throws JSONException {
        // purchaseState 0 is the only state the server's verify accepts. Only productId and
        // purchaseToken vary per test, and the server's verify reads only this JSON, not the
        // signature argument.
        return new Purchase("{\"orderId\":\"GPA.3312-0001\",\"packageName\":\"njx.hlfx.chl.com.andorid_unity\",\"productId\":\""
                + productId + "\",\"purchaseTime\":1765000000000,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}", "c2lnbmF0dXJl");
    }
}
