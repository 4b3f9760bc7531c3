/*
 * A text view that draws its text normally and then draws a blurred copy over it. The blurred copy
 * is rendered into a bitmap the size of the canvas, using one static blur paint shared by every
 * instance, and the bitmap is then drawn over the normal text. Text that is wider than the canvas
 * is cut short with "..." before blurring.
 */
package com.calnorel.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.calnorel.util.StringUtils;

public class BlurTextView extends AppCompatTextView {

    private static final String TAG  = BlurTextView.class.getSimpleName();

    /**
     * Shared by all instances, so draw sets its color and size each time before use; blur radius
     * is 7.
     */
    private static final Paint blurPaint = new Paint();
    static {
        blurPaint.setMaskFilter(new BlurMaskFilter(7, BlurMaskFilter.Blur.NORMAL));
    }

    public BlurTextView(Context context) {
        super(context);
    }

    public BlurTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlurTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void draw(Canvas canvas) {
        // Render original font normally on actual canvas
        super.draw(canvas);

        // Get truncated text
        String text = truncateToFit(getText(), canvas.getWidth());

        // Create bitmap and canvas for blurred text
        Bitmap textBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        // A new bitmap is allocated on every draw call.
        Canvas textCanvas = new Canvas(textBitmap);
        // Matching the view's current color and size makes the blurred copy overlay the normal
        // glyphs.
        blurPaint.setColor(getCurrentTextColor());
        blurPaint.setTextSize(getTextSize());

        // Render blurred text to temporary bitmap/canvas
        textCanvas.drawText(text, 0, text.length(), getPaddingLeft(), getPaddingTop() + getTextSize(), blurPaint);

        // Render blurred text bitmap onto actual canvas
        canvas.drawBitmap(textBitmap, 0, 0, null);
    }

    private String truncateToFit(CharSequence cs, int maxLengthPixels) {
        String text = cs.toString();
        return truncateToFit(text, maxLengthPixels);
    }

    /**
     * Null or empty text is returned unchanged. Longer text is cut by average character width
     * rather than by measuring each character. Example: 30 characters measuring 300 px give 10 px
     * each; with 200 px available, 20 minus 3 keeps 17 characters plus "...". Math.max stops a
     * negative count when the space is very narrow.
     */
    private String truncateToFit(String text, int maxLengthPixels) {
        if (!StringUtils.isNullOrEmpty(text)) {
            float totalLength = getPaint().measureText(text);
            if (!(totalLength <= maxLengthPixels)) {
                // truncate to ... at end
                float avgCharLength = totalLength / text.length();
                int numChars = Math.max(0, (int) (maxLengthPixels / avgCharLength) - 3);
                text = text.substring(0, numChars) + "...";
            }
        }
        return text;
    }
}
