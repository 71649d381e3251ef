/*
 * Scans a code with the camera and submits its text through themeStore.fetchResource. Each resume
 * checks the camera permission, rebuilds the scan layout and opens the camera once the preview
 * surface exists. CaptureActivityHandler decodes frames and calls handleDecode, which beeps,
 * vibrates and submits the text. After a result is shown the camera is closed and the whole setup
 * runs again, and onPause closes it too. captureHandler is non-null only between a successful
 * camera open and closeCamera.
 */
package com.veltedor.diapersapp.act;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import cn.galridor.common.CommonUtil;
import cn.galridor.common.zxing.camera.CameraManager;
import cn.galridor.common.zxing.decoding.CaptureActivityHandler;
import cn.galridor.common.zxing.decoding.InactivityTimer;
import cn.galridor.common.zxing.view.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.api.DiaperApi;
import com.veltedor.diapersapp.base.BleBaseActivity;

import java.io.IOException;
import java.util.Vector;

public class MipcaActivityCapture extends BleBaseActivity {

    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    private boolean playBeep;
    private boolean vibrateOnScan;

    private ViewfinderView viewfinderView;
    /**
     * True only while the preview surface exists; surfaceCallback sets it, and it is reset
     * whenever a new layout is built.
     */
    private boolean hasSurface;
    /**
     * Both stay null and are passed to CaptureActivityHandler as they are.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private SurfaceView previewView;
    private CaptureActivityHandler captureHandler;
    /**
     * Lets the anonymous callbacks in submitCode pass the activity to showTip and syncUserCount.
     */
    private MipcaActivityCapture thisActivity;

    SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d("lx", "surfaceCreated " + hasSurface);
            hasSurface = true;
            // The camera opens here, because initCaptureView always takes the callback path and
            // never opens it directly.
            initCamera(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d("lx", "surfaceDestroyed");
            hasSurface = false;
        }

    };

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // On an IOException or RuntimeException the method returns without a handler, so
            // nothing is decoded until the next setup.
            CameraManager.get().open(surfaceHolder);

        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // A handler is built once per open; closeCamera sets it back to null so the next open
        // builds a new one.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, viewfinderView,
                    decodeFormats, characterSet);
            captureHandler.setDecodeListener(new CaptureActivityHandler.DecodeListener() {
                @Override
                public void onDecoded(Result result, Bitmap bitmap) {
                    handleDecode(result, bitmap);
                }
            });
        }
    }

    /**
     * A result of "1" means success. An empty result means no network and replaces the message.
     * Any other result shows the server message as it is. If the screen paused meanwhile,
     * captureHandler is null and no restart is posted: onResume opens the camera again.
     */
    private void submitCode(String sn) {
        themeStore.fetchResource(sn, new DiaperApi.ResultCallback() {
            @Override
            public void onResult(String result, String message) {
                if (result.equals("1")) {
                    themeStore.syncUserCount(thisActivity);
                    inactivityTimer.onActivity();
                    CommonUtil.showTip(thisActivity, R.drawable.success, getResources().getString(R.string.check_ok));
                } else {
                    if (result.equals(""))
                        message = getResources().getString(R.string.no_net_str);
                    CommonUtil.showTip(thisActivity, R.drawable.fail, message);
                }
                // restart scanning after the result has been shown
                if (captureHandler != null) captureHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Closing first means initCaptureView starts again from a released
                            // camera and a freshly inflated layout; any exception is printed and
                            // ignored.
                            closeCamera();
                            checkCameraPermission();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 3000);
            }
        });
    }

    private void initCaptureView() {
        // BleBaseActivity.setContentView appends, so the last scan layout goes first
        ((ViewGroup) findViewById(R.id.layout_content)).removeAllViews();
        setContentView(R.layout.xuxu_scan);
        thisActivity = this;
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

        // Reset because the layout just inflated has a new preview whose surface does not exist
        // yet, so the branch below always adds the callback.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        previewView = (SurfaceView) findViewById(R.id.preview_view);
        previewView.setVisibility(View.VISIBLE);
        SurfaceHolder surfaceHolder = previewView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(surfaceCallback);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // In silent or vibrate ringer mode playBeep is false, so initBeep creates no player and no
        // beep plays; vibration stays on.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeep();
        vibrateOnScan = true;
    }

    private void checkCameraPermission() {
        String[] permission = {Manifest.permission.CAMERA};
        String[] permissionHint = {getString(R.string.per_camera)};
        // When checkPermissions returns false the view is not built here; onPermissionsGranted
        // builds it once access is given.
        if (checkPermissions(permission, permissionHint[0], "PERMISSION_CAMERA"))
            initCaptureView();
    }

    private void closeCamera() {
        try {
            Log.d("lx", "clean");
            // The decode handler is stopped before the camera closes. Everything is inside the
            // try, so a call before initCaptureView has run (null timer or view) only prints the
            // exception.
            if (captureHandler != null) {
                captureHandler.quit();
                captureHandler = null;
            }
            CameraManager.get().close();
            inactivityTimer.shutdown();
            // Hiding the SurfaceView destroys its surface, and surfaceDestroyed then clears
            // hasSurface.
            previewView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPermissionsGranted(String[] permissions) {
        super.onPermissionsGranted(permissions);
        initCaptureView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.capture);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The beep player outlives rescans and is released only here.
        if (beepPlayer != null) {
            beepPlayer.release();
            beepPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }


    @Override
    protected void onResume() {
        super.onResume();
        checkCameraPermission();
    }

    private void initBeep() {
        // Built once and reused across rescans; if setDataSource or prepare fails, beepPlayer
        // stays null, so scans are silent but still vibrate.
        if (playBeep && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                beepPlayer
                        .setDataSource(file.getFileDescriptor(),
                                file.getStartOffset(), file.getLength());
                file.close();
                // Plays at a tenth of full volume on both channels.
                beepPlayer.setVolume(0.1f, 0.1f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds so that the next start replays the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };

    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrateOnScan) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }

    public void handleDecode(Result result, Bitmap barcode) {
        // The decoded text goes to submitCode as the SN without any checks here.
        String resultString = result.getText();
        playBeepAndVibrate();
        submitCode(resultString);
    }

}
