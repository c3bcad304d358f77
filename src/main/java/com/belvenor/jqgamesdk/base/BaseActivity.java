package com.belvenor.jqgamesdk.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's own screens; a support FragmentActivity, so BaseFragment can attach.
 */
public class BaseActivity extends FragmentActivity {
}
