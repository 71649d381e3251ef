/*
 * Shows alarm times for a five-day window on a PathView chart. The window ends at the date held in
 * year, month and day, where month is zero-based as in Calendar. refresh writes the header and the
 * five day labels. It then fills the chart from DiaperApi when a network is available, or else
 * from the local alarm database for the current user. The arrow buttons move the window by five
 * days, and after data arrives the scroll view moves to the chart's current point.
 */
package com.veltedor.diapersapp.act;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galridor.common.user.UserSession;
import cn.galridor.common.util.ConnectionUtils;
import cn.galridor.common.util.DisplayUtils;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.galridor.xuxucorelib.model.AlarmInfo;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.api.DiaperApi;
import com.veltedor.diapersapp.ui.view.PathView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class DistributionActivity extends BleBaseActivity implements
		View.OnClickListener {
	private ImageView lastButton;
	private ImageView nextButton;
	private TextView monthText;
	private TextView timeText1;
	private TextView timeText2;
	private TextView timeText3;
	private TextView timeText4;
	private TextView timeText5;
	private PathView pathView;
	ScrollView scrollView;

	private int year, month, day;

	/**
	 * Reads the local alarms of one calendar day, from 00:00:00 to 23:59:59, for the signed-in
	 * user. It returns their times formatted with timeSecondFormat, in query order; a day with no
	 * alarms gives an empty array.
	 */
	private String[] loadAlarmTimes(int year, int month, int day) {
		long startTime = AppUtils.toMillis(year, month, day, 0, 0, 0);
		long endTime = AppUtils.toMillis(year, month, day, 23, 59, 59);
		List<AlarmInfo> alarms = DatabaseHelper
				.getInstance(this).queryAlarmsInRange(startTime, endTime, UserSession.currentUser.getId());
		String[] values = new String[alarms.size()];
		for (int i = 0; i < alarms.size(); i++) {
			values[i] = AppUtils.formatTime(AppUtils.timeSecondFormat,
					alarms.get(i).getTime());
		}
		return values;
	}

	/**
	 * Relies on the lenient Calendar to roll day minus daysAgo back into the previous month. On 2
	 * March, dateLabel(4) gives 26 February in a non-leap year.
	 */
	private String dateLabel(int daysAgo) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day - daysAgo);
		return AppUtils.formatTime(AppUtils.monthDayFormat,
				cal.getTimeInMillis());
	}

	/**
	 * Puts the three fields into a lenient Calendar and reads them back, which carries any
	 * overflow into month and year. Day 3 of March (month 2) minus 5 is day -2, which comes back
	 * as day 26 of month 1 in a non-leap year.
	 */
	private void normalizeDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);
	}

	private void refresh() {
		// Calendar months start at 0, so one is added before padding to two digits.
		monthText.setText(year + " - "
				+ AppUtils.padTwoDigits("" + (month + 1)));

		timeText1.setText(dateLabel(4));
		timeText2.setText(dateLabel(3));
		timeText3.setText(dateLabel(2));
		timeText4.setText(dateLabel(1));
		timeText5.setText(dateLabel(0));

		// Online, the chart is filled later from the callback; offline, it is built here from five
		// per-day queries, oldest first to match the labels.
		if (ConnectionUtils.isNetworkAvailable(this)) {
			loadRemoteData();
		} else {
			String[] t1 = loadAlarmTimes(year, month, day - 4);
			String[] t2 = loadAlarmTimes(year, month, day - 3);
			String[] t3 = loadAlarmTimes(year, month, day - 2);
			String[] t4 = loadAlarmTimes(year, month, day - 1);
			String[] t5 = loadAlarmTimes(year, month, day);
			List<String[]> data = new ArrayList<String[]>();
			data.add(t1);
			data.add(t2);
			data.add(t3);
			data.add(t4);
			data.add(t5);
			pathView.setData(data);
			scrollToCurrent();
		}
	}

	/**
	 * Requests from the first shown day to the start of the day after the last one; each value in
	 * the reply is a comma-separated list of times.
	 */
	private void loadRemoteData() {
		String date1 = AppUtils.formatTime(AppUtils.dateFormat,
				AppUtils.toMillis(year, month, day - 4, 0, 0, 0));
		String date2 = AppUtils.formatTime(AppUtils.dateFormat,
				AppUtils.toMillis(year, month, day + 1, 0, 0, 0));

		DiaperApi.getInstance().fetchPeeAlarmTime(date1, date2,
				new DiaperApi.ResultCallback() {
					@Override
					public void onResult(String status, String body) {
						try {
							// Any status other than 1 leaves the chart as it was.
							if (status.equals("1")) {
								JSONObject days = new JSONObject(body);
								int dayCount = days.length();
								List<String[]> data = new ArrayList<String[]>();
								// Keys are looked up by computed date rather than in JSON order,
								// so the columns line up with the labels. A missing key throws,
								// and the chart is then cleared rather than left with old data.
								for (int i = 0; i < dayCount; i++) {
									String key = AppUtils.formatTime(
											AppUtils.dateFormat,
											AppUtils.toMillis(year, month, day
													- 4 + i, 0, 0, 0));
									String ts = days.getString(key);
									Log.d("lx", ts);
									String[] times = ts.split(",");
									data.add(times);
								}
								pathView.setData(data);
								scrollToCurrent();
							}
						} catch (Exception e) {
							pathView.setData(null);
						}
					}
				});

	}

	/**
	 * Runs 500 ms later and scrolls so pathView.lastY sits a sixth of the screen height below the
	 * top. On a 1920 px screen that is 320 px above the offset.
	 */
	private void scrollToCurrent() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				int h = DisplayUtils.getScreenHeight(DistributionActivity.this);
				scrollView.smoothScrollTo(0, pathView.lastY - h / 6);
			}
		}, 500);
	}

	/**
	 * Binds only the header views and arrows; onCreate binds scrollView and pathView, which must
	 * happen before the first refresh.
	 */
	public void initViews() {
		lastButton = (ImageView) findViewById(R.id.last_bt);
		nextButton = (ImageView) findViewById(R.id.next_bt);
		monthText = (TextView) findViewById(R.id.month_tv);
		timeText1 = (TextView) findViewById(R.id.time1_tv);
		timeText2 = (TextView) findViewById(R.id.time2_tv);
		timeText3 = (TextView) findViewById(R.id.time3_tv);
		timeText4 = (TextView) findViewById(R.id.time4_tv);
		timeText5 = (TextView) findViewById(R.id.time5_tv);

		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// normalizeDate must run before refresh so the header shows the rolled-over month and
		// year.
		switch (v.getId()) {
		case R.id.last_bt:
			day -= 5;
			normalizeDate();
			refresh();
			break;
		case R.id.next_bt:
			day += 5;
			normalizeDate();
			refresh();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_urine_point_distribution);
		setTitle(R.string.urine_point_distribution);
		initViews();
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		pathView = (PathView) findViewById(R.id.pv);
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH);
		day = cal.get(Calendar.DAY_OF_MONTH);

		refresh();

	}
}
