package com.lanvalio.cache;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.LocalDate;

/**
 * Defines the status of a managed data.
 *
 * <p>A CacheDataStatus contains information such as:
 * <ul>
 * <li>{@link #getDateTime()} - date and time of the status,
 * <li>{@link #getStatus()} - operation status,
 * <li>{@link #getData()} - status operation managed data (could be NULL).
 * </ul>
 * </p>
 *
 * <p>If an operation succeeds then {@link #isSuccess()} and {@link #getMessage()} returns a message.
 * The latter method may return more information on the performed operation that succeeds.</p>
 */
public class CacheDataStatus<T> {

    /**
     * Success messages double as the operation tag. The isXxxSuccess checks compare against these
     * exact strings.
     */
    public static final String MSG_FETCH_SUCCESS  = "fetched";
    public static final String MSG_CHANGE_SUCCESS = "changed";
    public static final String MSG_SEND_SUCCESS   = "sent";
    public static final String MSG_LOAD_SUCCESS   = "loaded";
    public static final String MSG_UNLOAD_SUCCESS = "unloaded";

    /**
     * Returned by getSucceedOp for any status other than STATUS_SUCCESS.
     */
    public static final String MSG_OP_UNKNOWN = "unknown";

    public @interface SucceededOp {}

    // List of CacheDataStatus
    public enum Status {
        STATUS_LOADING,
        STATUS_UNLOADING,
        STATUS_FETCHING,
        STATUS_SENDING,
        STATUS_SUCCESS,
        STATUS_CHANGED,
        STATUS_TIMEOUT,
        STATUS_AUTH_FAILURE,
        STATUS_NO_CONNECTION,
        STATUS_ERROR,
    }

    private final T mData;
    private final Status mStatus;
    private final String mMessage;

    /**
     * Set when the status object is built, which is before postValue delivers it to observers.
     */
    private final DateTime mTimestamp = new DateTime(System.currentTimeMillis());

    private CacheDataStatus(T data, Status status, String message) {
        mData      = data;
        mStatus    = status;
        mMessage   = message;
    }

    public Status getStatus() {
        return mStatus;
    }

    /**
     * If status succeeds this method may return a dedicated message, else returns error
     * message.
     *
     * @return message associated to the status (null message is valid).
     */
    public @Nullable String getMessage() {
        return mMessage;
    }

    public DateTime getDateTime() {
        return mTimestamp;
    }

    /**
     * Runs from creation to now, so the result grows on every call.
     */
    private Duration getLifetime() {
        return new Duration(mTimestamp, DateTime.now());
    }

    public boolean hasLifetimeLongerThan(long millis) {
        // Strictly longer. For example, with millis = 60000 this is false at exactly one minute
        // and true afterwards.
        return getLifetime().isLongerThan(Duration.millis(millis));
    }

    /**
     * Returns true of the data was loaded before today locally (different day).
     */
    public boolean occurredBeforeToday() {
        // Compares calendar dates in the default time zone. A status built at 23:59 counts as
        // before today one minute later, at 00:00.
        LocalDate today = DateTime.now().toLocalDate();
        return mTimestamp.toLocalDate().isBefore(today);
    }

    /**
     * Returns the succeeded operation.
     *
     * @return {@link #MSG_OP_UNKNOWN} or one of {@link CacheDataStatus#MSG_FETCH_SUCCESS},
     * {@link CacheDataStatus#MSG_SEND_SUCCESS}, or {@link CacheDataStatus#MSG_CHANGE_SUCCESS}.
     */
    public @Nonnull String getSucceedOp() {
        // For success this is whatever message was stored. CacheData always passes one of the
        // MSG_*_SUCCESS constants.
        return mStatus == Status.STATUS_SUCCESS ? mMessage : MSG_OP_UNKNOWN;
    }

    /**
     * Returns true if the operation succeeds, else returns false.
     *
     * @return true on success (does not matter which operation succeeds).
     */
    public boolean isSuccess() {
        return mStatus == Status.STATUS_SUCCESS;
    }

