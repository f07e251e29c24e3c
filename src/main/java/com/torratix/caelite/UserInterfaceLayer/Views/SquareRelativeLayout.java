/*
 * RelativeLayout measured as a square: the width spec is passed for both dimensions, so the height
 * takes whatever constraint the parent gave for width.
 */
package com.torratix.caelite.UserInterfaceLayer.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height constraint is ignored entirely. A width of exactly 300 px makes the
        // height exactly 300 px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
