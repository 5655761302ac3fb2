package com.lanvalio.ble.track;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.common.base.MoreObjects;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * Abstract class used to add and run a task with a post BLE connection state
 */
public abstract class TrackerBaseTask implements Runnable {

    /**
     * Source retention only, so the annotation marks mState for static checks and is absent at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TaskState {
    }

    /**
     * mState only ever takes one of these three values through the setters below. toStringState
     * prints anything else as unknown.
     */
    static final private int TASK_STATE_PENDING = 0;
    static final private int TASK_STATE_STARTED = 1;
    static final private int TASK_STATE_DONE = 2;

    //Task name: helpful to identify the task once stored
    private final String mName;

    //Address of the device the task runs on
    private final String mAddress;

    //Holds the characteristic UUID we are interested in being notified to handle task completion
    private final List<UUID> mCharacteristics;

    //Task state to change it dynamically
    @TaskState
    private int mState = TASK_STATE_PENDING;

    //Routine helper
    private boolean mRoutine = false;


    /**
     * Task instance cons
     */
    TrackerBaseTask(String name, String address, List<UUID> characteristics) {
        mName = name;
        mAddress = address;
        // The list is kept by reference, not copied, so later changes by the caller change which
        // characteristics match. It must not be null.
        mCharacteristics = characteristics;
    }

    /**
     * Method to verify if task can be triggered
     */
    public boolean isOnCharacteristic(BluetoothGattCharacteristic ch) {
        // A null characteristic never matches and does not throw.
        return ((ch != null) && mCharacteristics.contains(ch.getUuid()));
    }

    /**
     * Unlike the overload above, this version has no null guard on the list.
     */
    public boolean isOnCharacteristic(@Nonnull UUID uuid) {
        return mCharacteristics.contains(uuid);
    }

    /**
     * State setters are package-private, so only code in this package moves a task between
     * pending, started and done.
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

    public final boolean isRoutine() {
        return mRoutine;
    }

    synchronized void setRoutine() {
    }

    /**
     * Callback called when a task can be completed, does nothing by default
     */
    public void onSuccess(final BluetoothGattCharacteristic characteristic) {
    }

    private String toStringState() {
        final String state;

        switch (mState) {
            case TASK_STATE_PENDING:
                state = "Pending";
                break;

            case TASK_STATE_STARTED:
                state = "Started";
                break;

            case TASK_STATE_DONE:
                state = "Done";
                break;

            default:
                state = "unknown";
        }

        return state;
    }

    /**
     * Helper method with more readable output
     */
    @Override
    @Nonnull
    public String toString() {
        // The address is printed under the key "mac".
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this)
                                                       .add("name", mName)
                                                       .add("mac", mAddress)
                                                       .add("routine", mRoutine)
                                                       .add("state", toStringState());
        return helper.toString();

    }
}
