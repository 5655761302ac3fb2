/*
 * Stand-in for the Lanvalio tracker, the BLE GPS tracker that the app sets up and talks to over GATT. The device
 * cannot be had here, so this plain stand-in plays its part on Robolectric's Bluetooth shadows, enough for the
 * app's code (com.lanvalio.ble.*) to run through its jobs: scan, connect, association, unlock, battery, time,
 * tracking mode, ring, radar (RSSI), TLV commands, activity reports and stream, journal and the update service.
 *
 * - It advertises the secure service UUID of the app's TrackerBleSettings (APPSettings): advertise() hands scan
 *   results to the scans the app started (callbacks and PendingIntents, through their filters).
 * - On each of the app's connectGatt it offers the services and characteristics of TrackerBleSettings (plus
 *   the device information service), reports itself connected, and stands between the GATT shadow and that
 *   client's callback: it answers each read from its state, takes each write (a refused one gets an error
 *   status), follows the notifications the client enables and sends them, and reports its own RSSI and MTU.
 *   The app may hold several clients on the tracker at once (a screen's and the update's): the link is down,
 *   the unlock gone and the tracker off the phone's connected devices, when the last one disconnects.
 *   disconnect() drops the link (all clients); dropOnWrite drops it at a given write; reportBattery() sends a
 *   battery status notification.
 * - Unlock is checked: the auth write [1, signature] must verify with Ed25519 against the public key written
 *   to the bound characteristic at association, over the last auth read followed by 1. Association [2,
 *   signature] must verify against the cloud's public key (cloudPublicKey, e.g. the cloud stand-in's
 *   getSignPublicKey()), over the last auth read followed by 2.
 * - Firmware update is checked against firmwareFile (the format of stubs/pupstream/pupstream.c): the node info
 *   the app writes must be the file's; then the tracker asks for each node in turn (NODE_DATA_REQ) and the data
 *   must be the node's in the file; it then reports BOOTING, takes the file's firmware ID and version, and reports
 *   COMPLETE. A mismatch is reported as FAILURE until the app aborts.
 *
 * - On the test's call it relays a packet it sent on its network (notifyNetworkPacket) or asks for the
 *   phone's location (notifyLocationScheduled), as the tracker does while the app listens.
 *
 * Its state is in the plain fields below: tests seed them and read them back. The phone side is the test's:
 * Bluetooth on (ShadowBluetoothAdapter.setEnabled), FEATURE_BLUETOOTH_LE on, location permissions granted.
 */
package com.lanvalio.stubs.tracker;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.crypto.tink.subtle.Ed25519Verify;
import com.lanvalio.ble.track.TrackerBleSettings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowBluetoothManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

public final class TrackerDevice {

    private static final UUID DEVICE_INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    private static final UUID HW_REVISION = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    private static final UUID SERIAL_NUMBER = UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Advertising packets per advertise(): the app samples 5 RSSI values before it reports a device. */
    private static final int ADVERTISING_BURST = 5;
    private static final long REPORT_PERIOD_MS = TimeUnit.MINUTES.toMillis(30);
    private static final long CONNECTION_INTERVAL_MS = 100;
    private static final int REPORTS_PER_READ = 24;
    /** HCI status of a lost link (connection timeout). */
    private static final int LINK_TIMEOUT = 0x08;

    /* TLV commands (low 6 bits of the first byte) and their answers on the TLV status characteristic. */
    private static final int CMD_BSSID_ADD = 1;
    private static final int CMD_LPWAN_CONFIG_SET = 7;
    private static final int CMD_UTC_DELTA_SET = 11;
    private static final int CMD_ACTIVITY_REPORT_GET = 12;
    private static final int CMD_MTU_GET = 16;
    private static final int CMD_DATA_ECHO = 17;
    private static final int CMD_ACTIVITY_DUMP_STREAMED = 24;
    private static final int CMD_CONNECTION_POWER_MODE = 27;
    private static final int CMD_LOCATION_SET = 29;
    private static final int CMD_NETWORK_PACKET_EVT = 36;
    private static final int CMD_NETWORK_PACKET_ACK = 39;
    private static final int CMD_BATTERY_STATUS = 35;
    private static final int RESPONSE = 0xC0;
    private static final int STATUS_OK = 0;
    private static final int STATUS_CMD_UNKNOWN = 2;
    private static final int TLV_TIMESTAMP = 7;
    private static final int TLV_UTC_DELTA = 8;
    private static final int TLV_ACTIVITY_REPORT = 9;
    private static final int TLV_MTU = 12;
    private static final int TLV_ACTIVITY_COUNT = 20;
    private static final int TLV_CHARGING = 25;
    private static final int TLV_VOLTAGE = 26;
    private static final int TLV_TEMPERATURE = 27;
    private static final int TLV_PERCENT = 28;
    private static final int TLV_NETWORK_LINK = 29;
    private static final int TLV_NETWORK_PACKET_ID = 33;
    private static final int TLV_NETWORK_PAYLOAD = 34;

