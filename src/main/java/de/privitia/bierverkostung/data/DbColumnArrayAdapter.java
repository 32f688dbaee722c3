package de.privitia.bierverkostung.data;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ArrayAdapter;

import de.privitia.java.util.AllNonnull;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Offers the values stored so far in one column as suggestions, e.g. for an
 * {@link android.widget.AutoCompleteTextView}. The values are loaded asynchronously and added once
 * the query completes.
 */
@AllNonnull
@NotThreadSafe
public final class DbColumnArrayAdapter extends ArrayAdapter<String>
{
    private DbColumnArrayAdapter(final Context context)
    {
        super(context, android.R.layout.simple_dropdown_item_1line);
    }

    /**
     * Must be called on the UI thread.
     *
     * @param uri a URI which gives the distinct non-null values of the column which is named in
     * the projection, such as {@code TastingEntry.CONTENT_URI_SINGLE_COLUMN}.
     */
    public static DbColumnArrayAdapter getInstance(
            final Context context,
            final Uri uri,
            final Column<String> column)
    {
        final DbColumnArrayAdapter result = new DbColumnArrayAdapter(context);
        new ColumnValuesQueryHandler(context.getContentResolver()).startQuery(0, result, uri,
                new String[]{column.getSimpleName()}, null, null, column.getSimpleName() + " ASC");
        return result;
    }

    private static final class ColumnValuesQueryHandler extends AsyncQueryHandler
    {
        private ColumnValuesQueryHandler(final ContentResolver contentResolver)
        {
            super(contentResolver);
        }

        @Override
        protected void onQueryComplete(
                final int token,
                final Object cookie,
                @Nullable final Cursor cursor)
        {
            if (cursor != null)
            {
                final List<String> values = new ArrayList<>(cursor.getCount());
                try
                {
                    while (cursor.moveToNext())
                    {
                        values.add(cursor.getString(0));
                    }
                }
                finally
                {
                    cursor.close();
                }
                ((DbColumnArrayAdapter) cookie).addAll(values);
            }
        }
    }
}
