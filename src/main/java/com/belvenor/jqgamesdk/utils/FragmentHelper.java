/*
 * Shows or hides a fragment that is already added, each change in its own transaction; commit()
 * schedules the change for the main thread rather than applying it at once.
 */
package com.belvenor.jqgamesdk.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class FragmentHelper {

    public static void show(FragmentManager manager, Fragment fragment) {
        manager.beginTransaction().show(fragment).commit();
    }

    public static void hide(FragmentManager manager, Fragment fragment) {
        manager.beginTransaction().hide(fragment).commit();
    }
}
