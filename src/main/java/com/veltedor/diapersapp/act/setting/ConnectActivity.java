/*
 * Scans for BLE devices, lists them with signal strength and connects to the one the user picks. A
 * scan starts from the Bluetooth icon, a successful enable result or a permission grant, by way of
 * checkBleStatus and toggleScan. Each scan runs for six seconds, and scanCallback adds devices
 * whose advertisement holds a fixed marker, merging repeats by MAC address. Tapping a device's
 * status stops the scan, shows a waiting dialog and asks bleService to connect. A local
 * "CONNECT_SUCCESS2" broadcast shows success and closes the screen. A 15-second handler message
 * shows a failure tip if the service is still not on the saved device.
 */
package com.veltedor.diapersapp.act.setting;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.CommonUtil;
import cn.galridor.common.config.ModelChecker;
import cn.galridor.common.util.BluetoothUtil;
import cn.galridor.common.util.NavUtils;
import cn.galridor.common.view.LoadingDialog;
import cn.galridor.common.view.MyListView;
import cn.galridor.common.view.ProgressDialogView;

import com.galridor.xuxucorelib.model.BleDevice;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.ble.FrameParser;
import com.veltedor.diapersapp.base.BleBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索设备，连接
 *
 */
public class ConnectActivity extends BleBaseActivity {

    /**
     * Waiting dialog from the latest connect tap, dismissed by the success broadcast or the
     * timeout. It is null until the first tap.
     */
    LoadingDialog loadingDialog;
    /**
     * The device from the last connect tap.
     */
    private BleDevice selectedDevice = null;
    /**
     * This is the same list instance DeviceAdapter holds, so adding here and calling
     * notifyDataSetChanged updates the list. It is only changed on the UI thread.
     */
    List<BleDevice> devices;
    private DeviceAdapter deviceAdapter;
    private MyListView deviceList;
    /**
     * Stops a second scan from starting and makes stopScan do nothing when no scan is running.
     */
    private boolean scanning = false;
    /**
     * Stays null when BLE is unsupported. In that case onCreate returns before any scan can start.
     */
    private BluetoothAdapter bluetoothAdapter;
    private TextView statusText;
    private ImageView bleIcon;
    /**
     * Built in onCreate before any scan starts. toggleScan and stopScan expect it to be set.
     */
    private ObjectAnimator scanAnimator = null;