    /* Update service: statuses and failure reasons (the app's FirmwareStatusCore), command ops (UpdateController). */
    private static final int FW_READY = 0;
    private static final int FW_NODE_DATA_REQ = 3;
    private static final int FW_FAILURE = 5;
    private static final int FW_COMPLETE = 6;
    private static final int FW_BOOTING = 7;
    private static final int FW_WRITE_FAILURE = 1;
    private static final int FW_INVALID_INFO = 2;
    private static final int FW_INVALID_DATA = 4;
    private static final int OP_ABORT = 0;
    private static final int OP_PUP_INFO = 1;
    private static final int OP_NODE_DATA = 2;

    private final TrackerBleSettings mSettings;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SecureRandom mRandom = new SecureRandom();

    /** BLE address, as the app reads it from the auth data. */
    public final String address;
    /** RSSI of the advertising packets and of the app's RSSI reads. */
    public int rssi = -60;
    /** Largest MTU the tracker accepts. */
    public int maxMtu = 247;

    /** Ed25519 public key written to the bound characteristic at association; null while not associated. */
    public byte[] publicKey = null;
    /** The cloud's Ed25519 public key, that an association signature must verify with. */
    public byte[] cloudPublicKey = null;
    /** Whether the connected app has unlocked the tracker. */
    public boolean unlocked = false;

    public int mode = 0;
    public byte[] modeParams = new byte[0];
    public int batteryMillivolts = 3900;
    public int batteryPercent = 80;
    public int batteryTemperature = 25;
    public boolean charging = false;
    /** Tracker clock (UTC seconds) as last set by the app, and its UTC offset (minutes). */
    public long time = 0L;
    public int utcDeltaMinutes = 0;
    /** Duration (ms) of the last ring asked. */
    public int ringDurationMs = 0;
    public boolean lowPowerConnection = false;
    /** Last network (LPWAN) configuration received, as TLVs. */
    public byte[] networkConfig = null;
    /** A characteristic whose next write from the app finds the tracker gone: the link drops, the write unanswered. */
    public UUID dropOnWrite = null;

    public String hardwareRevision = "LWT3";
    public String serialNumber = "0000000001";
    public String firmwareVersion = "2.4.0";
    public int firmwareId = 20000000;
    /** The firmware file this tracker takes in an update; null: it takes none. */
    public byte[] firmwareFile = null;

    /** Activity reports by start of their 30-minute period (epoch ms): run, walk, eat, other, not on pet (%), minutes. */
    public final SortedMap<Long, byte[]> activityReports = new TreeMap<>();
    /** Activity samples sent on the stream characteristic, one a notification. */
    public final List<byte[]> activityStream = new ArrayList<>();
    /** Journal lines, sent on the journal characteristic when the app enables it. */
    public final List<String> journal = new ArrayList<>();
    /** Every write received, by characteristic. */
    public final ListMultimap<UUID, byte[]> writes = ArrayListMultimap.create();

    /* Connection state. */
    /** The app's GATT clients on the link, each with its callback (an app may open several on one device). */
    private final List<Link> mLinks = new ArrayList<>();
    private boolean mListed = false;
    private int mMtu = 23;
    private byte[] mAuth = null;
    private boolean mAssociating = false;
    private byte[] mStatus = new byte[0];
    private final ByteArrayOutputStream mPartial = new ByteArrayOutputStream();

