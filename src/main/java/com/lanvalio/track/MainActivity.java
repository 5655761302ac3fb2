package com.lanvalio.track;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lanvalio.appkit.Log;
import com.lanvalio.track.bluetooth.BackgroundFactory;
import com.lanvalio.track.bluetooth.DataManager;
import com.lanvalio.track.constants.BundleKeys;
import com.lanvalio.track.model.Providers;
import com.lanvalio.track.model.TrackerSetupModel;
import com.lanvalio.track.view.GooglePlayServicesMissing;

/**
 * Single activity hosting UIMain. It stops the background host on resume and starts it on pause,
 * and it adds UIMain only after Play services are confirmed.
 */
public class MainActivity extends AppCompatActivity {
    // ..........................................................................................
    // Static constants
    // ..........................................................................................
    private static final String DTAG = "MainActivity";


    // ..........................................................................................
    // Static variables
    // ..........................................................................................
    private static boolean mIsInForeground = false;


    // ..........................................................................................
    // Private variables
    // ..........................................................................................
    private FragmentManager mFragmentManager = null;
    private UIMain mUIMain = null;

    // ..........................................................................................
    // Static constructor(s)
    // ..........................................................................................
    static {
        // Runs once when the class loads, before this activity inflates any layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    // ..........................................................................................
    // Activity Overridden method(s)
    // ..........................................................................................
    // MARK: - Activity Overridden method(s)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView so the inflated views use this theme.
        setTheme(R.style.AppTheme_NoActionBar);

        super.onCreate(savedInstanceState);

        // @formatter:off
        Log.i(DTAG, "onCreate()");
        // @formatter:on

        // Initialize main application
        APPSettings appSettings = APPSettingsManager.getInstance(this).getSettings();

        // Set global start time
        appSettings.setAppStartTime();

        // Initialize variables
        mFragmentManager = getSupportFragmentManager();

        // Set layout
        setContentView(R.layout.activity_main);

        // Reuse a UIMain the fragment manager restored under its class-name tag before creating
        // another one.
        if (mUIMain == null) {
            mUIMain = (UIMain) mFragmentManager.findFragmentByTag(UIMain.class.getName());

            // @formatter:off
            Log.i(DTAG, "OLD UIMain: " + mUIMain);
            // @formatter:on
        }

        if (mUIMain == null) {
            // @formatter:off
            Log.i(DTAG, "Allocating new UIMain");
            // @formatter:on

            mUIMain = new UIMain();
        }

        // Make sure Google Play services are available before launching UIMain
        Task<Void> task = GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);

        // A null task is handled the same way as a failed one.
        if (task == null) {
            onPlayServicesFailed();

            return;
        }

