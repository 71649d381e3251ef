/*
 * Draws a grey battery outline with a small cap on its right, then fills the inside in proportion
 * to the 0–100 charge given to setBattery. The fill is red below 20 and green otherwise. Every
 * size scales with the view: the stroke is a tenth of the height and the cap a tenth of the width.
 */
package cn.galridor.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery outline filled to the sensor's charge; the fill turns red below 20%.
 */
public class BatteryView extends View {
    private int battery = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * percent runs from 0 to 100.
     */
    public void setBattery(int percent) {
        // Clamping keeps the fill inside the body, so 130 draws as 100 and -5 as 0; invalidate
        // then schedules onDraw.
        battery = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float stroke = h / 10;
        float capWidth = w / 10;
        float bodyRight = w - capWidth;

        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        // Insetting by half the stroke keeps the whole outline inside the view.
        canvas.drawRect(stroke / 2, stroke / 2, bodyRight - stroke / 2, h - stroke / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(bodyRight, h / 3, w, h * 2 / 3, paint);

        paint.setColor(battery < 20 ? Color.RED : Color.parseColor("#4DBA7A"));
        float inner = stroke * 2;
        // The fill width is the inner body width times battery/100; with w=100 and h=40 the stroke
        // is 4, inner is 8 and bodyRight is 90, so 50% fills from x=8 to 8+74*0.5=45.
        canvas.drawRect(inner, inner, inner + (bodyRight - inner * 2) * battery / 100, h - inner, paint);
    }
}
