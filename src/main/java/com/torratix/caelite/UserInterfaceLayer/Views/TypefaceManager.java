package com.torratix.caelite.UserInterfaceLayer.Views;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Manager class designed to return static references to Typefaces required once
 * so that they are not re-created in every view that uses them
 */
public class TypefaceManager {

    private static TypefaceManager tfManager;

    public Typeface robotoRegularTF;
    public Typeface robotoBoldTF;
    public Typeface museoSlab500TF;
    public Typeface robotoSansRegularTF;
    public Typeface robotoSansItalicTF;
    public Typeface robotoMediumTF;


    /**
     * Method that returns a static reference to the Typeface manager, creating it on first use
     * @param context the calling activity's context
     * @return a reference to the caelite Typeface Manager
     */
    public static TypefaceManager getInstance (Context context) {
        // Only the first caller's context is used. Later calls ignore their argument and return
        // the same shared fonts.
        if (tfManager == null) {
            tfManager = new TypefaceManager(context);
        }

        return tfManager;
    }

    /**
     * The context is read only here and is not kept. If a font load throws, tfManager stays
     * unassigned, so the next getInstance call tries again.
     */
    private TypefaceManager (Context context) {
        robotoRegularTF = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Regular.ttf");
        robotoBoldTF = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoSlab-Bold.ttf");
        robotoSansRegularTF = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        robotoSansItalicTF = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
        robotoMediumTF = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        museoSlab500TF = Typeface.createFromAsset(context.getAssets(), "fonts/museo-slab-500.ttf");
    }
}
