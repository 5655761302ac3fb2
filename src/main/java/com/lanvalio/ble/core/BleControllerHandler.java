/*
 * Schedules and cancels per-device BLE timeouts on this handler's message queue. Each post method
 * wraps the device in an op object, records it in mBleTimeoutOps and sends a delayed message that
 * carries that op. When the message fires, handleMessage dispatches on its code. An op still in
 * the list is removed and reported to the listener, while one already cancelled is dropped without
 * a callback. Cancel methods find ops by MAC address and type, remove their pending messages and
 * drop them from the list, and RSSI polling reposts itself every interval until cancelled.
 */
package com.lanvalio.ble.core;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Handler to manage timeouts
 */
final class BleControllerHandler extends Handler {

    // Time out (ms) for write operations
    private static final long OP_DEFAULT_TIMEOUT = 10000L;
    /**
     * Service discovery gets 20 s and connection 45 s, against 10 s for writes; each value is
     * passed as the delay to sendMessageDelayed.
     */
    private static final long OP_SERVICES_DISCOVER_TIMEOUT = 20000L;
    private static final long OP_CONNECT_TIMEOUT = 45000L;

    /**
     * Codes that handleMessage routes on; a message with any other code falls through the switch
     * and is ignored.
     */
    private static final int MSG_SCHEDULE_WRITE_TIMEOUT = 0;
    private static final int MSG_SCHEDULE_READ_RSSI = 1;
    private static final int MSG_SCHEDULE_DISCOVER_SERVICES = 2;
    private static final int MSG_SCHEDULE_CONNECT_TIMEOUT = 3;

    /**
     * Ops waiting for their timeout or, for RSSI, their next poll; a fired message counts only if
     * its op is still here. The synchronized wrapper locks on the list itself, which is why the
     * onXxxTimeout methods synchronize on it around the remove.
     */
    private final List<BleTimeoutOp> mBleTimeoutOps = Collections.synchronizedList(
            new ArrayList<BleTimeoutOp>());
    /**
     * While null, expired ops are still removed from the list but no one is notified.
     */
    private BleTimeoutOpListener mBleTimeoutOpsListener = null;

    BleControllerHandler() {
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    BleControllerHandler setBleTimeoutOpsListener(BleTimeoutOpListener l) {
        this.mBleTimeoutOpsListener = l;
        return this;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SCHEDULE_WRITE_TIMEOUT:
                onWriteTimeout((BleTimeoutOp) msg.obj);
                break;
            case MSG_SCHEDULE_READ_RSSI:
                onReadRssi((BleTimeoutReadRssi) msg.obj);
                break;
            case MSG_SCHEDULE_DISCOVER_SERVICES:
                onDiscoverServicesTimeout((BleTimeoutOp) msg.obj);
                break;
            case MSG_SCHEDULE_CONNECT_TIMEOUT:
                onConnectTimeout((BleTimeoutOp) msg.obj);
                break;
        }
    }

    /**
     * Runs the runnable at an uptime deadline tagged with token; a negative delay is clamped to 0,
     * so it runs on the next loop turn. Posting with the MAC string as token lets cancelOp(mac)
     * remove it.
     */
    synchronized void postRunnableDelayed(Runnable runnable, Object token, long delay) {
        if (delay < 0) {
            delay = 0;
        }
        long uptimeMillis = SystemClock.uptimeMillis() + delay;
        postAtTime(runnable, token, uptimeMillis);
    }

    synchronized void cancelOp(BleDevice dev) {
        cancelOp(dev.getAddress());
    }

    /**
     * Clears every kind of pending op for the device (write, RSSI, service discovery and connect),
     * then any callbacks or messages whose token is the MAC string itself.
     */
    synchronized void cancelOp(String mac) {
        cancelWriteTimeout(mac);
        cancelRssiNotifying(mac);
        cancelDiscoverServicesTimeout(mac);
        cancelConnectTimeout(mac);
        removeCallbacksAndMessages(mac);
    }

    synchronized void postWriteTimeout(BleDevice dev, UUID serviceUUID, UUID charUUID) {
        BleTimeoutOp op = new BleTimeoutWrite(dev, serviceUUID, charUUID);
        Message msgWriteTimeout = obtainMessage(MSG_SCHEDULE_WRITE_TIMEOUT, op);
        // Registered before sending, so the op is in the list by the time the delayed message can
        // be handled.
        mBleTimeoutOps.add(op);

        sendMessageDelayed(msgWriteTimeout, OP_DEFAULT_TIMEOUT);
    }

    synchronized void cancelWriteTimeout(BleDevice dev) {
        cancelWriteTimeout(dev.getAddress());
    }

    /**
     * Messages are removed by their op object, which obtainMessage stored as obj, so only this
     * device's write timeouts go; the ops are then dropped from the list so a message already
     * dequeued finds nothing to remove.
     */
    private synchronized void cancelWriteTimeout(String mac) {
        List<BleTimeoutWrite> ops = filterTimeoutOps(mac, BleTimeoutWrite.class).toList();
        for (BleTimeoutOp op : ops) {
            removeMessages(MSG_SCHEDULE_WRITE_TIMEOUT, op);
        }
        mBleTimeoutOps.removeAll(ops);
    }

    /**
     * remove returns true only if no cancel came first; a cancel that runs after the message was
     * dequeued but before this remove leaves found false, and no callback fires.
     */
    private void onWriteTimeout(BleTimeoutOp op) {
        boolean found;
        synchronized (mBleTimeoutOps) {
            found = mBleTimeoutOps.remove(op);
        }

        // The op is consumed even when no listener is set, so it cannot fire twice.
        if (found && null != mBleTimeoutOpsListener) {
            BleDevice dev = op.getDevice();
            UUID serviceUUID = op.getService();
            UUID charUUID = op.getCharacteristic();

            mBleTimeoutOpsListener.onBleWriteTimeout(dev, serviceUUID, charUUID);
        }
    }

