/*
 * Shows a month of alarm counts per day as a scrollable chart, with arrows to step one month back
 * or forward. Each load picks its source by network state: with a connection, loadRemoteData asks
 * DiaperApi for the month and parses a JSON object keyed by day number; without one, loadLocalData
 * counts alarms in the local database day by day. Both fill counts and xLabels, set the title,
 * hand the arrays to the chart and then call scrollToToday. year and month hold the month on
 * screen.
 */
package com.veltedor.diapersapp.act.data;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galridor.common.user.UserSession;
import cn.galridor.common.util.ConnectionUtils;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.api.DiaperApi;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.ui.view.XuXuChartView1;

import java.util.Calendar;

import org.json.JSONObject;

public class StatisticsActivity1 extends BleBaseActivity {

	private XuXuChartView1 chartView;
	/**
	 * Month in Calendar style, 0 to 11; the arrow handlers wrap it and adjust year.
	 */
	int year;
	int month;
	private String[] xLabels;
	private int[] counts;
	private int maxCount;

	private TextView timeTitle;
	private ImageView prevButton;
	private ImageView nextButton;
	private String titleText;

	/**
	 * Sends the month 1-based, so January (m = 0) goes out as "1". The array size is the number of
	 * keys in the reply, and day i+1 is read from key "i+1", so a reply with keys "1" to "30"
	 * gives 30 columns. A missing key or a non-numeric value throws and is caught below, and the
	 * chart is then not updated. Any status other than "1" is ignored.
	 */
	private void loadRemoteData(final int y, final int m) {

		DiaperApi.getInstance().fetchPeeAlarmTimes(String.valueOf(y),
				String.valueOf(m + 1), new DiaperApi.ResultCallback() {

					@Override
					public void onResult(String status, String body) {
						if (status.equals("1")) {

							try {

								JSONObject json = new JSONObject(body);

								int dayCount = json.length();

								counts = new int[dayCount];
								xLabels = new String[dayCount];

								for (int i = 0; i < counts.length; i++) {
									counts[i] = Integer.parseInt(json
											.getString("" + (i + 1)));
									xLabels[i] = AppUtils.formatTime(
											AppUtils.monthDayFormat,
											AppUtils.toMillis(y, m, i + 1, 0,
													0, 0));

								}

								titleText = AppUtils.formatTime(
										AppUtils.yearMonthFormat, AppUtils
												.toMillis(y, m, 1, 0, 0, 0));
								timeTitle.setText(titleText);
								chartView.setXData(xLabels);
								chartView.setDatas(counts);
								scrollToToday();

							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}
				});
	}

	private void loadLocalData(int y, int m) {

		// One column per day of the month; each day's window runs from 00:00:00 to 23:59:59 of
		// that day and is counted for the current user.
		int count = AppUtils.getDaysInMonth(y, m);
		counts = new int[count];
		xLabels = new String[count];

		long starttime;
		long endtime;
		for (int i = 1; i <= count; i++) {
			starttime = AppUtils.toMillis(y, m, i, 0, 0, 0);
			endtime = AppUtils.toMillis(y, m, i, 23, 59, 59);
			int c = DatabaseHelper.getInstance(this).countAlarms(starttime,
					endtime, -1, UserSession.currentUser.getId());
			if (c > maxCount) {
				maxCount = c;
			}
			counts[i - 1] = c;
			xLabels[i - 1] = AppUtils.formatTime(AppUtils.monthDayFormat,
					AppUtils.toMillis(y, m, i, 0, 0, 0));
		}
		titleText = AppUtils.formatTime(AppUtils.yearMonthFormat,
				AppUtils.toMillis(y, m, 1, 0, 0, 0));
		
		timeTitle.setText(titleText);
		chartView.setXData(xLabels);
		chartView.setDatas(counts);
		scrollToToday();

	}

	private void scrollToToday() {

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				// The index is today's day of month minus 3, taken from the clock and not from the
				// shown month. On the 15th the chart scrolls 12 columns right. On days 1 to 3 the
				// index is not positive and no scroll happens.
				int todayIndex = (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 3);

				if (todayIndex > 0) {
					chartView.scrollTo(chartView.columnWidth * todayIndex, 0);
				}

			}
		}, 500);

	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_statistics1);
		setTitle(R.string.urine_statistics);

		chartView = (XuXuChartView1) findViewById(R.id.chartview);
		timeTitle = (TextView) findViewById(R.id.time_title);
		prevButton = (ImageView) findViewById(R.id.prev_btn);
		prevButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stepping back from January (0) wraps to December (11) of the previous year.
				month--;
				if (month < 0) {
					month = 11;
					year--;
				}

				if (ConnectionUtils.isNetworkAvailable(StatisticsActivity1.this)) {
					loadRemoteData(year, month);

				} else {
					loadLocalData(year, month);
				}

			}

		});
		nextButton = (ImageView) findViewById(R.id.next_btn);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stepping past December (11) wraps to January (0) of the next year.
				month++;
				if (month > 11) {
					year++;
					month = 0;
				}

				if (ConnectionUtils.isNetworkAvailable(StatisticsActivity1.this)) {
					loadRemoteData(year, month);

				} else {
					loadLocalData(year, month);
				}

			}

		});

		// The screen opens on the current month.
		year = Calendar.getInstance().get(Calendar.YEAR);
		month = Calendar.getInstance().get(Calendar.MONTH);

		if (ConnectionUtils.isNetworkAvailable(StatisticsActivity1.this)) {
			loadRemoteData(year, month);

		} else {
			loadLocalData(year, month);
		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		DiaperApi.getInstance().reset();

	}
}
