package stubs.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.UUID;

import stubs.Host;

/**
 * Stand-in for the Bluetooth LE wetness sensor, on Robolectric's Bluetooth shadows. It advertises
 * the Nordic UART service while it is plugged in and not linked, takes the GATT connection and
 * service discovery, answers command 5503 with its 12-byte id and 5506 with its firmware version,
 * drops the link on 5504 (its updater isn't stood in for), and while linked sends the
 * temperature/humidity (0x01) and battery (0x02) frames every 5 s,
 * built only from the values its steps gave it. Steps: sensor <temperature> <humidity> (tenths),
 * battery <percent>, firmware <major> <minor>, unplug, plug.
 */
public class Sensor {
    public static final String ADDRESS = "C4:7F:51:00:00:01";
    public static final String NAME = "XuXuKou";
    /** The 12-byte id it answers 5503 with; the app keeps its last 17 hex digits as the SN. */
    public static final String ID = "000000024060100000000123";
    private static final int RSSI = -60;
    private static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static Sensor current;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDevice device;
    private boolean plugged = true;
    private int[] reading;
    private int battery = -1;
    private int[] firmware = {2, 33};
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    private Sensor() {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                if (plugged) {
                    link(newGatt);
                }
            }
        });
        handler.post(tick);
    }

    /** The sensor of this run. */
    public static Sensor current() {
        return current;
    }

    /** Puts a sensor by the phone and adds its steps to the host. */
    public static void install(Host host) {
        current = new Sensor();
        host.steps.put("sensor", new Host.Step() {
            @Override
            public void run(Host host, String[] args) {
                current.reading(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
            }
        });
        host.steps.put("battery", new Host.Step() {
            @Override
            public void run(Host host, String[] args) {
                current.battery(Integer.parseInt(args[0]));
            }
        });
        host.steps.put("firmware", new Host.Step() {
            @Override
            public void run(Host host, String[] args) {
                current.firmware(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
            }
        });
        host.steps.put("unplug", new Host.Step() {
            @Override
            public void run(Host host, String[] args) {
                current.unplug();
            }
        });
        host.steps.put("plug", new Host.Step() {
            @Override
            public void run(Host host, String[] args) {
                current.plug();
            }
        });
    }

    /** Temperature and humidity in tenths, sent now and every 5 s while linked. */
    public void reading(int temperature, int humidity) {
        reading = new int[]{temperature, humidity};
        sendState();
    }

    public void battery(int percent) {
        battery = percent;
        sendState();
    }

    /** The version it reports to the next 5506. */
    public void firmware(int major, int minor) {
        firmware = new int[]{major, minor};
    }

    /** Taken away: the link drops and it stops advertising. */
    public void unplug() {
        plugged = false;
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(ADDRESS);
            gatt = null;
        }
    }

    public void plug() {
        plugged = true;
    }

    private boolean isLinked() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Each second: advertise to the running scans while not linked; every 5 s send the state. */
    private final Runnable tick = new Runnable() {
        private int seconds;

        @Override
        public void run() {
            if (plugged && !isLinked()) {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(device, RSSI, advertisement());
                }
            }
            if (++seconds % 5 == 0) {
                sendState();
            }
            handler.postDelayed(this, 1000);
        }
    };

    /** Flags, the service's 128-bit UUID (little-endian) and the complete local name. */
    private static byte[] advertisement() {
        byte[] record = new byte[3 + 18 + 2 + NAME.length()];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = 17;
        record[4] = 0x07;
        long[] halves = {SERVICE.getLeastSignificantBits(), SERVICE.getMostSignificantBits()};
        for (int i = 0; i < 16; i++) {
            record[5 + i] = (byte) (halves[i / 8] >>> (8 * (i % 8)));
        }
        record[21] = (byte) (NAME.length() + 1);
        record[22] = 0x09;
        for (int i = 0; i < NAME.length(); i++) {
            record[23 + i] = (byte) NAME.charAt(i);
        }
        return record;
    }

    /** Takes a new GATT connection: offers the UART service and links a moment later. */
    private void link(final BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new Link(newGatt));
        gatt = newGatt;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (gatt == newGatt && !shadowOf(newGatt).isClosed()) {
                    shadowOf(newGatt).notifyConnection(ADDRESS);
                }
            }
        }, 300);
    }

    /**
     * Between the sensor and the app's callback: link changes reach the app a moment later, and
     * not at all once the app closed the GATT, as on a phone; writes are the app's commands.
     */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt linkGatt;

        Link(BluetoothGatt linkGatt) {
            this.linkGatt = linkGatt;
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!shadowOf(linkGatt).isClosed()) {
                        app.onConnectionStateChange(g, status, newState);
                    }
                    if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt == linkGatt) {
                        gatt = null;
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            final byte[] command = characteristic.getValue();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (command.length == 2 && command[0] == 0x55 && command[1] == 0x03) {
                        send(id());
                    } else if (command.length == 2 && command[0] == 0x55 && command[1] == 0x06) {
                        send(frame(0x03, firmware[0], firmware[1]));
                    } else if (command.length == 2 && command[0] == 0x55 && command[1] == 0x04 && gatt == linkGatt) {
                        // restarts into its updater, which this stand-in doesn't speak: the link drops
                        shadowOf(linkGatt).notifyDisconnection(ADDRESS);
                        gatt = null;
                    }
                }
            }, 100);
        }
    }

    private void sendState() {
        if (reading != null) {
            send(frame(0x01, reading[0] >> 8, reading[0], reading[1] >> 8, reading[1]));
        }
        if (battery >= 0) {
            send(frame(0x02, battery));
        }
    }

    private static byte[] id() {
        byte[] id = new byte[12];
        for (int i = 0; i < 12; i++) {
            id[i] = (byte) Integer.parseInt(ID.substring(2 * i, 2 * i + 2), 16);
        }
        return id;
    }

    /** Length byte, type, values, then the XOR of all bytes before it. */
    private static byte[] frame(int type, int... values) {
        byte[] frame = new byte[values.length + 3];
        frame[0] = (byte) (values.length + 2);
        frame[1] = (byte) type;
        for (int i = 0; i < values.length; i++) {
            frame[2 + i] = (byte) values[i];
        }
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    /** A notification of the UART service's notify characteristic, while linked. */
    private void send(byte[] bytes) {
        if (isLinked()) {
            notify.setValue(bytes);
            app.onCharacteristicChanged(gatt, notify);
        }
    }
}