        // This may complete after onResume. If the activity is not in the foreground at that
        // moment, onPlayServicesAvailable adds nothing, and nothing here retries.
        task.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    onPlayServicesAvailable();
                } else {
                    onPlayServicesFailed();
                }
            }
        });
    }


    /**
     * MainActivity is the only activity that returns to the Foreground state. Recreate any UI requirements
     * that are needed in this function.
     */
    // MARK: - Activity Override Method(s)
    @Override
    public void onResume() {
        // @formatter:off
        Log.i(DTAG, "onResume()");
        // @formatter:on

        super.onResume();

        // Now in Foreground state; stop the Background activity
        BackgroundFactory.stopBackground(this);

        // If DataManager has any new elements, launch data upload
        DataManager dataManager = DataManager.getInstance(this);
        // Runs on every resume; the upload itself decides whether there is anything new.
        dataManager.upload();

        // Update static useInForeground variable
        mIsInForeground = true;

        // Perform UI and state update
        performEnterForegroundTask();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // @formatter:off
        Log.i(DTAG, "onNewIntent()...");
        // @formatter:on

        super.onNewIntent(intent);

        // Reset Activity Intent in case we need to later refer to original calling Intent
        setIntent(intent);
    }


    @Override
    public void onDestroy() {
        // @formatter:off
        Log.i(DTAG, "onDestroy()");
        // @formatter:on

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // @formatter:off
        Log.i(DTAG, "onPause()");
        // @formatter:on

        // Start the background host only when no tracker setup is ongoing
        TrackerSetupModel model = Providers.of(this).get(TrackerSetupModel.class);

        // While a tracker setup is ongoing, pausing leaves the background host stopped.
        if (model.isNotOngoing()) {
            BackgroundFactory.startBackground(this);
        }

        super.onPause();

        // Update static useInForeground variable
        mIsInForeground = false;
    }

    /**
     * Helper function to determine if the activity is in the foreground
     *
     * @return true if activity is in the foreground; false otherwise
     */
    public static boolean isInForeground() {
        // Static, so it is shared by all instances and reflects the last pause or resume of any of
        // them.
        return mIsInForeground;
    }

    @Override
    public void onTrimMemory(int level) {
        // @formatter:off
        Log.i(DTAG, "onTrimMemory() - Level: " + level);
        // @formatter:on
    }


    // ..........................................................................................
    // Private method(s)
    // ..........................................................................................
    private void performEnterForegroundTask() {
        // Read before clearing, so a later resume without a new intent does not process the same
        // notification or feedback link again.
        Intent intent = getIntent();

        // Clear activity intent, since no reference to it is currently needed at this time
        setIntent(null);

        // @formatter:off
        Log.i(DTAG, "Intent: " + intent);
        // @formatter:on

        final View view = findViewById(R.id.main_activity);
        Runnable runner;

        // Insure removal of any previous queued runnable
        runner = (Runnable) view.getTag(R.id.MAINACTIVITY_FORGROUND_RUNNABLE);

        // Cancels the loop queued by an earlier resume, so at most one retry loop runs per view.
        if (runner != null) {
            view.removeCallbacks(runner);
        }

        // Null after onPlayServicesFailed; in that case no foreground work is done.
        if (mUIMain == null) {
            return;
        }

        // See if tracker notification associated with this Intent
        if (BundleKeys.hasTrackerNotification(intent)) {
            // @formatter:off
            Log.i(DTAG, "Received notification...");
            // @formatter:on

            // Store the Bundle that was used to generate this notification.
            // UIMain will use this information when it enters the foreground.
            mUIMain.putBundle(intent.getAction(), intent.getExtras());
        }

        // See if support feedback request associated with this Intent
        if (BundleKeys.hasSupportFeedback(intent)) {
            // @formatter:off
            Log.i(DTAG, "Received support feedback link redirect...");
            // @formatter:on

            // Force issue feedback operation in UIMain
            BundleKeys.setSupportFeedback(mUIMain, true);
        }

        // The id stays 0 until the fragment has been added to a container, and that happens only
        // after Play services are confirmed.
        if (mUIMain.getId() > 0) {
            // UIMain is available; perform onUIBaseEnterForeground at this time
            // @formatter:off
            Log.i(DTAG, "UIMain available: " + mUIMain);
            // @formatter:on

            mUIMain.onUIBaseEnterForeground();
        } else {
            // @formatter:off
            Log.i(DTAG, "UIMain not yet available: " + mUIMain);
            // @formatter:on

            // Create Runnable that will execute periodically after delay, until UIMain.Id becomes available
            runner = new Runnable() {
                @Override
                public void run() {
                    // Reposts itself every 2000 ms until UIMain has a non-zero id. The next resume
                    // cancels it through the view tag.
                    if (mUIMain != null && mUIMain.getId() > 0) {
                        // @formatter:off
                        Log.i(DTAG, "UIMain now available: " + mUIMain);
                        // @formatter:on

                        view.removeCallbacks(this);

                        mUIMain.onUIBaseEnterForeground();
                    } else {
                        // @formatter:off
                        Log.i(DTAG, "UIMain still not yet available: " + mUIMain);
                        // Continue to post until fragments are available
                        // @formatter:on

                        view.postDelayed(this, 2000);
                    }
                }
            };

            // Attach and launch the runnable
            view.setTag(R.id.MAINACTIVITY_FORGROUND_RUNNABLE, runner);
            // The tag is what lets the next performEnterForegroundTask cancel this runnable.
            view.postDelayed(runner, 2000);
        }
    }


    private void onPlayServicesAvailable() {
        // @formatter:off
        Log.i(DTAG, "Play services available!");
        Log.i(DTAG, "Launching UIMain...");
        // @formatter:on

        // Only launch UIMain while the activity is in the foreground
        if (mIsInForeground) {
            FragmentManager fm = mFragmentManager;

            // Kept behind the foreground check because committing after the state is saved throws
            // IllegalStateException.
            fm.beginTransaction().replace(R.id.main_activity, mUIMain, mUIMain.getUIBaseTag()).commit();

            // setImportantForAutofill exists only from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Turn off Autofill for the whole window, so the system does not rewrite
                // the EditText fields of the layouts
                getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
            }
        }
    }

    private void onPlayServicesFailed() {
        // @formatter:off
        Log.e(DTAG, "Play services failed!");
        // @formatter:on

        mUIMain = null;

        // The email key is set before the exception is recorded so it accompanies this report.
        // Both are dropped in a debug build.
        CrashCatcher crashCatcher = CrashCatcher.getInstance(this);
        APPSettingsManager appSettingsManager = APPSettingsManager.getInstance(this);
        APPSettings settings = appSettingsManager.getSettings();
        String email = settings.getCloudUsername();

        // Check for null and/or empty email; make sure both are handled
        if (email != null && !email.isEmpty()) {
            crashCatcher.setAccessoryKey("Email", email);
        }

        RuntimeException rec = new RuntimeException("This device does not have correct play services!");

        CrashCatcher.reportException(rec);

        // Warn the user about the playServicesMissingDialog
        GooglePlayServicesMissing d = (GooglePlayServicesMissing) findViewById(R.id.playServicesMissingDialog);

        // The dialog is shown in both build types, even when the report itself is not sent.
        d.setActivity(this);
        d.expand();
    }
}
