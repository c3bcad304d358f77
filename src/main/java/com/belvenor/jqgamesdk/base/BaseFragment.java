/*
 * Base for the SDK's fragments. Once the activity exists, it wires an optional back button to pop
 * the back stack and fills an optional customer service phone label. While resumed, it watches
 * layout passes and calls onKeyboardShown whenever the visible bottom edge moves up.
 */
package com.belvenor.jqgamesdk.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenor.jqgamesdk.config.GlobalConfig;
import com.belvenor.jqgamesdk.utils.AppUtils;
import com.belvenor.jqgamesdk.utils.FragmentHelper;

/**
 * 所有Fragment的基类
 */

public class BaseFragment extends Fragment implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener{

    protected Activity activity;
    public ImageView backButton;
    public TextView customerServicePhoneView;
    /**
     * Bottom edge of the visible frame at the previous layout pass; 0 means none recorded yet, so
     * the first pass only stores a value.
     */
    private int previousBottom = 0;
    private int currentBottom = 0;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it.
     */
    protected Handler handler = new Handler();

    /**
     * 通用返回事件处理
     * 自动判断是否向上一个Fragment返回
     */
    public void goBack(){
        getFragmentManager().popBackStack();
    }

    /**
     * 恢复fragment
     */
    public void restoreFragment() {
        if(isHidden()) {
            FragmentHelper.show(getFragmentManager(), this);
        }
    }

    /**
     * Empty hook for subclasses, run on each layout pass where the visible area shrinks.
     */
    protected void onKeyboardShown()
    {

    }

    /**
     * 隐藏当前fragment
     */
    public void hideFragment() {
        FragmentHelper.hide(getFragmentManager(), this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up by resource name, so a layout without these ids yields null and that
        // setup is skipped.
        backButton = this.getView().findViewById(AppUtils.getResourceId("back_iv", "id"));
        customerServicePhoneView = this.getView().findViewById(AppUtils.getResourceId("customer_service_phone_tv","id"));
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
        }
        if (customerServicePhoneView != null){
            // With no configured phone the label is blanked; otherwise the number fills the
            // customer_service_phone format string.
            if (TextUtils.isEmpty(GlobalConfig.customerServicePhone)){
                customerServicePhoneView.setText("");
            }else {
                String phone = AppUtils.getFormattedString(AppUtils.getResourceId("customer_service_phone","string"), GlobalConfig.customerServicePhone);
                customerServicePhoneView.setText(phone);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the context is not an Activity.
        this.activity = (Activity)context;
    }

    @Override
    public void onGlobalLayout(){
        Rect rect = new Rect();
        this.getView().getWindowVisibleDisplayFrame(rect);
        currentBottom = rect.bottom;
        // Example: bottoms 1920 then 1100 mean the frame shrank, so onKeyboardShown runs; a later
        // 1920 only updates the stored value.
        if(previousBottom != 0){
            if(currentBottom > previousBottom){
                //可见区域变大
            }else if(currentBottom < previousBottom){
                //可见区域变小，软键盘弹出
                onKeyboardShown();
            }
        }
        previousBottom = currentBottom;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removed here and re-added in onResume, so detection runs only while resumed; before API
        // 16 the removal method had the older name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch on a view this is set on.
        return true;
    }
}
