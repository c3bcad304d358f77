/*
 * Bare container for LoginFragment, opened from any activity by the static start method.
 */
package com.belvenor.jqgamesdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvenor.jqgamesdk.base.BaseActivity;

/**
 * Hosts the login form (LoginFragment).
 */
public class LoginActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment that was already added, so
        // adding it only on a fresh start avoids two stacked login forms.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commit();
        }
    }
}
