/*
 * Tests the usage screens of a tracker, one screen class per usage kind: animal, vehicle, person
 * and bike. The screen shown depends on the usage value in the tracker's cloud config. openUsage
 * signs in, adds the tracker to the server with that usage, opens its settings, taps the header
 * and waits for the expected screen. Each test types into fields and presses apply. It then either
 * waits for the value to reach the tracker's config or device record on the server, or checks the
 * field error and that nothing was sent.
 */
package com.lanvalio.track;

import static com.lanvalio.track.UISettingsTrackerTest.SERIAL;
import static com.lanvalio.track.UISettingsTrackerTest.USER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.lanvalio.stubs.cloud.CloudServer;
import com.lanvalio.track.constants.TrackerIcons;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Usage and icon (job 10): the usage screen of the tracker's usage, opened from the settings' header. */
@RunWith(RobolectricTestRunner.class)
public class UISettingsTrackerUsageTest {

    @Rule
    public final AppHost host = new AppHost();

    /**
     * The server's record of the tracker. Its config and device JSON change when the app's
     * requests arrive, so tests poll them.
     */
    private CloudServer.Tracker mTracker;
    private MainActivity mActivity;

    /** Opens the usage screen of a tracker whose cloud config holds the given usage. */
    private View openUsage(String usage, Class<? extends UISettingsTrackerUsage> screen) {
        host.signIn(USER, "secret");
        mTracker = host.cloud.addTracker(USER, SERIAL, "LWT3");
        // The usage is set before the settings open, so the app reads it with the tracker and
        // shows the matching screen class.
        mTracker.config.addProperty("usage", usage);
        mActivity = UISettingsTrackerTest.openSettings(host, mTracker);
        mActivity.findViewById(R.id.settings_tracker_toolbar_expanded_info_container).performClick();
        // The wait covers both the fragment and its view, because requireView throws while the
        // view does not exist yet.
        host.await(() -> StartTest.find(mActivity, screen) != null && StartTest.find(mActivity, screen).getView() != null);
        return StartTest.find(mActivity, screen).requireView();
    }

