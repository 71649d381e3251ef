/*
 * Runs a timed wetness check. Tapping the start button while the inherited bleService reports a
 * connection to the saved device sets BLEService.dataPaused and shows the testing layout. Three
 * seconds later it shows bleService.humidity as a percentage with a wet or usable verdict. Without
 * that connection only a dialog asking to check Bluetooth appears. onPause clears dataPaused
 * again, so the flag stays set from the first test until the screen is left.
 */
package com.veltedor.diapersapp.act.expand;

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

public class TestingActivity extends BleBaseActivity implements
        View.OnClickListener {

    private ImageView clothImage;
    private LinearLayout resultLayout;
    private LinearLayout testingLayout;
    private TextView resultText;
    private TextView humidityText;
    private TextView startButton;
    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.text_btn:

                // Only a connection to the saved device counts; any other state leads to the
                // dialog below.
                if (bleService.isConnectedToSavedDevice()) {
                    BLEService.dataPaused = true;
                    clothImage.setVisibility(View.GONE);
                    resultText.setText(R.string.testresu);
                    resultLayout.setVisibility(View.GONE);
                    testingLayout.setVisibility(View.VISIBLE);
                    // bleService is read only when the 3000 ms delay ends, so the result reflects
                    // the humidity value at that moment, not at the tap.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            testingLayout.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            // humidity is treated as tenths of a percent. Values above 100 % are
                            // clamped by writing 1000 back into bleService, so 1234 becomes 1000
                            // and shows as "100.0". The check uses integer division, so 1009 gives
                            // 100 and is kept.
                            if (bleService.humidity / 10 > 100) {
                                bleService.humidity = 1000;
                            }
                            // Shown with one decimal, so 609 shows "60.9". The wet check below
                            // also divides as integers: 609 gives 60, which is not above 60, so it
                            // is reported usable.
                            humidityText.setText(bleService.humidity / 10.0f
                                    + "");
                            // Above 60 % the cloth is reported wet, and the result is drawn in the
                            // main colour; a dry result is drawn in black again.
                            if (bleService.humidity / 10 > 60) {
                                resultText.setText(R.string.testresults);
                                Resources res = getResources();

                                resultText.setTextColor(res
                                        .getColor(R.color.mainColor));
                            } else {
                                resultText.setText(R.string.can_use);
                                resultText.setTextColor(getResources().getColor(R.color.black));
                            }

                        }
                    }, 3000);

                } else {

                    // The dialog's OK listener does nothing; the button only closes the dialog.
                    new AlertDialog.Builder(TestingActivity.this)
                            .setMessage(R.string.check_ble_status)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {

                                        }
                                    }).show();

                }

                break;
        }

    }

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
        // Clears the flag that a started test sets.
        BLEService.dataPaused = false;
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    /**
     * Binds the views. Only the start button gets a click listener, and onClick handles only its
     * id.
     */
    public void initViews() {
        clothImage = (ImageView) findViewById(R.id.cloth_iv);
        testingLayout = (LinearLayout) findViewById(R.id.testing_layout);
        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        resultText = (TextView) findViewById(R.id.result_tv);
        humidityText = (TextView) findViewById(R.id.humidity_num);
        startButton = (TextView) findViewById(R.id.text_btn);
        startButton.setOnClickListener(this);

    }

}
