/*
 * Shows the alarm times of a five-day window, oldest day first, on a PathView, with a day label
 * above each column and the year and month above the labels. The shared year, month and day fields
 * hold the newest day of the window, and every view refresh derives the other four days from it.
 * When the network is available the data comes from DiaperApi asynchronously, otherwise from one
 * local database query per day. The previous and next buttons move the window by five days,
 * normalise the date, and refresh; each render is followed by a delayed scroll to the chart.
 */
package com.veltedor.diapersapp.act.data;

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
import com.veltedor.diapersapp.api.DiaperApi;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.ui.view.PathView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class DistributionActivity extends BleBaseActivity implements View.OnClickListener {
    private ImageView lastBt;
    private ImageView nextBt;
    private TextView monthTv;
    private TextView time1Tv;
    private TextView time2Tv;
    private TextView time3Tv;
    private TextView time4Tv;
    private TextView time5Tv;
    private PathView pathView;
    ScrollView scrollView;

    /**
     * Newest day of the window; month is zero-based as in Calendar.MONTH, and day can be out of
     * range between a click and normalizeDate.
     */
    private int year;
    private int month;
    private int day;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_urine_point_distribution);
        this.setTitle(R.string.urine_point_distribution);
        // initViews must run before refreshView, because refreshView writes to the text views it
        // looks up.
        initViews();
        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        pathView = (PathView) findViewById(R.id.pv);
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        refreshView();
    }

    // 从数据库获取当天的尿湿时间
    private String[] queryDayTimes(int year, int month, int day) {
        // Returns one formatted time per alarm in the order the query returns them, or an empty
        // array when that day has none.
        long startTime = AppUtils.toMillis(year, month, day, 0, 0, 0);
        long endTime = AppUtils.toMillis(year, month, day, 23, 59, 59);
        List<AlarmInfo> list = DatabaseHelper.getInstance(this).queryAlarmsInRange(startTime, endTime, UserSession.currentUser.getId());
        String[] data = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            data[i] = AppUtils.formatTime(AppUtils.timeSecondFormat, list.get(i).getTime());
        }
        return data;
    }

    // 返回指定日期偏移daysBack天的日期字符串
    private String dayLabel(int daysBack) {
        // Relies on Calendar being lenient: a day before the 1st rolls into the previous month, so
        // day 2 with daysBack 4 gives day -2, the 29th of a 31-day previous month.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day - daysBack);
        return AppUtils.formatTime(AppUtils.monthDayFormat, cal.getTimeInMillis());
    }

    private void normalizeDate() {
        // Folds an out-of-range day back into a real date, e.g. January with day -2 becomes
        // December 29 of the previous year, so labels and queries always start from a valid date.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
    }

    private void refreshView() {
        // month + 1 turns the zero-based Calendar month into the displayed month number.
        monthTv.setText(year + " - " + AppUtils.padTwoDigits("" + (month + 1)));
        // Labels run oldest to newest, so the day itself is on time5Tv; the chart data below uses
        // the same order.
        time1Tv.setText(dayLabel(4));
        time2Tv.setText(dayLabel(3));
        time3Tv.setText(dayLabel(2));
        time4Tv.setText(dayLabel(1));
        time5Tv.setText(dayLabel(0));
        // Online, the chart is filled later from the callback; offline, it is filled before
        // refreshView returns.
        if (ConnectionUtils.isNetworkAvailable(this)) {
            fetchRemoteData();
        } else {
            String[] arr1 = queryDayTimes(year, month, day - 4);
            String[] arr2 = queryDayTimes(year, month, day - 3);
            String[] arr3 = queryDayTimes(year, month, day - 2);
            String[] arr4 = queryDayTimes(year, month, day - 1);
            String[] arr5 = queryDayTimes(year, month, day);
            // Exactly five entries, oldest first, one array of times per day.
            List<String[]> dataList = new ArrayList<String[]>();
            dataList.add(arr1);
            dataList.add(arr2);
            dataList.add(arr3);
            dataList.add(arr4);
            dataList.add(arr5);
            pathView.setData(dataList);
            scrollToChart();
        }
    }

    // 联网时从服务器获取数据并渲染时间分布图
    private void fetchRemoteData() {
        // Requests from 00:00 of the oldest day to 00:00 of the day after the newest, e.g. day 10
        // gives day 6 to day 11.
        String start = AppUtils.formatTime(AppUtils.dateFormat, AppUtils.toMillis(year, month, day - 4, 0, 0, 0));
        String end = AppUtils.formatTime(AppUtils.dateFormat, AppUtils.toMillis(year, month, day + 1, 0, 0, 0));
        DiaperApi.getInstance().fetchPeeAlarmTime(start, end, new DiaperApi.ResultCallback() {
            @Override
            public void onResult(String statusCode, String body) {
                // Any other status code leaves the chart as it was.
                if (statusCode.equals("1")) {
                    try {
                        JSONObject json = new JSONObject(body);
                        // The loop runs once per key in the response, not a fixed five times, and
                        // looks dates up from the oldest day onward.
                        int dayCount = json.length();
                        List<String[]> dataList = new ArrayList<String[]>();
                        for (int i = 0; i < dayCount; i++) {
                            // Days are looked up by date key, oldest first, matching the label
                            // order. getString throws for a missing key; the catch below clears
                            // the chart rather than leave the previous window's data under the new
                            // labels.
                            String key = AppUtils.formatTime(AppUtils.dateFormat, AppUtils.toMillis(year, month, day - 4 + i, 0, 0, 0));
                            String val = json.getString(key);
                            Log.d("lx", val);
                            // An empty value still yields one element, because splitting an empty
                            // string returns an array holding that empty string.
                            String[] times = val.split(",");
                            dataList.add(times);
                        }
                        pathView.setData(dataList);
                        scrollToChart();
                    } catch (Exception e) {
                        // 解析失败，清空图表
                        pathView.setData(null);
                    }
                }
            }
        });
    }

    // 延迟500ms后将ScrollView滚动至lastY上方六分之一屏幕高度处
    private void scrollToChart() {
        // The Handler uses the looper of the calling thread, and lastY is read when the runnable
        // runs, 500 ms later. Example: a 1920-pixel screen gives 320, so lastY 1000 scrolls to
        // 680.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                int h = DisplayUtils.getScreenHeight(DistributionActivity.this);
                scrollView.smoothScrollTo(0, pathView.lastY - h / 6);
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

    public void initViews() {
        lastBt = (ImageView) findViewById(R.id.last_bt);
        nextBt = (ImageView) findViewById(R.id.next_bt);
        monthTv = (TextView) findViewById(R.id.month_tv);
        time1Tv = (TextView) findViewById(R.id.time1_tv);
        time2Tv = (TextView) findViewById(R.id.time2_tv);
        time3Tv = (TextView) findViewById(R.id.time3_tv);
        time4Tv = (TextView) findViewById(R.id.time4_tv);
        time5Tv = (TextView) findViewById(R.id.time5_tv);
        lastBt.setOnClickListener(this);
        nextBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.last_bt:
                // A five-day step makes consecutive windows adjacent without overlap;
                // normalizeDate must come before refreshView so the labels and queries see a valid
                // date.
                day -= 5;
                normalizeDate();
                refreshView();
                break;
            case R.id.next_bt:
                day += 5;
                normalizeDate();
                refreshView();
                break;
        }
    }
}
