/*
 * Monthly statistics screen that lays one month's per-day counts into week rows of a
 * HorizontalColumnView. year and month hold the displayed month, with a zero-based month, and the
 * previous and next buttons step them with year wrap-around. Offline, loadMonth counts each day
 * from the local database and sets the chart and a formatted title. With a network, only the week
 * row sizes are recomputed.
 */
package com.veltedor.diapersapp.act.data;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.galridor.common.user.UserSession;
import cn.galridor.common.util.ConnectionUtils;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.ui.view.HorizontalColumnView;

import java.util.Calendar;

public class DiaperChangeActivity extends BleBaseActivity{
	private TextView timeTitleView;
	private Button prevButton;
	private Button nextButton;

	private int[] dailyCounts;

	private HorizontalColumnView chartView;
	/**
	 * Number of days in each displayed week row; the first and last rows may be partial, and the
	 * sizes always add up to the month length.
	 */
	int[] weekRowSizes;
	int month, year;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_diaper_change);
		setTitle(R.string.urine_statistics);

		chartView = (HorizontalColumnView) findViewById(R.id.chartview);
		timeTitleView = (TextView) findViewById(R.id.time_title);

		prevButton = (Button) findViewById(R.id.prev_btn);
		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month--;
				if (month < 0) {
					month = 11;
					year--;
				}
				if (ConnectionUtils.isNetworkAvailable(DiaperChangeActivity.this)) {
					updateWeekRows(year, month);
				} else {
					loadMonth(year, month);
				}
			}
		});
		nextButton = (Button) findViewById(R.id.next_btn);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				month++;
				if (month > 11) {
					year++;
					month = 0;
				}
				if (ConnectionUtils.isNetworkAvailable(DiaperChangeActivity.this)) {
					updateWeekRows(year, month);
				} else {
					loadMonth(year, month);
				}
			}
		});

		year = Calendar.getInstance().get(Calendar.YEAR);
		month = Calendar.getInstance().get(Calendar.MONTH);

		if (ConnectionUtils.isNetworkAvailable(this)) {
			updateWeekRows(year, month);
		} else {
			loadMonth(year, month);
		}
	}

	/**
	 * 加载规定月份的数据
	 */
	private void loadMonth(int year, int month) {
		// The row sizes are ready before the chart update, which uses them together with
		// dailyCounts.
		weekRowSizes = computeWeekRowSizes(year, month);
		int daysInMonth = AppUtils.getDaysInMonth(year, month);
		dailyCounts = new int[daysInMonth];
		for (int i = 1; i <= daysInMonth; i++) {
			long start = AppUtils.toMillis(year, month, i, 0, 0, 0);
			long end = AppUtils.toMillis(year, month, i, 23, 59, 59);
			int size = DatabaseHelper
					.getInstance(this).queryDiaperChanges(start, end,
							UserSession.currentUser.getId()).size();
			dailyCounts[i - 1] = size;
		}
		chartView.setData(month, dailyCounts, weekRowSizes);
		title = AppUtils.formatTime(AppUtils.yearMonthFormat,
				AppUtils.toMillis(year, month, 1, 0, 0, 0));
		timeTitleView.setText(title);
	}

	/**
	 * 根据年月获取每周的天数
	 */
	private void updateWeekRows(int year, int month) {
		// Only refreshes weekRowSizes; dailyCounts, the chart and the title keep their previous
		// values.
		weekRowSizes = computeWeekRowSizes(year, month);
	}

	/**
	 * 获取一个月得日期划分
	 */
	public int[] computeWeekRowSizes(int year, int month) {

		Calendar cal = Calendar.getInstance();

		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);// 1表示2月
		// Setting DATE to 1 after YEAR and MONTH makes getActualMaximum and DAY_OF_WEEK refer to
		// that month and its first day.
		cal.set(Calendar.DATE, 1);

		int maxdays = cal.getActualMaximum(Calendar.DATE);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		int firstCount = 0;
		if (dayOfWeek != Calendar.SUNDAY) {
			// Rows run Monday to Sunday. With SUNDAY = 1 this equals 9 - dayOfWeek, so a month
			// starting on Monday has a full first row of 7, Saturday gives 2, and Sunday alone
			// gives 1.
			firstCount = 7 - (dayOfWeek - Calendar.SUNDAY) + 1;
		} else {
			firstCount = 1;
		}
		// Example: a 31-day month starting on Wednesday gives firstCount 5 and 26 days left, so
		// mod is 5 and sizes are [5, 7, 7, 7, 5]. A 28-day month starting on Monday leaves mod 0
		// and gives [7, 7, 7, 7].
		int mod = (maxdays - firstCount) % 7;
		int[] sizes = null;
		if (mod != 0) {
			int len = (maxdays - firstCount) / 7 + 2;
			sizes = new int[len];
			sizes[0] = firstCount;
			for (int i = 1; i < len - 1; i++) {
				sizes[i] = 7;
			}
			sizes[len - 1] = mod;
		} else {
			int len = (maxdays - firstCount) / 7 + 1;
			sizes = new int[len];
			sizes[0] = firstCount;
			for (int i = 1; i < len; i++) {
				sizes[i] = 7;
			}
		}
		return sizes;
	}
}
