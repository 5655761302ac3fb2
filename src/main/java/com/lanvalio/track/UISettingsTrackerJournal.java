/*
 * Reads a tracker's journal over Bluetooth and uploads it to the cloud, then returns to the parent
 * screen. onResume starts the flow: it stops if location permission is missing, registers the
 * Bluetooth and cloud listeners, then goes to unlock handling, connected handling, a delayed
 * connection attempt, or the Bluetooth-off state. From connection the chain is: set the private
 * key (fetching keys from the cloud first if needed), unlock, start the journal sink and reading,
 * feed data chunks to the sink, then on end send the journal through CloudTrackersManager. The
 * bind methods each show one child of the progress container, hide the others and set the help
 * text.
 */
package com.lanvalio.track;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.common.collect.ImmutableList;
import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.NetworkController;
import com.lanvalio.appkit.UIUtils;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.core.BleManager;
import com.lanvalio.ble.track.TrackerController;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.bluetooth.TrackerJournalSink;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerJournalListener;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.view.CircularProgressIndeterminateController;

public class UISettingsTrackerJournal extends UIBleTracker {

    private static final String DTAG = "UISettingsTrackerJournal";

    /**
     * Both singletons are fetched in onCreate and used for key fetching, network checks and the
     * upload.
     */
    private NetworkController mNetworkController = null;
    private CloudTrackersManager mTrackersManager = null;

    /**
     * Root view from onCreateView; delayed steps are posted through it, so they run on the UI
     * thread.
     */
    private View mView = null;

    /**
     * Progress indicators in one container: Bluetooth, data, cloud and cloud-sent, of which each
     * bind method shows exactly one.
     */
    private ViewGroup mProgressContainer = null;
    private View mProgressData = null;
    private ImageView mProgressCloud = null;
    private View mProgressCloudSentContainer = null;
    private ImageView mProgressCloudSent = null;
    private ImageView mProgressBluetooth = null;
    private TextView mProgressHelpText = null;
    private View mBtnCancel = null;

    /**
     * Runs the indeterminate animation of the data indicator; it is started only while the journal
     * is being read and stopped in every other state.
     */
    private final CircularProgressIndeterminateController mProgressDataController =
            new CircularProgressIndeterminateController(R.id.settings_tracker_journal_progress_data);

    /**
     * Collects the journal bytes: started with the MAC address on unlock, fed each chunk, and torn
     * down in onDestroy.
     */
    private final TrackerJournalSink mJournalSink = new TrackerJournalSink();

    public UISettingsTrackerJournal() { super(); }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(DTAG, "onCreate()");
        Context context = getContext();
        mTrackersManager = CloudTrackersManager.getInstance(context);
        mNetworkController = NetworkController.getInstance(context);
        mJournalSink.enableDataDump(false);
        getTrackerController().setOwner(DTAG);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Log.i(DTAG, "onCreateView()");

        /* Inflate the layout for this fragment */
        mView = inflater.inflate(R.layout.settings_tracker_journal, container, false);

        View toolbarLayout = mView.findViewById(R.id.settings_tracker_journal_toolbar);
        View body = mView.findViewById(R.id.settings_tracker_journal_container);

        // Both the toolbar and the body get their top margin increased by the status bar height.
        int statusBarHeight = UIUtils.getStatusBarHeight(mView.getContext());
        UIUtils.offsetMarginTop(toolbarLayout, statusBarHeight);
        UIUtils.offsetMarginTop(body, statusBarHeight);

        return mView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(DTAG, "onViewCreated()");

        CloudTracker tracker = getTracker();
        Context context = view.getContext();
        String title = context.getString(R.string.TRACKER_NAMED_JOURNAL, tracker.getName());

