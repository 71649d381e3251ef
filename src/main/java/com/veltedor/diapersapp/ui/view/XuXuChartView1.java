/*
 * Draws the same style of line chart in a horizontally scrollable view: the chart is columnWidth
 * times the value count wide, often wider than the view, and the user drags or flings across it.
 * setDatas fixes the value count and total width and triggers a redraw, onDraw paints in content
 * coordinates, and onTouchEvent moves the view's scroll offset directly, clamping drags to the
 * content. A Scroller runs flings, and computeScroll applies its positions frame by frame until it
 * finishes. Column width is fixed once in init, and the start margin is captured on the first size
 * change for the fling limit.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import cn.galridor.common.util.DisplayUtils;
import cn.galridor.common.util.UnitUtils;

import com.veltedor.diapersapp.R;

public class XuXuChartView1 extends View {


    int textSize = 40;
    int pointRadius = 10;
    Paint linePaint, labelPaint;
    int originX;
    int marginStart;
    int marginY;

    //y轴标度个数
    int   yDivisions = 30;
    int  maxValue = 30;
    int chartHeight;



    /**
     * Set in init to 50 dp, widened to fit an MM-dd label; setDatas multiplies it by the value
     * count, so changing it takes effect only at the next setDatas call.
     */
    public int columnWidth = 0;
    /**
     * Zero until setDatas runs, so no columns are drawn before then.
     */
    int valueCount;
    int viewWidth;
    float unitHeight;
    float dateWidth;
    int labelStep;

    int[] values;
    String[] xLabels;
    int lineColor = Color.parseColor("#4DBA7A");


    private Context context;
    /**
     * Obtained or cleared on each ACTION_DOWN and recycled on ACTION_UP, so it is null between
     * gestures.
     */
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    private Scroller scroller;
    private int minFlingVelocity;
    /**
     * Width of all columns together, the content width that drags are limited by.
     */
    int totalWidth;
    int lastTouchX;//记录上次触摸的位置

    public XuXuChartView1(Context context) {
        this(context, null, 0);
    }

    public XuXuChartView1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XuXuChartView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }


    /**
     * Font top to descent, rounded up, plus 2 px of spacing.
     */
    private float textHeight(Paint pt) {
        Paint.FontMetrics fm = pt.getFontMetrics();
        return (float) (Math.ceil(fm.descent - fm.top) + 2);
    }

    private float textWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    private void init() {
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

        // The screen width serves both the wrap_content measurement and the fling limit.
        screenWidth = DisplayUtils.getScreenWidth(context);
        lineColor = ContextCompat.getColor(context, R.color.mainColor);
        pointRadius = UnitUtils.dpToPx(context, 4);
        originX = 0;
        marginY = UnitUtils.dpToPx(context, 40);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


        textSize = UnitUtils.spToPx(context, 13);
        labelPaint.setColor(Color.LTGRAY);
        labelPaint.setTextSize(textSize);
        labelPaint.setStrokeWidth(1);
        columnWidth = UnitUtils.dpToPx(context, 50);
        dateWidth= textWidth(labelPaint, "MM-dd");
        if (columnWidth < dateWidth) {
            columnWidth = (int) dateWidth;
        }
    }

    private void resetVelocityTracker() {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        else
            velocityTracker.clear();
    }
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Called during drawing; while a fling is running it moves the view to the scroller's current
     * position and invalidates so the next frame continues the fling.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            invalidate();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chartHeight = canvas.getHeight() - marginY * 2;
        viewWidth = canvas.getWidth();
        unitHeight = (float) chartHeight / yDivisions;
        chartHeight = (int) (yDivisions * unitHeight);
        // This is 30 / 30 = 1, so a value v is plotted v unit heights above the baseline, e.g. a
        // value of 10 sits about 253 px up when the chart is 760 px tall.
        labelStep = maxValue / yDivisions;

        int i = 0;
        // After the loop i is 31, so i - 1 puts the x axis and the bottoms of both side lines on
        // the baseline.
        for (i = 0; i <= yDivisions; i++) {
            if (i % 5 == 0) {
                canvas.drawLine(originX, marginY + unitHeight * i, originX + totalWidth, marginY + unitHeight * i, labelPaint);
            }
        }
        //X轴
        canvas.drawLine(originX, marginY + unitHeight * (i - 1), originX + totalWidth, marginY + unitHeight * (i - 1), labelPaint);
        //Y轴
        canvas.drawLine(originX, marginY, originX, marginY + unitHeight * (i - 1), labelPaint);
        //X轴右端
        canvas.drawLine(originX + totalWidth, marginY, originX + totalWidth, marginY + unitHeight * (i - 1), labelPaint);
        float textHeight = textHeight(labelPaint);
        for (i = 0; i < valueCount; i++) {
            //Y轴竖线
            canvas.drawLine(originX + columnWidth * i, marginY, originX + columnWidth * i, marginY + chartHeight, labelPaint);
            // xLabels needs at least valueCount entries.
            if (xLabels != null)
                //X轴坐标
                canvas.drawText(xLabels[i], originX + columnWidth * i - dateWidth / 2 + columnWidth / 2.0F, marginY + chartHeight + textHeight, labelPaint);

            if (values != null) {
                linePaint.setColor(lineColor);
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setStrokeWidth(5);
                // Each column draws the previous value's text and the segment reaching this
                // column's centre; the last value's text comes from the branch below, and zero
                // values get no text.
                if (i > 0) {
                    linePaint.setTextSize(textSize);
                    linePaint.setStrokeWidth(1);
                    String val = values[i - 1] + "";
                    float width = textWidth(linePaint, val);
                    if (values[i - 1] != 0)
                        canvas.drawText((values[i - 1]) + "", originX + columnWidth * (i - 1) - width / 2 + columnWidth / 2.0F, marginY + chartHeight - unitHeight * values[i - 1] / labelStep - textHeight / 2, linePaint);
                    linePaint.setStrokeWidth(5);
                    //折线
                    canvas.drawLine(originX + columnWidth * (i - 1) + columnWidth / 2.0F, marginY + chartHeight - unitHeight * values[i - 1] / labelStep, originX + columnWidth * i + columnWidth / 2.0F, marginY + chartHeight - unitHeight * values[i] / labelStep, linePaint);
                    if (i == (values.length - 1)) {
                        if (values[i] != 0)
                            canvas.drawText((values[i]) + "", originX + columnWidth * i + columnWidth / 2.0F, marginY + chartHeight - unitHeight * values[i] / labelStep - textHeight / 2, linePaint);
                    }
                }
            }
        }
        //实点
        if (values != null) {
            linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            for (i = 0; i < valueCount; i++) {
                linePaint.setColor(lineColor);
                canvas.drawCircle(originX + columnWidth * i + columnWidth / 2.0F, marginY + chartHeight - unitHeight * values[i] / labelStep, pointRadius, linePaint);
                linePaint.setColor(Color.WHITE);
                canvas.drawCircle(originX + columnWidth * i + columnWidth / 2.0F, marginY + chartHeight - unitHeight * values[i] / labelStep, pointRadius / 3, linePaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d("lx", "onMeasure:");
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // wrap_content (AT_MOST) yields half the screen width; other width modes take the given
        // size, and the height is always the spec's size.
        setMeasuredDimension(widthMode == MeasureSpec.AT_MOST ? screenWidth / 2 : widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cast requires margin-capable layout params; the start margin is read only while
        // marginStart is still 0.
        ViewGroup.MarginLayoutParams marginStartParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (marginStart == 0)
            marginStart = marginStartParams.getMarginStart();//屏幕左边margin
    }

    int screenWidth;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int currentX = (int) event.getX();
        int currentScrollX = getScrollX();

        if (action == MotionEvent.ACTION_DOWN) {
            resetVelocityTracker();
            velocityTracker.addMovement(event);
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }

        } else if (action == MotionEvent.ACTION_MOVE) {
            if (velocityTracker != null) {
                velocityTracker.addMovement(event);
            }
            // Finger movement since the previous event; content scrolls opposite to the finger, so
            // scrollBy takes -dx.
            int dx = currentX - lastTouchX;
            // Dragging right scrolls back toward the start, clamped at 0: at scrollX 30 a 50 px
            // move is cut to 30 and ends at 0.
            if (dx > 0) {
                if (currentScrollX > 0) {
                    if (dx > currentScrollX) {
                        dx = currentScrollX;
                    }
                    scrollBy(-dx, 0);
                }
            } else {
                // Dragging left moves only if the new offset, scrollX - dx, stays within
                // totalWidth - viewWidth; otherwise the whole step is dropped. For example, with a
                // limit of 960 and scrollX 950, a 20 px move is ignored.
                if (currentScrollX > (totalWidth - viewWidth+ dx))
                    dx = 0;
                scrollBy(-dx, 0);

            }
        } else if (action == MotionEvent.ACTION_UP) {
            velocityTracker.addMovement(event);
            // Velocity in pixels per second, capped at the system maximum.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            float vx = velocityTracker.getXVelocity();
            // The fling limit uses the screen width less the start margin, not the view width that
            // drags use.
            int maxX = totalWidth - screenWidth+marginStart;

            // Slower releases get no fling, and the offset stays where the drag left it.
            if (Math.abs(vx) > minFlingVelocity) {
                // Velocity is negated because scrolling runs opposite to the finger; the fling
                // starts at the current offset and is bounded to 0 through maxX.
                scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxX, 0, 0);
                invalidate();
            }
            recycleVelocityTracker();
        }
        // Saved after every event, so the first ACTION_MOVE measures from the ACTION_DOWN point.
        lastTouchX=currentX;
        return super.onTouchEvent(event);
    }

    public void setDatas(int[] values) {
        this.values = values;
        // Null data still gives 30 columns of grid and labels.
        valueCount = values == null ? 30 : values.length;
        totalWidth = columnWidth * valueCount ;
        invalidate();
    }

    /**
     * Not followed by invalidate, so labels show on the next redraw.
     */
    public void setXData(String[] sDate) {
        xLabels = sDate;
    }
}
