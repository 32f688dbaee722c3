/*
 * Hosts a drawer-based navigation in which picking a drawer item checks it, swaps the matching
 * section fragment into the main container and closes the drawer. A fresh start takes that same
 * path for the first item. The drawer toggle is created in onCreate, synced in onPostCreate and
 * asked first in onOptionsItemSelected, so the later two rely on onCreate having run. The layout
 * must supply the drawer, the navigation view and the container under the IDs used here.
 */
package de.privitia.bierverkostung;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import de.privitia.bierverkostung.about.AboutFragment;
import de.privitia.bierverkostung.beer.SelectBeerFragment;
import de.privitia.bierverkostung.exchange.ExportImportDatabaseFragment;
import de.privitia.bierverkostung.tasting.SelectTastingFragment;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * The start screen. Its sections are the items of the navigation drawer's menu; the first item is
 * shown first. The shown section's options menu appears in the action bar.
 */
@NotThreadSafe
public final class MainActivity extends AppCompatActivity
{
    private DrawerLayout drawerLayout = null;

    private ActionBarDrawerToggle drawerToggle = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.main_drawer_layout);
        // The toggle links the drawer to the action bar's home button, and as a drawer listener it
        // follows each open and close to keep the indicator in step.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.main_navigation_open,
                R.string.main_navigation_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // The home button shown here is the one drawerToggle handles in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final NavigationView navigationView = findViewById(R.id.main_navigation_view);
        navigationView.setNavigationItemSelectedListener(this::showSection);
        // A recreated activity keeps the section the fragment manager restores.
        if (savedInstanceState == null)
        {
            showSection(navigationView.getMenu().getItem(0));
        }
    }

    /**
     * Returning true marks the item as the selected one in the navigation view; replace removes
     * the current section fragment, so the container holds one section at a time.
     */
    private boolean showSection(final MenuItem item)
    {
        item.setChecked(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, newSectionFragment(item.getItemId()))
                .commit();
        drawerLayout.closeDrawers();
        return true;
    }

    /**
     * Any item ID matching none of the three checks falls through to the beer list, created with a
     * null argument.
     */
    private static Fragment newSectionFragment(final int itemId)
    {
        if (R.id.main_navigation_tastings == itemId)
        {
            return new SelectTastingFragment();
        }
        if (R.id.main_navigation_export_import_database == itemId)
        {
            return new ExportImportDatabaseFragment();
        }
        if (R.id.main_navigation_about == itemId)
        {
            return new AboutFragment();
        }
        return SelectBeerFragment.newInstance(null);
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Runs after the saved state has been restored, so the indicator matches a drawer that the
        // restored state left open.
        drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        // The home button opens and closes the drawer.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
