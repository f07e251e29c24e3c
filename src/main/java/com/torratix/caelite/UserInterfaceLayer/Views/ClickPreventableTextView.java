package com.torratix.caelite.UserInterfaceLayer.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView whose clickable spans can keep the tap that they handle from also reaching the
 * view's own click listener: a span calls preventNextClick, and the next click is swallowed.
 * After a long press the tap's span click is to be ignored.
 */
public class ClickPreventableTextView extends TextView implements View.OnClickListener {
    private OnClickListener clickListener;
    private boolean preventClick;
    private boolean ignoreSpannableClick;

    public ClickPreventableTextView(Context context) {
        super(context);
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean ignoreSpannableClick() {
        return ignoreSpannableClick;
    }

    public void preventNextClick() {
        preventClick = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            ignoreSpannableClick = false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performLongClick() {
        ignoreSpannableClick = true;
        return super.performLongClick();
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (preventClick)
            preventClick = false;
        else if (clickListener != null)
            clickListener.onClick(v);
    }
}
