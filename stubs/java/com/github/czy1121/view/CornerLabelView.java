// Stand-in for CornerLabelView (not served by any registry here): a coloured triangle in the view's top-left corner with its text along the diagonal.
package com.github.czy1121.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CornerLabelView extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path triangle = new Path();
    private String text1 = "";

    public CornerLabelView(Context context) {
        this(context, null);
    }

    /**
     * Only View reads attrs in this stub, so the colours, the text size and the top-left corner
     * are fixed, unlike the library, which takes such settings from its XML attributes.
     */
    public CornerLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(0xFFF44336);
        text.setColor(0xFFFFFFFF);
        text.setTextAlign(Paint.Align.CENTER);
        text.setFakeBoldText(true);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
    }

    public void setText1(String text1) {
        this.text1 = text1 == null ? "" : text1;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        triangle.reset();
        triangle.moveTo(0, 0);
        triangle.lineTo(w, 0);
        triangle.lineTo(0, h);
        triangle.close();
        canvas.drawPath(triangle, fill);
        // Text centred on the band between the corner and the hypotenuse, turned along it.
        float cx = w * 0.3f, cy = h * 0.3f;
        canvas.save();
        canvas.rotate(-45, cx, cy);
        canvas.drawText(text1, cx, cy - (text.ascent() + text.descent()) / 2, text);
        canvas.restore();
    }
}
