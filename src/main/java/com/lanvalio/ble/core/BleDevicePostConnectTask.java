/*
 * Serves as the base for a Runnable step run after a device connects, bound to the characteristic
 * UUIDs it handles. It tracks a pending, started or done state. Package code moves the state
 * through the setters, while any caller can query the state or test whether a characteristic
 * belongs to this step. Subclasses may override onSuccess.
 */
package com.lanvalio.ble.core;

import android.bluetooth.BluetoothGattCharacteristic;

import androidx.annotation.IntDef;

import com.google.common.base.MoreObjects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.UUID;

public abstract class BleDevicePostConnectTask implements Runnable {

    /**
     * Source retention: the allowed values are checked by lint only, not at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TASK_STATE_PENDING, TASK_STATE_STARTED, TASK_STATE_DONE })
    @interface TaskState {}
    private static final int    TASK_STATE_PENDING    = 0;
    private static final int    TASK_STATE_STARTED    = 1;
    private static final int    TASK_STATE_DONE       = 2;

    private final String mName;
    private final String mAddress;
    @TaskState private int mState;
    /**
     * Must not be null, since both isOnCharacteristic overloads call contains on it.
     */
    private final List<UUID> mCharacteristics;

    BleDevicePostConnectTask(final String name,
                             final String address,
                             final List<UUID> uuidChars) {
        mState = TASK_STATE_PENDING;
        mName = name;
        mAddress = address;
        mCharacteristics = uuidChars;
    }

    /**
     * A null characteristic gives false instead of failing.
     */
    public final boolean isOnCharacteristic(final BluetoothGattCharacteristic chars) {
        return chars != null && mCharacteristics.contains(chars.getUuid());
    }

    public final boolean isOnCharacteristic(final UUID charsUUID) {
        return mCharacteristics.contains(charsUUID);
    }

    /**
     * Does nothing unless a subclass overrides it.
     */
    public void onSuccess(final BluetoothGattCharacteristic chars) {}

    /**
     * The state setters take the task's lock; the is* readers do not.
     */
    synchronized void setPending() {
        mState = TASK_STATE_PENDING;
    }

    public boolean isPending() {
        return mState == TASK_STATE_PENDING;
    }

    synchronized void setStarted() {
        mState = TASK_STATE_STARTED;
    }

    public boolean isStarted() {
        return mState == TASK_STATE_STARTED;
    }

    synchronized void setDone() {
        mState = TASK_STATE_DONE;
    }

    public boolean isDone() {
        return mState == TASK_STATE_DONE;
    }

    private String toStringState() {
        switch (mState) {
            case TASK_STATE_PENDING : return "Pending";
            case TASK_STATE_STARTED : return "Started";
            case TASK_STATE_DONE    : return "Done";
        }

        // Reached only if mState holds a value outside the three states.
        return "unknown";
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
               .add("name", mName)
               .add("mac", mAddress)
               .add("state", toStringState())
               .toString();
    }
}