    /**
     * Returns true if the fetch operation succeeds, else returns false.
     *
     * @return true on fetch success.
     */
    public boolean isFetchSuccess() {
        // Calling equals on the constant keeps a null message from throwing.
        return mStatus == Status.STATUS_SUCCESS && MSG_FETCH_SUCCESS.equals(mMessage);
    }

    /**
     * Returns true if the operation fetches remote data, else returns false.
     *
     * @return true on fetching remote data.
     */
    public boolean isFetching() {
        return mStatus == Status.STATUS_FETCHING;
    }

    public boolean isSendSuccess() {
        return mStatus == Status.STATUS_SUCCESS && MSG_SEND_SUCCESS.equals(mMessage);
    }

    public boolean isSending() {
        return mStatus == Status.STATUS_SENDING;
    }

    /**
     * Check if Load status is Success
     *
     * @return true is the load status is success
     */
    public boolean isLoadSuccess() {
        return mStatus == Status.STATUS_SUCCESS && MSG_LOAD_SUCCESS.equals(mMessage);
    }

    /**
     * Check is load status is Loading
     * @return true
     */
    public boolean isLoading() {
        return mStatus == Status.STATUS_LOADING;
    }

    public boolean isUnloadSuccess() {
        return mStatus == Status.STATUS_SUCCESS && MSG_UNLOAD_SUCCESS.equals(mMessage);
    }

    public boolean isChangeSuccess() {
        return mStatus == Status.STATUS_SUCCESS && MSG_CHANGE_SUCCESS.equals(mMessage);
    }

    /**
     * Returns true if the operation failed, else returns false.
     *
     * @return true on operation error else false.
     */
    public boolean isError() {
        // Loading, unloading, fetching, sending and success statuses are not errors. A status can
        // therefore be neither success nor error.
        return (mStatus == Status.STATUS_TIMEOUT)       ||
               (mStatus == Status.STATUS_AUTH_FAILURE)  ||
               (mStatus == Status.STATUS_NO_CONNECTION) ||
               (mStatus == Status.STATUS_ERROR);
    }

    public boolean hasData() {
        return mData != null;
    }

    /**
     * Returns operation related data.
     * <p>Note that if an operation fails for any reason, this method
     * may return NULL.</p>
     *
     * @return operation data or NULL.
     */
    public T getData() {
        return mData;
    }

    /**
     * The factories are package-private, so statuses are only created inside the cache package.
     */
    static <T> CacheDataStatus<T> success(T data, @Nonnull String message) {
        return new CacheDataStatus<>(data, Status.STATUS_SUCCESS, message);
    }

    static <T> CacheDataStatus<T> errorTimeout(T data) {
        // Timeout and no-connection statuses use fixed messages. Auth failure and generic errors
        // keep the caller's message, which may be null.
        return new CacheDataStatus<>(data, Status.STATUS_TIMEOUT, "timeout");
    }

    static <T> CacheDataStatus<T> errorNoConnection(T data) {
        return new CacheDataStatus<>(data, Status.STATUS_NO_CONNECTION, "NoConnection");
    }

    static <T> CacheDataStatus<T> errorAuthFailure(T data, String message) {
        return new CacheDataStatus<>(data, Status.STATUS_AUTH_FAILURE, message);
    }

    static <T> CacheDataStatus<T> error(T data, String message) {
        return new CacheDataStatus<>(data, Status.STATUS_ERROR, message);
    }

    static <T> CacheDataStatus<T> loading(T data) {
        return new CacheDataStatus<>(data, Status.STATUS_LOADING, "loading");
    }

    static <T> CacheDataStatus<T> unloading(T data) {
        return new CacheDataStatus<>(data, Status.STATUS_UNLOADING, "unloading");
    }

    static <T> CacheDataStatus<T> fetching(T data) {
        return new CacheDataStatus<>(data, Status.STATUS_FETCHING, "fetching");
    }

    static <T> CacheDataStatus<T> sending(T data) {
        return new CacheDataStatus<>(data, Status.STATUS_SENDING, "sending");
    }

    @Override
    public String toString() {
        // Prints the data's own toString as well.
        return MoreObjects.toStringHelper(this)
                .add("status", mStatus)
                .add("message", mMessage)
                .add("data", mData)
                .add("ts", mTimestamp)
                .toString();
    }
}
