/*
 * Totals the current user's alarms for each 20-minute slot of the day across the current month,
 * sorts the slots from most to fewest, and shows them in a ColumnChartView. Online, one request
 * returns a count per slot label. The loop rebuilds those labels to look each count up, fills
 * items, sorts it, and draws from the callback. Offline, a pool of four threads each counts one
 * quarter of slotCounts through the local database, sets its volatile flag and calls the
 * synchronized buildChart. Once all four flags are set, buildChart turns slotCounts into sorted
 * items and posts to uiHandler, which draws the chart on the main thread.
 */
package com.veltedor.diapersapp.act.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import cn.galridor.common.user.UserSession;
import cn.galridor.common.util.ConnectionUtils;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.api.DiaperApi;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.ui.view.ColumnChartView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ForecastActivity extends BleBaseActivity {

    private ColumnChartView chartView;

    /**
     * The current year and zero-based month, fixed in onCreate and read by the worker threads.
     */
    int year;
    int month;
    // 每个时间槽的分钟数
    private int slotMinutes = 20;
    // 每个槽的计数数组
    private int[] slotCounts;
    // 时间槽与计数的映射列表
    List<DataPoint> items = new ArrayList<>();

    // Bubble排序相关临时变量
    int sortEnd;
    DataPoint pairLeft;
    DataPoint pairRight;

    /**
     * volatile so that a flag set on one pool thread is seen by the thread that runs buildChart.
     */
    private volatile boolean part1Loaded = false;
    private volatile boolean part2Loaded = false;
    private volatile boolean part3Loaded = false;
    private volatile boolean part4Loaded = false;

    LinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_forecast);
        this.setTitle(R.string.urine_point_prediction);
        mainLayout = (LinearLayout) findViewById(R.id.mainlayout);
        chartView = (ColumnChartView) findViewById(R.id.columnchartView1);
        // 初始化槽计数数组（24小时/槽时长）
        slotCounts = new int[1440 / slotMinutes];
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        if (ConnectionUtils.isNetworkAvailable(this)) {
            fetchMonthData(year, month);
        } else {
            // 四线程并行统计4段时间槽数据
            ExecutorService pool = Executors.newFixedThreadPool(4);
            pool.submit(new Runnable() {
                @Override
                public void run() {
                    countSlots0to6(year, month);
                }
            });
            pool.submit(new Runnable() {
                @Override
                public void run() {
                    countSlots6to12(year, month);
                }
            });
            pool.submit(new Runnable() {
                @Override
                public void run() {
                    countSlots12to18(year, month);
                }
            });
            pool.submit(new Runnable() {
                @Override
                public void run() {
                    countSlots18to24(year, month);
                }
            });
            // shutdown lets the four queued tasks finish but accepts no new ones; onCreate does
            // not wait for them.
            pool.shutdown();
        }
    }

    // 冒泡排序：从大到小排列时间槽预测数据
    private List<DataPoint> sortByCount(List<DataPoint> list) {
        sortEnd = list.size();
        for (int i = 0; i < list.size() - 1; i++) {
            for (int j = 0; j < sortEnd - 1; j++) {
                pairLeft = list.get(j);
                pairRight = list.get(j + 1);
                if (pairLeft.count < pairRight.count) {
                    list.set(j, pairRight);
                    list.set(j + 1, pairLeft);
                }
            }
            sortEnd--;
        }
        return list;
    }

    // 联网时从服务器获取当月完整预测数据
    private void fetchMonthData(int year, int month) {
        // The month is sent one-based, e.g. zero-based 2 is sent as "3".
        DiaperApi.getInstance().fetchPeeAlarmForecast(String.valueOf(year), String.valueOf(month + 1), new DiaperApi.ResultCallback() {
            @Override
            public void onResult(String statusCode, String body) {
                if (statusCode.equals("1")) {
                    try {
                        JSONObject json = new JSONObject(body);
                        int slotCount = json.length();
                        for (int i = 0; i < slotCount; i++) {
                            DataPoint pt = new DataPoint();
                            // Slot i spans slotMinutes*i to slotMinutes*(i+1) minutes past
                            // midnight on the 1st, e.g. slot 3 spans minutes 60 to 80; the day
                            // only anchors the time of day.
                            pt.label = AppUtils.formatTime(AppUtils.hourMinuteFormat, AppUtils.toMillis(year, month, 1, 0, slotMinutes * i, 0))
                                    + "-" + AppUtils.formatTime(AppUtils.hourMinuteFormat, AppUtils.toMillis(year, month, 1, 0, slotMinutes * (i + 1), 0));
                            // A missing label or a non-integer value throws into the catch, and
                            // any points added before the failure remain in items.
                            String val = json.getString(pt.label);
                            pt.count = Integer.parseInt(val);
                            items.add(pt);
                        }
                        sortByCount(items);
                        String[] xLabels = new String[items.size()];
                        int[] counts = new int[items.size()];
                        for (int j = 0; j < items.size(); j++) {
                            xLabels[j] = items.get(j).label;
                            counts[j] = items.get(j).count;
                        }
                        // Same chart configuration as the offline path in uiHandler.
                        chartView.configure(5, 40, 40, 0.6f, getResources().getColor(R.color.mainColor), true, "00:00-00:20");
                        chartView.setXData(xLabels);
                        chartView.setData(counts);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 统计0:00-6:00时间槽的总尿湿次数
    private void countSlots0to6(int year, int month) {
        int totalDays = AppUtils.getDaysInMonth(month);
        // First quarter: with 72 slots this is slots 0 to 17, 00:00 to 06:00.
        for (int slot = 0; slot < slotCounts.length / 4; slot++) {
            int total = 0;
            for (int day = 1; day <= totalDays; day++) {
                long startMs = AppUtils.toMillis(year, month, day, 0, slotMinutes * slot, 0);
                long endMs = AppUtils.toMillis(year, month, day, 0, slotMinutes * (slot + 1), 0);
                // One query per slot per day: 18 slots over 31 days is 558 queries for this
                // thread.
                total += DatabaseHelper.getInstance(this).countAlarms(startMs, endMs, -1, UserSession.currentUser.getId());
            }
            slotCounts[slot] = total;
        }
        // The flag is set only after all of this quarter's slots are written, so buildChart never
        // reads a half-filled quarter.
        part1Loaded = true;
        buildChart();
    }

    // 统计6:00-12:00时间槽的总尿湿次数
    private void countSlots6to12(int year, int month) {
        int totalDays = AppUtils.getDaysInMonth(month);
        // Slots 18 to 35 when there are 72.
        for (int slot = slotCounts.length / 4; slot < slotCounts.length / 2; slot++) {
            int total = 0;
            for (int day = 1; day <= totalDays; day++) {
                long startMs = AppUtils.toMillis(year, month, day, 0, slotMinutes * slot, 0);
                long endMs = AppUtils.toMillis(year, month, day, 0, slotMinutes * (slot + 1), 0);
                total += DatabaseHelper.getInstance(this).countAlarms(startMs, endMs, -1, UserSession.currentUser.getId());
            }
            slotCounts[slot] = total;
        }
        part2Loaded = true;
        buildChart();
    }

    // 统计12:00-18:00时间槽的总尿湿次数
    private void countSlots12to18(int year, int month) {
        int totalDays = AppUtils.getDaysInMonth(month);
        // Slots 36 to 53 when there are 72.
        for (int slot = slotCounts.length / 2; slot < slotCounts.length * 3 / 4; slot++) {
            int total = 0;
            for (int day = 1; day <= totalDays; day++) {
                long startMs = AppUtils.toMillis(year, month, day, 0, slotMinutes * slot, 0);
                long endMs = AppUtils.toMillis(year, month, day, 0, slotMinutes * (slot + 1), 0);
                total += DatabaseHelper.getInstance(this).countAlarms(startMs, endMs, -1, UserSession.currentUser.getId());
            }
            slotCounts[slot] = total;
        }
        part3Loaded = true;
        buildChart();
    }

    // 统计18:00-24:00时间槽的总尿湿次数
    private void countSlots18to24(int year, int month) {
        int totalDays = AppUtils.getDaysInMonth(month);
        // Slots 54 to 71 when there are 72.
        for (int slot = slotCounts.length * 3 / 4; slot < slotCounts.length; slot++) {
            int total = 0;
            for (int day = 1; day <= totalDays; day++) {
                long startMs = AppUtils.toMillis(year, month, day, 0, slotMinutes * slot, 0);
                long endMs = AppUtils.toMillis(year, month, day, 0, slotMinutes * (slot + 1), 0);
                total += DatabaseHelper.getInstance(this).countAlarms(startMs, endMs, -1, UserSession.currentUser.getId());
            }
            slotCounts[slot] = total;
        }
        part4Loaded = true;
        buildChart();
    }

    // 4段数据全部完成后排序并刷新图表
    private synchronized void buildChart() {
        // Calls that arrive before all four quarters are done return without doing anything, and
        // so do later calls once the slots have been added.
        if (part1Loaded && part2Loaded && part3Loaded && part4Loaded && items.isEmpty()) {
            // Labels are built the same way as in fetchMonthData, one per slot in slot order,
            // before sorting.
            for (int i = 0; i < slotCounts.length; i++) {
                DataPoint pt = new DataPoint();
                pt.count = slotCounts[i];
                pt.label = AppUtils.formatTime(AppUtils.hourMinuteFormat, AppUtils.toMillis(year, month, 1, 0, slotMinutes * i, 0))
                        + "-" + AppUtils.formatTime(AppUtils.hourMinuteFormat, AppUtils.toMillis(year, month, 1, 0, slotMinutes * (i + 1), 0));
                items.add(pt);
            }
            sortByCount(items);
            // buildChart runs on a pool thread, so the views are touched only in uiHandler.
            uiHandler.sendEmptyMessage(0);
            // The database is closed only after the last quarter has finished counting.
            DatabaseHelper.getInstance(this).close();
        }
    }

    /**
     * Created during field initialisation, which happens on the main thread, so handleMessage runs
     * there; it copies the sorted items into parallel label and count arrays for the chart.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            String[] xData = new String[items.size()];
            int[] counts = new int[items.size()];
            for (int i = 0; i < items.size(); i++) {
                xData[i] = items.get(i).label;
                counts[i] = items.get(i).count;
            }
            chartView.configure(5, 40, 40, 0.6f, getResources().getColor(R.color.mainColor), true, "00:00-00:20");
            chartView.setXData(xData);
            chartView.setData(counts);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 时间槽-计数 数据点
    class DataPoint {
        String label;
        int count;
    }
}
