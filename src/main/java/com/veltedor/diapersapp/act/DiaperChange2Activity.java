/*
 * Shows diaper-change statistics for the signed-in user: a seven-day column chart with its total,
 * plus a monthly total that the previous and next controls page through. Each figure comes from
 * the server through DiaperApi when a network is available, and otherwise from per-day counts in
 * the local database. The server reply is a JSON object keyed by day of month ("1", "2", ...), and
 * its values are parsed into dailyCounts. That array, together with monthTotal, weekTotal and the
 * week arrays, is shared state that the loaders overwrite or add to. year, month and day hold the
 * displayed date and are set in onCreate before any loader runs.
 */
package com.veltedor.diapersapp.act;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galridor.common.user.UserSession;
import cn.galridor.common.util.ConnectionUtils;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.api.DiaperApi;
import com.veltedor.diapersapp.ui.view.ColumnChartView;

import java.util.Calendar;

import org.json.JSONObject;

public class DiaperChange2Activity extends BleBaseActivity {
    /**
     * Calendar-style fields: month is 0-based (January = 0) and day is day of month. onCreate sets
     * them to today, and the paging listeners move only year and month.
     */
    int year;
    int month;
    int day;
    private TextView titleView;
    private TextView monthTotalView;
    private TextView weekTotalView;
    private FrameLayout lastLayout;
    private FrameLayout nextLayout;
    private ColumnChartView columnChart;
    /**
     * Per-day counts for the month last loaded, with index 0 holding day 1. Its length is the
     * month's day count when read locally, or the number of keys in the server reply.
     */
    private int[] dailyCounts;
    /**
     * Seven-day window, oldest first, filled by fetchWeek; the matching labels are "MM-dd" strings
     * for the chart's x axis.
     */
    private int[] weekCounts = new int[7];
    private String[] weekLabels = new String[7];
    private int monthTotal = 0;
    private int weekTotal = 0;
    /**
     * Both start at 0, because month and year are still 0 when these initializers run. fetchWeek
     * assigns them before its second request, and from then on they hold a 1-based month (1 to 12)
     * rather than the 0-based one used elsewhere.
     */
    int queryMonth = month;
    int queryYear = year;

    /**
     * 本地查询本月数据
     */
    private void showMonth(int year, int month) {
        monthTotal = 0;

        titleView.setText(year + "-" + AppUtils.padTwoDigits((month + 1) + "")
                + getResources().getString(R.string.total_diaper));

        // Each day is a separate query from 00:00:00 to 23:59:59 local time, counting the records
        // returned for the current user, so a 31-day month runs 31 queries.
        int days = AppUtils.getDaysInMonth(year, month);
        dailyCounts = new int[days];
        for (int i = 1; i <= days; i++) {
            long startTime = AppUtils.toMillis(year, month, i, 0, 0, 0);
            long endTime = AppUtils.toMillis(year, month, i, 23, 59, 59);
            int count = DatabaseHelper.getInstance(this).queryDiaperChanges(startTime, endTime, UserSession.currentUser.getId()).size();
            dailyCounts[i - 1] = count;
            monthTotal += dailyCounts[i - 1];
        }
        // Only the title and the month total change; the chart keeps the week it already showed.
        monthTotalView.setText("" + monthTotal);
    }

