/*
 * Exposes firmware update checks for trackers on top of UpdateController. The constructor wraps
 * the given TrackerBleSettings in a TrackerUpdateSettings, builds the controller, registers an
 * internal callback adapter and resumes the controller right away. The adapter passes each
 * controller event, with the same arguments, to whichever TrackerUpdateControllerCB is set at that
 * moment. If no listener is set, the event is dropped. Configuration setters are synchronized and
 * return this for chaining. check, closeConnection and the status queries pass straight through to
 * the controller without locking.
 */
package com.lanvalio.ble.track;

import android.content.Context;

import com.google.common.base.MoreObjects;
import com.lanvalio.appkit.core.Log;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.upuzz.UpdateController;
import com.lanvalio.ble.upuzz.UpdateControllerCB;

import org.checkerframework.checker.nullness.qual.NonNull;

/**
 * Controller used to trigger a processus to check available update for current GPS Tracker and to perform firmware update.
 */

public class TrackerUpdateController {

    private static final String DTAG = "TrackerUpdateController";

    /**
     * Created once in the constructor and never replaced; every public method delegates to it.
     */
    private final UpdateController mController;

    /**
     * When this is null, events from the controller are silently discarded. The callbacks read it
     * without taking the instance lock that setListener holds.
     */
    private TrackerUpdateControllerCB mListener=null;

    /**
     * Each override checks mListener again on every event, so a listener can be attached after
     * construction or removed with null at any time without touching the controller.
     */
    private final UpdateControllerCB mUpdateControllerCB= new UpdateControllerCB(){

        @Override
        public void onBTDisabled() {
            if( mListener!=null){
                mListener.onBTDisabled();
            }
        }

        @Override
        public void onBTEnabled() {
            if(mListener!=null ){
                mListener.onBTEnabled();
            }
        }

        @Override
        public void onDownloading(String currentVersion) {
            if(mListener!=null ){
                mListener.onDownloading(currentVersion);
            }
        }

        @Override
        public void onDownloadComplete(String currentVersion) {
            if(mListener!=null ){
                mListener.onDownloadComplete(currentVersion);
            }
        }

        @Override
        public void onDownloadFailed(String currentVersion, int errCode) {
            if(mListener!=null ){
                mListener.onDownloadFailed(currentVersion, errCode);
            }
        }

        @Override
        public void onConnecting(String address) {
            if(mListener!=null ){
                mListener.onConnecting(address);
            }
        }

        @Override
        public void onConnected(BleDevice device) {
            if(mListener!=null ){
                mListener.onConnected(device);
            }
        }

        @Override
        public void onDisconnected(BleDevice device, boolean unexpectedDisconnection) {
            if(mListener!=null ){
                mListener.onDisconnected(device, unexpectedDisconnection);
            }
        }

        // The controller's errCode argument arrives as the status parameter of the listener's
        // onUpdate.
        @Override
        public void onUpdate(BleDevice device, String currentVersion, long errCode) {
            if(mListener!=null ){
                mListener.onUpdate(device, currentVersion, errCode);
            }
        }

        @Override
        public void onUpdateAvailable(BleDevice device, String curVersion, long newVersion) {
            if(mListener!=null ){
                mListener.onUpdateAvailable(device, curVersion, newVersion);
            }
        }

        @Override
        public void onUpdating(BleDevice device, String curVersion, long newVersion) {
            if(mListener!=null ){
                mListener.onUpdating(device, curVersion, newVersion);
            }
        }

        @Override
        public void onUpdating(BleDevice device) {
            if(mListener!=null ){
                mListener.onUpdating(device);
            }
        }

        @Override
        public void onUpdateFailure(BleDevice device, String step, long errCode) {
            if(mListener!=null ){
                mListener.onUpdateFailure(device, step, errCode);
            }
        }

        @Override
        public void onUpdateProgressChanged(BleDevice device, float ratio) {
            if(mListener!=null ){
                mListener.onUpdateProgressChanged(device, ratio);
            }
        }

        @Override
        public void onUpdateStatusPolling(BleDevice device) {
            if(mListener!=null ){
                mListener.onUpdateStatusPolling(device);
            }
        }
    };

