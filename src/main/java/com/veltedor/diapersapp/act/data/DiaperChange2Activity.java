/*
 * Diaper-change statistics screen showing a month total, a seven-day total and a seven-column
 * chart of recent days. With a network, counts come from DiaperApi as a JSON object keyed by day
 * number. Otherwise they are counted day by day from the local database for the session's user.
 * onCreate fills every figure for the current month. The previous and next controls shift the
 * shared year and month fields and reload only the title and the month total, so the week chart
 * keeps its values.
 */
package com.veltedor.diapersapp.act.data;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galridor.common.user.UserSession;
import cn.galridor.common.util.ConnectionUtils;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.api.DiaperApi;
import com.veltedor.diapersapp.api.DiaperApi.ResultCallback;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.ui.view.ColumnChartView;

import java.util.Calendar;

import org.json.JSONObject;

public class DiaperChange2Activity extends BleBaseActivity {
	private FrameLayout lastLayout,nextLayout;
	private ColumnChartView columnChartView;
	
	private TextView titleView,monthTotalView,weekTotalView;
	/**
	 * Per-day counts for the month last loaded, with index 0 as day 1. Its length is the month
	 * length when loaded locally, or the number of keys in the server reply.
	 */
	private int[] dailyCounts = null;
	/**
	 * The seven-day window, oldest day first. weekLabels holds the matching MM-DD labels, and
	 * loadWeekCountsRemote fills both arrays in place.
	 */
	private int[] weekCounts = new int[7];
	private String[] weekLabels = new String[7];
	private int monthTotal = 0;
	private int weekTotal = 0;
	/**
	 * month is zero-based, as in Calendar.MONTH; adding 1 turns it into 1-12 for titles and API
	 * calls.
	 */
	int year,month,day;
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
		columnChartView = (ColumnChartView) findViewById(R.id.columnchartView1);
		
		year = Calendar.getInstance().get(Calendar.YEAR);
		month = Calendar.getInstance().get(Calendar.MONTH);
		day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		
		columnChartView.configure(7, 12, 12, 0.3f, getResources().getColor(R.color.orange), false, "12-12");

		lastLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping back from month 0 wraps to month 11 of the previous year.
				month --;
				if(month < 0){
					month = 11;
					year--;
				}
				if(ConnectionUtils.isNetworkAvailable(DiaperChange2Activity.this)){
					loadMonthCountsRemote(year,month);
				}else{
					loadMonthCounts(year, month);
				}
			}
		});
		nextLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stepping past month 11 wraps to month 0 of the next year.
				month ++;
				if(month > 11){
					year++;
					month = 0;
				}
				if(ConnectionUtils.isNetworkAvailable(DiaperChange2Activity.this)){
					loadMonthCountsRemote(year,month);
				}else{
					loadMonthCounts(year, month);
				}
			}
		});

		titleView.setText(year+"-"+AppUtils.padTwoDigits(""+(month+1)) 
	    		+ getResources().getString(R.string.total_diaper));
		
		// Only this first load fills the week figures and chart. The remote path fetches the
		// current month and, when today is before the 7th, the previous month too.
		if(ConnectionUtils.isNetworkAvailable(this)){
			loadWeekCountsRemote(year, month, day);
		}else{
			loadMonthAndWeekCounts(year, month, day);
		}
	}

	/**
	 * Counts each day by querying records from 00:00:00 to 23:59:59 and taking the list size, so a
	 * 30-day month runs 30 queries. The week chart is left unchanged.
	 */
	private void loadMonthCounts(int year, int month) {
		monthTotal = 0;
		titleView.setText(year+"-"+AppUtils.padTwoDigits(""+(month+1)) 
    		+ getResources().getString(R.string.total_diaper));
		
		int daysInMonth = AppUtils.getDaysInMonth(year, month);
		dailyCounts = new int[daysInMonth];
        for (int i = 1; i <= daysInMonth; i++){
            long start = AppUtils.toMillis(year, month, i, 0, 0, 0);
            long end = AppUtils.toMillis(year, month, i, 23, 59, 59);
            int size = DatabaseHelper.getInstance(this).queryDiaperChanges(start, end, UserSession.currentUser.getId()).size();
            dailyCounts[i-1] = size;
            monthTotal +=dailyCounts[i-1];
        }
        monthTotalView.setText(monthTotal+"");
	}
	/**
	 * Both are overwritten in loadWeekCountsRemote before the previous-month request reads them.
	 */
	int displayMonth = month;
	int displayYear = year;
	
	private void loadMonthAndWeekCounts(final int _year, final int _month,final int _day){
		monthTotal = 0;
		
		int daysInMonth = AppUtils.getDaysInMonth(_year, _month);
		dailyCounts = new int[daysInMonth];
        for (int i = 1; i <= daysInMonth; i++){
            long start = AppUtils.toMillis(_year, _month, i, 0, 0, 0);
            long end = AppUtils.toMillis(_year, _month, i, 23, 59, 59);
            int size = DatabaseHelper.getInstance(this).queryDiaperChanges(start, end, UserSession.currentUser.getId()).size();
            dailyCounts[i-1] = size;
            monthTotal +=dailyCounts[i-1];
        }
        
        // The week counts back from the current clock, not from _day: i = 6 is six days ago and
        // lands in slot 0, and i = 0 is today in slot 6.
        long curTime = System.currentTimeMillis();
        
		String[] xList = new String[7];
		int[] yList = new int[7];
		
		for (int i = 6; i >= 0; i--) {
			// 6 * 86,400,000 = 518,400,000, so the int product stays below the int limit for every
			// i used here.
			String curDate = AppUtils.formatTime(AppUtils.monthDayFormat, curTime - i * 24 * 60 * 60 * 1000);

			Calendar c = Calendar.getInstance();    
			c.setTimeInMillis(curTime - i * 24 * 60 * 60 * 1000);
			int u_year = c.get(Calendar.YEAR);   
			int u_month = c.get(Calendar.MONTH);
			int u_day = c.get(Calendar.DAY_OF_MONTH);
			long start = AppUtils.toMillis(u_year, u_month, u_day, 0, 0, 0);
	        long end = AppUtils.toMillis(u_year, u_month, u_day, 23, 59, 59);
	        int size = DatabaseHelper.getInstance(this).queryDiaperChanges(start, end, UserSession.currentUser.getId()).size();
	        yList[6-i] = size;
	        weekTotal += size;
	        xList[6-i] = curDate;
		}
        
        monthTotalView.setText(monthTotal+"");
        weekTotalView.setText(weekTotal+"");
        columnChartView.setXData(xList);
        columnChartView.setData(yList);
	}
	
	/**
	 * Only the title and the month total change, and dailyCounts is replaced with the server's
	 * values. Status "1" is the success case; any other status leaves the display unchanged.
	 */
	private void loadMonthCountsRemote(final int _year, final int _month){
		monthTotal = 0;
		titleView.setText(_year+"-"+AppUtils.padTwoDigits(""+(_month+1)) 
	    		+ getResources().getString(R.string.total_diaper));
		
		
		DiaperApi.getInstance().fetchReplaceDiaperTimes(String.valueOf(_year), String.valueOf(_month + 1), new ResultCallback(){
			@Override
			public void onResult(String status, String msg) {
				if(status.equals("1")){
					try{
						JSONObject json = new JSONObject(msg);
						int size = json.length();
						dailyCounts = new int[size];
						// Reset in the reply too: another month's reply may have added to the total since.
						monthTotal = 0;
				        for (int i = 0; i < size; i++){
				        	// Keys run from "1" to size, so a reply with 31 keys fills days 1-31.
				        	// A missing key or a non-numeric value throws and is printed, and the
				        	// month total text is then not updated.
				        	dailyCounts[i] = Integer.parseInt(json.getString("" + (i+1)));
				        	monthTotal += dailyCounts[i];
				        }
				        monthTotalView.setText(monthTotal+"");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Fetches the month that contains _day and builds the seven days ending on _day from
	 * dailyCounts. When _day is below 7, a second request reaches into the previous month.
	 */
	private void loadWeekCountsRemote(final int _year, final int _month, final int _day){

		DiaperApi.getInstance().fetchReplaceDiaperTimes(String.valueOf(_year), String.valueOf(_month + 1), new ResultCallback(){
			@Override
			public void onResult(String status, String msg) {
				if(status.equals("1")){
					try{
						JSONObject json = new JSONObject(msg);
						int size = json.length();
						dailyCounts = new int[size];
						monthTotal = 0;
				        for (int i = 0; i < size; i++){
				        	dailyCounts[i] = Integer.parseInt(json.getString("" + (i+1)));
				        	monthTotal += dailyCounts[i];
				        }
					    
				        // Example with _day = 10: j runs 0-6 over indices 3-9, which are days
				        // 4-10, labelled MM-04 to MM-10.
				        if(_day >= 7){
					        for (int j = 0; j < 7; j++) {
					        	weekCounts[j] = dailyCounts[_day - 7 + j];
					        	weekTotal +=weekCounts[j];
					        	weekLabels[j] = AppUtils.padTwoDigits(""+(_month+1)) + "-" + AppUtils.padTwoDigits(""+(_day - 7 + j + 1));
							}
					        
					        monthTotalView.setText(monthTotal+"");
					        weekTotalView.setText(weekTotal+"");
					        columnChartView.setXData(weekLabels);
					        columnChartView.setData(weekCounts);
				        }else{
				        	weekTotal = 0;
				        	displayMonth = _month;
				        	displayYear = _year;
				        	// displayMonth is sent as the API's 1-based month, so the zero-based
				        	// current month is already the previous month's number. Month 0
				        	// instead becomes month 12 of the year before.
				        	if(_month < 1){
				        		displayMonth = 12;
				        		displayYear =_year - 1;
				        	}
				        	//获取上一个月
							DiaperApi.getInstance().fetchReplaceDiaperTimes(String.valueOf(displayYear), String.valueOf(displayMonth), new ResultCallback(){
								@Override
								public void onResult(String status, String msg) {
									try{
										if(status.equals("1")){
											JSONObject json = new JSONObject(msg);
											
											int lastmonth_size = json.length();
											int lastmonthdata[] = new int[lastmonth_size];
									        for (int i = 0; i < lastmonth_size; i++){
									        	lastmonthdata[i] = Integer.parseInt(json.getString("" + (i+1)));
									        }
									        
									        // n days come from the end of the previous month.
									        // Example with _day = 3 and a 30-day previous month: n
									        // = 4, so indices 26-29 fill slots 0-3, labelled days
									        // 27-30, and days 1-3 of this month fill slots 4-6.
									        int n = 7 - _day;
									        for (int i = 0; i < n; i++) {
												weekCounts[i] = lastmonthdata[lastmonth_size - n + i];
												weekLabels[i] = AppUtils.padTwoDigits(""+displayMonth)+"-"+AppUtils.padTwoDigits(""+(lastmonth_size - n + 1 + i));
											}
									        
									        // displayMonth is the previous month (1-12), so the current month follows it
									        for (int k = 0; k < _day; k++) {
												weekCounts[n + k] = dailyCounts[k];
												weekLabels[n + k] = AppUtils.padTwoDigits(""+(displayMonth % 12 + 1))+"-"+AppUtils.padTwoDigits(""+(k+1));
											}
									        
									        // weekTotal was zeroed before the second request, so
									        // it sums only these seven slots.
									        for (int j = 0; j < 7; j++) {
									        	weekTotal +=weekCounts[j];
											}
									        monthTotalView.setText(monthTotal+"");
									        weekTotalView.setText(weekTotal+"");
									        columnChartView.setXData(weekLabels);
									        columnChartView.setData(weekCounts);
										}
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							});
				        }
			        
				        
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
