/*
 * Inflates every generated view binding class found in this package under the app's theme and
 * fails with the list of those that throw. The names come from scanning each class-path directory
 * of the package for files ending in Binding.class. Each class's static inflate(LayoutInflater) is
 * then called by reflection. Errors are collected, not thrown one at a time, so a single run
 * reports every broken layout.
 */
package com.lanvalio.track.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.lanvalio.track.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingsInflateTest {

    @Test
    public void everyBindingInflatesItsLayoutUnderTheAppTheme() throws Exception {
        // The theme wrapper lets theme attributes in the layouts resolve as they do in the app.
        final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), R.style.AppTheme_NoActionBar));
        final String pkg = BindingsInflateTest.class.getPackage().getName();
        // the binding classes, from the package's folders on the class path
        final Set<String> names = new TreeSet<>();
        // getResources returns every class-path directory holding this package, not only the first
        // one found.
        for (URL dir : Collections.list(getClass().getClassLoader().getResources(pkg.replace('.', '/')))) {
            for (String file : new File(dir.toURI()).list()) {
                if (file.endsWith("Binding.class")) {
                    // "FooBinding.class" becomes pkg + ".FooBinding"; the TreeSet drops duplicates
                    // across directories and keeps the order stable.
                    names.add(pkg + "." + file.substring(0, file.length() - ".class".length()));
                }
            }
        }
        final List<String> failures = new ArrayList<>();
        for (String name : names) {
            try {
                // inflate is static, hence the null receiver; a class without that method throws
                // NoSuchMethodException and fails the test outright.
                Class.forName(name).getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            } catch (InvocationTargetException e) {
                // Reflection wraps the inflation error, so the cause is the one worth recording.
                failures.add(name + ": " + e.getCause());
            }
        }
        // Without this check an empty scan would pass vacuously.
        assertFalse("no binding classes found", names.isEmpty());
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
