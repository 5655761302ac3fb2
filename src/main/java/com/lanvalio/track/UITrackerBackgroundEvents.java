/*
 * Lists the background events of one tracker. The tracker comes from prepare or, after recreation,
 * is looked up by the serial saved in onSaveInstanceState. onCreate then obtains a
 * BackgroundEventsModel keyed by the tracker's computed MAC address and builds the adapter over
 * its events. onViewCreated sets up the toolbar and recycler and starts observing the model, whose
 * changes refresh the adapter. onResume asks the model to load unless a load is already running,
 * and without a tracker both onViewCreated and onResume return to the parent screen.
 */
package com.lanvalio.track;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.cache.CacheDataStatus;
import com.lanvalio.track.bluetooth.BackgroundEvents;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.cloud.CloudTrackersManager;
import com.lanvalio.track.model.BackgroundEventsModel;
import com.lanvalio.track.model.BackgroundEventsObserver;
import com.lanvalio.track.model.Providers;
import com.lanvalio.track.view.BackgroundEventRecordAdapter;
import com.lanvalio.track.view.BackgroundEventRecordItemDecorator;

/**
 *
 * Screen listing tracker's background events
 *
 */
public final class UITrackerBackgroundEvents extends UIBase {

    private static final String DTAG = "UITrackerBackgroundEvents";

    /**
     * Used only to map a saved serial back to a tracker object during restoration.
     */
    private CloudTrackersManager mTrackersManager;
    private BackgroundEventsModel mEventsModel = null;
    private BackgroundEventRecordAdapter mAdapter = null;
    /**
     * Set by prepare before the screen starts, or by restoreSavedKeys. The model, the adapter and
     * the title all depend on it being non-null.
     */
    private CloudTracker mTracker = null;
    /**
     * Cached inflated view, which onCreateView reuses while it has no parent.
     */
    private View mView = null;

    private final BackgroundEventsObserver mObserver = new BackgroundEventsObserver() {

        @Override
        public void onChanged(CacheDataStatus<BackgroundEvents> status) {
            Log.i(DTAG, "Background event status: " + status);
            // Every status change redraws the whole list; the status itself is only logged.
            mAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(DTAG, "onCreate()...");

        final Context context = requireContext();

        mTrackersManager = CloudTrackersManager.getInstance(context);

        // try to restore current tracker
        if (null == mTracker && null != savedInstanceState) {
            // savedInstanceState only decides whether to restore. The serial itself is read back
            // through getString with the same key that saveKeys writes.
            restoreSavedKeys();
        }

        if (null != mTracker) {
            final String macAddress = mTracker.computeMacAddress();
            // The computed MAC address is the key under which Providers returns the events model
            // for this tracker.
            mEventsModel = Providers.of(this).get(macAddress, BackgroundEventsModel.class);
        }

        if (null != mEventsModel) {
            // Built here so that onViewCreated can install it; without a tracker, no model or
            // adapter is created.
            mAdapter = new BackgroundEventRecordAdapter(mEventsModel.getEvents());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(DTAG, "onCreateView()");

        // A new view is inflated when none is cached or the cached one is still attached to a
        // parent, since an Android view cannot be added to a second parent. Otherwise the earlier
        // view is returned unchanged.
        if (null == mView || mView.getParent() != null) {
            final View view = inflater.inflate(R.layout.tracker_background_events, container, false);
            mView = view;
            offsetStatusBar(view.findViewById(R.id.toolbar));
        }

        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(DTAG, "onViewCreated()");

        // try to restore current tracker
        if (null == mTracker && null != savedInstanceState) {
            restoreSavedKeys();
        }

        // Restoration can leave the tracker null, for instance when no serial was saved, so the
        // screen leaves instead of drawing without one.
        if (null == mTracker) {
            Log.e(DTAG, "[BUG] null tracker supplied");
            onUIBaseBackToParent();
            return;
        }

        final Context context = view.getContext();
        final String title = context.getString(R.string.TRACKER_BACKGROUND_EVENTS_FMT, mTracker.getName());
        final Toolbar toolbar = view.findViewById(R.id.toolbar);

        toolbar.setTitle(title);
        toolbar.inflateMenu(R.menu.empty);
        toolbar.setNavigationContentDescription(R.string.dismiss);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_toolbar_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View navigationView) {
                onUIBaseBackToParent();
            }
        });

        // prepare recycler events list
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Stacking from the end lays the list out from the bottom, so the last items stay in view
        // once the list fills the screen.
        layoutManager.setStackFromEnd(true);

        final RecyclerView recyclerView = view.findViewById(R.id.tracker_background_events_recycler);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new BackgroundEventRecordItemDecorator(context, mAdapter));
        recyclerView.setAdapter(mAdapter);

        // observe model
        mEventsModel.observe(this, mObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(DTAG, "onResume()...");

        // The status-bar colour is set on every resume before the tracker check, so it applies
        // even when the screen leaves straight away.
        setStatusBarColor(R.color.colorStatusBarLight);

        if (null == mTracker) {
            Log.e(DTAG, "[BUG] null tracker supplied");
            onUIBaseBackToParent();
            return;
        }

        // A load is requested on each resume only while the model is idle, so returning during a
        // load does not start a second one. The second argument is always the same fixed string.
        if (mEventsModel.isNotLoading()) {
            final String macAddress = mTracker.computeMacAddress();
            mEventsModel.loadFor(macAddress, "00:00:00:00:00:00");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(DTAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
        // The serial is stored after the base class has saved its own state.
        saveKeys();
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()...");
        super.onDestroy();
    }

    /**
     * Must be called before onCreate, since onCreate builds the model only when a tracker is
     * already set.
     */
    void prepare(CloudTracker tracker) {
        mTracker = tracker;
    }

    private void saveKeys() {
        // With no tracker nothing is saved, and a later restore then leaves mTracker null.
        if (null != mTracker) {
            Log.i(DTAG, "Saving instance state for " + mTracker);
            putString("com.lanvalio.track.serial", mTracker.getSerial());
        }
    }

    private void restoreSavedKeys() {
        final String serial = getString("com.lanvalio.track.serial");
        // A missing serial leaves mTracker as it was. The lookup result is assigned without a
        // check, so the log line below can show null.
        if (null != serial) {
            mTracker = mTrackersManager.getTrackerBySerial(serial);
        }
        Log.i(DTAG, "Restoring saved " + mTracker);
    }
}
