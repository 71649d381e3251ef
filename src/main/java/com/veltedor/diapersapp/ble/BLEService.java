/*
 * Runs as a sticky foreground service that keeps one BLE link to a diaper sensor, found either by
 * scan or by a saved MAC, and turns the sensor's notifications into readings, alarms and app-wide
 * broadcasts. connectHandler is a self-rescheduling loop that scans or reconnects while the link
 * is down. connect() closes any old link, saves the address encrypted, then either scans or calls
 * connectDevice. gattCallback then runs service discovery, enables notifications and starts the
 * post-connect command sequence on jobHandler. Incoming bytes go to FrameParser, whose
 * dataListener updates the static state and feeds readings to DiaperAlarmMonitor, and that
 * monitor's alarmListener shows a notification, plays the configured alert and starts CloudService
 * uploads.
 */
package com.veltedor.diapersapp.ble;

import android.app.PendingIntent;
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
import android.util.Log;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.CommonUtil;
import cn.galridor.common.util.ConnectivityChecker;
import cn.galridor.common.util.ImageFileUtils;
import cn.galridor.common.util.NotificationHelper;
import cn.galridor.common.util.SecurePrefs;
import cn.galridor.common.util.TextFileUtils;
import cn.galridor.model.User;

import com.galridor.xuxucorelib.XuxuConfigStore;
import com.galridor.xuxucorelib.DiaperAlarmMonitor;
import com.galridor.xuxucorelib.EventListener;
import com.galridor.xuxucorelib.model.AlarmInfo;
import com.galridor.xuxucorelib.model.BleDevice;
import com.galridor.xuxucorelib.model.DataInfo;
import com.galridor.xuxucorelib.model.DiaperChangeInfo;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.MainActivity;
import com.veltedor.diapersapp.alert.AlertPlayer;
import com.veltedor.diapersapp.service.CloudService;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BLEService extends Service {
    public static String serialNumber;

    public static boolean otaInProgress = false;
    /**
     * When true, a link lost during a sync does not queue the 1003 lost-device sound in
     * disconnect().
     */
    public static boolean alarmSuppressed = false;
    /**
     * Last battery value from the device; reset to 0 on every disconnect and again when services
     * are discovered, until onBatteryLevelReceived sets it.
     */
    public static int batteryLevel = 0;
    /**
     * Latest temperature and humidity from onReadingReceived, stored even when the reading is zero
     * or reporting is paused.
     */
    public static int temperature;
    public static int humidity;
    public static boolean readyFlag = false;
    /**
     * When true, readings are still stored, broadcast and logged but not passed to dataReporter.
     */
    public static boolean dataPaused = false;
    /**
     * Set once Home has shown its change-diaper tip, so the tip shows only once.
     */
    public static boolean diaperTipShown = false;
    /**
     * The test log file of ui/TestModelActivity; each reading is appended to it while isWriting.
     */
    public static String dataFile;
    public static boolean isWriting = false;

    /**
     * Logged-in user taken from BaseApplication; its id goes into each DataInfo, the monitor and
     * the head-portrait file deleted on a device change.
     */
    private User currentUser;

    /**
     * Created only when a user is known; it receives non-zero readings and reports alarms and
     * diaper changes back through alarmListener.
     */
    public DiaperAlarmMonitor dataReporter;

    private FrameParser protocolParser;
    private AlertPlayer alarmPlayer;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    private IBinder binder;

    /**
     * Moves to CONNECTING in connectDevice, to CONNECTED only after notifications are enabled in
     * onServicesDiscovered, and back to DISCONNECTED through disconnect().
     */
    private int connectionState = STATE_DISCONNECTED;

    private EventListener alarmListener = new EventListener() {

        @Override
        public void onAlarm(AlarmInfo info) {
            // The notification text carries the stored pee_index value, formatted into
            // R.string.alarm_msg.
            int peeIndex = XuxuConfigStore.readIntPref(BLEService.this, "pee_index");
            String alarmstr = MessageFormat.format(
                    BLEService.this.getResources().getString(R.string.alarm_msg),
                    peeIndex + "");

            BLEService.this.showAlarmNotification(BLEService.this,
                    alarmstr);

            // ALARM_FREQUENCY gates the sound by alarm_index: 0 plays every time, 1 plays once
            // alarm_index is at least 1, and 2 once it is at least 2. For example, frequency 2
            // with alarm_index 1 shows the notification but stays silent. Any other frequency
            // value never plays.
            int alarm_index = XuxuConfigStore.readIntPref(BLEService.this, "alarm_index");
            int alarm_frequency = AppUtils.loadInt(BLEService.this, "ALARM_FREQUENCY");
            if (alarm_frequency == 0){
                playAlarm();
            } else if (alarm_frequency == 1){
                if ( alarm_index >= 1){
                    playAlarm();
                }
            } else if (alarm_frequency == 2){
                if ( alarm_index >= 2){
                    playAlarm();
                }
            }

            //推送到服务器
            Intent bindIntent = new Intent(BLEService.this, CloudService.class);
            bindIntent.putExtra("op", "add_pee_alarm");
            BLEService.this.startService(bindIntent);
        }

        @Override
        public void onDiaperChange(DiaperChangeInfo info) {
            // Posted to jobHandler so the stop, broadcast and upload run on that handler's thread
            // rather than the caller's.
            jobHandler.post(new Runnable() {


                @Override
                public void run() {
                    AppUtils.logWarning("jobHandler\t1");
                    AppUtils.logWarning("saveDiaperChangeInfo");
                    // stop alarm when diaper change
                    BLEService.this.stopAlarm();
                    AppUtils.broadcastAction(BLEService.this,
                            "XUXUKOU.ACTION_CHANGE_DIAPER");

                    //推送到服务器
                    Intent bindIntent = new Intent(BLEService.this, CloudService.class);
                    bindIntent.putExtra("op", "add_replace_diaper");
                    BLEService.this.startService(bindIntent);

                }
            });
        }

    };

    /**
     * Builds a launcher-style intent to MainActivity for the notification tap, shows the
     * notification, then broadcasts the same text as XUXUKOU.ACTION_ALARM_TIP for open screens.
     */
    private void showAlarmNotification(Context context, String text) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent p = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);

        NotificationHelper notificationHelper = new NotificationHelper(context);
        notificationHelper.showNotification(1314151, R.drawable.ic_xuxukou,
                getResources().getString(R.string.reminder), text, p);

        AppUtils.broadcastContent(context, "XUXUKOU.ACTION_ALARM_TIP", text);
    }

    /**
     * With a saved address only that MAC matters, and its first sighting stops the scan and
     * connects directly. Without one, matching devices are collected into scanResults for the
     * 5-second timeout in startScan.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (bleAddress != null && !bleAddress.equals("")) {
                if (device != null && device.getAddress().equals(bleAddress)) {
                    AppUtils.logMessage("found dev");
                    stopScan();
                    connect(bleAddress, false);

                    return;
                }
            } else {
                // The lowercase hex of the advertisement must contain serviceUuidHex. A MAC already
                // listed only gets its RSSI updated, so each device appears once.
                String scanRecordHex = FrameParser.toHexString(scanRecord).toLowerCase();
                if (scanRecordHex.contains(serviceUuidHex)) {
                    BleDevice bleDevice = new BleDevice();
                    bleDevice.setBleName(device.getName());
                    bleDevice.setBleMacAddr(device.getAddress());
                    bleDevice.setRssi(rssi);

                    for (BleDevice mydevice : scanResults) {
                        if (bleDevice.getBleMacAddr().equals(mydevice.getBleMacAddr())) {
                            mydevice.setRssi(rssi);
                            return;
                        }

                    }
                    scanResults.add(bleDevice);
                }
            }
        }
    };

    /**
     * Caches the manager and adapter in fields; once the adapter is cached, later calls return
     * true without checking isEnabled again. Each failure broadcasts XUXUKOU.ACTION_BLE_NOT_ENABLE
     * and returns false.
     */
    private boolean ensureBluetoothReady() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                AppUtils.broadcastAction(this, "XUXUKOU.ACTION_BLE_NOT_ENABLE");
                return false;
            }
        }

        if (bluetoothAdapter != null) {
            return true;
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            AppUtils.broadcastAction(this, "XUXUKOU.ACTION_BLE_NOT_ENABLE");
            return false;
        }

        return true;
    }

    /**
     * Returns early when Bluetooth is not ready, when a scan already runs or when
     * CommonUtil.scanDisabled is set. scanResults is replaced on each start, so results from
     * earlier scans are dropped.
     */
    private synchronized void startScan() {
        if (!ensureBluetoothReady()) {
            return;
        }

        if (scanning) {
            return;
        }

        if (CommonUtil.scanDisabled) {
            return;
        }
        scanning = true;
        AppUtils.logMessage("startScan");
        scanResults = new ArrayList<BleDevice>();


        // startLeScan runs on the single-thread executor; scanning was already set above, so a
        // second call cannot start an overlapping scan meanwhile.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter.startLeScan(scanCallback);
            }
        });

        // After 5 seconds the scan stops. If exactly one matching device was collected it is
        // connected directly; zero or several leave scanResults as collected. With a saved address
        // this timeout only stops the scan, because the callback never adds to scanResults then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();

                if (scanResults.size() == 1) {
                    connect(scanResults.get(0).getBleMacAddr(), false);
                }
            }
        }, 5 * 1000);
    }


    /**
     * Resolves the stored address into a device and opens GATT only when none is open; connect()
     * calls disconnect() first, so gatt is normally null here. XUXUKOU.ACTION_CONNECTING is
     * broadcast even when a link already existed.
     */
    private synchronized void connectDevice() {
        if (bluetoothAdapter == null) {
            return;
        }

        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bleAddress);
        if (device == null) {
            AppUtils.logMessage("connect_step2()  Device not found.");
            disconnect();

            AppUtils.broadcastAction(BLEService.this, "XUXUKOU.ACTION_CONNECT_FAIL");
            return;
        }

        deviceName = device.getName();

        if (gatt == null) {
            connectionState = STATE_CONNECTING;
            // autoConnect is false, so this is a direct attempt whose outcome arrives in
            // gattCallback.onConnectionStateChange.
            gatt = device.connectGatt(BLEService.this, false, gattCallback);
            AppUtils.logMessage("connect_step2()  connectGatt");
        }

        AppUtils.broadcastAction(BLEService.this, "XUXUKOU.ACTION_CONNECTING");
    }

    /**
     * ALARM_TYPE picks the output: 1 sound only, 0 sound plus vibration, 2 vibration only.
     * ALARM_TIME picks short, medium or long playback of ALARM_SOUND; a value outside 0 to 2 plays
     * no sound, though type 0 still vibrates. Nothing happens before onStartCommand has created
     * alarmPlayer.
     */
    private void playAlarm() {
        if (alarmPlayer != null) {
            int alarm_type = AppUtils.loadInt(this, "ALARM_TYPE");
            int alarm_sound = AppUtils.loadInt(this, "ALARM_SOUND");
            int alarm_time = AppUtils.loadInt(this, "ALARM_TIME");
            Log.d("lx","alarm_sound:"+alarm_sound);
            if (alarm_type == 1) {
                switch (alarm_time) {
                    case 0:
                        alarmPlayer.playShortAlert(alarm_sound);
                        break;
                    case 1:
                        alarmPlayer.playMediumAlert(alarm_sound);
                        break;
                    case 2:
                        alarmPlayer.playLongAlert(alarm_sound);
                        break;
                }
            } else if (alarm_type == 0) {
                switch (alarm_time) {
                    case 0:
                        alarmPlayer.playShortAlert(alarm_sound);
                        break;
                    case 1:
                        alarmPlayer.playMediumAlert(alarm_sound);
                        break;
                    case 2:
                        alarmPlayer.playLongAlert(alarm_sound);
                        break;
                }
                alarmPlayer.startVibration();
            } else if (alarm_type == 2) {
                alarmPlayer.startVibration();
            }
        }
    }

    /**
     * Cancels all pending loop ticks and post-connect jobs, including a queued 1003 lost-device
     * sound, and stops any scan. The loop stays stopped until onStartCommand or restartConnectLoop
     * sends a new tick.
     */
    public void releaseHandlers() {
        AppUtils.logMessage("removeHandler");
        jobHandler.removeCallbacksAndMessages(null);
        connectHandler.removeCallbacksAndMessages(null);
        stopScan();
    }

    /**
     * Writes with WRITE_TYPE_DEFAULT, which asks the device to acknowledge the write. A missing
     * GATT marks the link down and returns quietly. A missing service or characteristic marks it
     * down and throws, so only that case reaches the caller's catch.
     */
    public void writeBytes(byte[] bytes) throws Exception {
        if (gatt == null) {
            connectionState = STATE_DISCONNECTED;
            disconnect();

            AppUtils.logMessage("DEVICE DISCONNECTED");
            return;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            connectionState = STATE_DISCONNECTED;
            disconnect();
            throw new Exception("DEVICE DISCONNECTED");
        }

        BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(writeCharacteristicUuid);

        if (characteristic == null) {
            connectionState = STATE_DISCONNECTED;
            disconnect();
            throw new Exception("DEVICE DISCONNECTED");
        }
        characteristic
                .setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        characteristic.setValue(bytes);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Returns true only in the CONNECTED state for the same address with a live GATT; the BLE link
     * needs no network.
     */
    public boolean isConnectedTo(String mac) {
        // Side effect: a disabled adapter also broadcasts XUXUKOU.ACTION_BLE_NOT_ENABLE to any
        // listener.
        if (!ConnectivityChecker.isBluetoothEnabled(this)) {
            AppUtils.broadcastAction(this, "XUXUKOU.ACTION_BLE_NOT_ENABLE");
            return false;
        }

        if (connectionState == STATE_CONNECTING) {
            return false;
        } else if (connectionState == STATE_DISCONNECTED) {
            return false;
        } else {
            return bleAddress != null && bleAddress.equals(mac) && gatt != null && connectionState == STATE_CONNECTED;
        }


    }

    /**
     * Returns false for a null or blank MAC or when Bluetooth is not ready, and true once an
     * attempt has begun; true does not mean connected. With shouldScan the device must be seen in
     * a scan before connectDevice runs; otherwise GATT is opened at once.
     */
    public synchronized boolean connect(String mac, boolean shouldScan) {
        if (mac == null || "".equals(mac.trim())) {
            return false;
        }

        // Choosing a MAC other than the saved one deletes the user's head_portrait_<userId> file
        // from the Xuxukou folder. Any exception here, including one from a null user, is only
        // printed.
        if (!mac.equals(
                SecurePrefs.getInstance(this).getDecrypted(
                        "XUXUKOU_ADDR", ""))) {
            try {
                String path = ImageFileUtils.getDirPath(this,
                        "Xuxukou");
                String headPortraitName = "head_portrait_"
                        + currentUser.getId();
                String uri = path + "/" + headPortraitName;
                File file = new File(uri);
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The old link is closed before the new address is stored. Closing it this way during a
        // sync can also queue the 1003 lost-device sound.
        disconnect();
        if (!ensureBluetoothReady()) {
            return false;
        }
        bleAddress = mac;

        // The address is saved before the attempt, so onStartCommand reloads it after a restart
        // even if this attempt fails.
        SecurePrefs.getInstance(BLEService.this).putEncrypted("XUXUKOU_ADDR", bleAddress);

        if (shouldScan) {
            startScan();
        } else {
            connectDevice();
        }

        return true;
    }

    /**
     * Sends a tick at once instead of waiting for the next scheduled one; clearing first keeps a
     * single tick chain running.
     */
    public void restartConnectLoop() {
        connectHandler.removeCallbacksAndMessages(null);
        connectHandler.sendEmptyMessage(0);
    }

    /**
     * Converts the hex string with FrameParser.hexToBytes and writes it. Failures are logged and
     * swallowed, so callers get no result.
     */
    public void writeCommand(String commandStr) {
        byte[] writeBytes = protocolParser.hexToBytes(commandStr);
        AppUtils.logMessage(commandStr);
        try {
            writeBytes(writeBytes);
        } catch (Exception e1) {
            AppUtils.logMessage("writeRXCharacteristic Exception");
            e1.printStackTrace();
        }
    }

    /**
     * Stops scanning for BLE devices.
     */
    public synchronized void stopScan() {
        // Both checks return before stopLeScan, so calling this with no scan running, or before
        // the adapter exists, does nothing.
        if (!scanning) {
            return;
        }
        if (bluetoothAdapter == null) {
            return;
        }

        AppUtils.logMessage("stopScan");

        scanning = false;

        bluetoothAdapter.stopLeScan(scanCallback);
    }

    /**
     * Checks the address the service currently holds, which onStartCommand loads from the
     * encrypted preference.
     */
    public boolean isConnectedToSavedDevice() {
        String lastConnectAddress = bleAddress;
        if (lastConnectAddress != null && !"".equals(lastConnectAddress)) {
            return isConnectedTo(lastConnectAddress);
        }

        return false;
    }

    /**
     * Teardown shared by every failure path. If the link drops while a sync is active, the
     * lostchecked preference is 1 and alarms are not suppressed, message 1003 is queued for 3
     * seconds later. A reconnect that reaches onServicesDiscovered within that time clears
     * jobHandler and cancels it. A second call in a row finds isSyncing false, the state
     * DISCONNECTED and gatt null, so it only resets the battery again.
     */
    public synchronized void disconnect() {
        batteryLevel = 0;
        SharedPreferences config = getSharedPreferences(
                "xuxukou_config.pref", Context.MODE_PRIVATE);

        int lostchecked = config.getInt("lostchecked", 0);
        try {
            if (AppUtils.isSyncing && lostchecked == 1 && !alarmSuppressed) {
                jobHandler.sendEmptyMessageDelayed(1003, 3000);
            }

            AppUtils.isSyncing = false;
            AppUtils.logMessage("i disconnect");

            if (gatt != null) {
                try {
                    gatt.disconnect();
                    // close() after disconnect() releases the client; the field is nulled below so
                    // connectDevice opens a fresh one.
                    gatt.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (connectionState != STATE_DISCONNECTED) {
                AppUtils.broadcastAction(BLEService.this, "XUXUKOU.ACTION_CONNECT_FAIL");
            }

            connectionState = STATE_DISCONNECTED;
            gatt = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no address is known. A missing name falls back to XuXuKou, which is also
     * stored back into deviceName.
     */
    public BleDevice getBleDevice() {
        if (bleAddress == null || bleAddress.equals("")) {
            return null;
        }

        BleDevice device = new BleDevice();
        device.setBleMacAddr(bleAddress);
        if (deviceName == null || deviceName.equals("")) {
            deviceName = "XuXuKou";
        }

        device.setBleName(deviceName);

        return device;
    }

    /**
     * Stops Alarm if currently sounding
     */
    public void stopAlarm() {
        if (alarmPlayer != null) {
            try {
                alarmPlayer.stopSound();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.logMessage("Service onCreate!");

        // init foreground
        startForeground(111, new NotificationHelper(this).createForegroundNotification(0, "", "", null));

        binder = new LocalBinder();
        protocolParser = new FrameParser();
        // The parser's callbacks go to dataListener, so every frame passed to dispatchFrame ends
        // up there.
        protocolParser.setListener(dataListener);

        // Without a logged-in user, dataReporter stays null until a start command finds one.
        takeCurrentUser();

    }

    /**
     * Creates a new DiaperAlarmMonitor for the user found and attaches alarmListener to it; with
     * no user, both fields stay null.
     */
    private void takeCurrentUser() {
        currentUser = ((BaseApplication) getApplication()).getCurrentUser();
        if (currentUser != null) {
            dataReporter = new DiaperAlarmMonitor(this, currentUser.getId());
            dataReporter.setListener(alarmListener);
        }
    }

    @Override
    public void onDestroy() {

        AppUtils.logMessage("Service onDestroy!");

        // Handlers are cleared before disconnect so no tick can reconnect during teardown; then
        // the scan executor stops and the monitor is released.
        releaseHandlers();
        disconnect();
        executor.shutdown();
        if (dataReporter != null) {
            dataReporter.release();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppUtils.logMessage("Service onStart!");

        // An op extra makes this a command only. rom_upgrade writes 5504 and stops the loop and
        // scans, any other op is ignored, and neither reloads the address nor restarts the loop.
        if (intent != null) {
            if (intent.getStringExtra("op") != null) {
                if (intent.getStringExtra("op").equals("rom_upgrade")) {
                    writeCommand("5504");
                    releaseHandlers();
                }
                return START_STICKY;
            }
        }
        // A plain start reloads the saved address, creates the alert player once, picks up a user
        // if needed and restarts the loop, with its first tick 8 seconds later.
        bleAddress = SecurePrefs.getInstance(BLEService.this).getDecrypted("XUXUKOU_ADDR", "");

        if (alarmPlayer == null) {
            alarmPlayer = new AlertPlayer(BLEService.this);
        }
        // A service created before the login gets the user the login brought.
        if (currentUser == null) {
            takeCurrentUser();
        }
        AppUtils.logMessage("start myHandler");

        connectHandler.removeCallbacksAndMessages(null);
        connectHandler.sendEmptyMessageDelayed(0, 8 * 1000);

        return START_STICKY;
    }

    /**
     * Returning true makes the system call onRebind instead of onBind for later binds.
     */
    @Override
    public boolean onUnbind(Intent arg0) {
        return true;
    }

    /**
     * Counts loop ticks spent in STATE_CONNECTING; reset after a forced disconnect and when
     * post-connect job 1000 runs.
     */
    private int retryCount = 0;

    /**
     * Self-rescheduling reconnect loop that ignores msg.what, so ticks 0 and 1 behave alike. Each
     * tick schedules the next one 10 seconds later, or 5 seconds later while a scan runs. With no
     * address it scans; when disconnected it calls connect(bleAddress, true), so the saved device
     * must be seen in a scan first. A link stuck in CONNECTING is dropped on the fifth such tick,
     * roughly 40 to 50 seconds in.
     */
    private Handler connectHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            long delay = 10000;
            if (ConnectivityChecker.isBluetoothEnabled(BLEService.this)) {

                if (bleAddress == null || "".equals(bleAddress)) {
                    startScan();
                } else {

                    if (!isConnectedTo(bleAddress)) {
                        if (scanning) {
                            delay = 5000;
                        } else {
                            if (connectionState == STATE_DISCONNECTED) {
                                AppUtils.logMessage("myHandler not connected,begin connect " + bleAddress);

                                connect(bleAddress, true);
                            } else if (connectionState == STATE_CONNECTING) {
                                retryCount++;
                                AppUtils.logMessage("myHandler times: " + retryCount);

                                if (retryCount > 4) {
                                    AppUtils.logMessage("myHandler " + "disconnect: " + retryCount);
                                    disconnect();
                                    retryCount = 0;
                                }
                            }
                        }
                    }

                }
            } else {

                AppUtils.broadcastAction(BLEService.this, "XUXUKOU.ACTION_BLE_NOT_ENABLE");

            }

            connectHandler.sendEmptyMessageDelayed(0, delay);
        }

    };
    /**
     * Runs the post-connect sequence and the lost-device sound. 1000 comes 1.5 s after discovery,
     * 1001 comes 3 s after that and 1002 comes 5 s later, so the steps fire at about 1.5, 4.5 and
     * 9.5 seconds.
     */
    private Handler jobHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                retryCount = 0;//重置重试次数
                // ROM_VER is cleared on each connection so that onRomVersionReceived refills it.
                AppUtils.saveString(BLEService.this, "ROM_VER", "");

                boolean isUpgradeOver = AppUtils.loadBoolean(
                        BLEService.this, "UPGRADE_OVER");

                AppUtils.logMessage("upgrade_over:" + isUpgradeOver);
                // Unless UPGRADE_OVER is set, SN is cleared and 5503 is written now. When the flag
                // is set, 5503 waits until step 1002, which also clears the flag.
                if (!isUpgradeOver) {
                    AppUtils.saveString(BLEService.this, "SN", "");
                    writeCommand("5503");
                }
                jobHandler.sendEmptyMessageDelayed(1001, 3000);
                // The loop is restarted with a tick one second later, so its rhythm now counts
                // from this connection.
                connectHandler.removeCallbacksAndMessages(null);
                connectHandler.sendEmptyMessageDelayed(1, 1000);
            } else if (msg.what == 1001) {
                writeCommand("5506");
                jobHandler.sendEmptyMessageDelayed(1002, 5000);
            } else if (msg.what == 1002) {
                boolean isupgradeover = AppUtils.loadBoolean(BLEService.this, "UPGRADE_OVER");
                if (isupgradeover) {
                    writeCommand("5503");

                    AppUtils.saveBoolean(BLEService.this, "UPGRADE_OVER", false);
                }
            } else if (msg.what == 1003) {
                // 1003 is queued only by disconnect(); it plays ALARM_SOUND and broadcasts
                // XUXUKOU.ACTION_CONNECT_FAIL1.
                int alarm_sound = AppUtils.loadInt(BLEService.this, "ALARM_SOUND");

                if (alarmPlayer != null) {
                    alarmPlayer.playSound(alarm_sound);
                }

                AppUtils.broadcastAction(BLEService.this, "XUXUKOU.ACTION_CONNECT_FAIL1");

            }

        }
    };


    /**
     * The standard Bluetooth client characteristic configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it on the notify characteristic turns on notifications.
     */
    public static final UUID descriptorNotifyUuid = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Commands go to writeCharacteristicUuid and sensor data arrives on notifyCharacteristicUuid,
     * both under this service.
     */
    public static final UUID serviceUuid = UUID
            .fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID writeCharacteristicUuid = UUID
            .fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID notifyCharacteristicUuid = UUID
            .fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID txCharacteristicUuid = UUID
            .fromString("6e400004-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * Returned by onBind so local clients can call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }

    public final static int STATE_DISCONNECTED = 0;
    public final static int STATE_CONNECTING = 1;
    public final static int STATE_CONNECTED = 2;

    private String bleAddress;
    private String deviceName;

    /**
     * Static, so the link is shared across service instances; gattCallback uses this field rather
     * than its gatt parameter.
     */
    private static BluetoothGatt gatt;
    /**
     * Single thread that runs startLeScan; shut down in onDestroy.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * True from startScan until stopScan. It blocks overlapping scans and shortens the loop delay
     * to 5 seconds.
     */
    private boolean scanning = false;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // On connect, discovery is started and the result arrives in onServicesDiscovered. If
            // discoverServices returns false, or the link drops, the state is set first, so
            // disconnect() stays quiet and only the broadcast below fires.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                if (BLEService.gatt.discoverServices()) {
                    return;
                }
                connectionState = STATE_DISCONNECTED;
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                AppUtils.logMessage("Disconnected from GATT server.");
                connectionState = STATE_DISCONNECTED;
            } else {
                return;
            }
            disconnect();
            AppUtils.broadcastAction(BLEService.this, "XUXUKOU.ACTION_CONNECT_FAIL");

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // Success needs GATT_SUCCESS, the service and the notify characteristic; if any is
            // missing, the link is dropped and XUXUKOU.ACTION_CONNECT_FAIL is broadcast.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                BluetoothGattService service = BLEService.gatt
                        .getService(serviceUuid);
                if (service != null) {
                    BluetoothGattCharacteristic characteristic = service
                            .getCharacteristic(notifyCharacteristicUuid);
                    if (characteristic != null) {
                        BLEService.gatt
                                .setCharacteristicNotification(characteristic,
                                        true);
                        // Notifications need both the local setCharacteristicNotification and this
                        // descriptor write to the device; without the write,
                        // onCharacteristicChanged would not fire.
                        BluetoothGattDescriptor descriptor = characteristic
                                .getDescriptor(descriptorNotifyUuid);
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        BLEService.gatt.writeDescriptor(descriptor);

                        // CONNECTED is set right after the descriptor write is queued, without
                        // waiting for its confirmation.
                        connectionState = STATE_CONNECTED;

                        // connected_time lets onReadingReceived ignore readings from the first 10
                        // seconds after connecting.
                        AppUtils.saveLong(BLEService.this,
                                "connected_time", System.currentTimeMillis());

                        // begin sync;
                        AppUtils.isSyncing = true;

                        AppUtils.broadcastAction(BLEService.this, "XUXUKOU.ACTION_CONNECT_SUCCESS");
                        AppUtils.broadcastAction(BLEService.this, "XUXUKOU.ACTION_CONNECT_SUCCESS1");
                        AppUtils.broadcastAction(BLEService.this, "XUXUKOU.ACTION_CONNECT_SUCCESS2");

                        BLEService.this.stopAlarm();

                        batteryLevel = 0;

                        // Clearing jobHandler first drops leftover steps from the previous link,
                        // and any pending lost-device sound, before the new sequence starts.
                        jobHandler.removeCallbacksAndMessages(null);
                        jobHandler.sendEmptyMessageDelayed(1000, 1500);

                        return;
                    }
                }

                connectionState = STATE_DISCONNECTED;
                disconnect();

                AppUtils.broadcastAction(BLEService.this, "XUXUKOU.ACTION_CONNECT_FAIL");

                return;
            }
            connectionState = STATE_DISCONNECTED;
            disconnect();

            AppUtils.broadcastAction(BLEService.this, "XUXUKOU.ACTION_CONNECT_FAIL");

        }

        // A read of the notify characteristic takes the same path as a notification; reads of
        // other characteristics are ignored.
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {

            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (notifyCharacteristicUuid.equals(characteristic.getUuid())) {
                    try {
                        protocolParser.dispatchFrame(characteristic.getValue());
                    } catch (Exception e) {
                        AppUtils.logError("处理接收数据失败", e);
                    }
                }

            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {

            if (notifyCharacteristicUuid.equals(characteristic.getUuid())) {

                try {
                    // Parse errors are logged and swallowed, so one bad frame does not break the
                    // callback.
                    protocolParser.dispatchFrame(characteristic.getValue());
                } catch (Exception e) {
                    AppUtils.logError("处理接收数据失败", e);
                }

            }

        }
    };

    /**
     * Filled by scanCallback with devices whose advertisement matches serviceUuidHex, one entry
     * per MAC.
     */
    List<BleDevice> scanResults;

    /**
     * Nothing in this class clears it, so the 10-second wait applies only to the first report in
     * the service's life.
     */
    private boolean firstDataReported = false;

    public FrameCallback dataListener = new FrameCallback() {

        @Override
        public void onBatteryLevelReceived(int soc) {
            batteryLevel = soc;

            AppUtils.broadcastAction(BLEService.this, "XUXUKOU.ACTION_SOC_UPDATED");
        }

        // When temperature or humidity is zero, or dataPaused is set, the reading is kept from
        // dataReporter, but it is still stored, broadcast and written to the test file. The first
        // report waits until more than 10 seconds after connected_time: a reading 4 s after
        // connecting is skipped, while one at 12 s is reported and sets firstDataReported.
        @Override
        public void onReadingReceived(int temp, int humi) {
            temperature = temp;
            humidity = humi;
            long current_time = System.currentTimeMillis();

            DataInfo data = new DataInfo();
            data.setTemperature(temp);
            data.setHumidity(humi);
            data.setTime(current_time);
            data.setUser_id(currentUser.getId());

            boolean shouldReport = !dataPaused && temp != 0 && humi != 0;
            if (shouldReport) {
                if (!firstDataReported) {
                    long timeDiff = current_time - AppUtils.loadLong(BLEService.this, "connected_time");

                    if (timeDiff > 10 * 1000) {
                        firstDataReported = true;

                        dataReporter.onReading(temp, humi);

                    }
                } else {
                    dataReporter.onReading(temp, humi);
                }

            }

            AppUtils.broadcastDataInfo(BLEService.this,
                    "XUXUKOU.ACTION_DATA_UPDATED", data);

            if (isWriting && dataFile != null) {
                // Each line holds the formatted time, temperature and humidity separated by spaces
                // and ends with CRLF.
                TextFileUtils.writeText(dataFile, AppUtils.formatDateTime(current_time)
                        + " " + temp + " " + humi + "\r\n", true);
            }


        }

        // Stores the serial number under SN, the key that job 1000 clears, and broadcasts it to
        // screens.
        @Override
        public void onDeviceIdReceived(String sn) {

            AppUtils.logMessage("save sn:" + sn);
            AppUtils.saveString(BLEService.this, "SN", sn);
            AppUtils.broadcastContent(BLEService.this, "XUXUKOU.ACTION_SN_COMING", sn);

        }


        @Override
        public void onRomVersionReceived(String code) {
            AppUtils.logMessage("save rom_ver:" + code);

            AppUtils.broadcastContent(BLEService.this,
                    "XUXUKOU.ACTION_ROM_VER_COMING", code);

            // Takes the first three characters as dotted digits, so code 123 is saved as 1.2.3.
            // The code must have at least three characters, and the broadcast above has already
            // gone out before this step.
            String rom_ver = code.substring(0, 1) + "."
                    + code.substring(1, 2) + "." + code.substring(2, 3);
            AppUtils.saveString(BLEService.this,
                    "ROM_VER", rom_ver);

            //推送到服务器
            Intent bindIntent = new Intent(BLEService.this, CloudService.class);
            bindIntent.putExtra("op", "bind_user_info");
            BLEService.this.startService(bindIntent);

        }


    };

    /**
     * Matched against the lowercase hex of each advertisement in scanCallback to pick out sensors.
     */
    private static final String serviceUuidHex = "9ecadc240ee5a9e093f3a3b50100406e";

    /**
     * Plain start with no extras, so onStartCommand takes its reload-address-and-start-loop path.
     */
    public static void start(Context ctx) {
        Intent service = new Intent(ctx, BLEService.class);
        ctx.startService(service);
    }

}
