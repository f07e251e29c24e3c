/*
 * TextView with six font codes, read from index 0 of its styleable when built from XML and served
 * by TypefaceManager. Code 0 and any unknown code both give robotoRegularTF. Code 2 gives
 * robotoSansRegularTF and code 3 gives robotoSansItalicTF, faces the Button and EditText variants
 * do not offer. Codes 1, 4 and 5 match those variants.
 */
package com.torratix.caelite.UserInterfaceLayer.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torratix.caelite.R;

public class CustomTextView extends TextView {
    private static final int ROBOTO_SLAB_REGULAR = 0;
    private static final int ROBOTO_BOLD = 1;
    private static final int ROBOTO_REGULAR = 2;
    private static final int ROBOTO_ITALIC = 3;
    private static final int ROBOTO_MEDIUM = 4;
    private static final int MUSEO_SLAB_500 = 5;


    public CustomTextView(Context context) {
        // Built from code, no font code is read.
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // Defaults to 0, so a view without the attribute gets robotoRegularTF, the same result as
        // the default branch.
        int typefaceValue = typedArray.getInt(0, 0);
        switch (typefaceValue) {
            case ROBOTO_SLAB_REGULAR:
                setTypeface(TypefaceManager.getInstance(getContext()).robotoRegularTF);
                break;
            case ROBOTO_BOLD:
                setTypeface(TypefaceManager.getInstance(getContext()).robotoBoldTF);
                break;
            case ROBOTO_REGULAR:
                setTypeface(TypefaceManager.getInstance(getContext()).robotoSansRegularTF);
                break;
            case ROBOTO_ITALIC:
                setTypeface(TypefaceManager.getInstance(getContext()).robotoSansItalicTF);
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
        // Recycled after use, as TypedArray requires, and only after the value is read.
        typedArray.recycle();
    }
}
