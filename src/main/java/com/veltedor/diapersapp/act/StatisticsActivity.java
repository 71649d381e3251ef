package com.veltedor.diapersapp.act;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galridor.xuxucorelib.db.RecordDao;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.util.NetworkUtils;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.service.ApiClient;
import com.veltedor.diapersapp.ui.view.XuXuChartView;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * Per-day counts for one month. Data comes from the server when a network is available, else from
 * the local record table.
 */
public class StatisticsActivity extends BleBaseActivity {
	private ImageView prevBtn;
	private ImageView nextBtn;
	private TextView timeTitle;
	HorizontalScrollView scrollView;
	private String[] labels;
	private int[] counts;
	private XuXuChartView chartView;
	/**
	 * month is 0-based as in Calendar.MONTH, range 0..11.
	 */
	int month;
	int year;
	private int maxCount;
	private String rangeTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics);
		setTitle(R.string.urine_statistics);

		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		chartView = (XuXuChartView) findViewById(R.id.chartview);
		timeTitle = (TextView) findViewById(R.id.time_title);
		prevBtn = (ImageView) findViewById(R.id.prev_btn);
		prevBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Wraps across years, e.g. month 0 of 2024 goes back to month 11 of 2023.
				month--;
				if (month < 0) {
					month = 11;
					year--;
				}
				if (NetworkUtils.isNetworkAvailable(StatisticsActivity.this)) {
					loadRemoteStats(year, month);
				} else {
					loadLocalStats(year, month);
				}
			}
		});

		nextBtn = (ImageView) findViewById(R.id.next_btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				month++;
				if (month > 11) {
					year++;
					month = 0;
				}

				if (NetworkUtils.isNetworkAvailable(StatisticsActivity.this)) {
					loadRemoteStats(year, month);
				} else {
					loadLocalStats(year, month);
				}
			}
		});

		year = Calendar.getInstance().get(Calendar.YEAR);
		month = Calendar.getInstance().get(Calendar.MONTH);

		if (NetworkUtils.isNetworkAvailable(this)) {
			loadRemoteStats(year, month);
		} else {
			loadLocalStats(year, month);
		}
	}

	private void loadRemoteStats(final int year, final int month) {
		ApiClient.getInstance(this).getMonthlyStats(String.valueOf(year),
				String.valueOf(month + 1), new ApiClient.ApiCallback() {

					@Override
					public void onResponse(String res) {
						try {

							JSONObject obj = new JSONObject(res);
							String s = obj.getString("status");
							// Any other status leaves the chart and title as they were.
							if (s.equals("1")) {
								String s1 = obj.getString("data");
								JSONObject obj1 = new JSONObject(s1);

								// One entry per key in "data", keys "1".."n". A missing or
								// non-numeric key throws, the exception is swallowed, and the
								// chart is not updated.
								int count = obj1.length();
								counts = new int[count];
								labels = new String[count];
								for (int i = 0; i < count; i++) {
									counts[i] = Integer.parseInt(obj1.getString(""
											+ (i + 1)));
									labels[i] = AppUtils.formatTime(AppUtils.DAY_FORMAT,
											AppUtils.toMillis(year, month,
											i + 1, 0, 0, 0));
								}
								rangeTitle = AppUtils.formatTime(AppUtils.MONTH_FORMAT,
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
		int maxDay = AppUtils.getDaysInMonth(month);
		counts = new int[maxDay];
		labels = new String[maxDay];
		for (int i = 1; i <= maxDay; i++) {
			long b = AppUtils.toMillis(year, month, i, 0, 0, 0);
			// The day window runs from 00:00:00 to 23:59:59 inclusive.
			long e = AppUtils.toMillis(year, month, i, 23, 59, 59);
			int n = RecordDao.getInstance(this).countRecords(b, e, -1,
					user.getId());
			if (n > maxCount) {
				maxCount = n;
			}
			counts[i - 1] = n;
			labels[i - 1] = AppUtils.formatTime(AppUtils.DAY_FORMAT,
					AppUtils.toMillis(year, month, i, 0,
					0, 0));
		}

		rangeTitle = AppUtils.formatTime(AppUtils.MONTH_FORMAT,
				AppUtils.toMillis(year, month, 1, 0, 0, 0));
		timeTitle.setText(rangeTitle);
		chartView.set(30, 30);
		chartView.setXData(labels);
		chartView.setDatas(counts);
		scrollToToday();
	}

	/**
	 * Runs 500 ms after the data is set. It scrolls so today's column sits about fourth from the
	 * left, e.g. day 10 scrolls 7 item widths. Days 1-3 do not scroll. It uses today's day even
	 * when another month is shown.
	 */
	private void scrollToToday() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 3;
				if (day > 0)
					scrollView.smoothScrollTo(day * chartView.itemWidth, 0);
			}
		}, 500);
	}
}
