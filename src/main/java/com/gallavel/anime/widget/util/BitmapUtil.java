/*
 * Draws a battery-level bar with a percentage label and stacks it under a given widget bitmap.
 * drawWidgetView sizes the bar from the source height, drawBatteryView paints it, and
 * combineBitmaps builds a taller canvas with the original on top and the bar centered below after
 * a gap. Sizes given in dp are converted to pixels using the screen density of the Context held by
 * the single shared instance.
 */
package com.gallavel.anime.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapUtil {

    private Context mContext;

    /**
     * Created on the first getInstance call; later calls ignore their Context and reuse the first
     * one.
     */
    private static BitmapUtil instance = null;

    private BitmapUtil(Context context) {
        mContext = context;
    }

    public static BitmapUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapUtil(context);
        }
        return instance;
    }

    /**
     * The bar is half the source height wide and one eighth of it tall, using integer division, so
     * a 400-pixel-tall source gives a 200 by 50 bar. A source shorter than 8 pixels gives height
     * 0, and createBitmap throws.
     */
    public Bitmap drawWidgetView(Bitmap originBitmap, int percent, String color) {
        Bitmap widgetBattery = drawBatteryView(originBitmap.getHeight() / 8 * 4, originBitmap.getHeight() / 8, percent, color);
        return combineBitmaps(originBitmap, widgetBattery);
    }

    /**
     * Paints a white rounded rectangle, then an inner rounded fill inset 5dp on each side whose
     * width scales with percent, then the centered label. At 160 dpi with width 200, the inset is
     * 5, and percent 40 fills from x 5 to 5 + 190*40/100 = 81. The color must be a string
     * Color.parseColor accepts, such as "#FF0000", or it throws.
     */
    public Bitmap drawBatteryView(int width, int height, int percent, String color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);

        float radius = convertDpToPixel(30f);
        RectF outside = new RectF(0, 0, width, height);
        canvas.drawRoundRect(outside, radius, radius, mPaint);

        float padding = convertDpToPixel(5f);
        float left = outside.left + padding;
        float top = outside.top + padding;
        float right = outside.right - padding;
        float bottom = outside.bottom - padding;
        RectF inside = new RectF(left, top, left + (right - left) * percent / 100, bottom);

        Paint mPaintFill = new Paint();
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(Color.parseColor(color));
        float radiusFill = convertDpToPixel(20f);
        canvas.drawRoundRect(inside, radiusFill, radiusFill, mPaintFill);

        // draw text value
        Paint mPaintText = new Paint();
        mPaintText.setColor(Color.BLACK);
        mPaintText.setTextSize(16f);

        String text = percent + "%";
        // Fits the label to the bar height, using the 16px size set above as the reference size
        // for measuring.
        mPaintText.setTextSize(getFitTextSize(mPaintText, height, text));

        // center the text in the bitmap
        Rect textBounds = new Rect();
        mPaintText.getTextBounds(text, 0, text.length(), textBounds);

        // textBounds gives the drawn glyph size, so placing the baseline half its height below the
        // bitmap's middle centers the text vertically.
        canvas.drawText(text,
                (bitmap.getWidth() - textBounds.width()) / 2,
                (bitmap.getHeight() + textBounds.height()) / 2, mPaintText);

        return bitmap;
    }

    /**
     * Scales the current text size so the measured width would equal fitHeight, then caps the size
     * at fitHeight. Text 40 px wide at size 16 with fitHeight 50 gives 50/40*16 = 20.
     */
    private int getFitTextSize(Paint mPaint, int fitHeight, String text) {
        float widthBound = fitHeight;
        float textWidth = mPaint.measureText(text);
        int targetSize = (int) (widthBound / textWidth * mPaint.getTextSize());
        targetSize = Math.min(targetSize, fitHeight);
        return targetSize;
    }

    /**
     * The result keeps the widget's width and adds the bar height plus a 10dp gap. A bar wider
     * than the widget gets a negative x offset and is clipped on both sides.
     */
    public Bitmap combineBitmaps(Bitmap currentWidget, Bitmap widgetBattery) {
        int gap = (int) convertDpToPixel(10f);
        Bitmap combinedBitmap = Bitmap.createBitmap(
                currentWidget.getWidth(),
                currentWidget.getHeight() + widgetBattery.getHeight() + gap,
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(combinedBitmap);
        canvas.drawBitmap(currentWidget, 0f, 0f, null);
        canvas.drawBitmap(widgetBattery,
                (currentWidget.getWidth() - widgetBattery.getWidth()) / 2,
                currentWidget.getHeight() + gap,
                null);

        return combinedBitmap;
    }

    /**
     * densityDpi / 160 is pixels per dp, so at 480 dpi, 10dp becomes 30 pixels.
     */
    private float convertDpToPixel(float dp) {
        return dp * ((float) mContext.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    private float convertPixelsToDp(float px) {
        return px / ((float) mContext.getResources().getDisplayMetrics().densityDpi / 160f);
    }
}
