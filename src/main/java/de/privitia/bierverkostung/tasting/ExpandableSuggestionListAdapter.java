/*
 * Feeds an expandable list with suggestion groups, answering the list's count, item and view
 * queries straight from the list of groups it was given. Each Group is built through GroupBuilder
 * and carries a position, a shown name and a fixed list of child texts. Group rows and child rows
 * are plain text views, either inflated from Android's built-in one-line layouts or reused from
 * the recycled view the list passes in.
 */
package de.privitia.bierverkostung.tasting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Shows suggestion groups, such as the scent groups of ScentSuggestions, with their
 * characteristics as children.
 */
@NotThreadSafe
final class ExpandableSuggestionListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater inflater;

    /**
     * Kept as given, not copied; the group indexes in the callbacks index this list.
     */
    private final List<Group> groups;

    private ExpandableSuggestionListAdapter(final Context context, final List<Group> groups) {
        inflater = LayoutInflater.from(context);
        this.groups = groups;
    }

    @Nonnull
    public static ExpandableSuggestionListAdapter getInstance(@Nonnull final Context context,
                                                              @Nonnull final List<Group> groups) {
        return new ExpandableSuggestionListAdapter(context, groups);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        return groups.get(groupPosition).children.size();
    }

    @Override
    public Group getGroup(final int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public String getChild(final int groupPosition, final int childPosition) {
        return groups.get(groupPosition).children.get(childPosition);
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // The id is the group's own position value, not its index here, so two groups with the
        // same position get the same id.
        return groups.get(groupPosition).position;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        // Child ids are just the index inside their group, so the first child of every group has
        // id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             @Nullable final View convertView, final ViewGroup parent) {
        return getTextView(android.R.layout.simple_expandable_list_item_1, groups.get(groupPosition).localisedName,
                convertView, parent);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
                             @Nullable final View convertView, final ViewGroup parent) {
        return getTextView(android.R.layout.simple_list_item_1, getChild(groupPosition, childPosition),
                convertView, parent);
    }

    private View getTextView(final int layoutId, final String text, @Nullable final View convertView,
                             final ViewGroup parent) {
        // A recycled view is reused without inflating. The cast relies on both built-in layouts
        // having a TextView as their root, and attaching is left to the list, hence false.
        final TextView result = (TextView) (null == convertView ? inflater.inflate(layoutId, parent, false) : convertView);
        result.setText(text);
        return result;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    /**
     * A named group of suggestions; its position orders it among its siblings.
     */
    @Immutable
    static final class Group {

        private final int position;

        private final String localisedName;

        private final List<String> children;

        private Group(final GroupBuilder builder) {
            position = builder.position;
            localisedName = builder.localisedName;
            // Copies the builder's list before wrapping it, so later changes to the list passed to
            // the builder do not reach the group.
            children = Collections.unmodifiableList(new ArrayList<>(builder.children));
        }

    }

    @NotThreadSafe
    static final class GroupBuilder {

        /**
         * If a setter is skipped, these defaults give a group at position 0 with an empty name and
         * no children.
         */
        private int position = 0;

        private String localisedName = "";

        private List<String> children = Collections.emptyList();

        private GroupBuilder() {
            super();
        }

        @Nonnull
        public static GroupBuilder getInstance() {
            return new GroupBuilder();
        }

        @Nonnull
        public GroupBuilder position(final int position) {
            this.position = position;
            return this;
        }

        @Nonnull
        public GroupBuilder localisedName(@Nonnull final String localisedName) {
            this.localisedName = localisedName;
            return this;
        }

        @Nonnull
        public GroupBuilder children(@Nonnull final List<String> children) {
            // Stores the caller's list itself; the group constructor makes the copy.
            this.children = children;
            return this;
        }

        @Nonnull
        public Group build() {
            // Each call makes a new group from the builder's current values, so one builder can
            // build several groups.
            return new Group(this);
        }

    }

}
