/*
 * Shows a chart of per-day alarm counts for one month, with buttons stepping back and forward a
 * month. Each load asks DiaperApi when the network is up and otherwise counts rows in the local
 * database. Both paths fill counts and labels, set the title, pass the data to the chart view and
 * then scroll towards today. year and month hold the month shown, month being 0-based as in
 * Calendar.
 */
package com.veltedor.diapersapp.act;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galridor.common.user.UserSession;
import cn.galridor.common.util.ConnectionUtils;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.api.DiaperApi;
import com.veltedor.diapersapp.ui.view.XuXuChartView;

import java.util.Calendar;

import org.json.JSONObject;

public class StatisticsActivity extends BleBaseActivity {
	private ImageView prevBtn;
	private ImageView nextBtn;
	private TextView timeTitle;
	HorizontalScrollView scrollView;
	private String[] labels;
	private int[] counts;
	private XuXuChartView chartView;
	int month;
	int year;
	private int maxCount;
	private String rangeTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_statistics);
		setTitle(R.string.urine_statistics);

		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		chartView = (XuXuChartView) findViewById(R.id.chartview);
		timeTitle = (TextView) findViewById(R.id.time_title);
		prevBtn = (ImageView) findViewById(R.id.prev_btn);
		prevBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Stepping below 0 wraps to 11 and moves year back one.
				month--;
				if (month < 0) {
					month = 11;
					year--;
				}
				if (ConnectionUtils.isNetworkAvailable(StatisticsActivity.this)) {
					loadRemoteStats(year, month);
				} else {
					loadLocalStats(year, month);
				}
			}
		});

		nextBtn = (ImageView) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Stepping past 11 wraps to 0 of the next year.
				month++;
				if (month > 11) {
					year++;
					month = 0;
				}

				if (ConnectionUtils.isNetworkAvailable(StatisticsActivity.this)) {
					loadRemoteStats(year, month);
				} else {
					loadLocalStats(year, month);
				}
			}
		});

		year = Calendar.getInstance().get(Calendar.YEAR);
		month = Calendar.getInstance().get(Calendar.MONTH);

		if (ConnectionUtils.isNetworkAvailable(this)) {
			loadRemoteStats(year, month);
		} else {
			loadLocalStats(year, month);
		}
	}

	private void loadRemoteStats(final int year, final int month) {
		// The API takes 1-based months, hence month + 1; the final parameters let the callback
		// compare the reply's month with the one now shown.
		DiaperApi.getInstance().fetchPeeAlarmTimes(String.valueOf(year),
				String.valueOf(month + 1), new DiaperApi.ResultCallback() {

					@Override
					public void onResult(String status, String body) {
						try {

							// Any other status, or a reply for a month the user has already paged
							// away from, leaves the chart and title as they were.
							if (status.equals("1") && year == StatisticsActivity.this.year && month == StatisticsActivity.this.month) {
								JSONObject json = new JSONObject(body);

								// The reply is an object keyed by day number as text, "1", "2" and
								// so on; its key count sets the number of days, so keys 1 to 30
								// give 30 bars. A missing or non-numeric day throws and is
								// swallowed, leaving the chart as it was.
								int count = json.length();
								counts = new int[count];
								labels = new String[count];
								for (int i = 0; i < count; i++) {
									counts[i] = Integer.parseInt(json.getString(""
											+ (i + 1)));
									// Each label formats midnight of that day with monthDayFormat.
									labels[i] = AppUtils.formatTime(AppUtils.monthDayFormat,
											AppUtils.toMillis(year, month,
											i + 1, 0, 0, 0));
								}
								rangeTitle = AppUtils.formatTime(AppUtils.yearMonthFormat,
										AppUtils.toMillis(year, month,
										1, 0, 0, 0));
								timeTitle.setText(rangeTitle);
								chartView.set(30, 30);
								chartView.setXData(labels);
								chartView.setDatas(counts);
								scrollToToday();
							}

						} catch (Exception e) {

						}
					}
				});
	}

	private void loadLocalStats(final int year, final int month) {
		// One countAlarms query per day from 00:00:00 to 23:59:59 for the current user, over every
		// day getDaysInMonth reports.
		int maxDay = AppUtils.getDaysInMonth(year, month);
		counts = new int[maxDay];
		labels = new String[maxDay];
		for (int i = 1; i <= maxDay; i++) {
			long startMs = AppUtils.toMillis(year, month, i, 0, 0, 0);
			long endMs = AppUtils.toMillis(year, month, i, 23, 59, 59);
			int n = DatabaseHelper.getInstance(this).countAlarms(startMs, endMs, -1,
					UserSession.currentUser.getId());
			if (n > maxCount) {
				maxCount = n;
			}
			counts[i - 1] = n;
			labels[i - 1] = AppUtils.formatTime(AppUtils.monthDayFormat,
					AppUtils.toMillis(year, month, i, 0,
					0, 0));
		}

		rangeTitle = AppUtils.formatTime(AppUtils.yearMonthFormat,
				AppUtils.toMillis(year, month, 1, 0, 0, 0));
		timeTitle.setText(rangeTitle);
		chartView.set(30, 30);
		chartView.setXData(labels);
		chartView.setDatas(counts);
		scrollToToday();
	}

	/**
	 * Posted 500 ms later rather than run at once, after the chart has been given its data.
	 */
	private void scrollToToday() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// Uses today's day of month whatever month is shown: day 10 gives 7 and scrolls by
				// seven column widths, so today is the third visible column; on days 1 to 3 no
				// scroll happens.
				int todayIndex = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 3;
				if (todayIndex > 0)
					scrollView.smoothScrollTo(todayIndex * chartView.columnWidth, 0);
			}
		}, 500);
	}
}