    private static void type(View screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String error(View screen, int wrapper) {
        // String.valueOf turns a missing error into "null", so a comparison with the expected
        // message fails as an assertion rather than a NullPointerException.
        return String.valueOf(((TextInputLayout) screen.findViewById(wrapper)).getError());
    }

    @Test
    public void anAnimalsBreedWeightAndIconAreSent() {
        View usage = openUsage("dog", UISettingsTrackerUsageAnimal.class);
        type(usage, R.id.settings_tracker_usage_breed_text, "Beagle");
        type(usage, R.id.settings_tracker_usage_weight_text, "12.5");

        usage.findViewById(R.id.settings_tracker_usage_avatar_container).performClick();
        host.await(() -> StartTest.find(mActivity, UISettingsTrackerImage.class) != null);
        View image = StartTest.find(mActivity, UISettingsTrackerImage.class).requireView();
        RecyclerView icons = image.findViewById(R.id.imageCollection);
        // The icon list fills asynchronously. The test needs at least two children, since it takes
        // the one at position 1.
        host.await(() -> icons.getChildCount() > 1);
        View icon = icons.getChildAt(1);
        icon.performClick();
        // The clicked icon's tag is an int that TrackerIcons.getIconID maps to the value expected
        // in the config's icon field.
        int iconId = TrackerIcons.getIconID((int) icon.getTag());
        image.findViewById(R.id.closeBtn).performClick();
        // The image screen must be gone before apply is pressed on the usage screen.
        host.await(() -> StartTest.find(mActivity, UISettingsTrackerImage.class) == null);
        usage.findViewById(R.id.settings_tracker_usage_apply_btn).performClick();

        // The test waits for the breed because it arrives with the request. Weight and icon are
        // then compared exactly, the weight with a tolerance of 0.
        host.await(() -> mTracker.config.has("breed") && "Beagle".equals(mTracker.config.get("breed").getAsString()));
        assertEquals(12.5f, mTracker.config.get("weight").getAsFloat(), 0f);
        assertEquals(iconId, mTracker.config.get("icon").getAsInt());
    }

    @Test
    public void anAnimalWithoutBreedOrWeightIsRefused() {
        View usage = openUsage("cat", UISettingsTrackerUsageAnimal.class);
        type(usage, R.id.settings_tracker_usage_breed_text, "");
        usage.findViewById(R.id.settings_tracker_usage_apply_btn).performClick();
        assertEquals(mActivity.getString(R.string.PET_BREED_1), error(usage, R.id.settings_tracker_usage_breed_wrapper));

        type(usage, R.id.settings_tracker_usage_breed_text, "Siamese");
        type(usage, R.id.settings_tracker_usage_weight_text, "");
        usage.findViewById(R.id.settings_tracker_usage_apply_btn).performClick();
        assertEquals(mActivity.getString(R.string.WEIGHT), error(usage, R.id.settings_tracker_usage_weight_wrapper));
        assertFalse(mTracker.config.has("breed"));
    }

    @Test
    public void aPetsBirthdayPickedWestOfUtcIsTheDayPicked() {
        AppHost.westOfUtc(() -> {
            View usage = openUsage("dog", UISettingsTrackerUsageAnimal.class);
            usage.findViewById(R.id.settings_tracker_usage_birthday_container).performClick();
            host.pickDate("3/8/2019");
            assertEquals("Mar 8, 2019", ((TextView) usage.findViewById(R.id.settings_tracker_usage_birthday)).getText().toString());

            type(usage, R.id.settings_tracker_usage_breed_text, "Beagle");
            type(usage, R.id.settings_tracker_usage_weight_text, "12.5");
            usage.findViewById(R.id.settings_tracker_usage_apply_btn).performClick();
            host.await(() -> mTracker.config.has("birthday"));
            assertEquals("2019-03-08", mTracker.config.get("birthday").getAsString());
        });
    }

    @Test
    public void aWeightTypedWithTheDecimalCommaOfThePhonesLanguageIsSent() {
        // The default locale is global to the JVM, so it is put back in the finally block;
        // otherwise later tests would run in French.
        final Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            View usage = openUsage("dog", UISettingsTrackerUsageAnimal.class);
            type(usage, R.id.settings_tracker_usage_breed_text, "Beagle");
            // With the French decimal comma, "12,5" must be sent as 12.5.
            type(usage, R.id.settings_tracker_usage_weight_text, "12,5");
            usage.findViewById(R.id.settings_tracker_usage_apply_btn).performClick();
            host.await(() -> mTracker.config.has("weight"));
            assertEquals(12.5f, mTracker.config.get("weight").getAsFloat(), 0f);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theBirthdayPickerComesBackAfterTheAppsProcessWasGone() {
        View usage = openUsage("dog", UISettingsTrackerUsageAnimal.class);
        usage.findViewById(R.id.settings_tracker_usage_birthday_container).performClick();
        assertTrue(host.restoreDatePicker(mActivity.getSupportFragmentManager()).requireDialog().isShowing());
    }

    @Test
    public void aVehiclesTypeIsSent() {
        View usage = openUsage("vehicle", UISettingsTrackerUsageVehicle.class);
        // The vehicle screen sends its typed type to the config's type field.
        type(usage, R.id.settings_tracker_usage_type_text, "Van");
        usage.findViewById(R.id.settings_tracker_usage_apply_btn).performClick();

        host.await(() -> mTracker.config.has("type") && "Van".equals(mTracker.config.get("type").getAsString()));
    }

    @Test
    public void aVehicleWithoutTypeIsRefused() {
        View usage = openUsage("vehicle", UISettingsTrackerUsageVehicle.class);
        // A single space counts as no type, so apply shows the vehicle-type error and sends
        // nothing.
        type(usage, R.id.settings_tracker_usage_type_text, " ");
        usage.findViewById(R.id.settings_tracker_usage_apply_btn).performClick();

        assertEquals(mActivity.getString(R.string.INFO_VEHICLE_TYPE), error(usage, R.id.settings_tracker_usage_type_wrapper));
        assertFalse(mTracker.config.has("type"));
    }

    @Test
    public void aPersonsNameIsSent() {
        View usage = openUsage("person", UISettingsTrackerUsagePerson.class);
        type(usage, R.id.settings_tracker_name, "Grandpa");
        usage.findViewById(R.id.settings_tracker_usage_apply_btn).performClick();

        host.await(() -> "Grandpa".equals(mTracker.device.get("name").getAsString()));
    }

    @Test
    public void aBikesNameIsSent() {
        View usage = openUsage("bike", UISettingsTrackerUsageBike.class);
        type(usage, R.id.settings_tracker_name, "Gravel");
        usage.findViewById(R.id.settings_tracker_usage_apply_btn).performClick();

        host.await(() -> "Gravel".equals(mTracker.device.get("name").getAsString()));
    }
}
