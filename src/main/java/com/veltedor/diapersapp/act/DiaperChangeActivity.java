/*
 * Shows one month of diaper-change counts for the signed-in user in a horizontal column chart
 * grouped by week, with buttons to page to the previous or next month. Each load first computes
 * the week grouping with buildWeekLayout. It then gets per-day counts from the server through
 * DiaperApi when a network is available, or from the local database otherwise. Finally it passes
 * month, counts and grouping to the chart, along with a formatted year-month title. year and month
 * (0-based) hold the displayed month, and the paging listeners change them before reloading.
 */
package com.veltedor.diapersapp.act;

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
import com.veltedor.diapersapp.api.DiaperApi;
import com.veltedor.diapersapp.ui.view.HorizontalColumnView;

import java.util.Calendar;

import org.json.JSONObject;

public class DiaperChangeActivity extends BleBaseActivity {

    private HorizontalColumnView chartView;
    private TextView timeTitleView;
    private Button prevButton;
    private Button nextButton;
    int year;
    int month;
    private String currentTitle;
    /**
     * Number of days in each week row of the displayed month, first row to last; its entries add
     * up to the month's day count.
     */
    int[] weekLayout;
    private int[] dailyCounts;

    /**
     * 本地数据库查询本月数据显示
     */
    private void showMonth(int year, int month) {
        weekLayout = buildWeekLayout(year, month);
        int days = AppUtils.getDaysInMonth(year, month);


        dailyCounts = new int[days];
        // One query per day, from midnight to 23:59:59, counting the user's records; index 0 holds
        // day 1.
        for (int i = 1; i <= days; i++) {
            long startTime = AppUtils.toMillis(year, month, i, 0, 0, 0);
            long endTime = AppUtils.toMillis(year, month, i, 23, 59, 59);
            int count = DatabaseHelper.getInstance(this).queryDiaperChanges(startTime, endTime, UserSession.currentUser.getId()).size();
             dailyCounts[i - 1] = count;
        }
        chartView.setData(month, dailyCounts, weekLayout);
        currentTitle = AppUtils.formatTime(AppUtils.yearMonthFormat,
                AppUtils.toMillis(year, month, 1, 0, 0, 0));
        timeTitleView.setText(currentTitle);
    }

    /**
     * 请求网络
     */
    private void fetchMonth(final int year, final int month) {
        // The layout is computed immediately; the counts arrive later in the callback, which drops
        // a reply for a month the user has already paged away from.
        weekLayout = buildWeekLayout(year, month);
        DiaperApi.getInstance().fetchReplaceDiaperTimes(String.valueOf(year),String.valueOf(month + 1), new DiaperApi.ResultCallback() {
            @Override
            public void onResult(String status, String data) {
                int i;
                JSONObject json;
                try {
                    // Status "1" marks success. A parse failure goes to the catch before setData,
                    // so the chart stays as it was.
                    if (status.equals("1") && year == DiaperChangeActivity.this.year && month == DiaperChangeActivity.this.month) {
                        json = new JSONObject(data);
                        int days = json.length();
                        dailyCounts = new int[days];
                        for (i = 0; i < days; i++) {
                            // Keys are day numbers starting at "1", and the reply's key count sets
                            // the array length.
                            dailyCounts[i] = Integer.parseInt(json.getString(""+(i+1)));
                        }
                        chartView.setData(month, dailyCounts, weekLayout);
                        currentTitle = AppUtils.formatTime(
                                AppUtils.yearMonthFormat,
                                AppUtils.toMillis(year, month, 1, 0, 0, 0));
                        timeTitleView.setText(currentTitle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Splits the month into Monday-to-Sunday weeks and returns how many of its days fall in each,
     * first week to last. The first week runs from the 1st to the first Sunday: 1 day when the 1st
     * is a Sunday, otherwise 9 minus DAY_OF_WEEK. Example: a 31-day month starting Wednesday
     * (DAY_OF_WEEK 4) gives a first week of 5 days. The remaining 26 days make 3 full weeks plus
     * 5, so the result is [5,7,7,7,5]. A 28-day month starting Monday gives [7,7,7,7].
     */
    public int[] buildWeekLayout(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month);
        // DAY_OF_MONTH is fixed at 1, so DAY_OF_WEEK below reads the weekday of the 1st.
        calendar.set(Calendar.DAY_OF_MONTH,1);
        int daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        int first = calendar.get(Calendar.DAY_OF_WEEK); // 星期天为第一天 first=1，星期一first=2 ，星期二=3,
        int firstWeekDays = 1;
        int weeks;
        if (first != Calendar.SUNDAY) {// 表示不是星期天
            firstWeekDays = first-1;
            firstWeekDays = 7 - firstWeekDays + 1;
        }
        daysOfMonth = daysOfMonth - firstWeekDays;
        // When the remaining days are an exact multiple of 7, there is no short last week, so
        // there is one fewer row.
        if (daysOfMonth % 7 == 0) {
            weeks = daysOfMonth / 7 + 1;
            int[] weekLayout = new int[weeks];
            weekLayout[0] = firstWeekDays;
            for (int i = 1; i < weeks; i++) {
                weekLayout[i] = 7;
            }
            return weekLayout;
        }else {
            weeks = daysOfMonth / 7 + 1 + 1;
            int[] weekLayout = new int[weeks];
            weekLayout[0] = firstWeekDays;
            for (int i = 1; i < weeks-1; i++) {
                weekLayout[i] = 7;
            }
            weekLayout[weeks-1]= daysOfMonth%7;
            return weekLayout;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_diaper_change);
        setTitle(R.string.urine_statistics);

        chartView = (HorizontalColumnView) findViewById(R.id.chartview);
        timeTitleView = (TextView) findViewById(R.id.time_title);
        prevButton = (Button) findViewById(R.id.prev_btn);
        // Moves back one month, wrapping January to December of the previous year, then reloads
        // from the server or the local database.
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                month--;
                if (month < 0) {
                    month = 11;
                    year--;
                }
                if(ConnectionUtils.isNetworkAvailable(DiaperChangeActivity.this)){
                    fetchMonth(year, month);
                }else{
                    showMonth(year, month);
                }


            }
        });
        nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves forward one month, wrapping December to January of the next year.
                month++;
                if (month > 11) {
                    year++;
                    month = 0;
                }
                if(ConnectionUtils.isNetworkAvailable(DiaperChangeActivity.this)){
                    fetchMonth(year, month);
                }else{
                    showMonth(year, month);
                }

            }
        });

        final Calendar calendar = Calendar.getInstance();
        // current year and month
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);

        // The initial load shows the current month.
        if(ConnectionUtils.isNetworkAvailable(this)){
            fetchMonth(year, month);
        }else{
            showMonth(year, month);
        }
    }
}