    synchronized void startRssiNotifying(BleDevice dev, long interval) {
        removeMessages(MSG_SCHEDULE_READ_RSSI, dev.getAddress());

        // A new op is registered on each call, and its first poll comes after one interval (e.g.
        // 1000 ms), not immediately.
        BleTimeoutOp op = new BleTimeoutReadRssi(dev, interval);
        Message msgRssiNotif = obtainMessage(MSG_SCHEDULE_READ_RSSI, op);
        mBleTimeoutOps.add(op);

        sendMessageDelayed(msgRssiNotif, interval);
    }

    /**
     * Reads RSSI only when the device has a GATT but reschedules either way, so polling goes on
     * while the GATT is absent until cancelRssiNotifying removes the op.
     */
    private void onReadRssi(BleTimeoutReadRssi op) {
        BleDevice dev = op.getDevice();
        long interval = op.getInterval();
        if (dev.hasGatt()) {
            dev.readRssi();
        }

        // Checking and reposting under the handler lock, which cancelRssiNotifying also holds,
        // keeps a cancel from landing between contains and sendMessageDelayed.
        synchronized (this) {
            if (mBleTimeoutOps.contains(op)) {
                Message msgRssiNotif = obtainMessage(MSG_SCHEDULE_READ_RSSI, op);
                sendMessageDelayed(msgRssiNotif, interval);
            }
        }
    }

    private synchronized void cancelRssiNotifying(String mac) {
        List<BleTimeoutReadRssi> ops = filterTimeoutOps(mac, BleTimeoutReadRssi.class).toList();
        for (BleTimeoutOp op : ops) {
            removeMessages(MSG_SCHEDULE_READ_RSSI, op);
        }
        mBleTimeoutOps.removeAll(ops);
    }

    /**
     * Same pattern as the write timeout, with a 20 s delay and no UUIDs in the op.
     */
    synchronized void postDiscoverServicesTimeout(BleDevice dev) {
        BleTimeoutOp op = new BleTimeoutDiscoverServices(dev);
        Message msgDiscoverServicesTimeout = obtainMessage(MSG_SCHEDULE_DISCOVER_SERVICES, op);
        mBleTimeoutOps.add(op);

        sendMessageDelayed(msgDiscoverServicesTimeout, OP_SERVICES_DISCOVER_TIMEOUT);
    }

    synchronized void cancelDiscoverServicesTimeout(String mac) {
        List<BleTimeoutDiscoverServices> ops = filterTimeoutOps(mac, BleTimeoutDiscoverServices.class).toList();
        for (BleTimeoutOp op : ops) {
            removeMessages(MSG_SCHEDULE_DISCOVER_SERVICES, op);
        }
        mBleTimeoutOps.removeAll(ops);
    }

    /**
     * Reports only if the op was not cancelled first, as in onWriteTimeout.
     */
    private void onDiscoverServicesTimeout(BleTimeoutOp op) {
        boolean found;
        synchronized (mBleTimeoutOps) {
            found = mBleTimeoutOps.remove(op);
        }

        if (found && null != mBleTimeoutOpsListener) {
            BleDevice dev = op.getDevice();
            mBleTimeoutOpsListener.onBleDiscoverServicesTimeout(dev);
        }
    }

    /**
     * Same pattern again with the 45 s connect delay.
     */
    synchronized void postConnectTimeout(BleDevice dev) {
        BleTimeoutOp op = new BleTimeoutConnect(dev);
        Message msgDiscoverServicesTimeout = obtainMessage(MSG_SCHEDULE_CONNECT_TIMEOUT, op);
        mBleTimeoutOps.add(op);
        sendMessageDelayed(msgDiscoverServicesTimeout, OP_CONNECT_TIMEOUT);
    }

    synchronized void cancelConnectTimeout(String mac) {
        List<BleTimeoutConnect> ops = filterTimeoutOps(mac, BleTimeoutConnect.class).toList();
        for (BleTimeoutOp op : ops) {
            removeMessages(MSG_SCHEDULE_CONNECT_TIMEOUT, op);
        }
        mBleTimeoutOps.removeAll(ops);
    }

    /**
     * Reports only if the op was not cancelled first, as in onWriteTimeout.
     */
    private void onConnectTimeout(BleTimeoutOp op) {
        boolean found;
        synchronized (mBleTimeoutOps) {
            found = mBleTimeoutOps.remove(op);
        }

        if (found && null != mBleTimeoutOpsListener) {
            BleDevice dev = op.getDevice();
            mBleTimeoutOpsListener.onBleConnectTimeout(dev);
        }
    }

    /**
     * Returns a snapshot of the ops of classType whose device address equals mac. toList copies
     * them while the list lock is held, so callers can loop over the result and call removeAll
     * without the list changing underneath.
     */
    private <T extends BleTimeoutOp> FluentIterable<T> filterTimeoutOps(final String mac, Class<T> classType) {
        synchronized (mBleTimeoutOps) {
            return FluentIterable.from(FluentIterable.from(mBleTimeoutOps).filter(classType)
                    .filter(new Predicate<T>() {
                        @Override
                        public boolean apply(T input) {
                            return null != input && input.getDevice().getAddress().equals(mac);
                        }
                    }).toList());
        }
    }
}
