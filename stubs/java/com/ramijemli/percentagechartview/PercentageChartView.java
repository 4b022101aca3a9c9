// Stand-in for PercentageChartView (not served by any registry here): a ring chart with the progress arc and the percentage in its centre.
package com.ramijemli.percentagechartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ramijemli.percentagechartview.callback.AdaptiveColorProvider;

public class PercentageChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float barWidth = 8 * getResources().getDisplayMetrics().density;
    private AdaptiveColorProvider colorProvider;
    private float progress;

    public PercentageChartView(Context context) {
        this(context, null);
    }

    /**
     * Only View reads attrs in this stub, so the ring style and colours stay fixed unless a colour
     * provider is set, whereas the library reads its mode, colours and text settings from XML
     * attributes.
     */
    public PercentageChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Progress in percent, 0 to 100; shown at once (no animation). */
    public void setProgress(float progress, boolean animate) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setAdaptiveColorProvider(AdaptiveColorProvider provider) {
        colorProvider = provider;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        AdaptiveColorProvider p = colorProvider;
        float w = getWidth(), h = getHeight();
        float r = Math.min(w, h) / 2 - barWidth;
        oval.set(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(p != null ? p.provideBackgroundColor(progress) : 0xFF212121);
        canvas.drawCircle(w / 2, h / 2, r, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(barWidth);
        paint.setColor(p != null ? p.provideBackgroundBarColor(progress) : 0xFF616161);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(p != null ? p.provideProgressColor(progress) : 0xFF03A9F4);
        canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(p != null ? p.provideTextColor(progress) : 0xFFFFFFFF);
        paint.setTextSize(r / 2);
        canvas.drawText((int) progress + "%", w / 2, h / 2 - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
