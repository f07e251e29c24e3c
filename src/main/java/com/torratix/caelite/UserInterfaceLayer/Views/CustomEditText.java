/*
 * EditText that chooses its typeface the same way as CustomButton: it reads an integer code at
 * index 0 of the CustomTextView styleable. Codes 0, 1, 4 and 5 select TypefaceManager fonts, and
 * unknown codes or a missing attribute give robotoRegularTF.
 */
package com.torratix.caelite.UserInterfaceLayer.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import com.torratix.caelite.R;

public class CustomEditText extends EditText {
    private static final int ROBOTO_REGULAR = 0;
    private static final int ROBOTO_BOLD = 1;
    private static final int ROBOTO_MEDIUM = 4;
    private static final int MUSEO_SLAB_500 = 5;


    public CustomEditText(Context context) {
        // No AttributeSet is available here, so the typeface is left as the framework default.
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        // Index 0 of this styleable is the font code. An attribute left out of the XML reads as 0,
        // which is regular.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        int typefaceValue = typedArray.getInt(0, 0);
        switch (typefaceValue) {
            case ROBOTO_REGULAR:
                setTypeface(TypefaceManager.getInstance(getContext()).robotoRegularTF);
                break;
            case ROBOTO_BOLD:
                setTypeface(TypefaceManager.getInstance(getContext()).robotoBoldTF);
                break;
            case ROBOTO_MEDIUM:
                setTypeface(TypefaceManager.getInstance(getContext()).robotoMediumTF);
                break;
            case MUSEO_SLAB_500:
                setTypeface(TypefaceManager.getInstance(getContext()).museoSlab500TF);
                break;
            default:
                setTypeface(TypefaceManager.getInstance(getContext()).robotoRegularTF);

        }
        // Releases the TypedArray once the font code has been read and applied.
        typedArray.recycle();
    }
}
