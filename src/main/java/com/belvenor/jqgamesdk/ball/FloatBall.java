/*
 * Puts a tappable image on top of an activity's window, as a view that the activity's
 * WindowManager holds; a tap starts UserCenterActivity from that same activity.
 */
package com.belvenor.jqgamesdk.ball;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belvenor.jqgamesdk.utils.AppUtils;

/**
 * Ball over the game's activity window; a tap opens the user center.
 */
public class FloatBall extends ImageView {

    public FloatBall(final Activity activity) {
        super(activity);
        setImageResource(AppUtils.getResourceId("float_ball", "drawable"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, UserCenterActivity.class));
            }
        });
        // TYPE_APPLICATION ties the view to the activity's own window, and FLAG_NOT_FOCUSABLE
        // leaves key input and focus with the game's window underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Placed at the leading edge of the screen, centred vertically.
        params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // The view is added in the constructor, so the ball is on screen once it is built; show
        // only changes its visibility and never adds it again.
        activity.getWindowManager().addView(this, params);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
