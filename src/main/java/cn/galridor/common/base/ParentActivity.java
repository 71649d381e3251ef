package cn.galridor.common.base;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cn.galridor.common.BaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: keeps the application's list of open screens at hand and asks for runtime
 * permissions. Sets no content view, so subclasses choose their own layout.
 */
public class ParentActivity extends FragmentActivity {
    private static final int PERMISSIONS_REQUEST = 100;
    private static final String SCAN_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;

    protected BaseApplication activityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityManager = (BaseApplication) getApplication();
    }

    /**
     * True when all the permissions are granted. Otherwise asks for the missing ones, showing the
     * hint when they were asked for before under the same key; a grant then calls
     * onPermissionsGranted.
     */
    protected boolean checkPermissions(String[] permissions, String hint, String key) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        SharedPreferences prefs = getSharedPreferences("galridor_permission.pref", MODE_PRIVATE);
        if (prefs.getBoolean(key, false)) {
            Toast.makeText(this, hint, Toast.LENGTH_LONG).show();
        }
        prefs.edit().putBoolean(key, true).apply();
        ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), PERMISSIONS_REQUEST);
        return false;
    }

    /**
     * Hook for subclasses: the permissions asked for were all granted.
     */
    public void onPermissionsGranted(String[] permissions) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST || grantResults.length == 0) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        onPermissionsGranted(permissions);
    }

    /**
     * True while the location permission that Bluetooth LE scans need is not granted yet.
     */
    protected boolean lacksScanPermission() {
        return ContextCompat.checkSelfPermission(this, SCAN_PERMISSION) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the scan permission; a grant calls onPermissionsGranted.
     */
    protected void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{SCAN_PERMISSION}, PERMISSIONS_REQUEST);
    }
}
