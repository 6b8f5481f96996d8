package com.norlavex.support.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * This is a extension of TextView which scales the text so that it is as single line.
 *
 */
public class EglsAutoScaleSingleTextView extends TextView {

    // Minimum text size for this text view
    private float minTextSize;

    private float maxTextSize;

    /**
     * Separate copy of the view's paint, used only for measuring at trial sizes so the drawn size
     * changes once per fit.
     */
    private Paint testPaint;


    public EglsAutoScaleSingleTextView(final Context context, final AttributeSet attrs) {

        super(context, attrs);

        if (!isInEditMode()) {
            initialise(context);
        }
    }

    /**
     * initialise this view.
     */
    private void initialise(final Context context) {
        testPaint = new Paint();
        testPaint.set(this.getPaint());

        maxTextSize = getTextSize();
        // With no floor the text keeps shrinking until it fits; the clamp in refitText stops it at
        // 0.
        minTextSize = 0.0F;
    }

    /**
     * Resize the font so the specified text fits in the text box with. If the text box is not yet measured, than do nothing.
     */
    private void refitText(final String newText, final int textWidth) {

        // Width is 0 before the first layout pass, so nothing is done until onSizeChanged supplies
        // the measured width.
        if (textWidth > 0) {

            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();

            // Start at maximum size
            float trySize = maxTextSize;

            testPaint.setTextSize(trySize);
            // Shrink step by step until the text fits or the minimum size is reached
            while ((trySize > minTextSize) && (testPaint.measureText(newText) > availableWidth)) {
                // One pixel per step: a 30px start reaching a fit at 22px measures the text eight
                // times.
                trySize -= 1.0F;
                if (trySize <= minTextSize) {
                    trySize = minTextSize;
                    break;
                }

                testPaint.setTextSize(trySize);
            }
            // Pixel units, matching the pixel value read from getTextSize.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
        }
    }

    /**
     * Override when the size of the view changed, and if the width changed have to reset the text scale.
     */
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        if (isInEditMode()) {
            return;
        }


        // Only a width change calls for a refit.
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }

    /**
     * Override when text changed on this view at runtime and if the content is changed finally have to reset the text size so that it fits the width.
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        if (isInEditMode()) {
            return;
        }

        // getWidth is 0 until layout, and refitText then skips the resize.
        refitText(text.toString(), this.getWidth());
    }
}