    /* Update state. */
    private int mFwStatus = FW_READY;
    private int mFwReason = 0;
    private Firmware mFirmware = null;
    /** Paths of the nodes not yet received, the first one being asked. */
    private final List<String> mFwPending = new ArrayList<>();
    private final ByteArrayOutputStream mFwPartial = new ByteArrayOutputStream();
    private int mFwLength = 0;

    public TrackerDevice(TrackerBleSettings settings, String address) {
        mSettings = settings;
        this.address = address;
        ShadowBluetoothDevice device = Shadow.extract(getDevice());
        device.setGattConnectionInterceptor(this::onNewGattConnection);
    }

    public BluetoothDevice getDevice() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    public boolean isConnected() {
        return !mLinks.isEmpty();
    }

    /**
     * Advertises the secure service to the scans the app is running, as a few packets.
     *
     * @return the number of scans that received it
     */
    public int advertise() {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner == null) {
            return 0;
        }
        // The one result, its timestamp included, goes out five times to each scan, where a real
        // device's packets would each carry their own receive time.
        ScanResult result = new ScanResult(getDevice(), ScanRecord.parseFromBytes(advertisingData()), rssi,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        int count = 0;
        for (ShadowBluetoothLeScanner.ScanParams scan : shadow.getActiveScans()) {
            if (!matches(scan.scanFilters(), result)) {
                continue;
            }
            count++;
            for (int i = 0; i < ADVERTISING_BURST; i++) {
                if (scan.scanCallback() != null) {
                    // Every packet is reported as ALL_MATCHES whatever the scan's settings asked,
                    // unlike Android, which reports a first-match scan's device as FIRST_MATCH
                    // rather than once per packet.
                    scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                } else {
                    Intent intent = new Intent()
                            .putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                            .putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT,
                                    new ArrayList<>(Arrays.asList(result)));
                    try {
                        scan.pendingIntent().send(RuntimeEnvironment.getApplication(), 0, intent);
                    } catch (PendingIntent.CanceledException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return count;
    }

    /** The tracker drops the connection (out of range, switched off): the link supervision times out. */
    public void disconnect() {
        for (Link link : new ArrayList<>(mLinks)) {
            link.onConnectionStateChange(link.mGatt, LINK_TIMEOUT, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    /**
     * Sends a notification on a characteristic to each GATT client of the app that enabled them on it.
     *
     * @return whether it was sent
     */
    public boolean notify(UUID characteristic, byte[] value) {
        boolean sent = false;
        for (Link link : new ArrayList<>(mLinks)) {
            sent |= link.notify(characteristic, value);
        }
        return sent;
    }

    /**
     * Reports the battery (voltage, temperature, level, charging) as the tracker does when it changes: a status
     * notification on the TLV status characteristic.
     *
     * @return whether it was sent
     */
    public boolean reportBattery() {
        byte[] status = ByteBuffer.allocate(2 + 4 + 4 + 3 + 3).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) (CMD_BATTERY_STATUS | RESPONSE)).put((byte) STATUS_OK)
                .put((byte) TLV_VOLTAGE).put((byte) 2).putShort((short) batteryMillivolts)
                .put((byte) TLV_TEMPERATURE).put((byte) 2).putShort((short) batteryTemperature)
                .put((byte) TLV_PERCENT).put((byte) 1).put((byte) batteryPercent)
                .put((byte) TLV_CHARGING).put((byte) 1).put((byte) (charging ? 1 : 0))
                .array();
        return notify(mSettings.getBleSecureTLVStatusUUID(), status);
    }

    /**
     * The tracker relays a packet it sent on its network (link 0 LoRa, 1 Sigfox) on the TLV status
     * characteristic, for the phone to upload; the phone acknowledges it with a TLV command.
     *
     * @return whether it was sent (the app enabled the status notifications)
     */
    public boolean notifyNetworkPacket(int link, byte[] id, byte[] payload) {
        return notify(mSettings.getBleSecureTLVStatusUUID(), ByteBuffer.allocate(2 + 3 + 2 + id.length + 2 + payload.length)
                .put((byte) CMD_NETWORK_PACKET_EVT).put((byte) STATUS_OK)
                .put((byte) TLV_NETWORK_LINK).put((byte) 1).put((byte) link)
                .put((byte) TLV_NETWORK_PACKET_ID).put((byte) id.length).put(id)
                .put((byte) TLV_NETWORK_PAYLOAD).put((byte) payload.length).put(payload)
                .array());
    }

    /**
     * The tracker's location scheduler asks the phone for its location: scheduled, next in that many seconds.
     *
     * @return whether it was sent (the app enabled the location status notifications)
     */
    public boolean notifyLocationScheduled(int seconds) {
        return notify(mSettings.getBleSecureLocationStatusUUID(),
                ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).putInt(seconds).array());
    }

    /** The TLV commands of this type that the app wrote, in their order. */
    public List<byte[]> tlvWrites(int command) {
        final List<byte[]> out = new ArrayList<>();
        for (byte[] write : writes.get(mSettings.getBleSecureTLVCmdUUID())) {
            if ((write[0] & 0x3F) == command) {
                out.add(write);
            }
        }
        return out;
    }

    // ----------------------------------------------------------------------------------------------------------
    // Connection

    private void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        for (BluetoothGattService service : buildServices()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic ch : service.getCharacteristics()) {
                if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    shadow.allowCharacteristicNotification(ch);
                }
            }
        }
        Link link = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(link);
        mLinks.add(link);
        mHandler.post(() -> {
            if (!mListed) {
                BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.BLUETOOTH_SERVICE);
                ShadowBluetoothManager shadowManager = Shadow.extract(manager);
                shadowManager.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, getDevice());
                mListed = true;
            }
            shadow.notifyConnection(address);
        });
    }

    /** The last GATT client of the app is gone: the link is down. */
    private void onDisconnected() {
        unlocked = false;
        mAssociating = false;
        mAuth = null;
        mMtu = 23;
        mPartial.reset();
        mFwPartial.reset();
        // Off the phone's connected devices: the shadow unlists only all of them, so the others are listed again.
        BluetoothManager manager = (BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE);
        List<BluetoothDevice> connected = manager.getConnectedDevices(BluetoothProfile.GATT);
        ShadowBluetoothManager.reset();
        for (BluetoothDevice device : connected) {
            if (!device.equals(getDevice())) {
                ((ShadowBluetoothManager) Shadow.extract(manager))
                        .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            }
        }
        mListed = false;
    }

    /** Stands between the GATT shadow and the callback of one of the app's clients (one connectGatt). */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGatt mGatt;
        private final BluetoothGattCallback mClient;
        private final Set<UUID> mNotifying = new HashSet<>();

        Link(BluetoothGatt gatt, BluetoothGattCallback client) {
            mGatt = gatt;
            mClient = client;
        }

        boolean notify(UUID characteristic, byte[] value) {
            if (!mNotifying.contains(characteristic)) {
                return false;
            }
            BluetoothGattCharacteristic ch = find(mGatt, characteristic);
            ch.setValue(value);
            mClient.onCharacteristicChanged(mGatt, ch);
            return true;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if ((newState == BluetoothProfile.STATE_DISCONNECTED) && mLinks.remove(this) && mLinks.isEmpty()) {
                onDisconnected();
            }
            mClient.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mClient.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            mMtu = Math.min(mtu, maxMtu);
            mClient.onMtuChanged(gatt, mMtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int ignored, int status) {
            mClient.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            ch.setValue(read(ch.getUuid()));
            mClient.onCharacteristicRead(gatt, ch, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic ch, int status) {
            byte[] value = ch.getValue();
            if (ch.getUuid().equals(dropOnWrite)) {
                dropOnWrite = null;
                mHandler.post(TrackerDevice.this::disconnect);
                return;
            }
            writes.put(ch.getUuid(), value.clone());
            int answer;
            try {
                answer = write(ch.getUuid(), value);
            } catch (RuntimeException e) {
                answer = BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH;
            }
            mClient.onCharacteristicWrite(gatt, ch, answer);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            UUID characteristic = descriptor.getCharacteristic().getUuid();
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                mNotifying.remove(characteristic);
            } else {
                mNotifying.add(characteristic);
                mHandler.post(() -> onNotificationsEnabled(this, characteristic));
            }
            mClient.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    // ----------------------------------------------------------------------------------------------------------
    // GATT table

    private List<BluetoothGattService> buildServices() {
        final int read = BluetoothGattCharacteristic.PROPERTY_READ;
        final int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        final int writeNoResponse = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        final int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        Map<UUID, BluetoothGattService> services = new LinkedHashMap<>();
        UUID secure = mSettings.getBleSecureServiceUUID();
        add(services, secure, mSettings.getBleSecureAuthUUID(), read | write);
        add(services, secure, mSettings.getBleSecureBoundUUID(), write);
        add(services, secure, mSettings.getBleSecureModeUUID(), read | write);
        add(services, secure, mSettings.getBleSecureRingUUID(), write);
        add(services, secure, mSettings.getBleSecureTimeUUID(), write);
        add(services, secure, mSettings.getBleSecureJournalUUID(), notify);
        add(services, secure, mSettings.getBleSecureTLVCmdUUID(), write | writeNoResponse);
        add(services, secure, mSettings.getBleSecureTLVStatusUUID(), read | notify);
        add(services, secure, mSettings.getBleSecureStreamUUID(), notify);
        add(services, secure, mSettings.getBleSecureBatteryUUID(), read);
        add(services, secure, mSettings.getBleSecureLocationStatusUUID(), notify);
        add(services, mSettings.getBleConsoleServiceUUID(), mSettings.getBleConsoleLogUUID(), notify);
        UUID update = mSettings.getBleUpdateServiceUUID();
        add(services, update, mSettings.getBleUpdateStatusUUID(), read | notify);
        add(services, update, mSettings.getBleUpdateCmdUUID(), write | writeNoResponse);
        add(services, DEVICE_INFO_SERVICE, HW_REVISION, read);
        add(services, DEVICE_INFO_SERVICE, SERIAL_NUMBER, read);
        return new ArrayList<>(services.values());
    }

    private static void add(Map<UUID, BluetoothGattService> services, UUID service, UUID uuid, int properties) {
        BluetoothGattService s = services.get(service);
        if (s == null) {
            s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services.put(service, s);
        }
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        // The shadow answers a read only when the value is set; the value itself is made at each read.
        ch.setValue(new byte[0]);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            ch.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(ch);
    }

    private static BluetoothGattCharacteristic find(BluetoothGatt gatt, UUID characteristic) {
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic ch = service.getCharacteristic(characteristic);
            if (ch != null) {
                return ch;
            }
        }
        throw new IllegalArgumentException("No characteristic " + characteristic);
    }

    /** Flags, then the complete list of 128-bit service UUIDs (least significant byte first). */
    private byte[] advertisingData() {
        UUID uuid = mSettings.getBleSecureServiceUUID();
        ByteBuffer buffer = ByteBuffer.allocate(3 + 18).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        buffer.put((byte) 17).put((byte) 0x07)
              .putLong(uuid.getLeastSignificantBits())
              .putLong(uuid.getMostSignificantBits());
        return buffer.array();
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        if ((filters == null) || filters.isEmpty()) {
            return true;
        }
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    // ----------------------------------------------------------------------------------------------------------
    // Reads

    private byte[] read(UUID uuid) {
        if (uuid.equals(mSettings.getBleSecureAuthUUID())) {
            return readAuth();
        } else if (uuid.equals(mSettings.getBleSecureModeUUID())) {
            return ByteBuffer.allocate(1 + modeParams.length).put((byte) mode).put(modeParams).array();
        } else if (uuid.equals(mSettings.getBleSecureBatteryUUID())) {
            return ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN)
                             .putShort((short) ((batteryMillivolts & 0x7FFF) | (charging ? 0x8000 : 0)))
                             .putShort((short) batteryTemperature)
                             .put((byte) batteryPercent)
                             .array();
        } else if (uuid.equals(mSettings.getBleSecureTLVStatusUUID())) {
            return mStatus;
        } else if (uuid.equals(mSettings.getBleUpdateStatusUUID())) {
            return readFirmwareStatus();
        } else if (uuid.equals(HW_REVISION)) {
            return hardwareRevision.getBytes(StandardCharsets.UTF_8);
        } else if (uuid.equals(SERIAL_NUMBER)) {
            return serialNumber.getBytes(StandardCharsets.UTF_8);
        }
        return new byte[0];
    }

    /** Associated flag, a new 8-byte nonce, then the address, least significant byte first. */
    private byte[] readAuth() {
        byte[] nonce = new byte[8];
        mRandom.nextBytes(nonce);
        ByteBuffer buffer = ByteBuffer.allocate(15).put((byte) (publicKey != null ? 1 : 0)).put(nonce);
        String[] parts = address.split(":");
        for (int i = parts.length - 1; i >= 0; i--) {
            buffer.put((byte) Integer.parseInt(parts[i], 16));
        }
        mAuth = buffer.array();
        return mAuth.clone();
    }

    /**
     * Status, reason, firmware id (little endian), version in 128 bytes; a node request is the status, the new
     * firmware id, the path in 128 bytes, sent, offset and size (little endian), then the data flag (content).
     * Once BOOTING has been read the new firmware runs, and once COMPLETE has been read the tracker is READY.
     */
    private byte[] readFirmwareStatus() {
        if (mFwStatus == FW_NODE_DATA_REQ) {
            String path = mFwPending.get(0);
            return ByteBuffer.allocate(146).order(ByteOrder.LITTLE_ENDIAN)
                             .put((byte) FW_NODE_DATA_REQ).putInt(mFirmware.id)
                             .put(Arrays.copyOf(path.getBytes(StandardCharsets.US_ASCII), 128))
                             .putInt(0).putInt(0).putInt(mFirmware.nodes.get(path).length).put((byte) 0)
                             .array();
        }
        byte[] version = Arrays.copyOf(firmwareVersion.getBytes(StandardCharsets.UTF_8), 128);
        byte[] status = ByteBuffer.allocate(6 + 128).order(ByteOrder.LITTLE_ENDIAN)
                                  .put((byte) mFwStatus).put((byte) mFwReason).putInt(firmwareId).put(version)
                                  .array();
        if (mFwStatus == FW_BOOTING) {
            firmwareId = mFirmware.id;
            firmwareVersion = mFirmware.version;
            mFwStatus = FW_COMPLETE;
        } else if (mFwStatus == FW_COMPLETE) {
            mFwStatus = FW_READY;
        }
        return status;
    }

    // ----------------------------------------------------------------------------------------------------------
    // Writes

    private int write(UUID uuid, byte[] value) {
        if (uuid.equals(mSettings.getBleSecureAuthUUID())) {
            return writeAuth(value);
        } else if (uuid.equals(mSettings.getBleSecureBoundUUID())) {
            if (!mAssociating) {
                return BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
            }
            publicKey = value.clone();
            mAssociating = false;
        } else if (uuid.equals(mSettings.getBleSecureModeUUID())) {
            mode = value[0] & 0xFF;
            modeParams = Arrays.copyOfRange(value, 1, value.length);
        } else if (uuid.equals(mSettings.getBleSecureTimeUUID())) {
            time = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
        } else if (uuid.equals(mSettings.getBleSecureRingUUID())) {
            ringDurationMs = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF;
        } else if (uuid.equals(mSettings.getBleSecureTLVCmdUUID())) {
            writeTlv(value);
        } else if (uuid.equals(mSettings.getBleUpdateCmdUUID())) {
            writeUpdate(value);
        }
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** [1, signature] unlocks with the bound key; [2, signature] opens an association with the cloud's key. */
    private int writeAuth(byte[] value) {
        int counter = value[0];
        byte[] key = (counter == 1) ? publicKey : (counter == 2) ? cloudPublicKey : null;
        if ((key == null) || (mAuth == null)) {
            return BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
        }
        byte[] signed = ByteBuffer.allocate(mAuth.length + 1).put(mAuth).put((byte) counter).array();
        try {
            new Ed25519Verify(key).verify(Arrays.copyOfRange(value, 1, value.length), signed);
        } catch (GeneralSecurityException e) {
            return BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION;
        }
        unlocked = (counter == 1);
        mAssociating = (counter == 2);
        return BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * A TLV command, or a chunk of one: bit 0x80 marks the first chunk, 0x40 the last. The answer of a complete
     * command goes to the TLV status characteristic: the command with 0xC0, a status, then the answer's TLVs.
     */
    private void writeTlv(byte[] value) {
        int flags = value[0] & 0xC0;
        int cmd = value[0] & 0x3F;
        if ((flags & 0x80) != 0) {
            mPartial.reset();
        }
        mPartial.write(value, 1, value.length - 1);
        if ((flags & 0x40) == 0) {
            return;
        }
        byte[] payload = mPartial.toByteArray();
        mPartial.reset();

        ByteBuffer status = ByteBuffer.allocate(2 + Math.max(payload.length, 6 + 2 + REPORTS_PER_READ * 6))
                                      .order(ByteOrder.LITTLE_ENDIAN);
        status.put((byte) (cmd | RESPONSE)).put((byte) STATUS_OK);
        switch (cmd) {
            case CMD_DATA_ECHO:
                status.put(payload);
                break;
            case CMD_MTU_GET:
                status.put((byte) TLV_MTU).put((byte) 2).putShort((short) mMtu);
                break;
            case CMD_ACTIVITY_REPORT_GET:
                putActivityReports(status, since(payload));
                break;
            case CMD_ACTIVITY_DUMP_STREAMED:
                status.put((byte) TLV_TIMESTAMP).put((byte) 4).putInt((int) since(payload))
                      .put((byte) TLV_ACTIVITY_COUNT).put((byte) 2).putShort((short) activityStream.size());
                break;
            case CMD_UTC_DELTA_SET:
                if ((payload.length >= 4) && (payload[0] == TLV_UTC_DELTA)) {
                    utcDeltaMinutes = ByteBuffer.wrap(payload, 2, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
                }
                break;
            case CMD_LPWAN_CONFIG_SET:
                networkConfig = payload;
                break;
            case CMD_CONNECTION_POWER_MODE:
                lowPowerConnection = (payload.length >= 3) && (payload[2] == 1);
                break;
            case CMD_BSSID_ADD:
            case CMD_LOCATION_SET:
            case CMD_NETWORK_PACKET_ACK:
                break;
            default:
                status.put(1, (byte) STATUS_CMD_UNKNOWN);
                break;
        }
        mStatus = Arrays.copyOf(status.array(), status.position());
    }

    /** The time (UTC seconds) of a command's timestamp TLV, or now. */
    private static long since(byte[] payload) {
        if ((payload.length >= 6) && (payload[0] == TLV_TIMESTAMP)) {
            return ByteBuffer.wrap(payload, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
        }
        return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
    }

    /**
     * The 12 hours of reports from the given time: a timestamp TLV, then a reports TLV with one report a 30-minute
     * period (zeros where none is stored), or empty when no report is stored in those 12 hours.
     */
    private void putActivityReports(ByteBuffer status, long since) {
        long start = TimeUnit.SECONDS.toMillis(since);
        SortedMap<Long, byte[]> stored = activityReports.subMap(start, start + REPORTS_PER_READ * REPORT_PERIOD_MS);
        status.put((byte) TLV_TIMESTAMP).put((byte) 4).putInt((int) since);
        status.put((byte) TLV_ACTIVITY_REPORT).put((byte) (stored.isEmpty() ? 0 : REPORTS_PER_READ * 6));
        if (stored.isEmpty()) {
            return;
        }
        byte[] reports = new byte[REPORTS_PER_READ * 6];
        for (Map.Entry<Long, byte[]> entry : stored.entrySet()) {
            int index = (int) ((entry.getKey() - start) / REPORT_PERIOD_MS);
            System.arraycopy(entry.getValue(), 0, reports, index * 6, 6);
        }
        status.put(reports);
    }

    // ----------------------------------------------------------------------------------------------------------
    // Update

    /**
     * An update command, whole ([op | 0xC0, length (u32 LE), payload]) or in chunks (first [op | 0x80, total length,
     * data], then [op, data], the last [op | 0x40, data]). Abort makes the tracker ready; node info must be the
     * file's, each node's data the file's node data.
     */
    private void writeUpdate(byte[] value) {
        int flags = value[0] & 0xC0;
        if ((flags & 0x80) != 0) {
            mFwPartial.reset();
            mFwLength = ByteBuffer.wrap(value, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            mFwPartial.write(value, 5, value.length - 5);
        } else {
            mFwPartial.write(value, 1, value.length - 1);
        }
        if ((flags & 0x40) == 0) {
            return;
        }
        byte[] payload = mFwPartial.toByteArray();
        mFwPartial.reset();
        int op = value[0] & 0x3F;
        if (payload.length != mFwLength) {
            failUpdate(FW_WRITE_FAILURE);
        } else if (op == OP_ABORT) {
            mFwStatus = FW_READY;
            mFwReason = 0;
            mFwPending.clear();
        } else if (op == OP_PUP_INFO) {
            mFirmware = (firmwareFile == null) ? null : new Firmware(firmwareFile);
            if ((mFirmware == null) || !Arrays.equals(payload, mFirmware.info)) {
                failUpdate(FW_INVALID_INFO);
            } else {
                mFwPending.clear();
                mFwPending.addAll(mFirmware.nodes.keySet());
                mFwStatus = FW_NODE_DATA_REQ;
            }
        } else if ((op == OP_NODE_DATA) && (mFwStatus == FW_NODE_DATA_REQ)
                   && Arrays.equals(payload, mFirmware.nodes.get(mFwPending.get(0)))) {
            mFwPending.remove(0);
            mFwStatus = mFwPending.isEmpty() ? FW_BOOTING : FW_NODE_DATA_REQ;
        } else {
            failUpdate(FW_INVALID_DATA);
        }
    }

    private void failUpdate(int reason) {
        mFwStatus = FW_FAILURE;
        mFwReason = reason;
        mFwPending.clear();
    }

    /** A firmware file: magic, id, version, then nodes (path, id, data); and the node info made from it. */
    private static final class Firmware {
        final int id;
        final String version;
        final Map<String, byte[]> nodes = new LinkedHashMap<>();
        final byte[] info;

        Firmware(byte[] file) {
            ByteBuffer in = ByteBuffer.wrap(file, 4, file.length - 4).order(ByteOrder.LITTLE_ENDIAN);
            id = in.getInt();
            version = new String(take(in, in.getShort()), StandardCharsets.US_ASCII);
            int count = in.getShort();
            ByteBuffer out = ByteBuffer.allocate(140 * (count + 1)).order(ByteOrder.LITTLE_ENDIAN);
            out.put("PUPI".getBytes(StandardCharsets.US_ASCII)).putInt(id).putInt(count)
               .put(Arrays.copyOf(version.getBytes(StandardCharsets.US_ASCII), 128));
            for (int i = 0; i < count; i++) {
                byte[] path = take(in, in.getShort());
                int nodeId = in.getInt();
                byte[] data = take(in, in.getInt());
                CRC32 crc = new CRC32();
                crc.update(data);
                out.put(Arrays.copyOf(path, 128)).putInt(nodeId).putInt(data.length).putInt((int) crc.getValue());
                nodes.put(new String(path, StandardCharsets.US_ASCII), data);
            }
            info = out.array();
        }

        private static byte[] take(ByteBuffer in, int length) {
            byte[] bytes = new byte[length];
            in.get(bytes);
            return bytes;
        }
    }

    // ----------------------------------------------------------------------------------------------------------
    // Notifications

    /**
     * Journal and activity stream are sent as soon as a client listens, one notification per connection event
     * (the app has handled each before the next comes), and end with an empty notification.
     */
    private void onNotificationsEnabled(Link link, UUID characteristic) {
        List<byte[]> values = new ArrayList<>();
        if (characteristic.equals(mSettings.getBleSecureJournalUUID())) {
            for (String line : journal) {
                values.add((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } else if (characteristic.equals(mSettings.getBleSecureStreamUUID())) {
            values.addAll(activityStream);
        } else {
            return;
        }
        values.add(new byte[0]);
        for (int i = 0; i < values.size(); i++) {
            final byte[] value = values.get(i);
            mHandler.postDelayed(() -> {
                if (mLinks.contains(link)) {
                    link.notify(characteristic, value);
                }
            }, i * CONNECTION_INTERVAL_MS);
        }
    }
}
