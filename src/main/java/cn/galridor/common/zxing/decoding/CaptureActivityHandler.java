package cn.galridor.common.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.galridor.common.zxing.camera.CameraManager;
import cn.galridor.common.zxing.view.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs one scan on the UI thread: starts the camera preview, passes frames to the decode thread
 * until one holds a code, then reports it to the DecodeListener and asks for no more frames.
 * A new scan needs a new handler.
 */
public final class CaptureActivityHandler extends Handler {

    static final int DECODE = 1;
    static final int DECODE_SUCCEEDED = 2;
    static final int DECODE_FAILED = 3;

    /**
     * Receives the decoded code and a grey thumbnail of the frame it was read from.
     */
    public interface DecodeListener {
        void onDecoded(Result result, Bitmap barcode);
    }

    private final HandlerThread decodeThread;
    private final DecodeHandler decodeHandler;
    private DecodeListener decodeListener;
    private boolean scanning;

    /**
     * decodeFormats null reads every format zxing knows; characterSet null lets zxing guess.
     */
    public CaptureActivityHandler(Activity activity, ViewfinderView viewfinderView,
                                  Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), this, hints);

        scanning = true;
        CameraManager.get().startPreview();
        CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        viewfinderView.drawViewfinder();
    }

    public void setDecodeListener(DecodeListener decodeListener) {
        this.decodeListener = decodeListener;
    }

    @Override
    public void handleMessage(Message message) {
        if (!scanning) {
            return;
        }
        if (message.what == DECODE_SUCCEEDED) {
            scanning = false;
            Bitmap barcode = message.getData().getParcelable(DecodeHandler.BARCODE_BITMAP);
            if (decodeListener != null) {
                decodeListener.onDecoded((Result) message.obj, barcode);
            }
        } else if (message.what == DECODE_FAILED) {
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
        }
    }

    /**
     * Stops the preview and the decode thread and drops everything still queued here.
     */
    public void quit() {
        scanning = false;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue shutting down
        }
        removeCallbacksAndMessages(null);
    }
}
