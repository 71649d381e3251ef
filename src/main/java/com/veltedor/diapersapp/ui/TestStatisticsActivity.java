/*
 * Shows the test_statistics layout and keeps a reference to its ChartView; it registers no
 * receiver and passes no data to the chart.
 */
package com.veltedor.diapersapp.ui;

import android.app.Activity;
import android.os.Bundle;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.ui.view.ChartView;

public class TestStatisticsActivity extends Activity {

	ChartView chartView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_statistics);

		chartView = (ChartView) findViewById(R.id.chartview);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
