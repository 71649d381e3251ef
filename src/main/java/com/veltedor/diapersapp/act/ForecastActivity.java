/*
 * Charts how the current month's alarms fall across the day in 72 slots of 20 minutes, ordered
 * from busiest to quietest on a ColumnChartView. With a network, the per-slot counts come from
 * DiaperApi's forecast call, keyed by slot label. Without one, four pool threads each count 18
 * slots from the local database into the shared counts array. Once all four are done,
 * finishLoading builds and sorts the slots and signals handler, which draws the chart.
 */
package com.veltedor.diapersapp.act;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import cn.galridor.common.user.UserSession;
import cn.galridor.common.util.ConnectionUtils;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.api.DiaperApi;
import com.veltedor.diapersapp.ui.view.ColumnChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ForecastActivity extends BleBaseActivity {
	LinearLayout mainLayout;

	private ColumnChartView chart;
	/** 每次检测之间的时间间隔 */
	private int intervalMinutes = 20;
	/**
	 * Alarm total per slot, indexed by slot number; each counting thread writes only its own 18
	 * entries.
	 */
	private int[] counts;
	/**
	 * next, current and sortEnd are scratch fields for sortDescending.
	 */
	TimeSlot next;
	TimeSlot current;
	int sortEnd;
	int year,month;

	/**
	 * Created while the activity is constructed, so its messages run on the main thread; the
	 * message carries nothing and the chart is rebuilt from slots.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String[] xLabels = new String[slots.size()];
			int[] values = new int[slots.size()];
			for (int i = 0; i < slots.size(); i++) {
				xLabels[i] = slots.get(i).label;
				values[i] = slots.get(i).count;
			}

			chart.configure(5, 40, 40, 0.6f,
					 getResources().getColor(R.color.mainColor),true,"00:00-00:20");
			 
			chart.setXData(xLabels);
			chart.setData(values);
		}
	};

	class TimeSlot {
		String label;
		int count;
	}

	List<TimeSlot> slots = new ArrayList<TimeSlot>();

	/**
	 * Bubble sort in place, largest count first. Each pass sinks the smallest remaining count to
	 * the end, so sortEnd shrinks by one. Only strictly smaller counts are swapped, so ties keep
	 * their order. For example, counts 2, 5, 3 become 5, 3, 2 after the first pass.
	 */
	private List<TimeSlot> sortDescending(List<TimeSlot> slots) {
		sortEnd = slots.size();
		for (int x = 0; x < slots.size() - 1; x++) {
			for (int z = 0; z < sortEnd - 1; z++) {
				current = slots.get(z);
				next = slots.get(z + 1);
				if (current.count < next.count) {
					slots.set(z, next);
					slots.set(z + 1, current);
				}
			}
			sortEnd--;
		}
		return slots;
	}

	private void fetchForecast(final int year, final int month) {
		// The API takes a one-based month; Calendar gives a zero-based one.
		DiaperApi.getInstance().fetchPeeAlarmForecast(String.valueOf(year),
				String.valueOf(month + 1), new DiaperApi.ResultCallback() {
					@Override
					public void onResult(String status, String body) {
						try {
							if (status.equals("1")) {
								JSONObject data = new JSONObject(body);
								int length = data.length();
								for (int i = 0; i < length; i++) {
									TimeSlot slot = new TimeSlot();
									// Slot i runs from minute 20*i to minute 20*(i+1) of the
									// month's first day, so slot 3 is passed minutes 60 and 80.
									// The label is also the JSON key, and a missing key throws, so
									// the chart is not drawn.
									slot.label = AppUtils.formatTime(AppUtils.hourMinuteFormat,
				    						AppUtils.toMillis(year, month, 1,0,intervalMinutes*i,0))
				    						+"-"+
				    						AppUtils.formatTime(AppUtils.hourMinuteFormat,
				    						AppUtils.toMillis(
				    								year, 
				    								month, 
				    								1,0,
				    								intervalMinutes*(i+1),0));
									slot.count = Integer.parseInt(data
											.getString(slot.label));
									slots.add(slot);
								}
								sortDescending(slots);
								String[] xLabels = new String[slots.size()];
								int[] values = new int[slots.size()];
								for (int i = 0; i < slots.size(); i++) {
									xLabels[i] = slots.get(i).label;
									values[i] = slots.get(i).count;
								}
								chart.configure(5, 40,
										40, 0.6f,
										 getResources().getColor(R.color.mainColor),true,"00:00-00:20");
								 
								chart.setXData(xLabels);
								chart.setData(values);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	/**
	 * Volatile so a flag set by one thread is seen in finishLoading. Each part writes its counts
	 * before setting its flag, so a thread that sees the flag also sees those counts. All four
	 * start false.
	 */
	private volatile boolean part1Loaded, part2Loaded, part3Loaded, part4Loaded=false;
	/**
	 * Counts slots 0 to 17, minutes 0 to 360, summing each slot over every day of the month.
	 */
	private void countFirstPart(int year, int month) {
		int days = AppUtils.getDaysInMonth(month);
		for (int i = 0; i < 18; i++) {
			int n = 0;
			for (int j = 1; j <= days; j++) {
				long startMs = AppUtils.toMillis(year, month, j, 0, i
						* intervalMinutes, 0);
				long endMs = AppUtils.toMillis(year, month, j, 0, (i + 1)
						* intervalMinutes, 0);
				n += DatabaseHelper.getInstance(this).countAlarms(startMs, endMs, -1,
						UserSession.currentUser.getId());
			}
			counts[i] = n;
		}
		part1Loaded = true;
		finishLoading();
	}

	/**
	 * Same as countFirstPart for slots 18 to 35, minutes 360 to 720.
	 */
	private void countSecondPart(int year, int month) {
		int days = AppUtils.getDaysInMonth(month);
		for (int i = 18; i < 36; i++) {
			int n = 0;
			for (int j = 1; j <= days; j++) {
				long startMs = AppUtils.toMillis(year, month, j, 0, i
						* intervalMinutes, 0);
				long endMs = AppUtils.toMillis(year, month, j, 0, (i + 1)
						* intervalMinutes, 0);
				n += DatabaseHelper.getInstance(this).countAlarms(startMs, endMs, -1,
						UserSession.currentUser.getId());
			}
			counts[i] = n;
		}
		part2Loaded = true;
		finishLoading();
	}

	/**
	 * Slots 36 to 53, minutes 720 to 1080.
	 */
	private void countThirdPart(int year, int month) {
		int days = AppUtils.getDaysInMonth(month);
		for (int i = 36; i < 54; i++) {
			int n = 0;
			for (int j = 1; j <= days; j++) {
				long startMs = AppUtils.toMillis(year, month, j, 0, i
						* intervalMinutes, 0);
				long endMs = AppUtils.toMillis(year, month, j, 0, (i + 1)
						* intervalMinutes, 0);
				n += DatabaseHelper.getInstance(this).countAlarms(startMs, endMs, -1,
						UserSession.currentUser.getId());
			}
			counts[i] = n;
		}
		part3Loaded = true;
		finishLoading();
	}

	/**
	 * Slots 54 to 71, the last 360 minutes of the day.
	 */
	private void countFourthPart(int year, int month) {
		int days = AppUtils.getDaysInMonth(month);
		for (int i = 54; i < 72; i++) {
			int n = 0;
			for (int j = 1; j <= days; j++) {
				long startMs = AppUtils.toMillis(year, month, j, 0, i
						* intervalMinutes, 0);
				long endMs = AppUtils.toMillis(year, month, j, 0, (i + 1)
						* intervalMinutes, 0);
				n += DatabaseHelper.getInstance(this).countAlarms(startMs, endMs, -1,
						UserSession.currentUser.getId());
			}
			counts[i] = n;
		}
		part4Loaded = true;
		finishLoading();
	}

	/**
	 * Every part calls this when it finishes, one at a time. Slots are built once, by the first call
	 * that finds all four flags set, and the database is closed after that.
	 */
	private synchronized void finishLoading() {
		if (part1Loaded && part2Loaded && part3Loaded && part4Loaded && slots.isEmpty()) {
			for (int i = 0; i < counts.length; i++) {
				TimeSlot slot = new TimeSlot();
				slot.count = counts[i];
				slot.label = AppUtils.formatTime(AppUtils.hourMinuteFormat,
						AppUtils.toMillis(year, month, 1, 0, i
								* intervalMinutes, 0))
						+ "-"
						+ AppUtils.formatTime(AppUtils.hourMinuteFormat,
								AppUtils.toMillis(year, month, 1, 0,
										(i + 1) * intervalMinutes, 0));
				slots.add(slot);
			}
			sortDescending(slots);
			// This runs on a pool thread, so drawing is handed to handler.
			handler.sendEmptyMessage(0);
			//及时关闭数据库连接
			DatabaseHelper.getInstance(this).close();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_forecast);
		setTitle(R.string.urine_point_prediction);
		mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
		chart = (ColumnChartView) findViewById(R.id.columnchartView1);
		// 1440 minutes a day divided by 20 gives 72 slots.
		counts = new int[1440 / intervalMinutes];
		Calendar now = Calendar.getInstance();
	    year = now.get(Calendar.YEAR);
	    month = now.get(Calendar.MONTH);
		if (ConnectionUtils.isNetworkAvailable(this)) {
			fetchForecast(year, month);
		} else {
			// One thread per part. shutdown accepts no new work but lets the four queued tasks
			// finish.
			ExecutorService exec = Executors.newFixedThreadPool(4);
			exec.submit(new Runnable() {
				public void run() {
					countFirstPart(year, month);
				}
			});
			exec.submit(new Runnable() {
				public void run() {
					countSecondPart(year, month);
				}
			});
			exec.submit(new Runnable() {
				public void run() {
					countThirdPart(year, month);
				}
			});
			exec.submit(new Runnable() {
				public void run() {
					countFourthPart(year, month);
				}
			});
			exec.shutdown();
		}
	}
}