    /**
     * Create controller instance for the current context.
     *
     * @param context     of the application.
     * @param bleSettings the Settings to use to configure services.
     * @param user        the name used to build Server side application folder for the application.
     * @param urlServer   the DFU server application URL; for example
     *                    "https://dfu.example/"
     */
    public TrackerUpdateController(Context context,
                                   TrackerBleSettings bleSettings,
                                   String user,
                                   String urlServer) {
        // Same as the five-argument constructor with autoUpdate set to true.
        this(context, bleSettings, user, urlServer, true);
    }

    /**
     * Create controller instance for the current context.
     *
     * @param context     of the application.
     * @param bleSettings the Settings to use to configure services.
     * @param user        the name used to build Server side application folder for the application.
     * @param urlServer   the DFU server application URL; for example
     *                    "https://dfu.example/"
     * @param autoUpdate  does geolocator should automatically ask for update when a GPS is discovered ?
     */
    public TrackerUpdateController(Context context,
                                   TrackerBleSettings bleSettings,
                                   String user,
                                   String urlServer,
                                   boolean autoUpdate) {

        TrackerUpdateSettings settings = TrackerUpdateSettings.allocate(bleSettings);

        mController= new UpdateController( context, settings, user, urlServer, autoUpdate );
        // The adapter is registered before onResume, so any event raised while resuming already
        // reaches it.
        mController.setListener(mUpdateControllerCB)
                     .onResume();
    }

    @Override
    @NonNull
    public String toString() {
        // The identity hash tells instances apart in the log lines written by check and
        // closeConnection.
        return MoreObjects.toStringHelper(this).add("controller", mController)
                                   .add("this", Integer.toHexString(hashCode()))
                                   .toString();
    }

    /**
     * This setter and the ones below only forward to the controller. They hold this instance's
     * lock and return this so calls can be chained.
     */
    public synchronized TrackerUpdateController setOwner( String owner ){
        mController.setOwner(owner);
        return this;
    }
    public synchronized TrackerUpdateController setFirmwareUrl( String firmwareUrl ){
        mController.setFirmwareUrl(firmwareUrl);
        return this;
    }

    /**
     * Passing null stops forwarding from then on; events already being forwarded may still reach
     * the previous listener.
     */
    public synchronized TrackerUpdateController setListener(TrackerUpdateControllerCB listener){
        mListener= listener;
        return this;
    }

    public synchronized TrackerUpdateController setAutoUpdate(boolean autoUpdate){
       mController.setAutoUpdate(autoUpdate);
       return this;
    }

    public synchronized TrackerUpdateController setVibrate( boolean vibrate ){
        mController.setVibrate(vibrate);
        return this;
    }

    public synchronized TrackerUpdateController setAcknowledgeWrites( boolean acknowledgeWrites ){
        mController.setAcknowledgeWrites( acknowledgeWrites );
        return this;
    }

    /**
     * Logs the request with this instance's description, then asks the controller to check for an
     * update. It does not take the instance lock.
     */
    public void check(){
        Log.i(DTAG, ("Request to check update status - " + this) );

        mController.check();
    }

    public synchronized TrackerUpdateController clear(){
        mController.clear();
        return this;
    }

    /**
     * Logs, then asks the controller to close its connections.
     */
    public void closeConnection() {
        Log.i(DTAG, ("Request to close connection - " + this) );

        mController.closeConnections();
    }

    /**
     * This method and the getters below pass the controller's current state through without
     * caching it.
     */
    public boolean isConnected(){
        return mController.isConnected();
    }

    public boolean isConnecting(){
        return mController.isConnecting();
    }

    public boolean isOngoing(){
        return mController.isOngoing();
    }

    public float getProgress(){
        return mController.getProgress();
    }

    public long getTransferredSize(){
        return mController.getTransferredSize();
    }
}
