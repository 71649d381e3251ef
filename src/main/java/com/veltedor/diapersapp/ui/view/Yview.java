/*
 * Draws a vertical axis scale. A header string sits above the plot area, numeric tick labels run
 * from maxValue at the top down to minValue at the bottom, each with a gray horizontal gridline,
 * and a footer string sits below the lowest tick. Every onDraw recomputes the layout from the
 * canvas size, so fields such as scale and plotHeight hold the values from the latest draw.
 * setDatas and setXData only request a redraw.
 */
package com.veltedor.diapersapp.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.galridor.common.util.DensityUtils;

import com.veltedor.diapersapp.R;

public class Yview extends View {


    int textSize = 40;
    int spacing = 10;
    int width;
    int plotHeight;
    int topMargin;
    int maxValue = 30;
    int minValue = 0;
    /**
     * Evaluated once at construction: (30 - 0) / 5 = 6 divisions, so later changes to maxValue or
     * minValue do not update it.
     */
    int divisions = (maxValue - minValue) / 5;
    public float scale;
    int centerX;
    String label;
    int step;
    int colorGray = Color.parseColor("#999999");
    int colorRed = Color.parseColor("#FF3300");

    int colorYellow = Color.parseColor("#FFCB00");


    int colorTeal = Color.parseColor("#7FD5CE");
    private Context context;
    public Yview(Context context) {
        this(context, null);
    }

    public Yview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Yview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context=context;

    }


    /**
     * Full line height from ascent to descent, rounded up to whole pixels.
     */
    private float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    private float getFontWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

       // The same margin is reserved below the plot, which is why it is subtracted twice for
       // plotHeight.
       topMargin = DensityUtils.dp2px(context, 40);

        plotHeight = canvas.getHeight() - (topMargin * 2);
        width = canvas.getWidth();
        centerX = width / 2;
        // Pixels between adjacent gridlines; plotHeight is then truncated to a whole multiple of
        // it.
        scale = plotHeight / (float) divisions;
        plotHeight = (int) (scale * divisions);
        // With the defaults, 30 / 6 = 5, giving labels 30, 25, 20, 15, 10, 5, 0 from top to
        // bottom.
        step = (maxValue - minValue) / divisions;
        textSize=DensityUtils.sp2px(context,13);

        //画内容
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
        String yText = getResources().getString(R.string.times_per);
        float fontWidth = getFontWidth(paint, yText);
        float fontHeight = getFontHeight(paint);
        // The header baseline sits one line height above the first gridline.
        canvas.drawText(yText, centerX - fontWidth / 2, topMargin - fontHeight, paint);

        Paint paintCoord = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCoord.setStrokeWidth(1);
        paintCoord.setColor(Color.LTGRAY);
        for (int i = 0; i <= divisions; i++) {
            label = "" + (minValue + (divisions-i) * step);
            fontWidth = getFontWidth(paint, label);
             fontHeight = getFontHeight(paint);
             // Adding a third of the font height lowers the baseline so the digits sit roughly
             // centred on their gridline.
             canvas.drawText(label, centerX - fontWidth / 2, topMargin + i * scale + fontHeight / 3, paint);
            // Each gridline starts just right of its label, so it does not cross the text.
            canvas.drawLine(centerX +fontWidth/2, topMargin  + i * scale, centerX + width, topMargin + i * scale, paintCoord);
        }

        String yText2 = getResources().getString(R.string.during_time);
        fontWidth = getFontWidth(paint, yText2);
        fontHeight = getFontHeight(paint);
        // The footer baseline sits 1.3 line heights below the bottom gridline.
        canvas.drawText(yText2, centerX - fontWidth / 2, topMargin + divisions * scale + fontHeight * 1.3f, paint);


    }
    public void setDatas(float[] yData) {

        invalidate();
    }
    private String[] xData;
    int xPosition;

    public void setXData(String[] str, int xPosition) {
        this.xData = str;
        this.xPosition = xPosition;
        invalidate();
    }

}
