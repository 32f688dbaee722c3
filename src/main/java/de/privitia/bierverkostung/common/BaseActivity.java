package de.privitia.bierverkostung.common;

import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Base of the app's activities. Back and Up both lead to {@link #onFinish()}, so a subclass can
 * intercept leaving the screen in one place.
 */
@NotThreadSafe
public abstract class BaseActivity extends AppCompatActivity
{

    /**
     * Generic, so the found view is assigned without a cast. Must be called after setContentView.
     */
    protected <T extends View> T findView(@IdRes final int id)
    {
        return findViewById(id);
    }

    /**
     * Leaves this screen. Subclasses may ask first and call super.onFinish() to actually leave.
     */
    protected void onFinish()
    {
        finish();
    }

    @Override
    public void onBackPressed()
    {
        onFinish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (android.R.id.home == item.getItemId())
        {
            onFinish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
