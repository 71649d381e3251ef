/*
 * Plays alerts as sound and vibration: a bundled ringtone or a per-model sound file chosen by
 * index, and a one-shot vibration pattern. Only one MediaPlayer is held at a time, and each play
 * call releases the previous one first. The sound methods synchronize on this object to guard that
 * shared field. The timed alerts start a sound, then stop that same player after 5, 10 or 20
 * seconds unless a newer sound has already replaced it.
 */
package com.veltedor.diapersapp.alert;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import cn.galridor.common.util.ImageFileUtils;

import com.veltedor.diapersapp.AppUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AlertPlayer {
    /**
     * The one current sound, or null when none is held; every play method replaces it and
     * stopSound releases it.
     */
    private MediaPlayer player;
    /**
     * Kept after startVibration so that stopVibration can cancel it; null until the first
     * vibration.
     */
    private Vibrator vibrator;
    private Context context;

    public AlertPlayer(Context context) {
        this.context = context;
    }

    /**
     * Releases the current player and clears the field so the next play starts fresh; does nothing
     * when no sound is held.
     */
    public synchronized void stopSound() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Ends an alert only while its player is still the current one, so a newer alert plays on.
     */
    private synchronized void stopSound(MediaPlayer alertPlayer) {
        if (player == alertPlayer) {
            stopSound();
        }
    }

    public synchronized void playSound(int index) {
        if (player != null) {
            player.release();
            player = null;
        }
        // Indices above 4 play a file stored per device model; indices 0 to 4 pick a bundled
        // ringtone from ringtoneResIds.
        if (index > 4) {
            String SN = AppUtils.loadString(context, "SN");
            if (!SN.equals("")) {
                // The model is characters 3 to 5 of the saved SN, so "ABC123XYZ" gives "123" and
                // the file <dir>/123/sound; nothing plays when SN is empty.
                String model = SN.substring(3, 6);
                if (!model.equals("")) {
                    String path = ImageFileUtils.getDirPath(context, "Xuxukou");
                    path += "/" + model;
                    path += "/sound";
                    playFile(path);
                }
            }
        } else {
            int ringtoneId = AppUtils.ringtoneResIds[index];
            player = MediaPlayer.create(context, ringtoneId);
            player.start();
        }
    }

    public synchronized void playFile(String path) {
        if (player != null) {
            player.release();
            player = null;
        }
        // On an IOException the new player stays in the field unstarted, so a later stopSound or
        // play call still releases it.
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopVibration() {
        // Has no effect before startVibration has run once.
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public void startVibration() {
        // One run lasts 4 seconds: wait 500 ms, buzz 1500 ms, wait 500 ms, buzz 1500 ms.
        long[] pattern = {500, 1500, 500, 1500};   // 停止 开启 停止 开启
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(pattern, -1);           //不重复上面的震动模式
    }

    /* 5 seconds */
    public void playShortAlert(int soundIndex) {
        playSound(soundIndex);
        // Captures the player this call started so the timer stops only that one; the timer runs
        // the task on its own thread, and cancel ends that thread after the single run.
        final MediaPlayer alertPlayer = player;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopSound(alertPlayer);
                timer.cancel();
            }
        }, 5 * 1000);
    }

    /* 10 seconds */
    public void playMediumAlert(int soundIndex) {
        playSound(soundIndex);
        // Same pattern as the short alert, with the stop after 10 seconds.
        final MediaPlayer alertPlayer = player;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopSound(alertPlayer);
                timer.cancel();
            }
        }, 10 * 1000);
    }

    /* 20 seconds */
    public void playLongAlert(int soundIndex) {
        playSound(soundIndex);
        // Same pattern as the short alert, with the stop after 20 seconds.
        final MediaPlayer alertPlayer = player;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopSound(alertPlayer);
                timer.cancel();
            }
        }, 20 * 1000);
    }
}
