/*
 * Robolectric test that checks that the package's launcher intent names MainActivity, then builds
 * that activity and switches its navigation drawer through three sections. Each time it asserts
 * which fragment type fills the main container, and at the end it checks that the beers section's
 * export item is in the options menu.
 */
package de.privitia.bierverkostung;

import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import de.privitia.bierverkostung.about.AboutFragment;
import de.privitia.bierverkostung.beer.SelectBeerFragment;
import de.privitia.bierverkostung.exchange.ExportImportDatabaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does and reaches each section of MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    @Test
    public void startsAndReachesEverySection()
    {
        final Context app = RuntimeEnvironment.getApplication();
        // The launcher intent is resolved from the manifest, so this fails if a different activity
        // is declared as the launcher.
        assertEquals(MainActivity.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final NavigationView navigationView = main.findViewById(R.id.main_navigation_view);
        // Item 0 selects nothing and just returns the fragment shown after start-up.
        final Fragment start = showSection(main, 0);
        assertNotNull(start);
        // The start fragment's type is printed, not asserted, together with the menu's item count.
        System.out.println("MainActivity shows " + start + ", one of " + navigationView.getMenu().size()
                + " sections");

        assertTrue(showSection(main, R.id.main_navigation_export_import_database)
                instanceof ExportImportDatabaseFragment);
        assertTrue(showSection(main, R.id.main_navigation_about) instanceof AboutFragment);
        assertTrue(showSection(main, R.id.main_navigation_beers) instanceof SelectBeerFragment);
        // The shown section's options menu is in the action bar.
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.select_beer_options_menu_export));
    }

    /**
     * Selects the navigation item, unless it is 0, and returns the fragment that is shown then.
     */
    private static Fragment showSection(final MainActivity main, final int navigationItemId)
    {
        // 0 works as the no-selection marker because Android resource IDs are never 0.
        if (navigationItemId != 0)
        {
            final NavigationView navigationView = main.findViewById(R.id.main_navigation_view);
            navigationView.getMenu().performIdentifierAction(navigationItemId, 0);
        }
        // Runs the posted fragment transaction; without it findFragmentById could still return the
        // previous section's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }
}
