/*
 * Adds an AboutFragment to a bare FragmentActivity and checks that its version text view shows
 * 1.0, the version name this test expects from the manifest.
 */
package de.privitia.bierverkostung.about;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import de.privitia.bierverkostung.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @Test
    public void showsTheManifestsVersionName() {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment and creates its view before the lookup below.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new AboutFragment()).commitNow();

        final TextView versionName = activity.findViewById(R.id.about_version_name);
        assertEquals("1.0", versionName.getText().toString());
    }

}
