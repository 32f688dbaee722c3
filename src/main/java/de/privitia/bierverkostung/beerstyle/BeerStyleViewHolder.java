/*
 * Shows one beer style in a list row and offers edit and delete actions for it. The constructor
 * sets the row click listener, finds the name view and attaches a popup menu to the context-menu
 * icon. The base class stores the bound style and calls handleDomainObjectSet, which updates the
 * name. A menu click either starts EditBeerStyleActivity with the style as an extra or opens a
 * delete confirmation dialogue.
 */
package de.privitia.bierverkostung.beerstyle;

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
 * {@link android.support.v7.widget.RecyclerView.ViewHolder ViewHolder} for beer style RecyclerView
 * items.
 *
 */
@NotThreadSafe
final class BeerStyleViewHolder
    extends AbstractViewHolder<BeerStyle>
    implements PopupMenu.OnMenuItemClickListener
{

    private final TextView beerStyleNameTextView;

    public BeerStyleViewHolder(@Nonnull View view, @Nullable View.OnClickListener itemClickListener)
    {
        super(view);
        view.setOnClickListener(itemClickListener);

        beerStyleNameTextView = view.findViewById(R.id.beer_style_item_name_text_view);

        ImageView ctxMenuImageView = view.findViewById(R.id.beer_style_item_context_menu_image_view);
        // A new popup is built on each tap, anchored to the icon, and its selections come back to
        // this holder's onMenuItemClick.
        ctxMenuImageView.setOnClickListener(anchor -> {
            PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
            popup.inflate(R.menu.entity_options_menu);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        });
    }

    @Override
    protected void handleDomainObjectSet(@Nonnull BeerStyle domainObject)
    {
        beerStyleNameTextView.setText(domainObject.getName());
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        final boolean handled;

        final int itemId = item.getItemId();
        final Context ctx = getContext();
        if (R.id.options_menu_edit == itemId) {
            // When no style is bound yet, the click is reported as unhandled by returning false.
            Maybe<BeerStyle> beerStyle = getDomainObject();
            if (beerStyle.isPresent()) {
                Intent intent = new Intent(ctx, EditBeerStyleActivity.class);
                // The style travels as a Parcelable under EDIT_BEER_STYLE, whose presence switches
                // EditBeerStyleActivity into edit mode.
                intent.putExtra(EditBeerStyleActivity.EDIT_BEER_STYLE, beerStyle.get());
                ctx.startActivity(intent);
                handled = true;
            } else {
                handled = false;
            }
        } else if (R.id.options_menu_delete == itemId) {
            Maybe<BeerStyle> beerStyle = getDomainObject();
            if (beerStyle.isPresent()) {
                BeerStyle toBeDeleted = beerStyle.get();
                // The style's name is passed as the first MessageFormat argument of the dialogue
                // message. Deletion only starts when the dialogue's listener fires, using the
                // context's ContentResolver and the entity given to the listener.
                DeleteEntityDialogue.getBuilder(ctx, toBeDeleted)
                    .setTitle(R.string.delete_beer_style_dialog_title)
                    .setMessage(MessageFormat.format(ctx.getString(R.string.delete_beer_style_dialog_message),
                        toBeDeleted.getName()))
                    .setOnDeleteEntityListener(it -> DeleteDbEntityTask
                        .getInstance(ctx.getContentResolver())
                        .execute(it))
                    .build()
                    .show();
                handled = true;
            } else {
                handled = false;
            }
        } else {
            // Any other menu item returns false.
            handled = false;
        }

        return handled;
    }
}
