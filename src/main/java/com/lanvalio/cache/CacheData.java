package com.lanvalio.cache;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.volley.VolleyError;
import com.lanvalio.appkit.http.ErrorUtil;

import javax.annotation.Nonnull;

/**
 * Basic class defining data handled by a cache service.
 * @param <T>           Defines the data type.
 * @param <RequestResult> Defines the type of fetch and send request result.
 */
public abstract class CacheData<T, RequestResult> {

    /**
     * Holds the latest status only. Each new status takes its data from the previous one, so the
     * cached value travels from status to status.
     */
    private final MutableLiveData<CacheDataStatus<T>> mLiveData = new MutableLiveData<>();

    /**
     * Returns the internal live data.
     */
    public final LiveData<CacheDataStatus<T>> asLiveData() {
        return mLiveData;
    }

    /**
     * Updates the cached data from DB.
     */
    public final void loadFromDB(@Nonnull String... args) {
        // The loading status carries the data already cached, so observers keep showing it.
        // onLoadFromDB then runs on the calling thread.
        setValue(CacheDataStatus.loading(getData()));

        setValue(CacheDataStatus.success(onLoadFromDB(args),
                CacheDataStatus.MSG_LOAD_SUCCESS));
    }

    /**
     * Unloads the cached data.
     */
    public final void unload() {
        // The unloading status also keeps the current data until onUnload returns its replacement.
        setValue(CacheDataStatus.unloading(getData()));

        setValue(CacheDataStatus.success(onUnload(),
                CacheDataStatus.MSG_UNLOAD_SUCCESS));

    }

    /**
     * Signal that data are fetching.
     */
    public final void fetching() {
        setValue(CacheDataStatus.fetching(getData()));
    }

    /**
     * Sets data on success fetch.
     * @param result success result of the fetch request.
     */
    public final void fetched(RequestResult result) {
        setValue(CacheDataStatus.success(onFetchResult(result),
                CacheDataStatus.MSG_FETCH_SUCCESS));
    }

    /**
     * Signal that data are sending.
     */
    public final void sending() {
        setValue(CacheDataStatus.sending(getData()));
    }

    /**
     * Updates the cached data after data were sent.
     * @param result success result of the send request.
     */
    public final void sent(RequestResult result) {
        setValue(CacheDataStatus.success(onSendResult(result), CacheDataStatus.MSG_SEND_SUCCESS));
    }

    /**
     * Signals data change. This call make the assumption that the data have
     * been changed through the data itself (no refresh is needed).
     */
    public final void changed() {
        setValue(CacheDataStatus.success(getData(), CacheDataStatus.MSG_CHANGE_SUCCESS));
    }

    /**
     * Signals an error happened on a volley request.
     * @param e occurred cloud error.
     */
    public final void error(VolleyError e) {
        // Read once so every error status below carries the same last-known data.
        final T data = getData();

        if (ErrorUtil.isAuthFailureError(e)) {
            setValue(CacheDataStatus.errorAuthFailure(data, e.getMessage()));
        } else if (ErrorUtil.isNoConnectionError(e)) {
            setValue(CacheDataStatus.errorNoConnection(data));
        } else if (ErrorUtil.isTimeoutError(e)) {
            setValue(CacheDataStatus.errorTimeout(data));
        } else {
            // Falls back to the server error body only when the error has no message.
            final String errFmt =
                    e.getMessage() != null ? e.getMessage() : ErrorUtil.dumpServerErrorBody(e);
            setValue(CacheDataStatus.error(data, errFmt));
        }
    }

    /**
     * Returns data from live data status.
     */
    private T getData() {
        // getValue only sees statuses already applied on the main thread. A status still pending
        // from postValue is not returned here.
        CacheDataStatus<T> status = mLiveData.getValue();
        // Before the first status is posted there is no data, so the first loading status carries
        // null.
        return status == null ? null : status.getData();
    }

    /**
     * Convenient method to set live data status value.
     * @param status updated cache data status.
     */
    private void setValue(CacheDataStatus<T> status) {
        // postValue lets any thread report progress. If several statuses are posted before the
        // main thread runs, observers only receive the last one, so a loading or fetching status
        // can be skipped.
        mLiveData.postValue(status);
    }

    /**
     * Loads the data from DB.
     *
     * @return the loaded data.
     */
    protected abstract T onLoadFromDB(@Nonnull String... args);

    /**
     * Executes action when DB is unloaded. The result must contains the data.
     *
     * @return data flagged as unloaded.
     */
    protected abstract T onUnload();

    /**
     * Builds the data from a successful fetch request result.
     *
     * @return the fetched data.
     */
    protected abstract T onFetchResult(RequestResult result);

    /**
     * Builds the data from a successful send request result.
     *
     * @return the sent data.
     */
    protected abstract T onSendResult(RequestResult result);
}
