/*
 * Drives the screen that shows a firmware update to one Bluetooth tracker. The allocating code
 * passes the MAC address, firmware URL, logo and write-acknowledgement flag through prepareUpdate
 * before the fragment is created, and saveKeys and restoreSavedKeys carry them across recreation.
 * onCreate obtains the TrackerUpdateModel keyed by that MAC, seeds it if it is empty, and attaches
 * a TrackerUpdateManager to the activity lifecycle. onViewCreated then binds the views and
 * subscribes mUpdateObserver, which maps each update state to a help text, an icon, an optional
 * version line and a progress mode, applied with an animated transition by the showStatusHelp
 * overloads.
 */
package com.lanvalio.track;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.lanvalio.appkit.Log;
import com.lanvalio.appkit.UIBase;
import com.lanvalio.track.Util.UIUtil;
import com.lanvalio.track.cloud.CloudTracker;
import com.lanvalio.track.model.Providers;
import com.lanvalio.track.model.TrackerUpdateModel;
import com.lanvalio.track.model.TrackerUpdateState;
import com.lanvalio.track.model.TrackerUpdateStateObserver;
import com.lanvalio.track.setup.TrackerUpdateManager;
import com.lanvalio.track.view.HProgressIndeterminateController;
import com.lanvalio.track.view.TrackerLocationPermission;

import javax.annotation.Nonnull;

/**
 * The GUI for BLE Tracker FOTA update.
 *
 */
public class UISettingsTrackerUpdate extends UIBase {
    // debug TAG
    private static final String DTAG = "UISettingsTrackerUpdate";

    // instance save keys
    private static final String SAVE_INSTANCE_ACK_WRITES = "com.lanvalio.track.update.ackWrites";
    /**
     * Keys under which saveKeys stores the four update parameters so that restoreSavedKeys can
     * read them back once the fragment is recreated.
     */
    private static final String SAVE_INSTANCE_AVATAR_RES = "com.lanvalio.track.update.icon";
    private static final String SAVE_INSTANCE_URL_KEY = "com.lanvalio.track.update.url";
    private static final String SAVE_INSTANCE_MAC_KEY = "com.lanvalio.track.update.mac";

    /**
     * GUI.
     */
    private View mView = null;
    /**
     * Its request() must return true in onResume before the screen is kept on; otherwise onResume
     * returns early.
     */
    private TrackerLocationPermission mPermissionsController = null;
    /**
     * Hidden by the observer on every state change. Only the error, Bluetooth-off, no-network and
     * updated helpers show it again, so the toolbar offers no way back while an update is in
     * progress.
     */
    private View mBtnClose;
    private ViewGroup mHelpContainer;
    private TextView mHelpText;
    private ImageView mHelpAvatar;
    private TextView mHelpVersion;
    /**
     * Parent of both progress indicators. showStatusHelp hides the whole container for
     * PROGRESS_TYPE_NONE and otherwise shows exactly one of its two children.
     */
    private View mUpdateProgressContainer;
    /**
     * Its drawable must be a LayerDrawable containing the layer
     * settings_tracker_update_progress_level, because showUpdateProgressHelp casts it and looks up
     * that layer.
     */
    private ImageView mProgressLevel;
    private View mProgressIndeterminate;

    /**
     * Firmware update support.
     */
    private TrackerUpdateManager mTrackerUpdateManager = null;
    /**
     * Looked up through Providers by MAC address, the same key the factory uses, so both reach the
     * instance holding the update state, progress, version and build.
     */
    private TrackerUpdateModel mTrackerUpdateModel = null;
    /**
     * Created with the fragment, so it outlives any single view. Only the indeterminate progress
     * mode starts it; every other mode stops it.
     */
    private final HProgressIndeterminateController mProgressIndeterminateCtl = new HProgressIndeterminateController();

    /**
     * Passed update parameters.
     */
    private int mAvatarRes = R.drawable.ic_empty;
    /**
     * Set by prepareUpdate or restoreSavedKeys. onViewCreated and onResume leave the screen when
     * this or mMacAddress is null or empty.
     */
    private String mUpdateUrl = null;
    private String mMacAddress = null;
    /**
     * Passed to the model through setInfo in onCreate when the model holds no information yet.
     */
    private boolean mAckWrites = false;

