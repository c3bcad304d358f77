/*
 * Runs AppSession under JUnit from a plain main method, prints each failure's stack trace, and
 * exits with 0 when the session passes and 1 otherwise, so a script can tell the outcome.
 */
package njx.hlfx.chl.com.andorid_unity;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (README): runs AppSession, the app on a Robolectric device, reading the game's
 * calls and the player's taps from stdin.
 */
public class AppHost {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppSession.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
