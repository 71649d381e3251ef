/*
 * Runs a firmware update for one sensor and reports how it ended to the activity that started it.
 * onCreate registers progressListener, creates the notification channel on Android 8 and later,
 * then starts DfuService with the address and file path taken from the intent. The library calls
 * the listener as the update runs. Progress events update the bar and the status line. Completion,
 * abort and error all go through end, which shows a toast, sets RESULT_OK or RESULT_CANCELED and
 * closes the screen. onDestroy unregisters the listener, so it lives only as long as the activity.
 */
package com.veltedor.diapersapp.dfu;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * Updates the sensor's firmware: sends the .hex file in extra "path" to the device at extra
 * "devAdd" through DfuService and shows the progress. A finished update sets UPGRADE_OVER, so
 * BLEService asks the device for its id again after the next connect.
 */
public class AutoDfuActivity extends Activity {

    private ProgressBar progressBar;
    private TextView statusText;

    /**
     * The callbacks write to progressBar and statusText, which onCreate assigns before it
     * registers this listener, so both views exist by the first event.
     */
    private final DfuProgressListener progressListener = new DfuProgressListenerAdapter() {
        @Override
        public void onDfuProcessStarting(String deviceAddress) {
            statusText.setText(R.string.dfu_starting);
        }

        @Override
        public void onProgressChanged(String deviceAddress, int percent, float speed,
                                      float avgSpeed, int currentPart, int partsTotal) {
            progressBar.setProgress(percent);
            // percent runs from 0 to 100 and drives both the bar and the formatted status text,
            // e.g. 42 puts the bar at 42 and writes 42 into dfu_progress.
            statusText.setText(getString(R.string.dfu_progress, percent));
        }

        @Override
        public void onDfuCompleted(String deviceAddress) {
            // Only this path sets UPGRADE_OVER; an abort or an error leaves the flag as it was.
            AppUtils.saveBoolean(AutoDfuActivity.this, "UPGRADE_OVER", true);
            end(RESULT_OK, getString(R.string.dfu_done));
        }

        @Override
        public void onDfuAborted(String deviceAddress) {
            end(RESULT_CANCELED, getString(R.string.dfu_failed));
        }

        @Override
        public void onError(String deviceAddress, int error, int errorType, String message) {
            // The library's message is appended after a colon, so the toast names the cause of the
            // failure.
            end(RESULT_CANCELED, getString(R.string.dfu_failed) + ": " + message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xuxu_dfu);
        progressBar = (ProgressBar) findViewById(R.id.dfu_progress);
        statusText = (TextView) findViewById(R.id.dfu_status);

        // The listener is registered before the service starts, so the starting event and the
        // first progress events are not missed.
        DfuServiceListenerHelper.registerProgressListener(this, progressListener);
        // From Android 8 a notification needs a channel, and the DFU service posts a notification
        // while it runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(this);
        }
        // start hands the work to DfuService, so onCreate returns at once and the update runs in
        // the service; the file at path is sent as the application image.
        new DfuServiceInitiator(getIntent().getStringExtra("devAdd"))
                .setBinOrHex(DfuBaseService.TYPE_APPLICATION, getIntent().getStringExtra("path"))
                .start(this, DfuService.class);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops later events from reaching the views of this finished activity.
        DfuServiceListenerHelper.unregisterProgressListener(this, progressListener);
        super.onDestroy();
    }

    /**
     * The toast outlives the activity, and the result code tells the calling activity whether the
     * update finished.
     */
    private void end(int resultCode, String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        setResult(resultCode);
        finish();
    }
}
