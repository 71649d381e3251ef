/*
 * An Android foreground service that finds one BLE device, keeps it connected and turns its
 * notifications into app events. A scan either collects advertising devices whose scan record
 * holds a fixed pattern, or waits for a remembered address kept encrypted under XUXUKOU_ADDR. GATT
 * callbacks enable notifications, mark the link connected and start the upgradeHandler command
 * sequence. Incoming frames go to BleCommandParser, whose dataCallback stores and broadcasts
 * readings and passes them to DiaperAlarmMonitor; that monitor's events start CloudService
 * operations. onStartCommand starts the connectionCheckHandler loop, which reschedules itself and
 * rescans or reconnects until cleanup clears it; the static gatt and connectionState are the
 * shared link state.
 */
package com.galridor.xuxucorelib.ble;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.CommonUtil;
import cn.galridor.common.util.ConnectivityChecker;
import cn.galridor.common.util.ImageFileUtils;
import cn.galridor.common.util.NotificationHelper;
import cn.galridor.common.util.SecurePrefs;
import cn.galridor.model.User;

import com.galridor.xuxucorelib.DiaperAlarmMonitor;
import com.galridor.xuxucorelib.EventListener;
import com.galridor.xuxucorelib.XuxukouHelper;
import com.galridor.xuxucorelib.model.AlarmInfo;
import com.galridor.xuxucorelib.model.BleDevice;
import com.galridor.xuxucorelib.model.DataInfo;
import com.galridor.xuxucorelib.model.DiaperChangeInfo;
import com.veltedor.diapersapp.service.CloudService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BLEService extends Service {

    /**
     * When true, disconnect skips the delayed ACTION_CONNECT_FAIL1 broadcast that would otherwise
     * follow losing a connection.
     */
    public static boolean lostCheckEnabled = false;
    /**
     * Latest reading values, overwritten by onReadingReceived on every reading, including zero
     * ones.
     */
    public static int humidity;
    public static int temperature;
    /**
     * Battery level from the device, reset to 0 on every disconnect and on every new connection
     * until the next battery frame.
     */
    public static int batterySoc = 0;
    /**
     * When true, readings are still broadcast but are not passed to dataUploader.
     */
    public static boolean uploadDisabled = false;

    /**
     * The standard Client Characteristic Configuration descriptor, written to turn notifications
     * on for the notify characteristic.
     */
    public static final UUID notificationDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID serviceUuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Characteristic that writeBytes sends commands to.
     */
    public static final UUID writeCharacteristicUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Characteristic whose notifications carry the frames handed to packetParser.
     */
    public static final UUID notifyCharacteristicUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID readCharacteristicUuid = UUID.fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private IBinder binder;
    private BleCommandParser packetParser;
    private User user;
    /**
     * Rebuilt empty on each scan start and holds one entry per MAC address; it is filled only
     * while no device address is set.
     */
    List<BleDevice> scannedDevices;

    /**
     * Starts the service with no "op" extra, so onStartCommand loads the saved address and starts
     * the connection-check loop.
     */
    public static void start(Context context) {
        Intent startServiceIntent = new Intent(context, BLEService.class);
        context.startService(startServiceIntent);

    }

    /**
     * Static, so it is shared by every instance of the service; null means there is no open GATT
     * link, and connectToDevice only opens a new one when it is null.
     */
    private static BluetoothGatt gatt;
    /**
     * Set to CONNECTING when connectGatt is issued, and to CONNECTED only after services are found
     * and notifications are requested.
     */
    private int connectionState = STATE_DISCONNECTED;
    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    /**
     * Null or empty means no device has been chosen yet: scans then collect candidates instead of
     * looking for one address.
     */
    private String deviceAddress;
    private String deviceName;

    public class LocalBinder extends Binder {
    }

    /**
     * Gets the BluetoothManager once, re-reads the adapter whenever the cached one is missing or
     * off, and broadcasts ACTION_BLE_NOT_ENABLE on every false result.
     */
    private boolean isBluetoothReady() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_BLE_NOT_ENABLE");
                return false;
            }
        }

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            return true;
        }

        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            return true;
        } else {
            XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_BLE_NOT_ENABLE");
            return false;
        }
    }

    /**
     * Runs startLeScan off the calling thread; one thread keeps scan starts in order, and
     * onDestroy shuts it down.
     */
    ExecutorService scanExecutor = Executors.newSingleThreadExecutor();

    /**
     * Returns without scanning if Bluetooth is off, a scan is already running or
     * CommonUtil.scanDisabled is set. The flag is set before the scan is submitted, so a second
     * call in the meantime is ignored.
     */
    private synchronized void startScan() {
        if (!isBluetoothReady()) {
            return;
        }
        if (scanning || CommonUtil.scanDisabled) {
            return;
        }
        scanning = true;

        XuxukouHelper.logDebug("startScan");
        scannedDevices = new ArrayList<>();
        scanExecutor.submit(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter.startLeScan(leScanCallback);
            }
        });


        // after 5 seconds, connect automatically if exactly one device was found
        new Handler().postDelayed(new Runnable() {
            public void run() {
                stopScan();

                if (scannedDevices.size() == 1) {
                    connect(scannedDevices.get(0).getBleMacAddr(), false);
                }
            }
        }, 5000);
    }

    private boolean scanning = false;
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device,
                             final int rssi, byte[] scanRecord) {
            // With no chosen address, only devices whose scan record contains the pattern are
            // kept, and a repeat MAC only refreshes its rssi. With a chosen address, seeing that
            // address stops the scan and connects directly.
            if (deviceAddress == null || deviceAddress.equals("")) {
                String hexString = BleCommandParser.bytesToHex(scanRecord).toLowerCase();

                if (hexString.contains("9ecadc240ee5a9e093f3a3b50100406e")) {
                    BleDevice bd = new BleDevice();
                    bd.setBleName(device.getName());
                    bd.setBleMacAddr(device.getAddress());
                    bd.setRssi(rssi);
                    for (BleDevice bd2 : scannedDevices) {
                        if (bd.getBleMacAddr().equals(bd2.getBleMacAddr())) {
                            bd2.setRssi(rssi);
                            return;
                        }
                    }
                    scannedDevices.add(bd);
                }

            } else if (null != device && device.getAddress().equals(deviceAddress)) {
                XuxukouHelper.logDebug("found dev");
                stopScan();
                connect(deviceAddress, false);
            }
        }
    };

    /**
     * Looks up the device for deviceAddress and opens GATT with autoConnect false; if a link
     * object already exists, none is opened, but ACTION_CONNECTING is still broadcast.
     */
    private synchronized void connectToDevice() {
        if (bluetoothAdapter == null) {
            return;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
        if (device == null) {
            XuxukouHelper.logDebug("connect_step2()  Device not found.");
            disconnect();
            XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_CONNECT_FAIL");
            return;
        }
        deviceName = device.getName();
        if (gatt == null) {
            connectionState = STATE_CONNECTING;
            gatt = device.connectGatt(this, false, gattCallback);
            XuxukouHelper.logDebug("connect_step2()  connectGatt");
        }
        XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_CONNECTING");
    }

    /**
     * Stops both handler sequences and any scan but leaves an open GATT link as it is.
     */
    public void cleanup() {
        XuxukouHelper.logDebug("removeHandler");
        upgradeHandler.removeCallbacksAndMessages(null);
        connectionCheckHandler.removeCallbacksAndMessages(null);
        stopScan();
    }

    /**
     * A missing link returns quietly after resetting state, but a missing service or write
     * characteristic throws after the same reset. The default write type asks the device for a
     * write response.
     */
    public void writeBytes(byte[] bytes) throws Exception {
        if (gatt == null) {
            connectionState = STATE_DISCONNECTED;
            disconnect();
            XuxukouHelper.logDebug("DEVICE DISCONNECTED");
            return;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            connectionState = STATE_DISCONNECTED;
            disconnect();
            throw new Exception("DEVICE DISCONNECTED");
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(writeCharacteristicUuid);

        if (characteristic == null) {
            connectionState = STATE_DISCONNECTED;
            disconnect();
            throw new Exception("DEVICE DISCONNECTED");
        }
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(bytes);
        gatt.writeCharacteristic(characteristic);
    }


    /**
     * True only when Bluetooth is on, the state is CONNECTED, a link exists and address equals the
     * current device; CONNECTED is reached only after service discovery succeeds.
     */
    public boolean isConnectedTo(String address) {
        if (!ConnectivityChecker.isBluetoothEnabled(BLEService.this)) {
            XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_BLE_NOT_ENABLE");
            return false;
        }
        if (connectionState == STATE_CONNECTING) {
            return false;
        } else if (connectionState == STATE_DISCONNECTED) {
            return false;
        } else {
            return deviceAddress != null && deviceAddress.equals(address) && gatt != null && connectionState == STATE_CONNECTED;
        }
    }

    /**
     * Returns false for a blank address; otherwise true means an attempt was started, not that a
     * connection exists. The address is saved before any connection succeeds, so the loop keeps
     * retrying it later. Any existing link is closed first, so connectToDevice always starts from
     * a null link.
     */
    public synchronized boolean connect(final String address, boolean startScan) {
        if (address == null || "".equals(address.trim())) {
            return false;
        }
        // a different device: drop the cached head portrait
        if (!address.equals(SecurePrefs.getInstance(BLEService.this).getDecrypted("XUXUKOU_ADDR", ""))) {
            try {
                String dir = ImageFileUtils.getDirPath(BLEService.this, "Xuxukou");
                File file = new File(dir + "/head_portrait_" + user.getId());
                file.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        disconnect();

        if (!isBluetoothReady()) {
            return false;
        }

        deviceAddress = address;
        SecurePrefs.getInstance(BLEService.this).putEncrypted("XUXUKOU_ADDR", deviceAddress);

        if (startScan) {
            startScan();
        } else {
            connectToDevice();
        }

        return true;
    }

    /**
     * Does nothing unless a scan is marked as running and an adapter exists.
     */
    public synchronized void stopScan() {
        if (!scanning || bluetoothAdapter == null) {
            return;
        }
        XuxukouHelper.logDebug("stopScan");
        scanning = false;
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    /**
     * Converts the hex string with the parser and writes it; write failures are logged and not
     * passed on to the caller.
     */
    public void sendCommand(String commandStr) {
        byte[] command = packetParser.hexToBytes(commandStr);
        XuxukouHelper.logDebug(commandStr);
        try {
            writeBytes(command);
        } catch (Exception e) {
            XuxukouHelper.logDebug("writeRXCharacteristic Exception");
            e.printStackTrace();
        }
    }

    /**
     * Counts connection checks spent in CONNECTING; it is reset when the upgrade sequence starts
     * and after a forced disconnect.
     */
    private int retryCount = 0;

    // periodic check that keeps the device connected
    private Handler connectionCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            long nextIteration = 10000;
            if (!ConnectivityChecker.isBluetoothEnabled(BLEService.this)) {
                XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_BLE_NOT_ENABLE");
            } else if (deviceAddress == null || "".equals(deviceAddress)) {
                // With no device chosen, each check starts a discovery scan; the 5-second scan
                // task connects only if exactly one candidate shows up.
                startScan();
            } else if (!isConnectedTo(deviceAddress)) {
                if (scanning) {
                    nextIteration = 5000;
                } else {
                    if (connectionState == STATE_DISCONNECTED) {
                        XuxukouHelper.logDebug("myHandler not connected,begin connect " + deviceAddress);
                        connect(deviceAddress, true);
                    } else if (connectionState == STATE_CONNECTING) {
                        retryCount++;
                        XuxukouHelper.logDebug("myHandler times: " + retryCount);
                        if (retryCount > 4) {
                            XuxukouHelper.logDebug("myHandler disconnect: " + retryCount);
                            disconnect();
                            retryCount = 0;
                        }
                    }
                }
            }
            connectionCheckHandler.sendEmptyMessageDelayed(0, nextIteration);
        }
    };

    /**
     * Runs the steps that follow a connection. Message 1000 (sent 1.5 s after discovery) clears
     * ROM_VER, sends 5503 unless UPGRADE_OVER is set and restarts the check loop. Message 1001
     * follows 3 s later and sends 5506, and message 1002 follows 5 s after that. Example: with
     * UPGRADE_OVER false, 5503 goes at 1.5 s and 5506 at 4.5 s. With it true, 5506 goes at 4.5 s,
     * 5503 at 9.5 s, and the flag is cleared. Message 1003 comes from disconnect.
     */
    private Handler upgradeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                retryCount = 0;
                XuxukouHelper.saveStringPref(BLEService.this, "ROM_VER", "");

                boolean upgradeOver = XuxukouHelper.readBooleanPref(BLEService.this, "UPGRADE_OVER");
                XuxukouHelper.logDebug("upgrade_over:" + upgradeOver);

                if (!upgradeOver) {
                    XuxukouHelper.saveStringPref(BLEService.this, "SN", "");
                    sendCommand("5503");
                }
                upgradeHandler.sendEmptyMessageDelayed(1001, 3000);

                // Replaces any pending check so only one loop runs, with the first check 1 s
                // later.
                connectionCheckHandler.removeCallbacksAndMessages(null);
                connectionCheckHandler.sendEmptyMessageDelayed(1, 1000);

            } else if (msg.what == 1001) {
                sendCommand("5506");

                upgradeHandler.sendEmptyMessageDelayed(1002, 5000);

            } else if (msg.what == 1002) {
                boolean upgradeOver = XuxukouHelper.readBooleanPref(BLEService.this, "UPGRADE_OVER");
                if (upgradeOver) {
                    sendCommand("5503");
                    XuxukouHelper.saveBooleanPref(BLEService.this, "UPGRADE_OVER", false);
                }
            } else if (msg.what == 1003) {
                XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_CONNECT_FAIL1");
            }
        }
    };


    /**
     * Closes and drops the link, and broadcasts ACTION_CONNECT_FAIL only if the state was not
     * already DISCONNECTED. Callers that set DISCONNECTED first and broadcast themselves therefore
     * send one failure broadcast, not two.
     */
    public synchronized void disconnect() {
        batterySoc = 0;
        SharedPreferences prefs = getSharedPreferences("xuxukou_config.pref", Context.MODE_PRIVATE);
        int lostchecked = prefs.getInt("lostchecked", 0);
        try {
            // notifyEnabled is true only after a completed connection and is cleared just below,
            // so at most one delayed 1003 is queued per connection. A reconnection within 3 s
            // removes upgradeHandler messages and so cancels it.
            if (XuxukouHelper.notifyEnabled && lostchecked == 1 && !lostCheckEnabled) {
                upgradeHandler.sendEmptyMessageDelayed(1003, 3000);
            }
            XuxukouHelper.notifyEnabled = false;
            XuxukouHelper.logDebug("i disconnect");

            if (gatt != null) {
                try {
                    gatt.disconnect();
                    gatt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connectionState != STATE_DISCONNECTED) {
                XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_CONNECT_FAIL");
            }
            connectionState = STATE_DISCONNECTED;
            gatt = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The gatt parameter in these callbacks shadows the static field; onServicesDiscovered works
     * through the static one.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // A connection counts only after discovery succeeds; if discovery cannot even
                    // start, the link is torn down at once.
                    if (!gatt.discoverServices()) {
                        connectionState = STATE_DISCONNECTED;
                        disconnect();
                        XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_CONNECT_FAIL");
                    }
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    XuxukouHelper.logDebug("Disconnected from GATT server.");
                    connectionState = STATE_DISCONNECTED;
                    disconnect();
                    XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_CONNECT_FAIL");
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // Requires the service and the notify characteristic. It enables notifications both
            // locally and by writing the descriptor, and only then marks the link CONNECTED.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService service = BLEService.gatt.getService(serviceUuid);
                if (service == null) {
                    connectionState = STATE_DISCONNECTED;
                    disconnect();
                    XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_CONNECT_FAIL");
                    return;
                }
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(notifyCharacteristicUuid);
                if (characteristic == null) {
                    connectionState = STATE_DISCONNECTED;
                    disconnect();
                    XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_CONNECT_FAIL");
                    return;
                }
                BLEService.gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(notificationDescriptorUuid);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                BLEService.gatt.writeDescriptor(descriptor);

                connectionState = STATE_CONNECTED;
                // Restarting the upload gate and storing connected_time makes onReadingReceived
                // hold back readings for the first 10 s of each new connection.
                uploadStarted = false;
                XuxukouHelper.saveLongPref(BLEService.this, "connected_time", System.currentTimeMillis());
                XuxukouHelper.notifyEnabled = true;
                XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_CONNECT_SUCCESS");
                XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_CONNECT_SUCCESS1");
                XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_CONNECT_SUCCESS2");
                batterySoc = 0;
                // Clearing first drops any pending upgrade steps or 1003 from an earlier link
                // before the sequence is scheduled again.
                upgradeHandler.removeCallbacksAndMessages(null);
                upgradeHandler.sendEmptyMessageDelayed(1000, 1500);
            } else {
                connectionState = STATE_DISCONNECTED;
                disconnect();
                XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_CONNECT_FAIL");
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (notifyCharacteristicUuid.equals(characteristic.getUuid())) {
                    final byte[] msgData = characteristic.getValue();
                    try {
                        // A frame that fails to parse is logged and dropped; the connection is
                        // kept.
                        packetParser.parseFrame(msgData);
                    } catch (Exception e) {
                        XuxukouHelper.logError("处理接收数据失败", e);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
            if (notifyCharacteristicUuid.equals(characteristic.getUuid())) {
                final byte[] msgData = characteristic.getValue();
                try {
                    packetParser.parseFrame(msgData);
                } catch (Exception e) {
                    XuxukouHelper.logError("处理接收数据失败", e);
                }
            }
        }
    };

    private boolean uploadStarted = false;
    public static boolean uploadPaused = false;

    /**
     * Created in onCreate only when there is a current user; while null, readings are broadcast
     * but not forwarded.
     */
    public DiaperAlarmMonitor dataUploader;

    /**
     * Parser callbacks: each stores or broadcasts the decoded value and, for the ROM version and
     * readings, triggers more work.
     */
    public BleCommandListener dataCallback = new BleCommandListener() {
        @Override
        public void onRomVersionReceived(String rom_ver) {
            XuxukouHelper.logDebug("save rom_ver:" + rom_ver);
            XuxukouHelper.sendContentBroadcast(BLEService.this, "XUXUKOU.ACTION_ROM_VER_COMING", rom_ver);
            // Needs at least three characters and dots the first three, so "123" is stored as
            // "1.2.3"; the broadcast above carries the raw string.
            String new_ver = rom_ver.substring(0, 1) + "." + rom_ver.substring(1, 2) + "." + rom_ver.substring(2, 3);

            XuxukouHelper.saveStringPref(BLEService.this, "ROM_VER", new_ver);

            Intent intent = new Intent(BLEService.this, CloudService.class);
            intent.putExtra("op", "bind_user_info");
            startService(intent);
        }

        @Override
        public void onIdentifierReceived(String sn) {
            XuxukouHelper.logDebug("save sn:" + sn);
            XuxukouHelper.saveStringPref(BLEService.this, "SN", sn);
            XuxukouHelper.sendContentBroadcast(BLEService.this, "XUXUKOU.ACTION_SN_COMING", sn);
        }

        @Override
        public void onReadingReceived(int temp, int hum) {
            temperature = temp;
            humidity = hum;

            long currentTime = System.currentTimeMillis();
            DataInfo dataInfo = new DataInfo();
            dataInfo.setTemperature(temp);
            dataInfo.setHumidity(hum);
            dataInfo.setTime(currentTime);
            dataInfo.setUser_id(user == null ? null : user.getId());
            // Readings go to dataUploader only if uploads are enabled, a monitor exists and both
            // values are nonzero. The first one is forwarded only once more than 10 s have passed
            // since connected_time: a reading 8 s after connecting is skipped and one at 12 s
            // opens the gate. After that, every nonzero reading is forwarded.
            if (uploadDisabled || dataUploader == null) {
            } else if (temp != 0 && hum != 0) {
                // readings are only passed on once the connection is older than 10 seconds
                if (!uploadStarted) {
                    long connectedTime = XuxukouHelper.readLongPref(BLEService.this, "connected_time");
                    long sinceConnected = currentTime - connectedTime;
                    if (sinceConnected > 10 * 1000) {
                        uploadStarted = true;
                        dataUploader.onReading(temp, hum);
                    }
                }else{
                    dataUploader.onReading(temp, hum);
                }
            }
            // The broadcast is sent for every reading, including zero or held-back ones.
            XuxukouHelper.sendDataBroadcast(BLEService.this, "XUXUKOU.ACTION_DATA_UPDATED", dataInfo);
        }

        @Override
        public void onBatteryLevelReceived(int level) {
            batterySoc = level;
            XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_SOC_UPDATED");
        }
    };

    /**
     * Events from DiaperAlarmMonitor; each one starts CloudService with an operation name.
     */
    private EventListener eventListener = new EventListener() {
        @Override
        public void onAlarm(AlarmInfo info) {
            Intent intent = new Intent(BLEService.this, CloudService.class);
            intent.putExtra("op", "add_pee_alarm");
            startService(intent);
        }

        @Override
        public void onDiaperChange(DiaperChangeInfo info) {
            // Posted to upgradeHandler so the broadcast and service start run on that handler's
            // thread rather than the caller's.
            BLEService.this.upgradeHandler.post(new Runnable() {
                @Override
                public void run() {
                    XuxukouHelper.logInfo("jobHandler\t1");
                    XuxukouHelper.logInfo("saveDiaperChangeInfo");
                    XuxukouHelper.sendBroadcast(BLEService.this, "XUXUKOU.ACTION_CHANGE_DIAPER");
                    Intent intent = new Intent(BLEService.this, CloudService.class);
                    intent.putExtra("op", "add_replace_diaper");
                    startService(intent);
                }
            });
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    @Override
    public void onCreate() {
        // Goes to the foreground first, then builds the parser and wires dataCallback before any
        // connection can deliver frames.
        super.onCreate();
        XuxukouHelper.logDebug("Service onCreate!");
        NotificationHelper mNotificationHelper = new NotificationHelper(this);
        Notification notification = mNotificationHelper.createForegroundNotification(0, "", "", null);
        startForeground(111, notification);
        binder = new LocalBinder();
        packetParser = new BleCommandParser();
        packetParser.setListener(dataCallback);
        user = ((BaseApplication) getApplication()).getCurrentUser();
        if (user != null) {
            dataUploader = new DiaperAlarmMonitor(BLEService.this, user.getId());
            dataUploader.setListener(eventListener);
        }
    }

    @Override
    public void onDestroy() {
        XuxukouHelper.logDebug("Service onDestroy!");
        cleanup();
        disconnect();
        scanExecutor.shutdown();
        if (dataUploader != null) {
            dataUploader.release();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        XuxukouHelper.logDebug("Service onStart!");
        if (intent != null && intent.getStringExtra("op") != null) {
            if (intent.getStringExtra("op").equals("rom_upgrade")) {
                sendCommand("5504");
                cleanup();
            }
            return START_STICKY;
        }
        deviceAddress = SecurePrefs.getInstance(this).getDecrypted("XUXUKOU_ADDR", "");
        XuxukouHelper.logDebug("start myHandler");
        connectionCheckHandler.removeCallbacksAndMessages(null);
        connectionCheckHandler.sendEmptyMessageDelayed(0, 8000);
        return START_STICKY;
    }

}
