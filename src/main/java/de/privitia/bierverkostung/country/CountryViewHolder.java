/*
 * Shows one country's name in a list row and gives the row a popup menu with edit and delete
 * entries. The row's click listener comes from the caller. The menu icon builds a popup whose
 * choices come back to onMenuItemClick on this holder. Edit opens EditCountryActivity with the
 * bound country. Delete asks for confirmation in a dialogue, then runs a delete task on the
 * content resolver.
 */
package de.privitia.bierverkostung.country;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.privitia.bierverkostung.R;
import de.privitia.bierverkostung.common.AbstractViewHolder;
import de.privitia.bierverkostung.common.DeleteEntityDialogue;
import de.privitia.bierverkostung.data.DeleteDbEntityTask;
import de.privitia.java.util.Maybe;

import java.text.MessageFormat;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * View holder that shows a country and offers an options menu for it.
 */
@NotThreadSafe
final class CountryViewHolder extends AbstractViewHolder<Country>
        implements PopupMenu.OnMenuItemClickListener
{

    /**
     * Looked up once in the constructor and reused for every country bound to this holder.
     */
    private final TextView countryNameTextView;

    /**
     * Instantiates a new CountryViewHolder object.
     *
     * @param itemView              Whole view of the respective country item.
     * @param onItemClickedListener Listener that is notified on a click on
     *                              {@code itemView}. Maybe {@code null}.
     */
    public CountryViewHolder(@Nonnull final View itemView,
            @Nullable final View.OnClickListener onItemClickedListener)
    {
        super(itemView);
        // The caller's listener is set as is, including null.
        itemView.setOnClickListener(onItemClickedListener);
        this.countryNameTextView = itemView
                .findViewById(R.id.country_item_name_text_view);

        final ImageView contextMenuImageView = itemView
                .findViewById(R.id.country_item_context_menu_image_view);
        // A fresh PopupMenu is built on each tap, anchored to the icon, with this holder as its
        // item listener.
        contextMenuImageView.setOnClickListener((v) ->
        {
            final PopupMenu popupMenu
                    = new PopupMenu(v.getContext(), v);
            popupMenu.inflate(R.menu.entity_options_menu);
            popupMenu.setOnMenuItemClickListener(this);
            popupMenu.show();
        });
    }

    /**
     * Runs when a country is bound, so a recycled row shows the new name.
     */
    @Override
    protected void handleDomainObjectSet(@Nonnull final Country country)
    {
        countryNameTextView.setText(country.getName());
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item)
    {
        final boolean result;
        final int itemId = item.getItemId();
        final Context context = getContext();

        if (R.id.options_menu_edit == itemId)
        {
            // The Maybe is empty until a country has been bound; in that case the edit is not
            // handled and false is returned.
            final Maybe<Country> countryMaybe = getDomainObject();

            if (countryMaybe.isPresent())
            {
                final Intent intent = new Intent(context,
                        EditCountryActivity.class);
                // EditCountryActivity checks for this key to switch into edit mode and reads the
                // country back from it.
                intent.putExtra(EditCountryActivity.EDIT_COUNTRY,
                        countryMaybe.get());
                context.startActivity(intent);
                result = true;
            }
            else
            {
                result = false;
            }
        }
        else if (R.id.options_menu_delete == itemId)
        {
            final Maybe<Country> countryMaybe = getDomainObject();

            if (countryMaybe.isPresent())
            {
                final Country country = countryMaybe.get();
                // MessageFormat inserts the country's name into the message resource. The confirm
                // listener receives the entity and passes it to DeleteDbEntityTask, which uses the
                // context's content resolver.
                DeleteEntityDialogue.getBuilder(context, country)
                        .setTitle(R.string.delete_country_dialog_title)
                        .setMessage(MessageFormat.format(context
                                .getString(R.string.delete_country_dialog_message),
                                country.getName()))
                        .setOnDeleteEntityListener((c) ->
                                DeleteDbEntityTask.getInstance(context
                                        .getContentResolver())
                                        .execute(c))
                        .build()
                        .show();
                result = true;
            }
            else
            {
                result = false;
            }
        }
        else
        {
            // Returning false reports the item as not handled, for example when an unknown menu
            // entry is chosen.
            result = false;
        }

        return result;
    }
}
