package com.norlavex.support.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.norlavex.support.utils.ResUtil;

/**
 * This is a extension of TextView which scales the text so that it is as single line and has minimum size. The minimum size is the dimen resource
 * named by the content description of this view.
 *
 */
public class EglsAutoScaleMinSizeTextView extends TextView {
    // Minimum text size for this text view
    private float minTextSize;

    /**
     * Largest size the fit can use, taken from the text size set when the view was built, so later
     * shrinking never raises it back.
     */
    private float maxTextSize;

    /**
     * Separate copy of the view's paint, so text can be measured at trial sizes without changing
     * the size actually drawn.
     */
    private Paint testPaint;


    public EglsAutoScaleMinSizeTextView(final Context context, final AttributeSet attrs) {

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
        // The content description must name a dimen resource, otherwise this lookup has nothing to
        // resolve.
        minTextSize = context.getResources().getDimensionPixelSize(
                ResUtil.getDimenId(context, getContentDescription().toString()));
    }

    /**
     * Resize the font so the specified text fits in the text box with. If the text box is not yet measured, than do nothing.
     */
    private void refitText(final String newText, final int textWidth) {

        // Width is 0 before the first layout pass, so fitting is put off until onSizeChanged
        // delivers a real width.
        if (textWidth > 0) {

            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();

            // Start at maximum size
            float trySize = maxTextSize;

            testPaint.setTextSize(trySize);
            // Shrink step by step until the text fits or the minimum size is reached
            while ((trySize > minTextSize) && (testPaint.measureText(newText) > availableWidth)) {
                // Steps of one pixel: a 40px start shrinking to 30px measures the text up to ten
                // times.
                trySize -= 1.0F;
                // Clamp so the size never drops under the minimum, even when the minimum is not a
                // whole number of steps below the start.
                if (trySize <= minTextSize) {
                    trySize = minTextSize;
                    break;
                }

                testPaint.setTextSize(trySize);
            }
            // Pixel units, because trySize comes from getTextSize and paint sizes, which are
            // already pixels.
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


        // Only a width change can alter the fit; height changes are ignored.
        if (w != oldw) {
            refitText(this.getText().toString(), w);
        }
    }

    /**
     * Override when text changed on this view at runtime and if the content is changed finally have to reset the text size so that it fits the width
     * without going below the minimum size.
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        if (isInEditMode()) {
            return;
        }

        // Before the first layout getWidth is 0, and refitText then leaves the size unchanged.
        refitText(text.toString(), this.getWidth());
    }
}
