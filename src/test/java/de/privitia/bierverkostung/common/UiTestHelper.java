package de.privitia.bierverkostung.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Drives the app's screens under Robolectric's paused main looper: AsyncTasks (see
 * inlineAsyncTasks), loaders (see ShadowModernAsyncTask) and AsyncQueryHandlers (Robolectric's
 * own shadow) do their work on the calling thread and deliver on the main looper.
 */
public final class UiTestHelper
{

    private UiTestHelper()
    {
    }

    /**
     * Runs the app's AsyncTasks on the calling thread during the test, so each has done its work
     * when the call that started it returns and none runs on into the next test; their results
     * still come through the main looper. Robolectric resets this after each test.
     */
    public static TestRule inlineAsyncTasks()
    {
        return new ExternalResource()
        {
            @Override
            protected void before()
            {
                ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            }
        };
    }

    /**
     * Runs the main looper until the condition holds; fails after about ten seconds.
     */
    public static void waitFor(final BooleanSupplier condition)
    {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; (i < 500) && !condition.getAsBoolean(); i++)
        {
            try
            {
                Thread.sleep(20);
            }
            catch (final InterruptedException e)
            {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Creates, starts and resumes the activity that {@code caller} started last, which must be of
     * the given class.
     */
    public static <T extends Activity> T startNext(final Activity caller, final Class<T> activityClass)
    {
        final Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /**
     * Waits until the list shows the given texts, in order, in the text views of this id.
     */
    public static void waitForRows(final RecyclerView list, final int textViewId, final String... texts)
    {
        final List<String> expected = Arrays.asList(texts);
        waitFor(() -> expected.equals(rowTexts(list, textViewId)));
    }

    private static List<String> rowTexts(final RecyclerView list, final int textViewId)
    {
        final List<String> result = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
        {
            result.add(((TextView) row(list, i).itemView.findViewById(textViewId)).getText().toString());
        }
        return result;
    }

    /**
     * Lays the list out and returns the holder of the row at this position.
     */
    public static RecyclerView.ViewHolder row(final RecyclerView list, final int position)
    {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Swipes the row away, as ItemTouchHelper reports a finished swipe.
     */
    public static void swipe(final RecyclerView list, final int position) throws ReflectiveOperationException
    {
        final Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(0)))
                .onSwiped(row(list, position), ItemTouchHelper.LEFT);
    }

    /**
     * Taps the view that opens a popup menu and clicks the menu's item at the given position.
     */
    public static void clickPopupMenuItem(final View menuView, final int position)
    {
        menuView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        final String[] roots = windows.getViewRootNames();
        final ListView menu = findListView(windows.getRootView(roots[roots.length - 1]));
        menu.performItemClick(null, position, menu.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findListView(final View view)
    {
        if (view instanceof ListView)
        {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            final ListView result = findListView(((ViewGroup) view).getChildAt(i));
            if (result != null)
            {
                return result;
            }
        }
        return null;
    }

    /**
     * Clicks a button of the dialogue shown last.
     */
    public static void clickDialogueButton(final int whichButton)
    {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(whichButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
