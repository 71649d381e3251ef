package stubs.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import cn.galridor.common.zxing.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import stubs.Host;

/**
 * Stand-in for the phone's camera, on Robolectric's ShadowCamera. The start command's step
 * "scan &lt;text&gt;" holds a QR code of that text in front of the back camera: the preview
 * surfaces shown on screen come up (surfaceCreated, as on the phone's next frame), then zxing's
 * own writer draws the code into one NV21 frame of the camera's preview size, which goes to the
 * app's preview callback. The step ends when the phone vibrates (the app has read a code), or
 * after 5 s. (The beep plays on the speaker stand-in, stubs.speaker.)
 */
public class PhoneCamera {
    /** Preview surfaces already created, each once. */
    private static final Set<SurfaceHolder> surfaces = Collections.newSetFromMap(new WeakHashMap<SurfaceHolder, Boolean>());

    public static void install(Host host) {
        host.steps.put("scan", new Host.Step() {
            @Override
            public void run(Host host, String[] args) throws Exception {
                scan(host, String.join(" ", args));
            }
        });
    }

    /** Shows a QR code of the text to the camera the app has open. */
    private static void scan(Host host, String text) throws Exception {
        showSurfaces(host.current().getWindow().getDecorView());
        host.settle();
        // the back camera, as the app's CameraManager opened it
        Camera camera = CameraManager.get() == null ? null : (Camera) ReflectionHelpers.getField(CameraManager.get(), "camera");
        if (camera == null) {
            System.out.println("(the camera is not open)");
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
        // the length of the last vibration, cleared: the next one is the app's answer to this frame
        ReflectionHelpers.setStaticField(ShadowVibrator.class, "milliseconds", 0L);
        shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
        boolean read = host.await(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(vibrator).getMilliseconds() > 0;
            }
        });
        System.out.println(read ? "(the phone vibrates)" : "(no code read)");
    }

    /** Each shown SurfaceView gets its surface: its holder's callbacks hear surfaceCreated once. */
    private static void showSurfaces(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            if (surfaces.add(holder)) {
                for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                showSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** A white NV21 frame, width x height, with the QR code of the text in its middle. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) * 5 / 8;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
