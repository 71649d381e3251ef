/*
 * Subclasses get the bound services through the onBleConnected and onCloudConnected hooks, which
 * run once binding completes. Until then bleService and cloudService are null. The broadcast
 * receiver is a single shared instance, and each activity points it at itself in onCreate and
 * again in onResume, so it targets whichever activity was created or resumed last. onDestroy
 * reverses the setup: it removes the activity from activityManager, clears themeStore and unbinds
 * both services.
 */
package com.veltedor.diapersapp.base;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import cn.galridor.common.base.ParentActivity;
import cn.galridor.common.util.StatusBarUtils;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.act.MainBroadcastReceiver;
import com.veltedor.diapersapp.ble.BLEService;
import com.veltedor.diapersapp.brand.BrandManager;
import com.veltedor.diapersapp.service.CloudService;

/**
 * Binds the BLE and cloud services and registers this activity with the main broadcast receiver.
 */

public class BleParentActivity extends ParentActivity {

    public MainBroadcastReceiver broadcastReceiver;
    /**
     * Set in onCreate and cleared in onDestroy, so it can only be read between those two calls.
     */
    public BrandManager themeStore;

    protected BLEService bleService = null;
    protected CloudService cloudService = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityManager.addActivity(this);
        broadcastReceiver = MainBroadcastReceiver.getInstance();
        broadcastReceiver.setActivity(this);

        themeStore = BrandManager.getInstance(this);

        StatusBarUtils.setStatusBar(this, themeStore.getTabbarColor(), false);

        Intent bleSI = new Intent(this, BLEService.class);
        Intent cloudSI = new Intent(this, CloudService.class);
        // Binding is asynchronous, so the services are not available by the end of onCreate.
        // BIND_AUTO_CREATE starts each service if it is not running.
        bindService(bleSI, bleConnection, BIND_AUTO_CREATE);
        bindService(cloudSI, cloudConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        activityManager.removeActivity(this);

        // After this, any later read of themeStore, such as applyThemeColor in a subclass, finds
        // null.
        themeStore = null;

        if (bleConnection != null) {
            unbindService(bleConnection);
        }
        if (cloudConnection != null) {
            unbindService(cloudConnection);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Points the shared receiver back at this activity, because another activity may have
        // taken it since this one was created.
        broadcastReceiver.setActivity(this);
    }

    /**
     * Hook for subclasses. It runs on binding, when bleService has just been set and is not null.
     */
    public void onBleConnected() {

    }

    private ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder must be a BLEService.LocalBinder, or this cast throws.
            bleService = ((BLEService.LocalBinder) service).getService();

            if (null != bleService) {
                onBleConnected();

                if (!bleService.isConnectedToSavedDevice()) {

                } else {
                    AppUtils.logMessage("ParentActivity is connected");
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Hook for subclasses, called once cloudService has been assigned from the binder.
     */
    public void onCloudConnected() {

    }

    private ServiceConnection cloudConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            cloudService = ((CloudService.CloudBinder) service).getService();
            onCloudConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };
}
