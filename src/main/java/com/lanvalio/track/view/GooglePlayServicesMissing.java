/*
 * Sets up a bottom sheet that the user cannot swipe away, offering to install Google Play services
 * or to quit. The accept button opens the services' store page. Any other button, and the toolbar
 * close icon, finish the hosting activity. The store page is first opened through the store-app
 * URI and, when no activity handles it, through the web store URL.
 */
package com.lanvalio.track.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.lanvalio.appkit.Log;
import com.lanvalio.track.R;

/**
 * Bottom sheet of the main activity, expanded when Google Play services are missing:
 * the user can install them from the store, or leave the application, which cannot run without.
 */
public class GooglePlayServicesMissing extends TrackerBottomSheetDialog {

    private static final String DTAG = "GooglePlayServicesMissing";

    private static final String STORE_URL = "market://details?id=";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    public GooglePlayServicesMissing(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Not hideable by the user, so the buttons and the close icon are the only ways out of the
        // sheet.
        setUserHideable(false);
        setTitle(R.string.PLAY_SERVICES_MISSING_TITLE);
        setContent(R.string.PLAY_SERVICES_MISSING_MESSAGE);
        setBtnAcceptText(R.string.PLAY_SERVICES_INSTALL);
        setBtnCancelText(R.string.cancel);
        setBtnClickListener(this::onBtnClick);
        setToolbarCloseListener(v -> onQuit());
    }

    private void onBtnClick(final View btn) {
        if (btn.getId() == R.id.tracker_bottomsheet_dialog_footer_btn_accept) {
            onInstall();
        } else {
            onQuit();
        }
    }

    private void onInstall() {
        final String pkg = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        final Context context = getContext();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + pkg)));
        } catch (ActivityNotFoundException e) {
            Log.w(DTAG, "No store application, opening the web store");
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL + pkg)));
        }
    }

    private void onQuit() {
        final FragmentActivity activity = getActivity();
        // getActivity may return null when the sheet is not inside a FragmentActivity, and then
        // nothing happens.
        if (activity != null) {
            activity.finish();
        }
    }
}
