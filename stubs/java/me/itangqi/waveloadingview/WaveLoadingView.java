// Stand-in for WaveLoadingView (not served by any registry here): a circle filled with a wave up to the progress level, title centred.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class WaveLoadingView extends View {

    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wave = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint title = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private final Path wavePath = new Path();
    private String centerTitle = "";
    private int progress;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3 * density);
        border.setColor(0xFF00E676);
        wave.setColor(0xAA00E676);
        title.setColor(0xFFFFFFFF);
        title.setTextAlign(Paint.Align.CENTER);
        title.setFakeBoldText(true);
        title.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle == null ? "" : centerTitle;
        invalidate();
    }

    /** Level in percent, 0 to 100. */
    public void setProgressValue(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    /**
     * The wave stays still and is redrawn only on invalidate, whereas the library keeps it moving;
     * XML attributes are not read here either, so the colours and the title size are fixed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float r = Math.min(w, h) / 2 - border.getStrokeWidth();
        float cx = w / 2, cy = h / 2;
        circle.reset();
        circle.addCircle(cx, cy, r, Path.Direction.CW);

        float level = cy + r - 2 * r * progress / 100f;
        float amplitude = r / 12;
        wavePath.reset();
        wavePath.moveTo(cx - r, cy + r);
        for (float x = cx - r; x <= cx + r; x += 4) {
            wavePath.lineTo(x, level + amplitude * (float) Math.sin((x - cx + r) / r * 2 * Math.PI));
        }
        wavePath.lineTo(cx + r, cy + r);
        wavePath.close();

        canvas.save();
        canvas.clipPath(circle);
        canvas.drawPath(wavePath, wave);
        canvas.restore();
        canvas.drawPath(circle, border);
        canvas.drawText(centerTitle, cx, cy - (title.ascent() + title.descent()) / 2, title);
    }
}
