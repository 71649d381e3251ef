/*
 * Draws a daily timeline of five vertical lines and places time entries on them. setData supplies
 * one array of time strings per line and triggers a redraw. On each pass initSizes fills the
 * margins and any sizes that are still zero. drawChart then draws the lines and, if data is set,
 * an icon and the time text at a height in proportion to the hour of day. Sizes stay fixed after
 * the first pass that computes them, and lastY keeps the pixel Y of the last entry drawn.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import cn.galridor.common.util.DensityUtils;

import com.veltedor.diapersapp.R;

import java.util.List;

public class PathView extends View {

    private Paint redPaint;

    private float leftMargin;
    private float topMargin;

    private float drawWidth;
    private float drawHeight;
    private float columnWidth;
    private float rowHeight;

    private int mainColor;
    private int orangeColor;

    private Context context;
    private Paint axisPaint;
    private Paint textPaint;
    private Paint fillPaint;

    private int hourCount = 23;//从0点到23点,所以横坐标是24个

    private int columnCount = 5;//5条列坐标

    float currentX;

    List<String[]> dataList;
    private String[] timeLabels = new String[] { "00:00:00", "00:30:00", "01:00:00","09:00:00", "18:00:00", "23:59:59", "06:00:00", "06:10:00", "23:00:00", "23:50:00", "18:30:00", "19:00:00"};
    /**
     * Updated for each entry drawn, so after a pass it holds the truncated Y of the last non-empty
     * time in the highest column that has one.
     */
    public int lastY = 0;

    public PathView(Context context) {
        super(context);
        initPaints(context);
    }

    public PathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public PathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints(context);
    }

    private float getTextWidth(Paint paint, String str) {
        return paint.measureText(str);
    }

    private void initSizes() {
        leftMargin = DensityUtils.dp2px(context, 25);
        topMargin = DensityUtils.dp2px(context, 10);

        // Each size is computed only while it is still zero, so the values from the first
        // computing pass are kept even if the view is later resized.
        if (drawWidth == 0)
            drawWidth = getWidth() - 2 * leftMargin;
        if (drawHeight == 0)
            drawHeight = getHeight() - 2 * topMargin;

        // With hourCount + 1 = 24 rows, hour h maps to topMargin + h * rowHeight, and hour 24
        // would be the bottom line.
        if (rowHeight == 0)
            rowHeight = drawHeight / (hourCount + 1);// 一个小时的间距
        if (columnWidth == 0)
            columnWidth = drawWidth / columnCount;// 把x轴平均分成5份
    }

    /**
     * 初始化画笔等
     */
    private void initPaints(Context context) {

        this.context = context;

        axisPaint = new Paint();
        axisPaint.setAntiAlias(true);//抗锯齿
        axisPaint.setColor(Color.BLACK);
        axisPaint.setStrokeWidth(2);//设置线的粗细

        redPaint= new Paint(Paint.ANTI_ALIAS_FLAG);
        redPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(20);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.BLACK);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);

        int textSize = DensityUtils.sp2px(this.context, 10);
        textPaint.setTextSize(textSize);

        orangeColor=getResources().getColor(R.color.orange);

        mainColor=getResources().getColor(R.color.mainColor);
    }

    private void drawChart(Canvas canvas) {

        initSizes();

        for (int i = 0; i <= hourCount + 1; i++) {

            float hy = i * rowHeight + topMargin;//第i个横坐标线的Y
        }
        //画竖坐标线
        for (int i = 0; i <= columnCount; i++) {
            currentX = i * columnWidth + leftMargin;//第i个竖坐标线的X

            axisPaint.setColor(mainColor);
            // Each line is drawn in three pieces: mainColor for the top and bottom quarters and
            // orangeColor for the middle half, which on the 24-row scale is hours 6 to 18.
            canvas.drawLine(currentX, topMargin, currentX, topMargin+drawHeight*0.25f, axisPaint);

            axisPaint.setColor(orangeColor);
            canvas.drawLine(currentX,topMargin+drawHeight*0.25f, currentX, topMargin+drawHeight*0.75f, axisPaint);
            axisPaint.setColor(mainColor);
            canvas.drawLine(currentX,topMargin+drawHeight*0.75f, currentX, topMargin+drawHeight, axisPaint);
        }

        // The lines are drawn even when there is no data.
        if(dataList == null) return;
        //根据时间画图标
        for (int i = 0; i < columnCount; i++){
            String[] timeTextList = dataList.get(i);
            for(int j = 0; j < timeTextList.length; j++) {
                String time = timeTextList[j];
                // An empty string leaves its slot blank.
                if(time.equals(""))continue;
                float textWidth = getTextWidth(textPaint, time);
                float textHeight = getTextHeight(textPaint);

                //0点0分0秒为今日0点,1分等于60秒
                //1为1小时3600s输出结果将是小时数
                String[] splits = time.split(":");
                // Only the hour and minute fields are used, so each string needs at least "HH:MM".
                // For 18:30:00, seconds is 66600, h is 18.5 and the icon centre sits at topMargin
                // + 18.5 * rowHeight.
                int seconds = Integer.parseInt(splits[0]) * 3600 + ((Integer.parseInt(splits[1])) * 60) + 0;
                float h = seconds * 1.0f/3600.0f;
                float by = h * rowHeight + topMargin;//第h个横坐标线的Y
                this.lastY = (int)by;
                BitmapDrawable pdrawable= (BitmapDrawable) getResources().getDrawable(R.drawable.show_f);
                BitmapDrawable ndrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.show);
                Bitmap bitmap = pdrawable.getBitmap();//要画的图片
                int width = bitmap.getWidth();//要画的图片的原始宽度
                int height = bitmap.getHeight();//要画的图片的原始高度
                // Entries from 6:00 to 18:00 inclusive keep the show_f bitmap and other times
                // switch to show, so 18:30 uses show. The width and height above come from show_f
                // in both cases.
                if(h >= 6 && h<=18){

                }else{
                    bitmap = ndrawable.getBitmap();
                }
                // The icon starts a third of its width left of the line and is centred on by; the
                // text starts width / 1.5 to the right of the line.
                canvas.drawBitmap(bitmap, leftMargin + i * columnWidth -width/3.0f, by - height / 2.0f, null);

                // Adding a third of the text height to by roughly centres the text on the icon's
                // height.
                canvas.drawText(time, leftMargin + i * columnWidth + width/1.5f, by+textHeight/3, textPaint);
            }
        }
    }

    /**
     * Rounds the font's ascent-to-descent span up to whole pixels.
     */
    public float getTextHeight(Paint paint){
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }

    public void setData(List<String[]> dataList) {
        this.dataList = dataList;
        invalidate();
    }

    /**
     * The size is in pixels and takes effect on the next draw, since no redraw is requested here.
     */
    public void setTextSize(int size){
        textPaint.setTextSize(size);
    }
}