    /**
     * Offline counterpart of fetchWeek: it recounts the month from the local database, then builds
     * the chart from the seven calendar days ending today.
     */
    private void showWeek(int year, int month, int day) {
        monthTotal = 0;
        int days = AppUtils.getDaysInMonth(year, month);
        dailyCounts = new int[days];
        for (int i = 1; i <= days; i++) {
            long startTime = AppUtils.toMillis(year, month, i, 0, 0, 0);
            long endTime = AppUtils.toMillis(year, month, i, 23, 59, 59);
            int count = DatabaseHelper.getInstance(this).queryDiaperChanges(startTime, endTime, UserSession.currentUser.getId()).size();
            dailyCounts[i - 1] = count;
            monthTotal += dailyCounts[i - 1];
        }

        // The week is anchored to the current clock, not to the day argument. i runs from 6 down
        // to 0, so slot 6-i puts the oldest day first and today in slot 6.
        long currentTime = System.currentTimeMillis();
        // These local arrays shadow the fields of the same names, so the fields keep their earlier
        // contents.
        String[] weekLabels = new String[7];
        int [] weekCounts = new int[7];
        weekTotal = 0;
        for(int i=6; i>=0;i--){
            // Stepping back in whole 24-hour spans and then reading the date through Calendar lets
            // the window cross a month or year boundary with no special case. For example, on the
            // 2nd the window covers the last five days of the previous month plus the 1st and 2nd.
            long dateMillis = currentTime - i * 24*60*60*1000L;
            String dateStr = AppUtils.formatTime(AppUtils.monthDayFormat,dateMillis);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateMillis);
            int myYear = calendar.get(Calendar.YEAR);
            int myMonth = calendar.get(Calendar.MONTH);
            int myDay = calendar.get(Calendar.DAY_OF_MONTH);

            long startTime = AppUtils.toMillis(myYear, myMonth, myDay, 0, 0, 0);
            long endTime = AppUtils.toMillis(myYear, myMonth, myDay, 23, 59, 59);
            weekCounts[6-i] = DatabaseHelper.getInstance(this).queryDiaperChanges(startTime, endTime, UserSession.currentUser.getId()).size();
            weekLabels[6-i]=dateStr;
            weekTotal += weekCounts[6-i];
        }
        monthTotalView.setText("" + monthTotal);
        weekTotalView.setText("" + weekTotal);
        columnChart.setXData(weekLabels);
        columnChart.setData(weekCounts);
    }

    /**
     * 请求后台 查询月数据并显示
     */
    private void fetchMonth(final int year, final int month) {
        // Reset before the request, because the callback adds each day into it. A reply for a month
        // the user has already paged away from is dropped.
        monthTotal = 0;
        titleView.setText(year + "-" + AppUtils.padTwoDigits((month + 1) + "")
                + getResources().getString(R.string.total_diaper));
        // The API takes the year and the 1-based month as text, so month index 0 is sent as "1".
        // The title above is set at once, before any reply arrives.
        DiaperApi.getInstance().fetchReplaceDiaperTimes(String.valueOf(year),String.valueOf(month + 1), new DiaperApi.ResultCallback() {
            @Override
            public void onResult(String status, String data) {
                JSONObject json;
                try {
                    // Any status other than "1" is ignored. A JSON or number parse failure lands
                    // in the catch before the setText, so the view keeps its old total.
                    if (status.equals("1") && year == DiaperChange2Activity.this.year && month == DiaperChange2Activity.this.month) {
                        json = new JSONObject(data);
                        int days = json.length();
                        dailyCounts = new int[days];
                        for (int i = 0; i < days; i++) {
                            // Day i+1 goes to index i; a missing day key throws and stops the
                            // parse.
                            dailyCounts[i] = Integer.parseInt(json.getString(""+(i+1)));
                            monthTotal += dailyCounts[i];
                        }
                        monthTotalView.setText("" + monthTotal);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }
    /**
     * Loads the displayed month from the server and builds the week ending on day. When fewer than
     * seven days of the month have passed, a second request fetches the previous month to fill the
     * front of the window. monthTotal is not reset here, so the counts add onto its current value;
     * onCreate calls this while it is still 0.
     */
    private void fetchWeek(final int year, final int month, final int day) {

        DiaperApi.getInstance().fetchReplaceDiaperTimes(String.valueOf(year),String.valueOf(month + 1), new DiaperApi.ResultCallback() {
            @Override
            public void onResult(String status, String data) {
                int i;
                JSONObject json;
                try {
                    if (status.equals("1")) {
                        json = new JSONObject(data);
                        int days = json.length();
                        dailyCounts = new int[days];
                        for (i = 0; i < days; i++) {
                            dailyCounts[i] = Integer.parseInt(json.getString(""+(i+1)));
                            monthTotal += dailyCounts[i];
                        }

                        //判断本月已过的天数是否足够一周
                        if(day>=7) {
                            // The window covers days day-6 through day. For example, day 10 copies
                            // dailyCounts[3..9] (days 4 to 10) with labels MM-04 to MM-10.
                            for (i = 0; i < 7; i++) {
                                weekCounts[i] = dailyCounts[day - 7 + i];
                                weekTotal += weekCounts[i];
                                weekLabels[i] = AppUtils.padTwoDigits((month + 1) + "") + "-"
                                        + AppUtils.padTwoDigits((day - 7 + i + 1) + "");
                            }
                            monthTotalView.setText("" + monthTotal);
                            weekTotalView.setText("" + weekTotal);
                            columnChart.setXData(weekLabels);
                            columnChart.setData(weekCounts);
                        }else{
                            weekTotal = 0;
                            // month is 0-based, so read as a 1-based value it already names the
                            // previous month: month 2 (March) requests "2" (February). January (0)
                            // falls below 1 and wraps to 12 of the previous year.
                            queryMonth = month;
                            queryYear = year;
                            if (queryMonth < 1) {
                                queryMonth = 12;
                                queryYear--;
                            }
                            // 本月天数不足一周，请求上个月的数据补足
                            DiaperApi.getInstance().fetchReplaceDiaperTimes(String.valueOf(queryYear), String.valueOf(queryMonth), new DiaperApi.ResultCallback() {
                                @Override
                                public void onResult(String status, String data) {
                                    int i;
                                    JSONObject json;
                                    try {
                                        if (status.equals("1")) {
                                            json = new JSONObject(data);
                                            int days = json.length();
                                            int[] lastMonthCounts = new int[days];
                                            for (i = 0; i < days; i++) {
                                                lastMonthCounts[i] = Integer.parseInt(json.getString("" + (i + 1)));
                                            }

                                            // The first 7-day slots take the tail of the previous
                                            // month. For example, day 3 after a 28-day February
                                            // gives lastMonthDays 4, copying indices 24..27 with
                                            // labels 02-25 to 02-28.
                                            int lastMonthDays = 7 - day;

                                            for (i = 0; i < lastMonthDays; i++) {
                                                weekCounts[i] = lastMonthCounts[days-lastMonthDays + i];
                                                weekLabels[i] = AppUtils.padTwoDigits(queryMonth  + "") + "-"
                                                        + AppUtils.padTwoDigits((days-lastMonthDays + i + 1) + "");
                                            }
                                            // The remaining day slots take this month's days 1
                                            // through day. queryMonth%12+1 turns the previous
                                            // month back into this one, so 12 yields 01.
                                            for (i = 0; i < day; i++) {
                                                weekCounts[lastMonthDays + i] = dailyCounts[i];
                                                weekLabels[lastMonthDays + i] = AppUtils.padTwoDigits((queryMonth % 12 + 1)+ "") + "-"
                                                        + AppUtils.padTwoDigits((i + 1) + "");
                                            }
                                            // weekTotal was reset before the second request, and
                                            // it is summed once both parts of the window are
                                            // filled.
                                            for (i = 0; i < 7; i++) {
                                                weekTotal += weekCounts[i];
                                            }
                                            monthTotalView.setText("" + monthTotal);
                                            weekTotalView.setText("" + weekTotal);
                                            columnChart.setXData(weekLabels);
                                            columnChart.setData(weekCounts);

                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });


                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_diaper_change2);
        setTitle(R.string.diaper_statistics);

        titleView = (TextView) findViewById(R.id.title_tv);
        monthTotalView = (TextView) findViewById(R.id.monthtotal_tv);
        weekTotalView = (TextView) findViewById(R.id.weektotal_tv);
        lastLayout = (FrameLayout) findViewById(R.id.lastLayout);
        nextLayout = (FrameLayout) findViewById(R.id.nextLayout);
        columnChart= (ColumnChartView) findViewById(R.id.columnchartView1);

        // year, month and day must be set before any listener fires or loader runs, since all of
        // them read these fields.
        final Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        columnChart.configure(7,12,12,0.3f,getResources().getColor(R.color.orange),false,"12-12");
        lastLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paging wraps January back to December of the previous year. It updates only the
                // title and the monthly total; the week chart keeps showing the current week.
                month--;
                if (month < 0) {
                    month = 11;
                    year--;
                }
                // The source is chosen on each click: the server when a network is reachable,
                // otherwise the local database.
                if(ConnectionUtils.isNetworkAvailable(DiaperChange2Activity.this)){
                    fetchMonth(year, month);
                }else{
                    showMonth(year, month);
                }

            }
        });
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // December wraps forward to January of the next year.
                month++;
                if (month > 11) {
                    year++;
                    month = 0;
                }
                if(ConnectionUtils.isNetworkAvailable(DiaperChange2Activity.this)){
                    fetchMonth(year, month);
                }else{
                    showMonth(year, month);
                }
            }
        });
        // The title is set here because neither week loader sets it.
        titleView.setText(year + "-" + AppUtils.padTwoDigits((month + 1) + "")
                + getResources().getString(R.string.total_diaper));

        // The first load fills the week chart and the monthly total for today's month.
        if(ConnectionUtils.isNetworkAvailable(this)){
            fetchWeek(year,month,day);
        }else{
            showWeek(year,month,day);
        }
    }

}