    /**
     * Runs on the main looper, so it may touch views. Message 0 refreshes the list, and message 1
     * is the connect timeout sent 15 seconds after a tap.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    deviceAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            } else if (msg.what == 1) {
                // The timeout only acts while the service is not on the saved device, so a connect
                // that succeeded in time shows no failure tip.
                if (!bleService.isConnectedToSavedDevice()) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    try {
                        CommonUtil.showTip(ConnectActivity.this, R.drawable.please, getResources().getString(R.string.connect_fail));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called off the UI thread, so the list change is posted with runOnUiThread.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            String record = FrameParser.toHexString(scanRecord).toLowerCase();
            // The record is turned to lower-case hex before the search, so the fixed marker is
            // matched whatever case toHexString returns. Devices without the marker are skipped.
            if (!record.contains("9ecadc240ee5a9e093f3a3b50100406e")) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BleDevice bleDevice = new BleDevice();
                    bleDevice.setBleName(device.getName());
                    bleDevice.setBleMacAddr(device.getAddress());//设备mac地址
                    bleDevice.setRssi(rssi);
                    bleDevice.setStatus(getResources().getString(R.string.connect));
                    boolean isAdd = true;
                    // A linear search by MAC address. A device seen again only gets its new RSSI,
                    // so each address appears once however often it advertises.
                    for (int i = 0; i < devices.size(); i++) {
                        BleDevice dv = devices.get(i);
                        if (bleDevice.getBleMacAddr().equals(dv.getBleMacAddr())) {
                            isAdd = false;
                            dv.setRssi(rssi);
                            devices.set(i, dv);
                            break;
                        }
                    }
                    if (isAdd) {
                        devices.add(bleDevice);
                    }
                    deviceAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * With enable true it starts a scan unless one is running, and with false it stops the scan.
     * Each start posts its own delayed stopScan, and a stop that finds scanning already false does
     * nothing.
     */
    private void toggleScan(boolean enable) {
        if (enable) {
            if (!scanning) {//是否在扫描
                if (!scanAnimator.isRunning()) {
                    scanAnimator.start();//扫描动画
                }
                // The delay is 1000 * 6 = 6000 ms, so a scan ends on its own without a user tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopScan();
                    }
                }, 1000 * 6);//延迟auto stop
                // CommonUtil.scanDisabled is kept equal to scanning in both start and stop, so the
                // service's own scan waits meanwhile.
                scanning = true;
                CommonUtil.scanDisabled = true;
                AppUtils.logMessage("startLeScan");
                bluetoothAdapter.startLeScan(scanCallback);
                statusText.setText(R.string.is_scanning);
            }
        } else {
            stopScan();
        }
    }

    /**
     * If Bluetooth is off it asks to enable it and returns without scanning. onActivityResult with
     * request code 2 and RESULT_OK calls this method again.
     */
    private void checkBleStatus() {
        if (!BluetoothUtil.isBluetoothEnabled(ConnectActivity.this)) {
            BluetoothUtil.enableBluetooth(ConnectActivity.this);
            statusText.setText(R.string.check_ble_status);
            return;
        }
        // This model starts the scan at once, with no bound-address or permission check.
        if(ModelChecker.matches("galridor", "littleone")) {
            toggleScan(true);
        }else{
            // With a bound device address the scan starts at once. Otherwise, while
            // lacksScanPermission() says the scan permission is missing, it is requested and
            // onPermissionsGranted starts the scan once granted.
            if(!TextUtils.isEmpty(BaseApplication.getInstance().getBoundDevice().getAddress())){
                toggleScan(true);//开始搜索
            }else{
                if(lacksScanPermission()){
                    requestPermission();
                }else{
                    toggleScan(true);//开始搜索
                }
            }
        }
    }

    /**
     * Only acts while a scan is running. It stops the adapter scan, sets the status to "no device
     * found" or "select device", and ends the rocking animation.
     */
    private void stopScan() {
        if (scanning) {
            scanning = false;
            CommonUtil.scanDisabled = false;
            bluetoothAdapter.stopLeScan(scanCallback);
            // With no device found, the status says so and permission is requested when
            // lacksScanPermission() says it is missing.
            if(devices.size() < 1){
                statusText.setText(R.string.found_no_device);
                if(lacksScanPermission()){
                    requestPermission();
                }
            }else {
                statusText.setText(R.string.select_device);
            }
            scanAnimator.end();
            AppUtils.logMessage("stopScan");
        }
    }

    /**
     * Only request code 2, answered after the enable request, is handled. A cancelled enable
     * leaves the status asking the user to check Bluetooth.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {//蓝牙启动成功
                    checkBleStatus();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The scan permission asked for by requestPermission() was granted: the scan starts.
     */
    @Override
    public void onPermissionsGranted(String[] permissions) {
        toggleScan(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_connect_device);
        setTitle(R.string.connecting_equipment_txt);
        // The list must exist before the adapter and the scan callback use it.
        devices = new ArrayList<>();
        deviceList = (MyListView) findViewById(R.id.mdeviceList);
        statusText = (TextView) findViewById(R.id.is_scanning);
        bleIcon = (ImageView) findViewById(R.id.ble_vi);
        bleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBleStatus();
            }
        });
        // Rocks the icon from -30 to 30 degrees and back to 0 in 300 ms. It repeats until stopScan
        // ends it.
        scanAnimator = ObjectAnimator.ofFloat(bleIcon, "rotation", -30.0f, 30.0f, 0f);
        scanAnimator.setDuration(300);
        scanAnimator.setRepeatCount(ValueAnimator.INFINITE);
        deviceAdapter = new DeviceAdapter(this, devices);
        deviceList.setAdapter(deviceAdapter);
        //注册本地广播
        AppUtils.logMessage("conn registerReceiver");
        // The receiver is registered before the Bluetooth checks, so it is in place even when
        // those checks return early. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("XUXUKOU.ACTION_CONNECT_FAIL2");
        filter.addAction("XUXUKOU.ACTION_CONNECT_SUCCESS2");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // Without BLE support or an adapter, the screen only shows a status message and never
        // scans.
        if (!BluetoothUtil.isBleSupported(ConnectActivity.this)) {
            statusText.setText(R.string.ble_not_support);
            Toast.makeText(this, R.string.ble_not_support, Toast.LENGTH_LONG).show();
            return;
        }
        bluetoothAdapter = BluetoothUtil.getBluetoothAdapter(ConnectActivity.this);
        if (bluetoothAdapter == null) {
            statusText.setText(R.string.ble_not_support);
            return;
        }
        checkBleStatus();
    }

    /**
     * "CONNECT_FAIL2" is registered but does nothing. Failure is shown only by the handler's
     * timeout message.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("XUXUKOU.ACTION_CONNECT_FAIL2")) {
            } else if (action.equals("XUXUKOU.ACTION_CONNECT_SUCCESS2")) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Closing this success dialog finishes the activity.
                LoadingDialog showResult = new ProgressDialogView();
                showResult.showResult(ConnectActivity.this, R.drawable.success, getResources().getString(R.string.connect_success));
                showResult.setDismissListener(new LoadingDialog.DismissListener() {
                    @Override
                    public void onDismiss(View view) {
                        finish();
                    }
                });
            }
        }
    };

    /**
     * Stops a running scan and drops pending refresh and timeout messages, so none of them fire
     * into a destroyed activity. It then calls bleService.disconnect().
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopScan();
        handler.removeCallbacksAndMessages(null);
        bleService.disconnect();
        //解除注册本地广播
        if (receiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    public void toSettings(View v) {
        NavUtils.openSettings(this);
    }

    /**
     * When the service is on the saved device, its BleDevice is added with the "connected" status.
     * There is no MAC check here, so that device may also be in the list from the scan.
     */
    @Override
    public void onBleConnected() {
        super.onBleConnected();
        if (bleService != null) {
            bleService.restartConnectLoop();   //通过Service 更改连接状态
            if (bleService.isConnectedToSavedDevice()) {
                BleDevice bleDevice = bleService.getBleDevice();
                bleDevice.setStatus(getResources().getString(R.string.connected));  //连接状态
                devices.add(bleDevice);
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    public final class DeviceViewHolder {
        public ImageView signalIcon;
        public TextView nameText;
        public TextView statusText;

    }

    class DeviceAdapter extends BaseAdapter {
        Context context;
        List<BleDevice> devices;
        LayoutInflater inflater;

        public DeviceAdapter(Context context, List<BleDevice> devices) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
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
                holder.signalIcon = (ImageView) convertView.findViewById(R.id.imageView10);
                holder.nameText = (TextView) convertView.findViewById(R.id.device_name);
                holder.statusText = (TextView) convertView.findViewById(R.id.ivImg);
                convertView.setTag(holder);
            } else {
                holder = (DeviceViewHolder) convertView.getTag();
            }
            final BleDevice device = devices.get(position);
            // RSSI in dBm is sorted into four icons with strict bounds. For example, -45 gives
            // bluetooth01, -50 or -65 gives 02, -85 gives 03, and -90 or lower gives 04.
            int sig = device.getRssi();
            if (sig > -50) {
                holder.signalIcon.setImageResource(R.drawable.bluetooth01);
            } else if (sig > -70) {
                holder.signalIcon.setImageResource(R.drawable.bluetooth02);
            } else if (sig > -90) {
                holder.signalIcon.setImageResource(R.drawable.bluetooth03);
            } else {
                holder.signalIcon.setImageResource(R.drawable.bluetooth04);
            }

            // add ivImg and state
            holder.statusText.setText(device.getStatus());
            // Only a tap on the status text starts a connect, not a tap on the row. A device whose
            // status equals the "connected" string ignores the tap.
            holder.statusText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String status = device.getStatus();
                    if (status.equals(getResources().getString(R.string.connected))) {    //连接成功 再次点击不响应onclick
                        return;
                    }
                    // The scan is stopped before connecting, and the status text changes as
                    // stopScan decides.
                    toggleScan(false);
                    selectedDevice = devices.get(position);
                    loadingDialog = new ProgressDialogView();
                    loadingDialog.show(ConnectActivity.this, getResources().getString(R.string.watting));
                    bleService.connect(selectedDevice.getBleMacAddr(), false);
                    // The timeout is 15 * 1000 = 15000 ms. Its message is handled as "what" 1 in
                    // the handler above.
                    handler.sendEmptyMessageDelayed(1, 15 * 1000);  //15秒超时
                }
            });
            String status = device.getStatus();

            if (status.equals(getResources().getString(R.string.connected))) {
            }
            holder.nameText.setText(device.getBleName()); //显示设备名称
            return convertView;
        }
    }
}
