/*
 * Draws a horizontal bar chart with one row per value of the int array given to setData, over
 * eight equal columns. Column 0 holds row labels, bars grow from column 1, column 6 holds numbered
 * coloured blocks sized by the spans array, and column 7 shows the start index. setData stores the
 * inputs, sets the row counts and requests a redraw. onDraw rebuilds all geometry from the canvas
 * size on each pass and draws nothing until data is set. The row height is recomputed from the
 * canvas until a pass whose canvas height differs from the screen height; that pass fixes it and
 * sets a minimum height that fits every row.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.galridor.common.util.DensityUtils;
import cn.galridor.common.util.DisplayUtils;

public class HorizontalColumnView extends View {

    int grayColor = Color.parseColor("#CCCCCC");
    int lightBgColor = Color.parseColor("#EDEDED");
    int barColor = Color.parseColor("#94E1DB");

    int pinkColor = Color.parseColor("#FFDFEC");
    int yellowColor = Color.parseColor("#FDECD0");
    int cyanColor = Color.parseColor("#DDFFFF");

    int[] columnColors = { pinkColor, yellowColor, cyanColor };
    /**
     * Replaced by setData. Each entry is the number of rows one block of the day column covers,
     * stacked top-down, so these defaults cover 6+7+7+7+3 = 30 rows.
     */
    int[] rowSpans = { 6, 7, 7, 7, 3 }; // spans
    int baseSize = 90;

    private int screenWidth;
    private int screenHeight;

    private Context context;

    /**
     * While the row height is not fixed, onDraw resets this to 0.6 of rowHeight, which leaves a
     * gap above and below each bar.
     */
    float barHeight = 100;

    float drawWidth;
    float drawHeight;
    int leftMargin = 50;
    int topMargin = 50;
    float rowHeight = 20; // one Y height
    float columnWidth;
    /**
     * The width minus both margins is split into this many equal columns: column 0 holds labels,
     * bars start at column 1, day blocks fill column 6 and the start index fills column 7.
     */
    int columnCount = 8;
    int rowCount = 32;
    int rowTotal = 32;
    private int[] data;

    /**
     * Bars for values above this are drawn at this length, while the text still shows the real
     * number.
     */
    int maxValue = 20;
    float unitWidth = drawWidth * 0.6f;

    /**
     * Multiplier for the second number of each row label, so row i shows (i + 1) * step.
     */
    int step = 1;
    int startIndex = 8;

    /**
     * Once true, rowHeight and barHeight are no longer recomputed, so every later pass keeps the
     * row height from the pass that set it.
     */
    boolean sizeSet = false;

    public HorizontalColumnView(Context context) {
        this(context, null);
    }

    public HorizontalColumnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalColumnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        screenHeight = DisplayUtils.getScreenHeight(context);
        screenWidth = DisplayUtils.getScreenWidth(context);

        this.context = context;
    }

    /**
     * 获取字体的高度
     */
    private float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (float) Math.ceil(fm.descent - fm.ascent);
    }
    private float getTextWidth(Paint paint, String str) {
        return paint.measureText(str);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every row reads from data, so nothing can be drawn before setData.
        if (data == null)
            return;

        // each size
        leftMargin = DensityUtils.dp2px(context, 25);
        topMargin = 0;

        Log.d("lx", "hh:" + canvas.getHeight() + " ww:" + canvas.getWidth());

        drawHeight = canvas.getHeight() - topMargin * 2;
        drawWidth = canvas.getWidth() - leftMargin * 2;
        columnWidth = drawWidth / columnCount;

        drawWidth = columnWidth * columnCount;

        // Until the height is fixed, each row gets a fifteenth of the canvas height; a 600 px
        // canvas gives 40 px rows and 24 px bars.
        if (!sizeSet) {
            rowHeight = drawHeight / 15;
            barHeight = rowHeight * 0.6f;
        }

        Log.d("lx", "h:" + drawHeight + " one_y:" + rowHeight);

        // From here drawHeight is the height of all rows, not of the canvas, so the column lines
        // run the full list length.
        drawHeight = rowHeight * rowTotal;

        // A canvas whose height differs from the screen height fixes the row height and grows the
        // minimum height to fit every row; for example, 30 rows of 40 px ask for 1200 px.
        if (screenHeight != canvas.getHeight() && !sizeSet) {

            sizeSet = true;

            Log.d("lx", "setMinimumHeight one_y "+rowHeight);
            setMinimumHeight((int) (data.length * rowHeight + topMargin * 2));
        }

        // Scaled so a value of maxValue fills half the drawing width: with drawWidth 800 each unit
        // is 20 px, and a value of 25 is clamped to 20, giving a 400 px bar.
        unitWidth = (drawWidth * 0.5f) / maxValue;

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.LTGRAY);
        p.setTextSize(DensityUtils.sp2px(context, 13));
        p.setStrokeWidth(1);

        p.setColor(lightBgColor);
        RectF rf = new RectF();
        rf.left = leftMargin;
        rf.top = topMargin;
        rf.right = rf.left + columnWidth;
        // This background covers one row more than the data.
        rf.bottom = rf.top + (data.length + 1) * rowHeight;
        canvas.drawRect(rf, p);

        // row
        for (int i = 0; i <= rowCount; i++) {

            p.setColor(Color.LTGRAY);
            canvas.drawLine(leftMargin , topMargin + i * rowHeight, leftMargin + drawWidth, topMargin + i * rowHeight, p);

            // The loop runs once past the last row to draw the bottom border, then breaks before
            // reading data[rowCount], which would be out of range.
            if (i == rowCount)
                break;

            // value
            p.setColor(Color.BLACK);
            String label = (startIndex + 1) + "/" + ((i + 1) * step);
            float textHeight = getTextHeight(p);
            float textWidth = getTextWidth(p, label);
            // Adding a third of the text height to the row's middle puts the baseline so the
            // glyphs sit roughly centred in the row.
            canvas.drawText(label, leftMargin + columnWidth / 2 - textWidth / 2, topMargin + i * rowHeight + rowHeight / 2 + textHeight / 3, p);

            // color bar
            p.setColor(barColor);
            RectF rf0 = new RectF();
            rf0.left = leftMargin + columnWidth;
            rf0.top = topMargin + i * rowHeight + rowHeight / 2 - barHeight / 2;
            rf0.right = rf0.left + (data[i] > maxValue ? maxValue : data[i]) * unitWidth;
            rf0.bottom = rf0.top + barHeight;
            canvas.drawRect(rf0, p);

            // value
            p.setColor(Color.BLACK);
            String valueText = "" + data[i];
            float valueTextWidth = getTextWidth(p, valueText);
            float valueTextHeight = getTextHeight(p);
            // The value is centred half a column to the right of the bar's end, so it moves with
            // the bar length.
            canvas.drawText(valueText, rf0.right + columnWidth / 2 - valueTextWidth / 2, topMargin + i * rowHeight + rowHeight / 2 + valueTextHeight / 3, p);
        }

        // column

        for (int i = 0; i <= columnCount; i++) {

            // Only the outer borders (index 0 and columnCount) are drawn gray, plus a white line
            // after the label column; every other divider is skipped.
            if (i == 0 || i == columnCount) {

                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.LTGRAY);
            } else if (i == 1 || i == 8 || i == 9) {

                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.WHITE);
            } else
                continue;

            p.setStrokeWidth(1);
            canvas.drawLine(leftMargin + i * columnWidth, topMargin, leftMargin + i * columnWidth, topMargin + drawHeight, p);

        }

        // day

        int cIndex = 0;
        float top = topMargin;
        int dayColor = columnColors[cIndex];
        // Each block starts where the previous one ended, and the colours cycle through the three
        // columnColors entries in turn.
        for (int i = 0; i < rowSpans.length; i++) {

            p.setColor(dayColor);

            RectF rf0 = new RectF();
            rf0.left = leftMargin + 6 * columnWidth;
            rf0.top = top;
            rf0.right = rf0.left + columnWidth;
            rf0.bottom = rf0.top + rowSpans[i] * rowHeight;
            canvas.drawRect(rf0, p);

            // value
            p.setColor(Color.BLACK);

            // day text
            getTextWidth(p, "第");
            float itextHeight = getTextHeight(p);

            // index text
            String itxt = (i + 1) + "";
            float itextWidth = getTextWidth(p, itxt);
            // The block number is centred in its whole block, using the block's height rather than
            // one row.
            canvas.drawText(itxt, rf0.left + columnWidth / 2 - itextWidth / 2, top + rowSpans[i] * rowHeight / 2 + itextHeight / 3, p);

            // day text
            getTextWidth(p, "周");

            top = rf0.bottom;

            cIndex++;
            if (cIndex > 2)
                cIndex = 0;
            dayColor = columnColors[cIndex];
        }

        // bg

        p.setColor(lightBgColor);
        rf = new RectF();
        rf.left = leftMargin + 7 * columnWidth;
        rf.top = topMargin;
        rf.right = rf.left + columnWidth;
        // One cell spans all data rows, with startIndex + 1 centred vertically in it.
        rf.bottom = rf.top + data.length * rowHeight;
        canvas.drawRect(rf, p);

        // bg text
        p.setColor(Color.BLACK);
        String label = (startIndex + 1) + "";
        float textWidth = getTextWidth(p, label);
        float textHeight = getTextHeight(p);
        canvas.drawText(label, rf.left + columnWidth / 2 - textWidth / 2, rf.top + data.length * rowHeight / 2 + textHeight / 3, p);
    }

    /**
     * Replaces data and spans; rowCount and rowTotal follow the data length, and the spans are not
     * checked against it.
     */
    public void setData(int startIndex, int[] data, int[] rowSpans) {
        this.startIndex = startIndex;
        this.data = data;
        this.rowSpans = rowSpans;

        rowCount = data.length;
        rowTotal = data.length;

        // Before the first draw, rowHeight and topMargin still hold their field defaults of 20 and
        // 50.
        setMinimumHeight((int) (data.length * rowHeight + topMargin * 2));
        invalidate();
    }
}
