/*
 * ImageSpan that draws its drawable 20 px left of the span and a quarter line height above the
 * line's top. The drawable is held through a weak reference, so it can be reused between draws
 * without being kept alive.
 */
package com.torratix.caelite.UserInterfaceLayer.Views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CustomImageSpan extends ImageSpan {
    private WeakReference<Drawable> mDrawableRef;


    public CustomImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {

        Drawable b = getCachedDrawable();
        canvas.save();

        // With top 0 and bottom 40, the y offset is 40 + (-40 * 1.25) = -10.
        canvas.translate(x - 20, bottom + (top - bottom) * 1.25f);

        b.draw(canvas);
        canvas.restore();

    }


    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        // Fetched again from getDrawable when the reference was never set or has been cleared.
        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<Drawable>(d);
        }

        return d;
    }

}
