/*
 * Drives the main activity until the terms sheet is expanded, then checks both answers. Accepting,
 * after the terms-of-use link has opened the browser, collapses the sheet, keeps the activity
 * running and stores true under acceptedEULA in the JSON held in the settings preferences.
 * Refusing finishes the activity and leaves the flag false. Each test calls showSheet first, which
 * signs in and sets mActivity and mSheet.
 */
package com.lanvalio.track;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonParser;
import com.lanvalio.appkit.view.UIBottomSheetDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The terms of use sheet on the map, shown until the user accepts them. */
@RunWith(RobolectricTestRunner.class)
public class UIMapPrivacyPolicyTest {

    @Rule
    public final AppHost host = new AppHost();

    private MainActivity mActivity;
    private UIBottomSheetDialog mSheet;

    @Test
    public void acceptingTheTermsIsKeptInTheSettings() {
        showSheet();
        UIMainSettingsTest.installBrowser(host.app);
        mSheet.findViewById(R.id.privacy_policy_illustrator_terms_of_use).performClick();
        UIMainSettingsTest.assertBrowserOpened(mActivity, R.string.TERMS_OF_USE_URL);

        mSheet.findViewById(R.id.appkit_bottomsheet_dialog_btn_accept).performClick();
        // The preference is read only after the sheet has collapsed, so the acceptance has been
        // handled before the stored JSON is checked.
        host.await(() -> !mSheet.isExpanded());
        // If nothing is stored, the default "{}" has no acceptedEULA member, so the assertion
        // below fails instead of passing.
        String stored = host.app.getSharedPreferences("com.lanvalio.track.settings", Context.MODE_PRIVATE)
                .getString("settings", "{}");
        assertTrue(JsonParser.parseString(stored).getAsJsonObject().get("acceptedEULA").getAsBoolean());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void refusingTheTermsClosesTheApp() {
        showSheet();
        mSheet.findViewById(R.id.appkit_bottomsheet_dialog_btn_cancel).performClick();
        assertTrue(mActivity.isFinishing());
        assertFalse(APPSettingsManager.getInstance(host.app).getSettings().hasAcceptedEULA());
    }

    private void showSheet() {
        host.signIn("ann@example.com", "secret");
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the container first, because it may not exist right after setup; the field is
        // only assigned once the view is found.
        host.await(() -> mActivity.findViewById(R.id.privacy_policy_container) != null);
        mSheet = mActivity.findViewById(R.id.privacy_policy_container);
        host.await(mSheet::isExpanded);
    }
}
