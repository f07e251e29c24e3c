/*
 * ClickableSpan whose click does nothing and which reports its own place. Both offsets come from
 * the parent TextView's text, cast to SpannableString, queried for this span's start and end.
 */
package com.torratix.caelite.UserInterfaceLayer.Views;

import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

public class CustomClickableSpan extends ClickableSpan {
    TextView parentTextView;

    public CustomClickableSpan(TextView parentTextView) {
        super();
        this.parentTextView = parentTextView;
    }

    @Override
    public void onClick(View widget) {

    }

    public int getStartOffset() {
        return ((SpannableString) parentTextView.getText()).getSpanStart(this);
    }

    public int getEndOffset() {
        return ((SpannableString) parentTextView.getText()).getSpanEnd(this);
    }
}
