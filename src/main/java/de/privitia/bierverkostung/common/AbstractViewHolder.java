package de.privitia.bierverkostung.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Maybe;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * View holder that knows the domain object it shows.
 */
@AllNonnull
@NotThreadSafe
public abstract class AbstractViewHolder<T> extends RecyclerView.ViewHolder
{

    @Nullable
    private T domainObject = null;

    protected AbstractViewHolder(final View itemView)
    {
        super(itemView);
    }

    /**
     * The object also becomes the item view's tag, where click listeners and the swipe handler
     * read it.
     */
    public void setDomainObject(final T domainObject)
    {
        this.domainObject = domainObject;
        itemView.setTag(domainObject);
        handleDomainObjectSet(domainObject);
    }

    /**
     * Empty until the first object is set.
     */
    protected Maybe<T> getDomainObject()
    {
        return Maybe.ofNullable(domainObject);
    }

    protected Context getContext()
    {
        return itemView.getContext();
    }

    /**
     * Shows the object that was just set.
     */
    protected abstract void handleDomainObjectSet(T domainObject);
}
