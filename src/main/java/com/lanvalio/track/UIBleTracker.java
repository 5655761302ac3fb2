/*
 * Abstract Android fragment base for screens bound to one CloudTracker. It owns a
 * TrackerController built for that tracker and turns controller and cloud-key callbacks into
 * package-private hooks that subclasses override. The tracker must be set through prepare before
 * onCreate, since the controller is built there. After recreation the tracker is looked up again
 * by the serial saved in onSaveInstanceState. onResume attaches the controller listener, while
 * onDestroy detaches it and unregisters the key listener that registerListeners added.
 */
package com.lanvalio.track;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.ble.core.BleDevice;
import com.lanvalio.ble.track.TrackerController;
import com.lanvalio.ble.track.TrackerControllerCB;
import com.lanvalio.track.bluetooth.TrackerControllerFactory;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackerSecurityListener;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.view.TrackerLocationPermission;

import java.util.UUID;

import javax.annotation.Nonnull;

public abstract class UIBleTracker extends UIBase {
	private static final String DTAG = "UIBleTracker";

	private TrackerController mTrackerController;
	private TrackerLocationPermission mPermissionsController = null;

	private APPSettings mSettings;
	private CloudTracker mTracker = null;
	private CloudTrackersManager mTrackersManager;

	/**
	 * Key fetches for any tracker reach this listener; only those for the current tracker are
	 * forwarded.
	 */
	private final CloudTrackerSecurityListener mTrackerSecurityListener =
			new CloudTrackerSecurityListener() {
				@Override
				public void onTrackerKeysFetched(CloudTracker tracker) {
					if (isCurrentTracker(tracker)) {
						UIBleTracker.this.onTrackerKeysFetched(tracker);
					}
				}
			};

	/**
	 * Forwards each controller event unchanged to the matching hook below.
	 */
	private final TrackerControllerCB mTrackerControllerCB =
			new TrackerControllerCB() {
				@Override
				public void onBTEnabled() {
					UIBleTracker.this.onBTEnabled();
				}

				@Override
				public void onBTDisabled() {
					UIBleTracker.this.onBTDisabled();
				}

				@Override
				public void onConnected(BleDevice dev) {
					UIBleTracker.this.onTrackerConnected(dev);
				}

				@Override
				public void onDisconnected(BleDevice dev) {
					UIBleTracker.this.onTrackerDisconnected(dev);
				}

				@Override
				public void onUnlocked(BleDevice dev) {
					UIBleTracker.this.onTrackerUnlocked(dev);
				}

				@Override
				public void onConnectionFailed(BleDevice dev) {
					UIBleTracker.this.onTrackerConnectionFailed(dev);
				}

				@Override
				public void onJournalData(
						BleDevice dev,
						byte[] data
				) {
					UIBleTracker.this.onTrackerJournalData(dev, data);
				}

				@Override
				public void onJournalDataEnded(BleDevice dev) {
					UIBleTracker.this.onTrackerJournalDataEnded(dev);
				}

				@Override
				public void onCharacteristicChanged(
						BleDevice dev,
						BluetoothGattCharacteristic characteristic
				) {
					UIBleTracker.this.onTrackerCharacteristicChanged(
							dev,
							characteristic
					);
				}
			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Context context = getContext();
		mSettings = APPSettingsManager.getInstance(context).getSettings();
		mTrackersManager = CloudTrackersManager.getInstance(context);

		// The tracker is restored before the builder runs, so after recreation the controller is
		// made for the same tracker. A tracker set by prepare takes priority.
		if (null == mTracker && null != savedInstanceState)
		    restoreSavedKeys();

		mTrackerController =
				TrackerControllerFactory.builder()
						.setContext(context)
						.setTracker(mTracker)
						.setOwner("UIBleTracker")
						.build();
	}

	public UIBleTracker prepare(CloudTracker tracker) {
		mTracker = tracker;
		return this;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// This does nothing when prepare set the tracker or onCreate already restored it.
		if (null == mTracker && null != savedInstanceState)
		    restoreSavedKeys();

		// The screen cannot work without a tracker, so it logs and returns to the parent.
		if (null == mTracker) {
			Log.e(DTAG, "[BUG] null tracker supplied");
			onUIBaseBackToParent();
			return;
		}

        setStatusBarColor(R.color.colorStatusBarDefault);

		if (view instanceof CoordinatorLayout) {
			ViewGroup parentView = (ViewGroup) view;
			// Only direct children are scanned. error_search becomes 1 on the first
			// TrackerLocationPermission, which stops the loop and keeps the first match.
			for (int i = 0, error_search = 0;
				 error_search == 0 &&
				   	i < parentView.getChildCount();
				 ++i
			) {
				View currView = parentView.getChildAt(i);
                if (currView instanceof TrackerLocationPermission) {
                    mPermissionsController = (TrackerLocationPermission) currView;
                    error_search = 1;
                }
			}
		}

		if (mPermissionsController != null) {
			mPermissionsController
					.setFragment(this)
					.setStatusBarDefaultColor(R.color.colorStatusBarLight)
					.offsetStatusBar();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Same guard as in onViewCreated; returning early also leaves the controller without a
		// listener.
		if (null == mTracker) {
			Log.e(DTAG, "[BUG] null tracker supplied");
			onUIBaseBackToParent();
			return;
		}

		mTrackerController
				.onResume()
				.setListener(mTrackerControllerCB);
	}

	@Override
	public abstract View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the serial is saved. restoreSavedKeys reads it back under the same key and resolves
		// the tracker through CloudTrackersManager.
		if (null != mTracker)
			putString("com.lanvalio.track.serial", mTracker.getSerial());
	}

