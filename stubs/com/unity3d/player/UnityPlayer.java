package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer (not served anywhere): a message to the game's
 * scripts is printed as one log line, tag "UnityPlayer": object, method and message.
 */
public class UnityPlayer {

    /**
     * Only logs the call, whereas Unity delivers the message to the named object's script method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + " " + method + " " + message);
    }
}
