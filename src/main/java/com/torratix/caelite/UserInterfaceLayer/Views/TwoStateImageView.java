/*
 * ImageView that keeps its own pressed flag and shows it through opacity: full alpha when pressed
 * and half alpha when not. Every constructor starts the view unpressed, so it first appears
 * dimmed.
 */
package com.torratix.caelite.UserInterfaceLayer.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TwoStateImageView extends ImageView {

    private boolean isPressed;

    @Override
    public boolean isPressed() {
        // Returns this class's own field, which only setPressed changes.
        return isPressed;
    }

    @Override
    public void setPressed(boolean pressed) {

        isPressed = pressed;
        if (pressed){
            setAlpha(1.0f);
        }
        else {
            setAlpha(0.5f);
        }
    }

    public TwoStateImageView(Context context) {
        super(context);
        setPressed(false);
    }

    public TwoStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPressed(false);
    }

    public TwoStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPressed(false);
    }
}
