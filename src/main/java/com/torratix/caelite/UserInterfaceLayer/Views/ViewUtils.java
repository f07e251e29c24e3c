package com.torratix.caelite.UserInterfaceLayer.Views;

import android.content.Context;

public class ViewUtils {

    /**
     * Converts density-independent pixels to pixels of this display.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
