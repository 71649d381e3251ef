/*
 * Draws a line chart of integer values, one fixed-width column per value, over a grid of 30
 * vertical units with a horizontal rule every fifth unit. Callers pass values through setDatas,
 * which triggers a redraw, and date labels through setXData. Each onDraw recomputes the geometry
 * from the canvas size, draws the grid and labels, then the polyline with value text, and last the
 * point markers so they sit on top of the line. The width all columns need is set as the view's
 * minimum width from inside onDraw.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.galridor.common.util.UnitUtils;

import com.veltedor.diapersapp.R;

public class XuXuChartView extends View {

    int chartHeight;
    int chartWidth;
    int viewWidth;

    int textSize = 40;
    int pointRadius = 10;

    Paint paint;

    int originX;

    int marginY;

    //y轴标度个数
    int yMax = 30;
    /**
     * With yMax equal to yDivisions, labelStep works out to 30 / 30 = 1, so a value v is plotted v
     * unit heights above the baseline.
     */
    int yDivisions = 30;

    int[] values;
    /**
     * Zero means not chosen yet; the first draw sets it to a seventh of the canvas width and keeps
     * that value afterwards.
     */
    public int columnWidth = 0;
    int labelStep;
    float unitHeight;

    int lineColor = Color.parseColor("#4DBA7A");

    int offsetX = 0;

    String[] xLabels;

    private Context context;

    public XuXuChartView(Context context) {
        this(context, null, 0);
    }

    public XuXuChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XuXuChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void set(int i, int j) {

    }


    private float textHeight(Paint pt) {
        Paint.FontMetrics fm = pt.getFontMetrics();
        // Height from the font's top to its descent, rounded up, plus 2 px of spacing.
        return (float) (Math.ceil(fm.descent - fm.top) + 2);
    }

    private float textWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    private void init() {
        lineColor = context.getResources().getColor(R.color.mainColor);
        pointRadius = UnitUtils.dpToPx(context, 4);
        originX = UnitUtils.dpToPx(context, 35);
        originX = 0;
        marginY = UnitUtils.dpToPx(context, 40);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        chartHeight = canvas.getHeight() - marginY * 2;
        viewWidth = canvas.getWidth();
        if (columnWidth == 0) {
            columnWidth = viewWidth / 7;
        }
        unitHeight = (float) chartHeight / yDivisions;
        // Rebuilt from the unit height and cast to int, so the plotted area spans the 30 units in
        // whole pixels.
        chartHeight = (int) (yDivisions * unitHeight);
        labelStep = yMax / yDivisions;

        int i = 0;
        textSize = UnitUtils.spToPx(context, 13);
        paint.setColor(Color.LTGRAY);
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
        float textWidth = textWidth(paint, "MM-dd");
        // Columns are never narrower than an MM-dd label at 13 sp, so neighbouring date labels do
        // not overlap.
        if (columnWidth < textWidth) {
            columnWidth = (int) textWidth;
        }
        // Without data the grid still shows 30 empty columns.
        int valLength = 30;
        if (values == null) {
            valLength = 30;
        } else {
            valLength = values.length;
        }
        chartWidth  = columnWidth * valLength;
        // The columns' full width plus one vertical margin becomes the view's minimum width, used
        // by measure passes that honour it.
        setMinimumWidth(chartWidth + marginY);

        // After this loop i is yDivisions + 1, so the i - 1 below puts the x axis and the bottoms
        // of both side lines on the baseline at the 30th unit.
        for (i = 0; i <= yDivisions; i++) {
            if (i % 5 == 0) {
                canvas.drawLine(originX, marginY + unitHeight * i, originX + chartWidth, marginY + unitHeight * i, paint);
            }
        }

        //X轴
        canvas.drawLine(originX, marginY + unitHeight * (i - 1), originX + chartWidth, marginY + unitHeight * (i - 1), paint);
        //Y轴
        canvas.drawLine(originX, marginY, originX, marginY + unitHeight * (i - 1), paint);
        //X轴右端
        canvas.drawLine(originX + chartWidth, marginY, originX + chartWidth, marginY + unitHeight * (i - 1), paint);

        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(1);
        paint.setTextSize(textSize);
        float textHeight = textHeight(paint);
        for (i = 0; i < valLength; i++) {
            paint.setColor(Color.LTGRAY);
            paint.setTextSize(textSize);
            paint.setStrokeWidth(1);

            //Y轴竖线
            canvas.drawLine(originX + columnWidth * i, marginY, originX + columnWidth * i, marginY + chartHeight, paint);
            // xLabels must hold at least valLength entries; each is centred on its column using
            // the width of MM-dd rather than of the actual text.
            if (xLabels != null)
                //X轴坐标
                canvas.drawText(xLabels[i], originX + columnWidth * i - textWidth / 2 + columnWidth / 2.0F, marginY + chartHeight + textHeight, paint);

            if (values != null) {
                paint.setColor(lineColor);
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(5);

                // Points map to y = marginY + chartHeight - unitHeight * value / labelStep; on a
                // 760 px chart with unitHeight about 25.3 a value of 10 sits about 253 px above
                // the baseline. Each step draws the previous value's text and the segment from the
                // previous column centre to this one, so a single value yields only a dot.
                if (i > 0) {
                    paint.setTextSize(textSize);
                    paint.setStrokeWidth(1);
                    String val = values[i - 1] + "";
                    float width = textWidth(paint, val);

                    // Zero values get no text label.
                    if (values[i - 1] != 0)

                        canvas.drawText((values[i - 1]) + "", originX + columnWidth * (i - 1) - width / 2 + columnWidth / 2.0F, marginY + chartHeight - unitHeight * values[i - 1] / labelStep - textHeight / 2, paint);
                    paint.setStrokeWidth(5);
                    //折线
                    canvas.drawLine(originX + columnWidth * (i - 1) + columnWidth / 2.0F, marginY + chartHeight - unitHeight * values[i - 1] / labelStep, originX + columnWidth * i + columnWidth / 2.0F, marginY + chartHeight - unitHeight * values[i] / labelStep, paint);
                    // The loop labels only values[i - 1], so the last value's text is drawn here.
                    if (i == (values.length - 1)) {
                        if (values[i] != 0)

                            canvas.drawText((values[i]) + "", originX + columnWidth * i + columnWidth / 2.0F, marginY + chartHeight - unitHeight * values[i] / labelStep - textHeight / 2, paint);
                    }
                }
            }
        }

        //实点
        if (values != null) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            for (i = 0; i < valLength; i++) {
                // Outer dot in the line colour, then a white core a third of its radius, giving a
                // ring-shaped marker.
                paint.setColor(lineColor);
                canvas.drawCircle(originX + columnWidth * i + columnWidth / 2.0F, marginY + chartHeight - unitHeight * values[i] / labelStep, pointRadius, paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(originX + columnWidth * i + columnWidth / 2.0F, marginY + chartHeight - unitHeight * values[i] / labelStep, pointRadius / 3, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setDatas(int[] values) {


        this.values = values;


        invalidate();
    }

    /**
     * Stores the labels without invalidate, so they appear on the next redraw, such as the one
     * setDatas triggers.
     */
    public void setXData(String[] sDate) {
        xLabels = sDate;
    }
}