        Toolbar toolbar = view.findViewById(R.id.settings_tracker_journal_toolbar);
        toolbar.inflateMenu(R.menu.empty);
        toolbar.setNavigationContentDescription(R.string.dismiss);
        toolbar.setNavigationIcon(R.drawable.ic_close_toolbar_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUIBaseBackToParent();
            }
        });
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(UIUtils.getColor(context, R.color.colorToolbarText));
        toolbar.setBackgroundColor(UIUtils.getColor(context, R.color.colorToolbar));
        
        mProgressContainer = view.findViewById(R.id.settings_tracker_journal_progress_container);

        mProgressCloud = view.findViewById(R.id.settings_tracker_journal_progress_cloud);
        mProgressCloudSentContainer = view.findViewById(R.id.settings_tracker_journal_progress_cloud_sent_container);
        mProgressCloudSent = view.findViewById(R.id.settings_tracker_journal_progress_cloud_sent);
        mProgressBluetooth = view.findViewById(R.id.settings_tracker_journal_progress_bluetooth);

        mProgressData = view.findViewById(R.id.settings_tracker_journal_progress_data);
        // The controller is handed the root view and finds the data indicator by the id given at
        // construction.
        mProgressDataController.onViewCreated(view, savedInstanceState);

        mProgressHelpText = view.findViewById(R.id.settings_tracker_journal_progress_help);

        /* Wire up buttons */
        mBtnCancel = view.findViewById(R.id.settings_tracker_journal_bottom_container);
        // The listener switches on view id, so only this container triggers the back navigation.
        mBtnCancel.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(DTAG, "onResume()");

        /* If permissions to access location have not been granted yet, we don't go further */
        if (!requestLocationPermission()) {
            Log.i(DTAG, "Location permission not yet granted");
            return;
        }

        /* Keep the screen on on this page */
        keepScreenStateOn();
        registerListeners();
        // Unregistered only in onDestroy, so upload results can arrive while the screen is paused.
        CloudTrackersManager.register(mCloudJournalListener);

        String macAddress = getTracker().computeMacAddress();
        final TrackerController controller = getTrackerController();
        boolean connected = controller.isConnected(macAddress);
        // An existing connection is reused: if it is already unlocked the journal is read at once,
        // otherwise the connected step sends the key and unlock.
        if (connected) {

            boolean unlocked = controller.isUnlocked(macAddress);
            if (unlocked) {
                Log.i(DTAG, "Already connected and unlocked...");
                onTrackerUnlocked(getBleDevice());
            } else {
                Log.i(DTAG, "Already connected...");
                onTrackerConnected(getBleDevice());
            }

        } else {

            /* Check if bluetooth is enabled... */
            boolean bluetooth = BleManager.isBTEnabled();
            // With Bluetooth off the disabled state is shown; connecting resumes from onBTEnabled.
            if (!bluetooth) {
                onBTDisabled();
                return;
            }

            /* If not, we connect to the tracker */
            bindConnecting();
            // The connecting state is shown first and openConnections runs 700 ms later.
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    controller.openConnections();
                }
            }, 700);
        }

    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");
        // Cloud callbacks are dropped first, then journal reading is stopped, the screen-on flag
        // released and the sink torn down.
        CloudTrackersManager.unregister(mCloudJournalListener);
        readJournal(false);
        releaseScreenStateOn();
        mJournalSink.onDestroy();
        super.onDestroy();
    }

    @Override
    void onTrackerKeysFetched(final CloudTracker tracker) {
        Log.i(DTAG, "Tracker keys fetched - unlocking tracker...");
        TrackerController controller = getTrackerController();
        String macAddress = tracker.computeMacAddress();
        // Sets the fetched key and unlocks in one chain; success arrives in onTrackerUnlocked.
        controller.setPrivateKey(macAddress, tracker.getPrivateKey()).unlock(macAddress);
    }

    @Override
    void onTrackerConnected(final BleDevice device) {
        Log.i(DTAG, "Connected " + device);
        bindConnected();
        final CloudTracker tracker = getTracker();
        final TrackerController controller = getTrackerController();
        final Context context = mView.getContext();
        // Three cases: stored sign keys are set and an unlock sent; with no keys but a network,
        // keys are fetched and onTrackerKeysFetched continues; with neither, a toast is shown and
        // the flow stops.
        if (tracker == null) {
            Log.i(DTAG, "Null CloudTracker object...");
        } else if (tracker.hasSignKeys()) {
            String macAddress = tracker.computeMacAddress();
            controller.setPrivateKey(macAddress, tracker.getSignKeys().getPrivateKey());
            // During a firmware update the key is set but no unlock is sent, so the journal is not
            // read.
            if (tracker.hasFirmwareUpdateInProgress()) {
                Log.i(DTAG, "Update in progress for " + device);
            } else {
                Log.i(DTAG, "Sending unlock cmd to " + tracker);
                controller.unlock(macAddress);
            }
        } else if (mNetworkController.networkAvailable()) {
            mTrackersManager.fetchTrackerKeys(tracker);
        } else {
            UIUtil.showToastNoNetwork(context);
        }
    }

    @Override
    void onTrackerUnlocked(BleDevice device) {
        Log.i(DTAG, "Unlocked " + device);
        String macAddress = device.getAddress();
        // The sink is started before reading is turned on so the first data chunk already has
        // somewhere to go.
        mJournalSink.start(macAddress);
        bindJournalDataStarted();
        readJournal(true);
    }

    @Override
    void onTrackerJournalData(final BleDevice device, final byte[] data) {
        // Chunks are appended in arrival order; nothing is sent until the end callback.
        mJournalSink.update(data);
    }

    @Override
    void onTrackerJournalDataEnded(final BleDevice device) {
        Log.i(DTAG, "Journal successfully retrieved...");
        // The end is handled 350 ms later on the UI thread by the private overload of the same
        // name.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTrackerJournalDataEnded();
            }
        }, 350);
    }

    @Override
    protected void onBTDisabled() {
        Log.i(DTAG, "BT disabled...");
        ImmutableList<View> invisibles = ImmutableList.of
                (mProgressData, mProgressCloud, mProgressCloudSentContainer);
        UIUtils.showViewGroupChild(mProgressContainer, mProgressBluetooth, invisibles, true);
        // getCurrent() takes the drawable a container drawable is showing, which is the one that
        // may animate.
        Drawable drawable = mProgressBluetooth.getDrawable().getCurrent();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        // The disabled Bluetooth icon marks the off state, whereas bindConnecting sets it enabled
        // again.
        mProgressBluetooth.setEnabled(false);
        mProgressDataController.stop();
        mProgressHelpText.setText(R.string.BLE_DEACTIVATED_BOTTOM);
    }

    @Override
    protected void onBTEnabled() {
        Log.i(DTAG, "BT enabled...");
        // Same delayed connection start as in onResume once Bluetooth comes back.
        final TrackerController controller = getTrackerController();
        /* Connect to the tracker */
        bindConnecting();
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                controller.openConnections();
            }
        }, 700);
    }

    /**
     * Reached only through the cloud listener for the current tracker; shows the sent state and
     * returns to the parent 1300 ms later.
     */
    private void onTrackerJournalSent() {
        bindTrackerJournalSent();
        /* Returns to the tracker page */
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onUIBaseBackToParent();
            }
        }, 1300);
    }

    /**
     * Cloud errors are only logged, so the screen stays in the sending state and the cancel button
     * remains the way out.
     */
    private void onTrackerJournalCloudError() {
        Log.i(DTAG, "Tracker journal sent error...");
    }

    /**
     * Switches the UI to sending, logs the sink's statistics, then starts the upload whose outcome
     * comes back through mCloudJournalListener.
     */
    private void onTrackerJournalDataEnded() {
        Log.i(DTAG, "Journal successfully retrieved...");

        bindJournalDataEnded();

        /* Log data statistics */
        mJournalSink.logDataStats();

        /* Send it to the server */
        CloudTracker tracker = getTracker();
        mTrackersManager.sendTrackerJournal(tracker);
    }

    private void bindJournalDataStarted() {
        ImmutableList<View> invisibles = ImmutableList.of
                (mProgressCloud, mProgressCloudSentContainer, mProgressBluetooth);
        UIUtils.showViewGroupChild(mProgressContainer, mProgressData, invisibles, true);
        mProgressDataController.start();
        mProgressHelpText.setText(R.string.TRACKER_JOURNAL_RETRIEVING);
        // Cancel is shown while reading and sending and hidden once the journal has been sent.
        mBtnCancel.setVisibility(View.VISIBLE);
    }

    private void bindJournalDataEnded() {
        ImmutableList<View> invisibles = ImmutableList.of
                (mProgressData, mProgressBluetooth, mProgressCloudSentContainer);
        UIUtils.showViewGroupChild(mProgressContainer, mProgressCloud, invisibles, true);
        // Unlike the Bluetooth icon, this drawable is started without getCurrent().
        Drawable drawable = mProgressCloud.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        mProgressDataController.stop();
        mProgressHelpText.setText(R.string.TRACKER_JOURNAL_SENDING);
    }

    private void bindTrackerJournalSent() {
        ImmutableList<View> invisibles = ImmutableList.of
                (mProgressData, mProgressBluetooth, mProgressCloud);
        UIUtils.showViewGroupChild(mProgressContainer, mProgressCloudSentContainer, invisibles, true);
        Drawable drawable = mProgressCloudSent.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        mProgressDataController.stop();
        mProgressHelpText.setText(R.string.TRACKER_JOURNAL_SENT);
        mBtnCancel.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the animated Bluetooth icon and the connecting text; used by onResume and onBTEnabled
     * before opening connections.
     */
    private void bindConnecting() {
        ImmutableList<View> invisibles = ImmutableList.of
                (mProgressData, mProgressCloud, mProgressCloudSentContainer);
        UIUtils.showViewGroupChild(mProgressContainer, mProgressBluetooth, invisibles, true);
        mProgressBluetooth.setEnabled(true);
        Drawable drawable = mProgressBluetooth.getDrawable().getCurrent();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        mProgressDataController.stop();
        mProgressHelpText.setText(R.string.CLOUD_CONNECTING);
    }

    /**
     * Does nothing, so the connecting state stays on screen until the unlock switches to the data
     * indicator.
     */
    private void bindConnected() {
    }

    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.settings_tracker_journal_bottom_container:
                    // Back navigation is posted rather than called inside the click handler.
                    mView.post(new Runnable() {
                        @Override
                        public void run() {
                            onUIBaseBackToParent();
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Every callback ignores trackers other than this screen's; the error callbacks cast their tag
     * to CloudTracker, so the manager must pass the tracker as the tag.
     */
    private CloudTrackerJournalListener mCloudJournalListener = new CloudTrackerJournalListener() {
        @Override
        public void onTrackerJournalSent(CloudTracker tracker) {
            if (isCurrentTracker(tracker)) {
                UISettingsTrackerJournal.this.onTrackerJournalSent();
            }
        }

        @Override
        public void onServerAuthFailure(Object tag) {
            CloudTracker tracker = (CloudTracker) tag;
            if (isCurrentTracker(tracker)) {
                UISettingsTrackerJournal.this.onTrackerJournalCloudError();
            }
        }

        @Override
        public void onServerTimeout(Object tag) {
            CloudTracker tracker = (CloudTracker) tag;
            if (isCurrentTracker(tracker)) {
                UISettingsTrackerJournal.this.onTrackerJournalCloudError();
            }
        }

        @Override
        public void onServerError(Object tag) {
            CloudTracker tracker = (CloudTracker) tag;
            if (isCurrentTracker(tracker)) {
                UISettingsTrackerJournal.this.onTrackerJournalCloudError();
            }
        }
    };
}