    /**
     * Progress display mode.
     */
    @IntDef ({PROGRESS_TYPE_NONE, PROGRESS_TYPE_DETERMINATE, PROGRESS_TYPE_INDETERMINATE})
    private @interface ProgressType {}
    /**
     * Used as the last argument of showStatusHelp to choose which progress indicator, if any, is
     * shown.
     */
    private static final int PROGRESS_TYPE_NONE = 0;
    private static final int PROGRESS_TYPE_DETERMINATE = 1;
    private static final int PROGRESS_TYPE_INDETERMINATE = 2;

    /**
     * FOTA update status observer.
     */
    private final TrackerUpdateStateObserver mUpdateObserver = new TrackerUpdateStateObserver() {
        @Override
        public void onChanged(@NonNull TrackerUpdateState newState) {
            if (newState != TrackerUpdateState.STATE_PROGRESS_CHANGED) {
                Log.i(DTAG, "New update " + newState);
            }
            // Runs before the switch, so every state hides the close button and only the helpers
            // for terminal or blocking states bring it back.
            mBtnClose.setVisibility(View.INVISIBLE);
            switch (newState) {
            case STATE_UNKNOWN:
            case STATE_BLUETOOTH_ENABLED:
                // Unknown and Bluetooth-enabled states both start the manager. Within this class,
                // this is the only call that starts it.
                mTrackerUpdateManager.start();
                break;

            case STATE_BLUETOOTH_DISABLED:
                showBTAdapterOffHelp();
                break;

            case STATE_CONNECTING:
                showBleConnectingHelp();
                break;

            case STATE_CONNECTED:
                showBleConnectedHelp();
                break;

            case STATE_POLLING:
                showUpdatePollingHelp();
                break;

            case STATE_DOWNLOADING:
                showUpdateDownloadingHelp();
                break;

            case STATE_DOWNLOAD_COMPLETE:
                showUpdateDownloadedHelp();
                break;

            case STATE_UPDATING:
                showUpdatingHelp();
                break;

            case STATE_PROGRESS_CHANGED:
                showUpdateProgressHelp();
                break;

            case STATE_REBOOTING:
                showUpdateRebootingHelp();
                break;

            case STATE_UPDATED:
                showUpdatedHelp();
                break;

            case STATE_NO_NETWORK:
                showNoNetworkHelp();
                break;

            case STATE_DOWNLOAD_ERROR:
                // A download error is reported with the same text as a lost network connection.
                showUpdateError(R.string.pref_system_network_not_connected);
                break;

            case STATE_UPDATE_FAILED:
                showUpdateError(R.string.update_failure);
                break;
            }
        }
    };

    /*****************************************************************************************
     * UIBase
     *****************************************************************************************/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.i(DTAG, "onCreate()");
        super.onCreate(savedInstanceState);
        final Context ctx = requireContext();

        // Restores the parameters only when prepareUpdate did not run on this instance and saved
        // state exists, as happens when the system recreates the fragment.
        if (mMacAddress == null && savedInstanceState != null) {
            restoreSavedKeys();
        }
        // If restoring also failed, mMacAddress is still null here and the model is looked up
        // under a null key. onViewCreated then closes the screen.
        mTrackerUpdateModel = Providers.of(this).get(mMacAddress, TrackerUpdateModel.class);
        // The factory normally seeds this model already. setInfo runs here only when the model was
        // created without that information, for example after recreation.
        if (mTrackerUpdateModel.hasNoInfo()) {
            mTrackerUpdateModel.setInfo(mMacAddress, mUpdateUrl, mAckWrites);
        }
        // The null check makes sure the manager is created and registered with the activity
        // lifecycle only once per fragment instance. onDestroy removes it again.
        if (mTrackerUpdateManager == null) {
            final FragmentActivity activity = requireActivity();
            mTrackerUpdateManager = new TrackerUpdateManager(ctx, mTrackerUpdateModel);
            activity.getLifecycle().addObserver(mTrackerUpdateManager);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(DTAG, "onCreateView()");
        // The inflated view is cached, so a repeated onCreateView returns the same view and the
        // status-bar offset is applied only once.
        if (mView == null) {
            mView = inflater.inflate(R.layout.settings_tracker_update, container, false);
            // offset for status bar
            offsetStatusBar(mView.findViewById(R.id.settings_tracker_update_toolbar_container));
        }
        return mView;
    }

