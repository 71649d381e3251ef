/*
 * Draws a left-side gauge: a 60-degree background arc on the left of a circle, a shorter arc
 * inside it in proportion to percent, and below its lower end the percent text plus a humidity
 * icon and label. setValue caps the value at 100 and requests a redraw. onDraw rebuilds sizes,
 * paints and positions from the canvas on each pass.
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

public class LeftCicleView extends View {

    float strokeWidth = 50;
    float progressStrokeWidth = strokeWidth - 20;
    float percent = 70;
    /**
     * With sweepAngle 60, the arc runs from 150 to 210 degrees, the left side of the circle.
     */
    double angle = 30;

    int sweepAngle = 60;
    float spacing =  15;

    RectF arcRect;
    Paint bgPaint;
    Paint textPaint;

    private Context context;

    public LeftCicleView(Context context) {
        this(context, null);
    }

    public LeftCicleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftCicleView(Context context, AttributeSet attrs, int defStyle) {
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
        // A radius of width / 2.8 makes the circle span about 71% of the width, centred in the
        // view.
        float radius = width / 2.8f;
        // (x0, y0) is the lower end of the arc at 150 degrees and (x1, y1) the upper end at 210;
        // Android angles grow clockwise from three o'clock, so a positive sine moves down.
        float x0 = (float) (centerX - Math.cos(Math.toRadians(angle)) * radius);
        float y0 = (float) (centerY + Math.sin(Math.toRadians(angle)) * radius);

        float x1 = (float) (centerX - Math.cos(Math.toRadians(angle)) * radius);
        float y1 = (float) (centerY - Math.sin(Math.toRadians(angle)) * radius);

        arcRect = new RectF(centerX - radius, centerY - radius, centerX + radius,
                centerY + radius);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#F3F3F3"));

        canvas.drawArc(arcRect, (float) (180 - angle), sweepAngle, false,
                bgPaint);

        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setStrokeWidth(1);
        // Filled circles of half the stroke width give the background arc rounded ends.
        canvas.drawCircle(x0, y0, strokeWidth / 2, bgPaint);
        canvas.drawCircle(x1, y1, strokeWidth / 2, bgPaint);

        int progressColor = Color.parseColor("#DAEAEF");

        bgPaint.setColor(progressColor);
        bgPaint.setStrokeWidth(progressStrokeWidth);
        bgPaint.setStyle(Paint.Style.STROKE);

        // The sweep works out to sweepAngle * percent / 100, drawn from the lower end upward; at
        // 70 percent angle0 is 18 and the arc covers 42 of the 60 degrees.
        float angle0 = (float) (sweepAngle * (1.0 - percent / 100.0));
        float a1 = (float) (180 - angle);
        float a2 = sweepAngle - Math.abs(angle0);

        // Below about 1.67 percent, negatives included, a 0.1-degree sliver is drawn instead.
        if (a2 < 1)// if no value
            a2 = 0.1f;

        canvas.drawArc(arcRect, a1, a2, false, bgPaint);

        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        bgPaint.setStrokeWidth(1);
        canvas.drawCircle(x0, y0, progressStrokeWidth / 2, bgPaint);

        // health

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // percent is a float, so the text reads like 70.0%.
        String text = percent + "%";
        textPaint.setColor(Color.parseColor("#8D8D8D"));
        int textSize = DensityUtils.sp2px(context, 13);
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(10);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeight = (float) (Math.ceil(fm.descent - fm.top) + 2);

        float textHeight0 = textHeight / 2;

        float textWidth = textPaint.measureText(text);
        float tx0 = x0;
        // drawText places the text's left edge at x0, with its baseline spacing plus half a text
        // height below the bottom of the end cap.
        float ty0 = (y0 + strokeWidth / 2) + spacing + textHeight0;
        canvas.drawText(text, tx0, ty0, textPaint);
        // 画图标
        float baSeLine = ty0;
        Bitmap bitmapIcon;

        // The label band runs from spacing to spacing plus half a text height below the percent
        // baseline; the icon is centred on the band's midpoint and the label baseline is its lower
        // edge.
        float topTemp1 = spacing + baSeLine;
        float topTemp2 = baSeLine + spacing + textHeight0;
        //设置温湿度图标
        String btext = getResources().getString(R.string.humidity);
        textWidth = textPaint.measureText(btext);

        bitmapIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.humidity); // 获得图片
        int icon_h = bitmapIcon.getHeight();
        int icon_w = bitmapIcon.getWidth();

        // The icon starts half the label width left of x0, and the label follows right after the
        // icon.
        tx0 = x0 - textWidth / 2;

        canvas.drawBitmap(bitmapIcon, tx0, (topTemp2 - topTemp1)/2 + topTemp1 - icon_h / 2.0f, null);

        canvas.drawText(btext, tx0 + icon_w, topTemp2, textPaint);
    }

    public void setValue(float value) {

        // Only the upper bound is capped; lower values pass through to the minimum-sweep rule in
        // onDraw.
        percent = value > 100 ? 100 : value;
        invalidate();
    }

}
