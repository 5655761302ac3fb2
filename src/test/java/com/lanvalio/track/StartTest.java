package com.lanvalio.track;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void aStartWithNoAccountLandsOnTheLoginScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        host.await(() -> find(activity, UILogin.class) != null);
    }

    static Fragment find(MainActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(c)) return c;
            }
        }
        return null;
    }
}
