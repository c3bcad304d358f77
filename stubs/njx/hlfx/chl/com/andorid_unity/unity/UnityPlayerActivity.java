package njx.hlfx.chl.com.andorid_unity.unity;

import android.app.Activity;

/**
 * Stand-in for the base activity of the Unity engine's export, which hosts the engine's view.
 * Here it is a plain Activity; the game's scripts are played by the host example.
 */
public class UnityPlayerActivity extends Activity {
}
