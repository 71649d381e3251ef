/*
 * Draws a line chart of temperature and humidity from a list of DataInfo samples. The chart has a
 * 60-row grid labelled from 1200 down to 0, one vertical grid line and time label per sample, and
 * red temperature and blue humidity segments between neighbouring samples. The constructor fixes
 * the grid sizes once, using DisplayUtils screen sizes. setDatas swaps the list and triggers
 * onDraw, which recomputes only the horizontal step and the axis height.
 */
package com.veltedor.diapersapp.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.galridor.common.util.DisplayUtils;

import com.galridor.xuxucorelib.model.DataInfo;
import com.veltedor.diapersapp.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends View {
	private Context context;
	private int screenWidth = 1200;
	private int screenHeight = 900; // 屏幕的长和宽
	private int statusBarHeight = 100; // 状态栏的高度
	/**
	 * All of these are in pixels except valueStep, which is data units per row. onDraw rewrites
	 * xStep and axisHeight.
	 */
	int originX, originY, axisHeight, yDivisions, yStep, valueStep, xStep;
	// 原点坐标X、Y，轴的长度，纵向划分等分数，纵向划分间隔，纵向每格的数据单位，横向划分间隔

	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	List<DataInfo> dataList = new ArrayList<>();

	public ChartView(Context context) {
		this(context, null);
	}

	public ChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		this.screenWidth = DisplayUtils.getScreenHeight(context);
		this.screenHeight = DisplayUtils.getScreenWidth(context);
		this.statusBarHeight = DisplayUtils.getStatusBarHeight(context);
		initSizes();

	}

	/**
	 * Example: a screenWidth of 1900 gives axisHeight 1700 and yStep 28, because integer division
	 * drops the remainder. That makes xStep 84 and valueStep 20, so each row stands for 20 units
	 * and the 60 rows together for 1200.
	 */
	private void initSizes() {

		// 原点(100,100)
		originX = 100;
		originY = 100;
		// Y轴划分为60等分
		yDivisions = 60;
		// 轴为屏幕宽度减去上下两个边距
		axisHeight = screenWidth - originY * 2;
		// 纵间隔
		yStep = axisHeight / yDivisions;
		// 横间隔为纵间隔的3倍
		xStep = yStep * 3;
		// 纵向每格的数据单位，满刻度值/划分等分数
		valueStep = 1200 / yDivisions;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setColor(Color.BLUE);
		paint.setTextSize(20);
		paint.setStrokeWidth(1);

		// 總長度
		int rectLength = xStep * dataList.size();

		// 繪製橫向坐標軸
		for (int i = 0; i <= yDivisions; i++) {
			// With an empty list rectLength is 0, so these lines have no length and only the
			// labels and the first Y axis appear.
			canvas.drawLine(originX, originY + yStep * i, originX + rectLength, originY + yStep * i, paint);
			// 绘制Y轴刻度值，右对齐到Y轴
			String strItem = "" + (yDivisions - i) * valueStep;
			// Row i is labelled (60 - i) * 20, so the top row reads 1200 and the bottom reads 0.
			// Subtracting the text width makes each label end at originX.
			float strLength = paint.measureText(strItem);
			canvas.drawText(strItem, originX - strLength, originY + yStep * i, paint);
		}

		// 繪製第一根Y軸
		canvas.drawLine(originX, originY, originX, originY + yStep * yDivisions, paint);

		// 横间隔至少能放下一个时间文字
		float timeTextLength = paint.measureText("HH:mm:ss");
		// The widened xStep is stored in the field and used by the vertical grid, time labels and
		// segments below, and by later draws.
		if (xStep < timeTextLength) {
			xStep = (int) timeTextLength;
		}

		// 繪製折線
		axisHeight = yStep * yDivisions;
		// 文字大小
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(1);
		paint.setTextSize(20);

		// 文字的高度
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// This is the height from top to descent plus 2 px. It puts time labels just below the
		// axis and value text just above each point.
		float fontHeight = (float) (Math.ceil(fontMetrics.descent - fontMetrics.top) + 2);

		for (int i = 0; i < dataList.size(); i++) {// 繪製數據折線
			paint.setColor(Color.GRAY);
			paint.setTextSize(20);
			paint.setStrokeWidth(1);
			// 纵向网格线
			canvas.drawLine(originX + xStep * i, originY, originX + xStep * i, originY + axisHeight, paint);

			// 横坐标时间
			String strItem = "" + AppUtils.timeSecondFormat.format(AppUtils.toDate(dataList.get(i).getTime()));
			// Subtracting half the width of the HH:mm:ss sample centres the time on its grid line.
			canvas.drawText(strItem, originX + xStep * i - timeTextLength / 2, originY + axisHeight + fontHeight, paint);

			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(5);

			// Each pass from the second sample on draws the previous sample's value text and the
			// segment from it to sample i. A single sample therefore gets only its grid line and
			// time.
			if (i > 0) {
				// 数值文字
				paint.setTextSize(40);
				paint.setStrokeWidth(1);
				// A value v sits v * yStep / valueStep pixels above the bottom axis; with yStep 28
				// and valueStep 20, a temperature of 40 is 56 px up. The text is lifted a further
				// fontHeight above that point.
				canvas.drawText("" + dataList.get(i - 1).getTemperature(), originX + xStep * (i - 1),
						originY + axisHeight - ((float) ((dataList.get(i - 1).getTemperature()) * yStep)) / valueStep
								- fontHeight,
						paint);

				// 折線
				paint.setStrokeWidth(5);

				canvas.drawLine(originX + xStep * (i - 1),
						originY + axisHeight - ((float) ((dataList.get(i - 1).getTemperature()) * yStep)) / valueStep,
						originX + xStep * i,
						originY + axisHeight - ((float) ((dataList.get(i).getTemperature()) * yStep)) / valueStep,
						paint);

				paint.setColor(Color.BLUE);
				paint.setTextSize(40);
				paint.setStrokeWidth(1);
				// 数值文字
				canvas.drawText("" + dataList.get(i - 1).getHumidity(), originX + xStep * (i - 1),
						originY + axisHeight - ((float) ((dataList.get(i - 1).getHumidity()) * yStep)) / valueStep
								- fontHeight,
						paint);
				// 折線
				paint.setStrokeWidth(5);

				canvas.drawLine(originX + xStep * (i - 1),
						originY + axisHeight - ((float) ((dataList.get(i - 1).getHumidity()) * yStep)) / valueStep,
						originX + xStep * i,
						originY + axisHeight - ((float) ((dataList.get(i).getHumidity()) * yStep)) / valueStep, paint);
			}

		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setDatas(List<DataInfo> mDataList) {
		// This keeps the caller's list itself, not a copy, and invalidate asks for onDraw to run
		// with it.
		this.dataList = mDataList;
		invalidate();
	}

}
