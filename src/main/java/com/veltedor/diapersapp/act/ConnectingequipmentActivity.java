/*
 * Scans for Bluetooth LE devices, lists those whose advertising record contains a fixed hex
 * signature, and connects to the one the user taps. Startup runs onCreate, then checkBluetooth,
 * then checkLocationPermission, then setScanning(true); the Bluetooth-enable and permission
 * results re-enter that chain. A scan ends after six seconds or when a connection starts. Scan
 * hits are merged into the devices list on the UI thread, and DeviceAdapter draws that same list
 * object. A tap calls bleService.connect with a fifteen-second timeout message, and the success
 * broadcast shows a tip and closes the screen.
 */
package com.veltedor.diapersapp.act;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.CommonUtil;
import cn.galridor.common.util.BluetoothUtil;
import cn.galridor.common.view.LoadingDialog;
import cn.galridor.common.view.ProgressDialogView;

import com.galridor.xuxucorelib.model.BleDevice;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.ble.FrameParser;

import java.util.ArrayList;
import java.util.List;

public class ConnectingequipmentActivity extends BleBaseActivity {
    /**
     * Shared with DeviceAdapter by reference, so any change here appears after
     * notifyDataSetChanged.
     */
    List<BleDevice> devices;
    private BleDevice selectedDevice = null;
    private ObjectAnimator rotationAnimator = null;
    private ListView deviceListView;
    private BluetoothAdapter bluetoothAdapter;
    private boolean scanning;
    private TextView statusText;
    private DeviceAdapter deviceAdapter;
    private ImageView bleImage;
    /**
     * Runs on the main thread. Message 0 refreshes the list. Message 1 is queued fifteen seconds
     * after a connect tap and reports failure only if the service is still not connected to its
     * saved device.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                try {
                    deviceAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            } else if (msg.what == 1) {
                // connection attempt timed out
                if (!bleService.isConnectedToSavedDevice()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    try {
                        LoadingDialog dialog = new ProgressDialogView();
                        dialog.showTip(ConnectingequipmentActivity.this, R.drawable.please, getResources().getString(R.string.connect_fail));
                    } catch (Exception e) {
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Progress dialog shown while a connect is pending; both the timeout message and the success
     * broadcast dismiss it.
     */
    LoadingDialog progressDialog;
    boolean scanStopped = false;

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi,
                             byte[] scanRecord) {
            // The raw advertising bytes are turned into hex and matched, ignoring case, against a
            // fixed signature; other devices are dropped.
            String record = FrameParser.toHexString(scanRecord);

            if (record.toLowerCase().contains("9ecadc240ee5a9e093f3a3b50100406e")) {
                // Scan callbacks may arrive off the main thread, so list and adapter changes are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        BleDevice bleDevice = new BleDevice();
                        bleDevice.setBleName(bluetoothDevice.getName());
                        bleDevice.setBleMacAddr(bluetoothDevice.getAddress());
                        bleDevice.setRssi(rssi);
                        bleDevice.setStatus(getResources().getString(R.string.connect));

                        // New devices are appended with the "connect" status, so their row accepts
                        // taps.
                        boolean isAdd = false;
                        for (int i = 0; i < devices.size(); i++) {
                            BleDevice dv = devices.get(i);
                            // 判斷已經有一樣的藍芽物件添加進去，就把rssi更新上
                            if (bleDevice.getBleMacAddr().equals(dv.getBleMacAddr())) {
                                dv.setRssi(rssi);
                                devices.set(i, dv);
                                deviceAdapter.notifyDataSetChanged();
                                isAdd = true;
                                break;
                            }
                        }
                        if (!isAdd) {
                            devices.add(bleDevice);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    };

    private final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the success action passes this test. A failure broadcast does nothing here, and
            // failure is reported by the handler's timeout message instead.
            if (!action.equals("XUXUKOU.ACTION_CONNECT_FAIL2")
                    && action.equals("XUXUKOU.ACTION_CONNECT_SUCCESS2")) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                final LoadingDialog dialog = new ProgressDialogView();
                dialog.showTip(ConnectingequipmentActivity.this, R.drawable.success, getResources().getString(R.string.connect_success));
                // The screen closes once the user dismisses the success tip.
                dialog.setDismissListener(new LoadingDialog.DismissListener() {
                    @Override
                    public void onDismiss(View v) {
                        ConnectingequipmentActivity.this.finish();
                    }
                });
            }
        }
    };

    /**
     * A start request is ignored while a scan is already running; a stop request always goes
     * through stopScan.
     */
    private void setScanning(boolean set) {
        if (set) {
            if (scanning) {
                return;
            }
            if (!rotationAnimator.isRunning()) {
                rotationAnimator.start();
            }
            // Stops the scan after 6000 ms; the flag check makes this a no-op if the scan was
            // already stopped.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scanning) {
                        stopScan();
                    }
                }
            }, 1000 * 6);
            // The flag is set before startLeScan, so a second start request is rejected by the
            // guard above.
            scanning = true;
            AppUtils.logMessage("startLeScan");
            bluetoothAdapter.startLeScan(leScanCallback);

            scanStopped = false;

            statusText.setText(R.string.is_scanning);
        } else {
            stopScan();
        }
    }

    /**
     * First step of the startup chain. It gets the adapter if needed, asks the user to enable
     * Bluetooth when it is off, and otherwise goes on to the permission check.
     */
    private void checkBluetooth() {
        if (bluetoothAdapter == null) {
            bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }

        //判断设备是否支持
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_support, Toast.LENGTH_LONG).show();
        }
        //判断设备蓝牙是否打开
        else if (!BluetoothUtil.isBluetoothEnabled(this)) {
            BluetoothUtil.enableBluetooth(this);
        } else

        {
            checkLocationPermission();
        }
    }

    //android 6.0 权限问题
    private void checkLocationPermission() {
        // Below Android 6.0, scanning starts directly. From 6.0 on, BLE scan results need coarse
        // location granted at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // If the user declined before, an explanatory tip is shown first and the request
                // is sent when it is dismissed. Request code 0 is handled in
                // onRequestPermissionsResult.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    statusText.setText(getString(R.string.permission_location));
                    LoadingDialog dialog = new ProgressDialogView();
                    dialog.showTip(this, 0, getString(R.string.permission_location));
                    dialog.setDismissListener(new LoadingDialog.DismissListener() {
                        @Override
                        public void onDismiss(View v) {
                            ActivityCompat.requestPermissions(ConnectingequipmentActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                        }
                    });
                } else {
                    statusText.setText(getString(R.string.permission_location_go));
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                }
            } else {
                setScanning(true);
            }
        } else {
            setScanning(true);
        }
    }

    /**
     * Reached from the six-second timer and, through setScanning(false), when a connect starts.
     * The status text reports whether any device was found.
     */
    private void stopScan() {
        //停止扫描
        scanning = false;
        bluetoothAdapter.stopLeScan(leScanCallback);
        if (devices.size() < 1) {
            statusText.setText(R.string.found_no_device);
        } else {
            statusText.setText(R.string.select_device);
        }
        // end() jumps the rotation to its final value, 0, so the icon is left upright.
        rotationAnimator.end();
        AppUtils.logMessage("stopScan");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is treated as the Bluetooth-enable result; on RESULT_OK the chain resumes
        // at the permission check.
        switch (requestCode) {
            case 2://蓝牙
                if (resultCode == RESULT_OK) {
                    //允许
                    checkLocationPermission();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_connect_device);
        setTitle(R.string.connecting_equipment_txt);
        devices = new ArrayList<>();
        deviceListView = (ListView) findViewById(R.id.mdeviceList);
        statusText = (TextView) findViewById(R.id.is_scanning);

        bleImage = (ImageView) findViewById(R.id.ble_vi);
        bleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BluetoothUtil.isBluetoothEnabled(ConnectingequipmentActivity.this)) {
                    setScanning(true);
                } else {
                    statusText.setText(R.string.connect_bluetooth);
                }
            }
        });

        // Swings the icon between -30 and 30 degrees every 300 ms, repeating until stopScan ends
        // it.
        rotationAnimator = ObjectAnimator.ofFloat(bleImage, "rotation", -30, 30, 0);
        rotationAnimator.setDuration(300);
        rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);

        deviceAdapter = new DeviceAdapter(this, devices);
        deviceListView.setAdapter(deviceAdapter);
        AppUtils.logMessage("conn registerReceiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction("XUXUKOU.ACTION_CONNECT_FAIL2");
        filter.addAction("XUXUKOU.ACTION_CONNECT_SUCCESS2");
        // Registered through LocalBroadcastManager, so only broadcasts sent through the same
        // manager in this process arrive; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectReceiver, filter);

        if (!BluetoothUtil.isBleSupported(this)) {
            Toast.makeText(this, R.string.ble_not_support, Toast.LENGTH_LONG).show();
        } else
        {
            // Sets the adapter here; checkBluetooth falls back to BluetoothManager only if this is
            // null.
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            checkBluetooth();
        }
    }

    /**
     * Override of the BleBaseActivity hook. If the service is connected to its saved device, that
     * device is listed with the "connected" status; its row shows no RSSI and ignores taps.
     */
    @Override
    public void onBleConnected() {
        if (bleService != null) {
            if (bleService.isConnectedToSavedDevice()) {
                BleDevice bleDevice = bleService.getBleDevice();
                bleDevice.setStatus(getResources().getString(R.string.connected));
                devices.add(bleDevice);
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (connectReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(connectReceiver);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                // An empty grantResults array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setScanning(true);
                } else {
                    statusText.setText(getString(R.string.permission_location_go));
                    CommonUtil.showTip(this, R.drawable.please, getString(R.string.permission_location_go));
                    // On denial no scan starts; the status text and a tip both show the
                    // permission_location_go message.
                    return;
                }
                break;
        }

    }

    /**
     * 藍芽管理頁面的Listview 裡面的item
     */

    class DeviceAdapter extends BaseAdapter {
        LayoutInflater inflater;
        Context context;
        List<BleDevice> devices;

        /**
         * The list is the activity's own devices list, passed by reference, so the adapter
         * reflects its current contents.
         */
        public DeviceAdapter(Context context, List<BleDevice> devices) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            DeviceViewHolder holder = null;
            if (convertView == null) {
                holder = new DeviceViewHolder();
                convertView = inflater.inflate(R.layout.equipment_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.imageView10);
                holder.nameText = (TextView) convertView.findViewById(R.id.device_name);
                holder.statusText = (TextView) convertView.findViewById(R.id.ivImg);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }

            final BleDevice device = devices.get(position);
            int rssi = device.getRssi();
            // Signal strength picks one of four icons. For example, -45 gives bluetooth01, -65
            // bluetooth02, -85 bluetooth03, and -90 or weaker bluetooth04; exactly -50 falls to
            // the second bucket.
            if (rssi > -50) {
                holder.icon.setImageResource(R.drawable.bluetooth01);
            } else if (rssi > -70) {
                holder.icon.setImageResource(R.drawable.bluetooth02);
            } else if (rssi > -90) {
                holder.icon.setImageResource(R.drawable.bluetooth03);
            } else {
                holder.icon.setImageResource(R.drawable.bluetooth04);
            }

            holder.statusText.setText(device.getStatus());

            // Taps land on the status text, not the whole row. A new listener is set on each bind,
            // so it captures this row's device and position.
            holder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows already marked "connected" ignore taps. Otherwise scanning stops before
                    // connecting, and the timeout message is queued fifteen seconds ahead.
                    if (!device.getStatus().equals(getResources().getString(R.string.connected))) {
                        setScanning(false);
                        selectedDevice = devices.get(position);
                        progressDialog = new ProgressDialogView();
                        progressDialog.show(ConnectingequipmentActivity.this, getString(R.string.watting));

                        bleService.connect(selectedDevice.getBleMacAddr(), false);
                        handler.sendEmptyMessageDelayed(1, 1000 * 15);
                    }
                }
            });

            // Rows that are not connected append the RSSI to the name, for example "Sensor -67".
            if (device.getStatus().equals(getResources().getString(R.string.connected))) {
                holder.nameText.setText(device.getBleName());
            } else {
                holder.nameText.setText(device.getBleName() + " " + device.getRssi());
            }

            return convertView;
        }
    }

    /**
     * Holds the three views of an equipment_item row, so recycled rows skip findViewById.
     */
    public final class DeviceViewHolder {
        public TextView statusText;
        public ImageView icon;
        public TextView nameText;
    }
}
