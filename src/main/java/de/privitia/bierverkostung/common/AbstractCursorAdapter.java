package de.privitia.bierverkostung.common;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.privitia.java.util.AllNonnull;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * RecyclerView adapter over a cursor, one item per row. The cursor is set by the loader callbacks
 * and is neither owned nor closed here.
 */
@AllNonnull
@NotThreadSafe
public abstract class AbstractCursorAdapter<VH extends AbstractViewHolder<?>>
        extends RecyclerView.Adapter<VH>
{

    private final Context context;

    @LayoutRes
    private final int itemLayout;

    @Nullable
    private final View.OnClickListener onClickListener;

    @Nullable
    private Cursor cursor = null;

    protected AbstractCursorAdapter(final Context context, @LayoutRes final int itemLayout,
            @Nullable final View.OnClickListener onClickListener)
    {
        this.context = context;
        this.itemLayout = itemLayout;
        this.onClickListener = onClickListener;
    }

    @Override
    public VH onCreateViewHolder(final ViewGroup parent, final int viewType)
    {
        // Inflated with the parent's (activity) context, as the holders open dialogues from it.
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(itemLayout, parent, false);
        return doCreateViewHolder(itemView, onClickListener);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position)
    {
        // getItemCount is 0 without a cursor, so a bound position always has one.
        cursor.moveToPosition(position);
        doBindViewHolder(holder, cursor, context);
    }

    @Override
    public int getItemCount()
    {
        return null == cursor ? 0 : cursor.getCount();
    }

    void swapCursor(@Nullable final Cursor newCursor)
    {
        cursor = newCursor;
        notifyDataSetChanged();
    }

    protected abstract VH doCreateViewHolder(View itemView,
            @Nullable View.OnClickListener onClickListener);

    /**
     * Binds the row the cursor is moved to.
     */
    protected abstract void doBindViewHolder(VH holder, Cursor cursor, Context context);
}
