/*
 * Runs a humidity check on demand and says whether the diaper is still usable. Starting needs a
 * connection to the saved device; the button then shows the testing layout, and the delayed
 * callback swaps in the result layout with the reading and a verdict.
 */
package com.veltedor.diapersapp.act;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.ble.BLEService;

/**
 * Humidity check: pauses the service's data and reads BLEService.humidity 3 s later.
 */
public class TestingActivity extends BleBaseActivity implements
		View.OnClickListener {
	private ImageView clothImage;
	private LinearLayout testingLayout;
	private LinearLayout resultLayout;
	private TextView resultText;
	private TextView startButton;
	private TextView humidityText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_test);
		setTitle(R.string.hum_test);
		initViews();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// dataPaused is a static flag on the service. It is cleared here so it does not stay set
		// after this screen is left.
		BLEService.dataPaused = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void initViews() {
		clothImage = (ImageView) findViewById(R.id.cloth_iv);
		testingLayout = (LinearLayout) findViewById(R.id.testing_layout);
		resultLayout = (LinearLayout) findViewById(R.id.result_layout);

		resultText = (TextView) findViewById(R.id.result_tv);
		humidityText = (TextView) findViewById(R.id.humidity_num);
		startButton = (TextView) findViewById(R.id.text_btn);
		startButton.setOnClickListener(this);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_btn:
			
			// Without a connection to the saved device the test does not start; the dialog's OK
			// button only dismisses it.
			if (bleService.isConnectedToSavedDevice()) {
				BLEService.dataPaused = true;
				clothImage.setVisibility(View.GONE);
				// Each run first resets the views to the testing state, so a repeated tap starts
				// from the same layout.
				resultText.setText(R.string.testresu);
				resultLayout.setVisibility(View.GONE);
				testingLayout.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						testingLayout.setVisibility(View.GONE);
						resultLayout.setVisibility(View.VISIBLE);

						// humidity is held in tenths of a percent and shown as a float over 10,
						// e.g. 655 shows 65.5. Once humidity / 10 exceeds 100 the shared static
						// field itself is overwritten with 1000, so other readers of it also see
						// the capped value.
						if (BLEService.humidity / 10 > 100) {
							// cap at 100%
							BLEService.humidity = 1000;

						}
						humidityText.setText((float) BLEService.humidity / 10 + "");
						// Integer division: 609 gives 60 and counts as usable, 610 gives 61 and
						// shows the warning in the testresul colour.
						if (BLEService.humidity / 10 > 60) {
							resultText.setText(R.string.testresults);

							Resources r = getResources();
							resultText.setTextColor(r.getColor(R.color.testresul));

						} else {
							resultText.setText(R.string.can_use);

						}
					}
				}, 3000);
			} else {
				new AlertDialog.Builder(this)
						.setMessage(
								R.string.connect_bluetooth)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
			}

			break;
		default:
			break;
		}
	}
}
