package com.torratix.caelite.UserInterfaceLayer.Views;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A CustomTypefaceSpan whose typeface is a font file under assets/fonts.
 */
public class TypefaceSpan extends CustomTypefaceSpan {

    public TypefaceSpan(Context context, String fontFile) {
        super(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFile));
    }
}
