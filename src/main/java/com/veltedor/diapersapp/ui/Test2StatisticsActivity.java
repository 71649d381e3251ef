/*
 * Listens for the app's data and connection broadcasts while the activity exists, keeping the
 * latest DataInfo from data-update broadcasts and logging its humidity and temperature. The
 * receiver is registered in onCreate and unregistered in onDestroy, so it lives as long as the
 * activity instance.
 */
package com.veltedor.diapersapp.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.galridor.xuxucorelib.model.DataInfo;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.ui.view.ChartView;

public class Test2StatisticsActivity extends Activity {

	private ChartView chartView;
	private DataInfo baseData;
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("XUXUKOU.ACTION_DATA_UPDATED")) {
				// A broadcast without a BASE_DATA extra leaves the previously received baseData in
				// place.
				if (intent.getSerializableExtra("BASE_DATA") != null) {
					baseData = (DataInfo) intent.getSerializableExtra("BASE_DATA");
					AppUtils.logMessage("  " + baseData.getHumidity() + "  " + baseData.getTemperature());
				}
			} else if (action.equals("XUXUKOU.ACTION_ALARM_TIP")) {
			} else if (action.equals("XUXUKOU.ACTION_CONNECT_FAIL")) {

			} else if (action.equals("XUXUKOU.ACTION_CONNECT_SUCCESS")) {

			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_statistics);

		chartView = (ChartView) findViewById(R.id.chartview);

		if (receiver != null) {
			// Registering with the local manager means only broadcasts sent through
			// LocalBroadcastManager in this process reach the receiver.
			LocalBroadcastManager.getInstance(Test2StatisticsActivity.this)
					.registerReceiver(receiver, AppUtils.createFullIntentFilter());
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			if (receiver != null) {
				// Any exception from unregistering is caught and dropped, so onDestroy always
				// finishes.
				LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
			}
		} catch (Exception e) {

		}
	}

}
