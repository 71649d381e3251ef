/*
 * Draws a bar chart of columnCount integer values over a grid whose y axis runs from maxValue down
 * to 0 in yStepCount rows. configure sets the scale, bar colour, grid flag and the time text used
 * to size x labels. setXData gives one label per column and setData gives the values. Only setData
 * calls invalidate, so configure and setXData show on the next draw.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.galridor.common.util.UnitUtils;

import com.veltedor.diapersapp.R;

public class ColumnChartView extends View {
	private Context context;

	Paint paint;
	RectF columnRect;
	/**
	 * onDraw recomputes the margins, spacing, row height and plot size in pixels every time,
	 * replacing the constructor values.
	 */
	int columnCount, yStepCount, rowHeight, columnSpacing, leftMargin, topMargin, plotWidth, plotHeight;
	float columnWidth, columnRatio;
	private int[] values;
	private String[] xLabels;
		
	int color = 0xFFFF0000;
	int maxValue;
	boolean showGrid;
	String timeRange;
	/**
	 * These are data units per grid row, from integer division of maxValue by yStepCount.
	 */
	int valueUnit;
	
	public ColumnChartView(Context context) {
		this(context, null);
	}

	public ColumnChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColumnChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.color = 0xFFFF0000;
		this.columnWidth = 100;
		this.leftMargin = 110;
		this.topMargin = 100;
		this.columnRatio = 0.6f;
		this.columnCount = 5;
		this.yStepCount = 40;
		this.maxValue = 40;
		this.showGrid = true;
		this.timeRange = "00:00-00:20";
		// Integer division, 40 / 40 = 1 here; configure sets it again from its own values.
		this.valueUnit = maxValue / yStepCount;
		this.context = context;
		initPaint();
	}

	private float fontHeight(Paint paint) {
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		return (float) (Math.ceil(fontMetrics.descent - fontMetrics.ascent));
	}

	private float textWidth(Paint paint, String label) {
		return paint.measureText(label);
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		columnRect = new RectF();
	}

	public void configure(int columnCount, int yStepCount, int maxValue, float columnRatio,
			int color, boolean showGrid, String timeGroup) {

		this.columnCount = columnCount;
		this.columnRatio = columnRatio;
		this.maxValue = maxValue;
		this.yStepCount = yStepCount;
		// Example: maxValue 200 and yStepCount 40 give 5 units per row, so labels on every fifth
		// row step by 25 from 200 down to 0.
		this.valueUnit = maxValue / yStepCount;
		this.color = color;
		this.showGrid = showGrid;
		this.timeRange = timeGroup;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		leftMargin =  UnitUtils.dpToPx(context, 35);
		topMargin = UnitUtils.dpToPx(context, 40);

		plotHeight = canvas.getHeight() - topMargin * 2;
		// Example: a width of 1080 px with 105 px margins gives 870, and five columns make
		// columnSpacing 174. Recomputing plotWidth and plotHeight from the integer steps drops any
		// remainder, so grid lines end exactly at the plot edges.
		plotWidth = (canvas.getWidth() - leftMargin * 2);

		columnSpacing = plotWidth / columnCount;
		plotWidth = columnSpacing * columnCount;

		rowHeight = plotHeight / yStepCount;
		plotHeight = rowHeight * yStepCount;

		columnWidth = columnSpacing * columnRatio;

		paint.setColor(Color.LTGRAY);
		int ySpaceFontSize = UnitUtils.spToPx(context, 13);
		paint.setTextSize(ySpaceFontSize);
		paint.setStrokeWidth(1);
		String timeUnit = getResources().getString(R.string.times_per);
		float timeUnitWidth = textWidth(paint, timeUnit);
		float timeUnitHeight = fontHeight(paint);

		if (showGrid) {

			// The unit title is centred on the y axis, one text height above the plot.
			canvas.drawText(timeUnit, leftMargin - timeUnitWidth / 2, topMargin - timeUnitHeight, paint);

			for (int i = 0; i <= yStepCount; i++) {
				// 每5格绘制一条横线
				if (i % 5 == 0) {

					// Only every fifth row gets a line and label, so 40 rows give 9 lines.
					canvas.drawLine(leftMargin, topMargin + rowHeight * i, leftMargin + plotWidth,
							topMargin + rowHeight * i, paint);
					String strItem = "" + (yStepCount - i) * valueUnit;
					float strLength = textWidth(paint, strItem);
					float strHeight = fontHeight(paint);
					canvas.drawText(strItem, leftMargin - strLength - 3, topMargin + rowHeight * i + strHeight / 3,
							paint);
				}
			}

			for (int t = 0; t <= columnCount; t++) {
				canvas.drawLine(leftMargin + t * columnSpacing, topMargin, leftMargin + t * columnSpacing,
						topMargin + plotHeight, paint);
			}
		}

		// Without values only the grid is drawn. With values, both values and xLabels need at
		// least columnCount entries, or the loop below throws.
		if (values == null)
			return;

		// 文字的高度
		float fontHeight = fontHeight(paint);
		int i;
		for (i = 0; i < columnCount; i++) {
			// 底部时间
			
			int bottomTimeSizeNormal = (int) getResources().getDimension(R.dimen.text_size);
			paint.setTextSize(bottomTimeSizeNormal);
			float bottomTimeLengthAll = paint.measureText(timeRange);

			// The size drops to 9sp when timeRange does not fit one column. Each x label is
			// centred using timeRange's width, not its own.
			if (bottomTimeLengthAll > columnSpacing) {
				int bottomTimeSizeSmall = UnitUtils.spToPx(context, 9);
				paint.setTextSize(bottomTimeSizeSmall);
				bottomTimeLengthAll = paint.measureText(timeRange);
			}

			// 设置底部文字的color
			paint.setColor(Color.LTGRAY);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.LTGRAY);
			paint.setStrokeWidth(1);

			canvas.drawText(xLabels[i], leftMargin + i * columnSpacing + columnSpacing / 2 - bottomTimeLengthAll / 2,
					topMargin + plotHeight + fontHeight, paint);

			// 设置柱形的color
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			int amountSizeNormal = UnitUtils.spToPx(context, 13);
			paint.setTextSize(amountSizeNormal);

			// The text is taken before the clamp below, so a value above maxValue is printed as
			// given while its bar stops at maxValue.
			String valueText = "" + values[i];
	
			float valueTextWidth = textWidth(paint, valueText);
			float valueTextHeight = fontHeight(paint);

			// 限制最大值
			if (values[i] > maxValue) {
				// This writes into the array passed to setData, which the view holds by reference.
				values[i] = maxValue;
			}

			columnRect.left = leftMargin + i * columnSpacing - columnWidth / 2 + columnSpacing / 2;
			// Bar height is value * rowHeight / valueUnit; with rowHeight 9 and valueUnit 1, a
			// value of 12 gives a 108 px bar ending at the axis.
			columnRect.top = topMargin + plotHeight - (float) (values[i] * rowHeight) / valueUnit;
			columnRect.right = columnRect.left + columnWidth;
			columnRect.bottom = columnRect.top + (float) (values[i] * rowHeight) / valueUnit;
			canvas.drawRect(columnRect, paint);

			// 数值
			canvas.drawText(valueText,
					leftMargin + i * columnSpacing + columnSpacing / 2 - valueTextWidth / 2,
					topMargin + plotHeight - (float) (values[i] * rowHeight) / valueUnit - valueTextHeight / 2,
					paint);
		}

	
		if (showGrid) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.LTGRAY);
			paint.setStrokeWidth(1);

			timeUnit = "/" + getResources().getString(R.string.time);
			timeUnitHeight = fontHeight(paint);

			// The loop leaves i at columnCount, so this unit text starts at the right edge of the
			// last column.
			canvas.drawText(timeUnit, leftMargin + i * columnSpacing, topMargin + plotHeight + timeUnitHeight, paint);
		}
	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setData(int[] values) {
		this.values = values;
		invalidate();
	}

	public void setXData(String[] xLabels) {
		// There is no invalidate here; the labels show on the next draw.
		this.xLabels = xLabels;
	}

}
