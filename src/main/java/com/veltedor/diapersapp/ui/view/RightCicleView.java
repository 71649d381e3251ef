/*
 * Draws a right-side gauge: a 60-degree background arc on the right of a circle, a progress arc
 * inside it in proportion to percent, and below its lower end the value with a Celsius sign plus a
 * temperature label and icon. setValue caps the value at 100 and requests a redraw. onDraw
 * rebuilds sizes, paints and positions from the canvas on each pass.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.galridor.common.util.DensityUtils;

import com.veltedor.diapersapp.R;

public class RightCicleView extends View {

    float strokeWidth = 50;
    float progressStrokeWidth = strokeWidth - 20;
    float percent = 35;
    /**
     * With sweepAngle 60, the arc runs from -30 to 30 degrees, centred on three o'clock.
     */
    double angle = 30;

    int sweepAngle = 60;
    float spacing = 15;

    int tintColor = 0xF3F3F3;

    RectF arcRect;
    Paint bgPaint;
    Paint textPaint;

    private Context context;

    public RightCicleView(Context context) {
        this(context, null);
    }

    public RightCicleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightCicleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        spacing = DensityUtils.dp2px(context, 5);
        strokeWidth = DensityUtils.dp2px(context, 16);
        progressStrokeWidth = DensityUtils.dp2px(context, 10);

        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        float radius = width / 2.8f;
        // (x0, y0) is the lower end of the arc at 30 degrees and (x1, y1) the upper end at -30;
        // screen y grows downward, so a positive sine is below the centre.
        float x0 = (float) (centerX + Math.cos(Math.toRadians(angle)) * radius);
        float y0 = (float) (centerY + Math.sin(Math.toRadians(angle)) * radius);

        float x1 = (float) (centerX + Math.cos(Math.toRadians(angle)) * radius);
        float y1 = (float) (centerY - Math.sin(Math.toRadians(angle)) * radius);

        arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius,
                centerY + radius);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#F3F3F3"));

        canvas.drawArc(arcRect, (float) -angle, sweepAngle, false, bgPaint);

        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setStrokeWidth(1);
        // Filled circles of half the stroke width round off both ends of the background arc.
        canvas.drawCircle(x0, y0, strokeWidth / 2, bgPaint);
        canvas.drawCircle(x1, y1, strokeWidth / 2, bgPaint);

        int progressColor = Color.parseColor("#F3E5DA");

        bgPaint.setColor(progressColor);
        bgPaint.setStrokeWidth(progressStrokeWidth);
        bgPaint.setStyle(Paint.Style.STROKE);

        // The progress arc always ends at the lower end and starts angle0 degrees past the upper
        // end. At 35 percent angle0 is 39, so it runs from 9 to 30 degrees, 21 of the 60; at 0
        // percent the sweep is 0.
        float angle0 = (float) (sweepAngle * (1.0 - percent / 100.0));
        float a1 = (float) (-angle + angle0);

        float a2 = sweepAngle - Math.abs(angle0);

        canvas.drawArc(arcRect, a1, a2, false, bgPaint);

        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setStrokeWidth(1);
        // Only the lower end, where the progress arc is anchored, gets a progress cap.
        canvas.drawCircle(x0, y0, progressStrokeWidth / 2, bgPaint);

        // health

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // percent is a float, so this reads like 35.0 followed by the Celsius sign.
        String text = percent + "℃";
        int textSize = DensityUtils.sp2px(context, 13);
        textPaint.setColor(Color.parseColor("#8D8D8D"));
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(10);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = (float) (Math.ceil(fm.descent - fm.top) + 2);

        float textHeight0 = textHeight / 2;

        float textWidth = textPaint.measureText(text);

        // The value is centred on x0, with its baseline spacing plus half a text height below the
        // bottom of the end cap.
        float ty0 = (y0 + strokeWidth / 2) + spacing + textHeight0;

        canvas.drawText(text, x0 - textWidth / 2, ty0, textPaint);

        // 画图标

        float baSeLine = ty0;
        Bitmap bitmapIcon;
        // The label band runs from spacing to spacing plus half a text height below the value
        // baseline; the label baseline is its lower edge and the icon is centred on its midpoint.
        float topTemp1 = spacing + baSeLine;
        float topTemp2 = baSeLine + spacing + textHeight0;

        String btext = getResources().getString(R.string.temperature);
        textWidth = textPaint.measureText(btext);

        bitmapIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.temperature); // 获得图片
        int icon_h = bitmapIcon.getHeight();
        int icon_w = bitmapIcon.getWidth();

        // Text comes first, then the icon, placed so the pair is centred on x0: the text starts at
        // x0 - (textWidth + icon_w) / 2 and the icon follows right after it.
        canvas.drawText(btext, x0 - textWidth / 2 - icon_w / 2.0f, topTemp2, textPaint);
        canvas.drawBitmap(bitmapIcon, x0 + textWidth / 2 - icon_w / 2.0f,
                (topTemp2 - topTemp1) / 2 + topTemp1 - icon_h / 2.0f, null);
    }

    public void setValue(float value) {

        // Values above 100 are capped; all others are used as given.
        percent = value > 100 ? 100 : value;
        invalidate();
    }
}
