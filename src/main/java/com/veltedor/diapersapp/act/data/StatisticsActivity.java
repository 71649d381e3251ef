/*
 * Shows the number of alarms on each day of one month as a horizontally scrollable bar chart, with
 * the month as its title. The year and month fields hold the month on display. The previous and
 * next buttons step them with year rollover, then load either from DiaperApi, when the network is
 * available, or from one local count query per day. Both load paths fill the parallel dayLabels
 * and dailyCounts arrays, set the title and chart, and then schedule a delayed scroll toward
 * today's column.
 */
package com.veltedor.diapersapp.act.data;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galridor.common.user.UserSession;
import cn.galridor.common.util.ConnectionUtils;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.api.DiaperApi;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.ui.view.XuXuChartView;

import java.util.Calendar;

import org.json.JSONObject;

public class StatisticsActivity extends BleBaseActivity {
    private ImageView prevBtn;
    private ImageView nextBtn;
    private TextView timeTitle;
    private XuXuChartView chartView;
    HorizontalScrollView scrollView;
    private String title;

    /**
     * Parallel arrays indexed by day minus one.
     */
    private String[] dayLabels;
    private int[] dailyCounts;
    /**
     * Raised only in loadMonthLocal, so it holds the largest daily count from any month loaded
     * locally since the activity started.
     */
    private int maxCount;

    /**
     * month is zero-based, as in Calendar.MONTH.
     */
    int year;
    int month;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_statistics);
        this.setTitle(R.string.urine_statistics);
        scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        chartView = (XuXuChartView) findViewById(R.id.chartview);
        timeTitle = (TextView) findViewById(R.id.time_title);
        prevBtn = (ImageView) findViewById(R.id.prev_btn);
        prevBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stepping back from January: -1 wraps to 11 and the year drops by one.
                month -= 1;
                if (month < 0) {
                    month = 11;
                    year -= 1;
                }
                if (ConnectionUtils.isNetworkAvailable(StatisticsActivity.this)) {
                    loadMonthRemote(year, month);
                } else {
                    loadMonthLocal(year, month);
                }
            }
        });
        nextBtn = (ImageView) findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stepping forward from December: 12 wraps to 0 and the year rises by one.
                month += 1;
                if (month > 11) {
                    year += 1;
                    month = 0;
                }
                if (ConnectionUtils.isNetworkAvailable(StatisticsActivity.this)) {
                    loadMonthRemote(year, month);
                } else {
                    loadMonthLocal(year, month);
                }
            }
        });
        year = Calendar.getInstance().get(Calendar.YEAR);
        month = Calendar.getInstance().get(Calendar.MONTH);
        if (ConnectionUtils.isNetworkAvailable(this)) {
            loadMonthRemote(year, month);
        } else {
            loadMonthLocal(year, month);
        }
    }

    // 联网时从服务器加载整月每日次数数据
    private void loadMonthRemote(int year, int month) {
        // The month is sent one-based.
        DiaperApi.getInstance().fetchPeeAlarmTimes(String.valueOf(year), String.valueOf(month + 1),
                new DiaperApi.ResultCallback() {
                    @Override
                    public void onResult(String statusCode, String body) {
                        if (statusCode.equals("1")) {
                            try {
                                JSONObject json = new JSONObject(body);
                                // The number of days comes from the key count in the response. A
                                // missing or non-integer key throws into the catch after the
                                // fields have been replaced by partly filled arrays, while the
                                // title and chart keep the previous month.
                                int dayCount = json.length();
                                dailyCounts = new int[dayCount];
                                dayLabels = new String[dayCount];
                                for (int d = 0; d < dayCount; d++) {
                                    // Keys are one-based day numbers, "1" for the 1st.
                                    dailyCounts[d] = Integer.parseInt(json.getString("" + (d + 1)));
                                    dayLabels[d] = AppUtils.formatTime(AppUtils.monthDayFormat,
                                            AppUtils.toMillis(year, month, d + 1, 0, 0, 0));
                                }
                                title = AppUtils.formatTime(AppUtils.yearMonthFormat,
                                        AppUtils.toMillis(year, month, 1, 0, 0, 0));
                                timeTitle.setText(title);
                                chartView.set(30, 30);
                                chartView.setXData(dayLabels);
                                chartView.setDatas(dailyCounts);
                                scrollToToday();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    // 离线时从本地数据库逐天统计
    private void loadMonthLocal(int year, int month) {
        // Passing the year lets the day count depend on the year as well as the month.
        int totalDays = AppUtils.getDaysInMonth(year, month);
        dailyCounts = new int[totalDays];
        dayLabels = new String[totalDays];
        for (int d = 1; d <= totalDays; d++) {
            long startMs = AppUtils.toMillis(year, month, d, 0, 0, 0);
            long endMs = AppUtils.toMillis(year, month, d, 23, 59, 59);
            // Each day is counted from 00:00:00 to 23:59:59.
            int cnt = DatabaseHelper.getInstance(this).countAlarms(startMs, endMs, -1, UserSession.currentUser.getId());
            if (cnt > maxCount) {
                maxCount = cnt;
            }
            dailyCounts[d - 1] = cnt;
            dayLabels[d - 1] = AppUtils.formatTime(AppUtils.monthDayFormat,
                    AppUtils.toMillis(year, month, d, 0, 0, 0));
        }
        title = AppUtils.formatTime(AppUtils.yearMonthFormat,
                AppUtils.toMillis(year, month, 1, 0, 0, 0));
        timeTitle.setText(title);
        chartView.set(30, 30);
        chartView.setXData(dayLabels);
        chartView.setDatas(dailyCounts);
        scrollToToday();
    }

    // 滚动图表至今日左侧约3天位置
    private void scrollToToday() {
        // Uses today's real date whatever month is on display. The 10th gives index 7 and scrolls
        // seven column widths; days 1 to 3 give 0 or less, and nothing scrolls. columnWidth is
        // read when the runnable runs, 500 ms later.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Calendar cal = Calendar.getInstance();
                int todayIndex = cal.get(Calendar.DAY_OF_MONTH) - 3;
                if (todayIndex > 0) {
                    scrollView.smoothScrollTo(chartView.columnWidth * todayIndex, 0);
                }
            }
        }, 500);
    }

    /**
     * Adds nothing beyond the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