    @SuppressWarnings ("Handler Leak")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.i(DTAG, "onViewCreated()");
        // Repeats the restore from onCreate. With both fields already set, it does nothing.
        if (mMacAddress == null && savedInstanceState != null) {
            restoreSavedKeys();
        }
        // Both checks return before any view is bound or the observer is subscribed, so the
        // observer never runs with unbound views.
        if (mMacAddress == null || mMacAddress.isEmpty()) {
            Log.e(DTAG, "[BUG] null tracker supplied");
            onUIBaseBackToParent();
            return;
        }
        if (mUpdateUrl == null || mUpdateUrl.isEmpty()) {
            Log.e(DTAG, "[BUG] null update url supplied");
            onUIBaseBackToParent();
            return;
        }

        /* Setup toolbar. */
        mBtnClose = view.findViewById(R.id.settings_tracker_toolbar_btn_close);
        ((ImageView) mBtnClose.findViewById(R.id.settings_tracker_toolbar_btn_close_avatar))
            .setImageResource(R.drawable.ic_arrow_back_toolbar_24dp);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUIBaseBackToParent();
            }
        });

        /* Location permission support */
        mPermissionsController = view.findViewById(R.id.settings_tracker_update_location_permission);
        mPermissionsController
            .setFragment(this)
            .setStatusBarDefaultColor(R.color.colorStatusBarDark)
            .offsetStatusBar();

        /* Tracker Logo */
        final ImageView logo = view.findViewById(R.id.tracker_logo);
        logo.setImageResource(mAvatarRes);

        /* Dynamic help zone */
        mHelpContainer = view.findViewById(R.id.settings_tracker_update_main_container);
        mHelpText = view.findViewById(R.id.settings_tracker_update_help);
        mHelpAvatar = view.findViewById(R.id.settings_tracker_update_help_avatar);
        mHelpVersion = view.findViewById(R.id.settings_tracker_update_version);

        /* Progress display. */
        mUpdateProgressContainer = view.findViewById(R.id.settings_tracker_update_progress_container);
        // The indeterminate progress controller receives the saved state together with its
        // container.
        mProgressIndeterminateCtl.onViewCreated(mUpdateProgressContainer, savedInstanceState);
        mProgressLevel = view.findViewById(R.id.settings_tracker_update_progress);
        mProgressIndeterminate = view.findViewById(R.id.progress_indeterminate_horizontal);

        /* Observe FOTA update activity. */
        mTrackerUpdateModel.observe(this, mUpdateObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(DTAG, "onResume()");
        // These checks are repeated because onViewCreated may have returned early. They also keep
        // mPermissionsController from being used while it is still null.
        if (mMacAddress == null || mMacAddress.isEmpty()) {
            Log.e(DTAG, "[BUG] null tracker supplied");
            onUIBaseBackToParent();
            return;
        }
        if (mUpdateUrl == null || mUpdateUrl.isEmpty()) {
            Log.e(DTAG, "[BUG] null update url supplied");
            onUIBaseBackToParent();
            return;
        }
        // Without location permission, the screen is not kept on and the method stops here. The
        // controller is asked again on the next resume.
        if (!mPermissionsController.request()) {
            // location use is mandatory and has not been granted
            Log.i(DTAG, "Location permission not yet granted");
            return;
        }
        // Keeps the display on for the rest of the update. onDestroy releases it.
        keepScreenStateOn();
    }

    @Override
    public void onDestroy() {
        Log.i(DTAG, "onDestroy()");
        releaseScreenStateOn();
        // The manager is removed as an activity lifecycle observer before it is destroyed, because
        // the activity may outlive this fragment.
        if (mTrackerUpdateManager != null) {
            final FragmentActivity activity = requireActivity();
            activity.getLifecycle().removeObserver(mTrackerUpdateManager);
            mTrackerUpdateManager.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(DTAG, "onSaveInstanceState()");
        // Stores the parameters through the UIBase put helpers rather than writing to outState
        // directly.
        saveKeys();
    }

    /**
     * Called by the {@code UISettingsTrackerUpdateFactory} to pass the update parameters.
     */
    void prepareUpdate(@Nonnull String macAddress, @Nonnull String updateUrl, int avatarRes, boolean ackWrites) {
        // This must run before onCreate, which reads these fields to seed the model and to decide
        // whether to restore saved values.
        mAvatarRes = avatarRes;
        mAckWrites = ackWrites;
        mUpdateUrl = updateUrl;
        mMacAddress = macAddress;
    }

    /**
     * Programmatically close this user interface.
     */
    public void close() {
        Log.i(DTAG, "Request to close...");
        onUIBaseBackToParent();
    }

    /*****************************************************************************************
     * Dynamic help zone.
     *****************************************************************************************/

    private void showUpdateError(int msgId) {
        // After a failure, the close button is shown again so the user can leave the screen.
        mBtnClose.setVisibility(View.VISIBLE);
        showStatusHelp(mHelpText.getContext().getString(msgId), R.drawable.ic_error_black_24dp);
    }

    private void showBTAdapterOffHelp() {
        mBtnClose.setVisibility(View.VISIBLE);
        showStatusHelp(mHelpText.getContext().getString(R.string.BLE_DEACTIVATED_BOTTOM), R.drawable.ic_bluetooth_disabled_disabled_24dp);
    }

    private void showNoNetworkHelp() {
        mBtnClose.setVisibility(View.VISIBLE);
        showStatusHelp(mHelpText.getContext().getString(R.string.CLOUD_NO_INTERNET_CONNECTION), R.drawable.ic_cloud_off_disabled_24dp);
    }

    private void showUpdateDownloadingHelp() {
        // Downloading and download-complete show the same text and differ only in the animated
        // cloud icon.
        showStatusHelp(mHelpText.getContext().getString(R.string.update_checking), R.drawable.ic_cloud_outline_blue_animated);
    }

    private void showUpdateDownloadedHelp() {
        showStatusHelp(mHelpText.getContext().getString(R.string.update_checking), R.drawable.ic_cloud_done_blue_animated);
    }

    private void showUpdatingHelp() {
        showStatusHelp(
            mHelpText.getContext().getString(R.string.update_starting),
            getVersionFormatted(),
            R.drawable.ic_empty );
    }

    private void showUpdateProgressHelp() {
        final Context ctx = mHelpText.getContext();
        // Treated as a fraction of the whole update, with 0 meaning none and 1 meaning complete.
        final float progress = mTrackerUpdateModel.getProgress();
        showStatusHelp(
            ctx.getString(R.string.update_starting),
            getVersionFormatted(),
            R.drawable.ic_empty,
            PROGRESS_TYPE_DETERMINATE );
        // Drawable levels run from 0 to 10000, so a progress of 0.42 gives 4200 and 1.0 gives
        // 10000.
        final int newLevel = Math.round(progress * 10000);
        final Drawable newDrawable = ((LayerDrawable) mProgressLevel.getDrawable())
            .findDrawableByLayerId(R.id.settings_tracker_update_progress_level);
        // setLevel returns true when the new level changes the drawable's appearance; only then is
        // a redraw requested.
        if (newDrawable.setLevel(newLevel)) {
            // handle case where the Drawable implements ClipDrawable
            newDrawable.invalidateSelf();
        }
    }

    private void showUpdateRebootingHelp() {
        showStatusHelp(mHelpText.getContext().getString(R.string.update_rebooting), R.drawable.ic_empty);
    }

    private void showUpdatePollingHelp() {
        showStatusHelp(
            mHelpText.getContext().getString(R.string.update_starting),
            getVersionFormatted(),
            R.drawable.ic_empty,
            PROGRESS_TYPE_INDETERMINATE );
    }

    private void showUpdatedHelp() {
        mBtnClose.setVisibility(View.VISIBLE);
        showStatusHelp(
            mHelpText.getContext().getString(R.string.up_to_date),
            getVersionFormatted(),
            R.drawable.ic_check_blue_animated);
    }

    private void showBleConnectingHelp() {
        showStatusHelp(mHelpText.getContext().getString(R.string.CLOUD_CONNECTING), R.drawable.ic_bluetooth_connecting_animated_accent);
    }

    private void showBleConnectedHelp() {
        showStatusHelp(mHelpText.getContext().getString(R.string.pref_system_network_connected), R.drawable.ic_bluetooth_connecting_accent);
    }

    /**
     * This overload and the ones below convert strings to SpannedString and fill in defaults: an
     * empty version line and no progress bar. They all end in the five-argument method.
     */
    private void showStatusHelp(String helpText, @DrawableRes int res) {
        showStatusHelp(new SpannedString(helpText), new SpannedString(""), res);
    }

    private void showStatusHelp(String helpText, Spanned version, @DrawableRes int res) {
        showStatusHelp(new SpannedString(helpText), version, res);
    }

    private void showStatusHelp(Spanned helpText, Spanned version, @DrawableRes int res) {
        showStatusHelp(helpText, version, res, PROGRESS_TYPE_NONE);
    }

    private void showStatusHelp(String helpText, Spanned version, @DrawableRes int res, @ProgressType int progressType) {
        showStatusHelp(new SpannedString(helpText), version, res, progressType);
    }

    private void showStatusHelp(Spanned helpText, Spanned version, @DrawableRes int res, @ProgressType int progressType) {
        // The transition begins before the views change, so the icon, text and progress changes
        // below are animated together.
        startTransition();
        // The outgoing icon's animation is stopped before the image is replaced, and the new
        // icon's animation is started after.
        Drawable d = mHelpAvatar.getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).stop();
        }
        mHelpAvatar.setImageResource(res);
        d = mHelpAvatar.getDrawable();
        if (d instanceof Animatable) {
            ((Animatable) d).start();
        }
        mHelpText.setText(helpText);
        mHelpVersion.setText(version);
        switch (progressType) {
        // Any unknown progress value falls through to the NONE case and hides the progress
        // display.
        default:
        case PROGRESS_TYPE_NONE:
            mProgressIndeterminateCtl.stop();
            mUpdateProgressContainer.setVisibility(View.INVISIBLE);
            break;

        case PROGRESS_TYPE_DETERMINATE:
            mProgressIndeterminateCtl.stop();
            mProgressIndeterminate.setVisibility(View.INVISIBLE);
            mProgressLevel.setVisibility(View.VISIBLE);
            mUpdateProgressContainer.setVisibility(View.VISIBLE);
            break;

        case PROGRESS_TYPE_INDETERMINATE:
            mProgressIndeterminateCtl.start();
            mProgressLevel.setVisibility(View.INVISIBLE);
            mProgressIndeterminate.setVisibility(View.VISIBLE);
            mUpdateProgressContainer.setVisibility(View.VISIBLE);
            break;
        }
    }

    /**
     * Returns an empty text when either the version or the build is missing. Otherwise both are
     * HTML-escaped before being placed into the format string, which Html.fromHtml then parses, so
     * characters from the tracker are shown as text rather than read as markup.
     */
    private Spanned getVersionFormatted() {
        final String build = mTrackerUpdateModel.getBuild();
        final String trackVersion = mTrackerUpdateModel.getVersion();
        if (trackVersion == null || trackVersion.isEmpty() || build == null || build.isEmpty()) {
            return new SpannedString("");
        }
        return Html.fromHtml(
            mHelpText.getContext().getString(
                R.string.TRACKER_VERSION_FMT,
                TextUtils.htmlEncode(CloudTracker.getVersionPretty(trackVersion)),
                TextUtils.htmlEncode(build)
            )
        );
    }

    /**
     * Combines the platform move transition with a fade, both lasting 250 ms, for the next layout
     * change inside the help container.
     */
    private void startTransition() {
        final Transition trans = TransitionInflater
            .from(mHelpContainer.getContext())
            .inflateTransition(android.R.transition.move);
        final TransitionSet set = new TransitionSet()
            .addTransition(trans)
            .addTransition(new Fade())
            .setDuration(250l);
        TransitionManager.beginDelayedTransition(mHelpContainer, set);
    }

    /**
     * Writes through UIBase helpers under the SAVE_INSTANCE keys; restoreSavedKeys reads the same
     * four keys back.
     */
    private void saveKeys() {
        putString(SAVE_INSTANCE_MAC_KEY, mMacAddress);
        putString(SAVE_INSTANCE_URL_KEY, mUpdateUrl);
        putBoolean(SAVE_INSTANCE_ACK_WRITES, mAckWrites);
        putInt(SAVE_INSTANCE_AVATAR_RES, mAvatarRes);
    }

    private void restoreSavedKeys() {
        // Reads each value with the UIBase getter matching the type it was saved with.
        mAvatarRes = getInt(SAVE_INSTANCE_AVATAR_RES);
        mAckWrites = getBoolean(SAVE_INSTANCE_ACK_WRITES);
        mUpdateUrl = getString(SAVE_INSTANCE_URL_KEY);
        mMacAddress = getString(SAVE_INSTANCE_MAC_KEY);
    }
}
