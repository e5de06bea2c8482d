/*
 * Draws the game's rectangles, bitmaps and anchored text onto an Android Canvas with one
 * anti-aliased Paint, so tests can read the pixels back.
 */
package a.a.b;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;

/**
 * Stand-in for the host engine's graphics context: the draw calls the game makes, on an Android
 * Canvas.
 */
public class af {
    /** Anchor bits of drawString; without them x, y is the text's top left. */
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;

    private final Canvas canvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public af(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setColor(int argb) {
        paint.setColor(argb);
    }

    public void fillRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    /**
     * Draws the bitmap with its top left at x, y, through the filter when one is given.
     */
    public void drawBitmap(Bitmap bitmap, int x, int y, ColorFilter filter) {
        Paint bitmapPaint = new Paint();
        bitmapPaint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, x, y, bitmapPaint);
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
    }

    public void drawString(String text, int x, int y, int anchor) {
        float left = x;
        float top = y;
        if ((anchor & HCENTER) != 0) {
            left -= paint.measureText(text) / 2;
        }
        if ((anchor & VCENTER) != 0) {
            top -= paint.getTextSize() / 2;
        }
        canvas.drawText(text, left, top - paint.ascent(), paint);
    }
}
