/*
 * Posts each toast to a Handler on the main looper, so a caller on any thread can raise one; it
 * appears when the main thread next works through its queue.
 */
package com.belvenor.jqgamesdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread; they are shown on the main thread.
 */
public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so the class may first be used from any
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(int resId) {
        // The resource is resolved on the caller's thread, before the post.
        show(AppUtils.getString(resId), Toast.LENGTH_LONG);
    }

    private static void show(final String text, final int duration) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, because no activity is known here.
                Toast.makeText(AppUtils.getContext(), text, duration).show();
            }
        });
    }
}
