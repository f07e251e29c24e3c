/*
 * ReplacementSpan that draws its text inside a padded box: a filled background, an optional solid
 * or dashed light-gray outline, and the text in a chosen color. getSize measures the text plus 12
 * dp and stores the result in mWidth, which draw then reuses, so draw relies on getSize having
 * measured the same text first. Each draw also posts a SpanCoordinateEvent with the span's id and
 * a point at its right edge, so that subscribers can place things beside the span.
 */
package com.torratix.caelite.UserInterfaceLayer.Views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.torratix.caelite.UserInterfaceLayer.SpanCoordinate;
import com.torratix.caelite.UserInterfaceLayer.SpanCoordinateEvent;

import org.greenrobot.eventbus.EventBus;

public class BorderedSpan extends ReplacementSpan {
    final Paint mPaintBorder;
    final Paint mPaintBackground;
    int mWidth;
    Resources resources;
    int mTextColor;
    private BorderType borderType;
    private TextColor textColor;

    private int spanId;
    private Context context;

    public BorderedSpan(Context context, BorderType borderType, BackgroundColor backgroundColor, TextColor textColor, int spanId) {
        super();
        this.borderType = borderType;
        this.textColor = textColor;
        this.spanId = spanId;
        this.context = context;
        mPaintBorder = new Paint();
        mPaintBorder.setStyle(Paint.Style.STROKE);
        mPaintBorder.setAntiAlias(true);
        mPaintBackground = new Paint();
        mPaintBackground.setStyle(Paint.Style.FILL);
        mPaintBackground.setAntiAlias(true);
        resources = context.getResources();

        // NO_BORDER leaves mPaintBorder unconfigured, and draw never strokes with it in that case.
        if (borderType == BorderType.FILL_BORDER) {
            mPaintBorder.setColor(Color.LTGRAY);
            mPaintBorder.setStrokeWidth(1);
        } else if (borderType == BorderType.DASHED_BORDER) {
            mPaintBorder.setColor(Color.LTGRAY);
            mPaintBorder.setStrokeWidth(1);
            // Dashes and gaps are each 10 px long, starting at phase 0.
            mPaintBorder.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        }
        mPaintBackground.setColor(backgroundColor.value);
        mTextColor = Color.BLACK;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Adds 12 dp of padding, half of which draw puts before the text by drawing it at x plus 6
        // dp.
        mWidth = (int) paint.measureText(text, start, end) + ViewUtils.dpToPx(context, 12);
        return mWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, final int y, int bottom, Paint paint) {
        final int height = bottom - top;
        // The box extends a quarter of the line height above the line and ends one and a half heights below its top
        float rectTop = top - height / 4;
        // With top 0 and bottom 40, height / 4 is integer division, so rectTop is -10 and
        // rectBottom is 60.
        float rectBottom = (int) (top + height * 1.5);

        canvas.drawRect(x, rectTop, x + mWidth, rectBottom, mPaintBackground);

        if (borderType == BorderType.FILL_BORDER || borderType == BorderType.DASHED_BORDER) {
            canvas.drawRect(x, rectTop, x + mWidth, rectBottom, mPaintBorder);
        }

        // INVISIBLE_KEYWORD has zero alpha, so its box and border are still drawn while the text
        // is not seen.
        paint.setColor(textColor.value);
        canvas.drawText(text, start, end, x + ViewUtils.dpToPx(context, 6), y, paint);


        // Posted on every draw, so subscribers get repeated events for the same span id. The y
        // value lies one sixth of the line height above top.
        EventBus.getDefault().post(new SpanCoordinateEvent(spanId, new SpanCoordinate(x + mWidth, top - (bottom - top) / 6)));
    }

    public enum BorderType {
        NO_BORDER, FILL_BORDER, DASHED_BORDER
    }

    public enum TextColor {
        UNSELECTED_KEYWORD(0xffb3b3b3), SELECTED_KEYWORD(0xff666667), CORRECT_ANSWER(0xff106433), WRONG_ANSWER(0xffe58d25), UNKNOWN_ANSWER(Color.BLACK), INVISIBLE_KEYWORD(0x00ffffff);

        private int value;

        TextColor(int value) {
            this.value = value;
        }
    }

    public enum BackgroundColor {
        KEYWORD(0xffe5e5e5), ANSWERED(0xfff2f1f1), ANSWERING(0xffedeef1), TYPEA_ANSWERING(0xfffdf8c1);

        private int value;

        BackgroundColor(int value) {
            this.value = value;
        }
    }

}