	@Override
	public void onDestroy() {
		CloudTrackersManager.unregister(mTrackerSecurityListener);
		// The listener is cleared first, the reverse of the order used in onResume.
		mTrackerController
				.setListener(null)
				.onDestroy();
		super.onDestroy();
	}

	/**
	 * Subclasses call this to receive onTrackerKeysFetched; onDestroy removes the registration.
	 */
	final void registerListeners() {
		CloudTrackersManager.register(mTrackerSecurityListener);
	}

	void onTrackerKeysFetched(CloudTracker tracker) {
		Log.i(DTAG, "Fetched keys for " + tracker);
	}

	/**
	 * Requires onViewCreated to have found a TrackerLocationPermission child; otherwise
	 * mPermissionsController is still null.
	 */
	boolean requestLocationPermission() {
        return mPermissionsController.request();
    }

	/**
	 * The default hooks only log or do nothing; subclasses override the ones they need.
	 */
	void onBTEnabled() {
		Log.i(DTAG, "BT enabled...");
	}

	void onBTDisabled() {
		Log.i(DTAG, "BT disabled...");
	}

	void onTrackerConnected(BleDevice device) {
		Log.i(DTAG, "Tracker connected " + device);
	}

	void onTrackerDisconnected(BleDevice device) {
		Log.i(DTAG, "Tracker disconnected " + device);
	}

	void onTrackerUnlocked(BleDevice device) {
		Log.i(DTAG, "Tracker unlocked " + device);
	}

	void onTrackerConnectionFailed(BleDevice device) {
		Log.i(DTAG, "Tracker connection failed " + device);
	}

	void onTrackerCharacteristicChanged(
			BleDevice device,
			BluetoothGattCharacteristic charac
	) {}

	void onTrackerJournalData(
			BleDevice device,
			byte[] data
	) {}

	void onTrackerJournalDataEnded(BleDevice device) {}

	final TrackerController getTrackerController() {
		return mTrackerController;
	}

	final CloudTracker getTracker() {
		return mTracker;
	}

	/**
	 * Looks the device up by the tracker's MAC, so a tracker must be set.
	 */
	final BleDevice getBleDevice() {
		return mTrackerController.getBleDevice(mTracker.computeMacAddress());
	}

	/**
	 * true asks the controller to read the journal. false instead calls enableNotification on the
	 * secure service's journal characteristic, with UUIDs taken from APPSettings and a false flag.
	 */
	boolean readJournal(boolean read) {
		String mac = mTracker.computeMacAddress();
		if (read)
			return mTrackerController.readJournal(mac);

		UUID tracSrvUUID = mSettings.getBleSecureServiceUUID();
		UUID tracChUUID = mSettings.getBleSecureJournalUUID();

		return mTrackerController.enableNotification(
				mac,
				tracSrvUUID,
				tracChUUID,
				false
		);
	}

	public boolean isCurrentTracker(CloudTracker tracker) {
		return null != mTracker && mTracker.equals(tracker);
	}

	/**
	 * Returns false when no tracker is set or mac is null; otherwise it compares mac with the
	 * tracker's computed MAC.
	 */
	public boolean isCurrentTracker(String mac) {
		return null != mTracker &&
				null != mac &&
				mac.equals(mTracker.computeMacAddress());
	}

	/**
	 * Delegates to the MAC overload through the device address.
	 */
	public boolean isCurrentTracker(final @Nonnull BleDevice dev) {
		return isCurrentTracker(dev.getAddress());
	}

	private void restoreSavedKeys() {
		// If no serial was saved, mTracker keeps its value, possibly null, and the lifecycle
		// guards then catch it.
		String serial = getString("com.lanvalio.track.serial");
		if (null != serial)
			mTracker = mTrackersManager.getTrackerBySerial(serial);
		Log.i(DTAG, "Restoring saved " + mTracker);
	}
}
