/*
 * Builds ScentSuggestions from one JSON document. get() asks the wrapped loader for a JSONObject,
 * hands it to JsonObjectToGroupsFunction, and feeds six category lists into
 * ScentSuggestionsBuilder, whose build() yields an ImmutableScentSuggestions. The JSON is expected
 * to hold one object per category key (such as "fruity"). Each of these maps group keys (such as
 * "citrus") to an object with a "name" string and a "characteristics" array of objects that each
 * carry a "name". The category and group keys, and their order, are fixed in get(), and that order
 * decides each group's position. A missing key, or a non-object where an object is required,
 * surfaces as JsonObjectLoader.JsonResourceException rather than as a partial result.
 */
package de.privitia.bierverkostung.tasting;

import android.support.v4.content.AsyncTaskLoader;

import de.privitia.java.util.Conditions;
import de.privitia.java.util.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no cache: every get() call reloads the JSON and builds a fresh, separate ScentSuggestions.
 */
@NotThreadSafe
final class ScentSuggestionsProvider implements Provider<ScentSuggestions> {

    /**
     * Source of the JSON document; get() calls its loadInBackground() directly, so the loading
     * runs on whichever thread calls get().
     */
    private final AsyncTaskLoader<JSONObject> jsonResourceLoader;

    private ScentSuggestionsProvider(AsyncTaskLoader<JSONObject> jsonResourceLoader) {
        this.jsonResourceLoader = jsonResourceLoader;
    }

    /**
     * The constructor is private, so this factory is the only way to create an instance; it passes
     * the loader through Conditions.isNotNull with the label "JSON resource loader" before storing
     * it.
     */
    @Nonnull
    public static ScentSuggestionsProvider of(@Nonnull AsyncTaskLoader<JSONObject> jsonResourceLoader) {
        return new ScentSuggestionsProvider(
                Conditions.isNotNull(jsonResourceLoader, "JSON resource loader"));
    }

    @Nonnull
    @Override
    public ScentSuggestions get() {
        JsonObjectToGroupsFunction groupsFunction =
                new JsonObjectToGroupsFunction(jsonResourceLoader.loadInBackground());

        // Each apply call reads one category object and turns the listed group keys into groups in
        // argument order, e.g. "flowery" yields two groups, sweet_blossom at position 0 and
        // pungent_blossom at position 1. "dried" is listed under both fruity and vegetal; the two
        // lookups do not clash because each is resolved inside its own category object.
        return new ScentSuggestionsBuilder()
                .fruity(groupsFunction.apply("fruity", "citrus", "berry", "pip", "tropical",
                        "artificial", "dried"))
                .flowery(groupsFunction.apply("flowery", "sweet_blossom", "pungent_blossom"))
                .vegetal(groupsFunction.apply("vegetal", "fresh", "boiled", "dried", "resinous"))
                .spicy(groupsFunction.apply("spicy", "pungent_spice", "sweet_spice", "nutty",
                        "herbs"))
                .warmthMinted(groupsFunction.apply("warmth_minted", "caramelised", "smokey",
                        "roast"))
                .biological(groupsFunction.apply("biological", "bakery", "animalistic", "lactic",
                        "alcoholic"))
                .build();
    }

    /**
     * Collects the six lists before build(); every list starts as an empty list, so an unset
     * category ends up empty instead of null.
     */
    @NotThreadSafe
    private static final class ScentSuggestionsBuilder {

        private List<ExpandableSuggestionListAdapter.Group> fruityGroups = Collections.emptyList();
        private List<ExpandableSuggestionListAdapter.Group> floweryGroups =
                Collections.emptyList();
        private List<ExpandableSuggestionListAdapter.Group> vegetalGroups =
                Collections.emptyList();
        private List<ExpandableSuggestionListAdapter.Group> spicyGroups = Collections.emptyList();
        private List<ExpandableSuggestionListAdapter.Group> warmthMintedGroups =
                Collections.emptyList();
        private List<ExpandableSuggestionListAdapter.Group> biologicalGroups =
                Collections.emptyList();

        ScentSuggestionsBuilder() {
            // default instance fields from above are sufficient
        }

        /**
         * Ignores a null argument and keeps the previous value, then returns this for chaining;
         * the five setters below follow the same rule.
         */
        public ScentSuggestionsBuilder fruity(
                List<ExpandableSuggestionListAdapter.Group> fruityGroups) {

            if (fruityGroups != null) {
                this.fruityGroups = fruityGroups;
            }

            return this;
        }

        public ScentSuggestionsBuilder flowery(
                List<ExpandableSuggestionListAdapter.Group> floweryGroups) {

            if (floweryGroups != null) {
                this.floweryGroups = floweryGroups;
            }

            return this;
        }

        public ScentSuggestionsBuilder vegetal(
                List<ExpandableSuggestionListAdapter.Group> vegetalGroups) {

            if (vegetalGroups != null) {
                this.vegetalGroups = vegetalGroups;
            }

            return this;
        }

        public ScentSuggestionsBuilder spicy(
                List<ExpandableSuggestionListAdapter.Group> spicyGroups) {

            if (spicyGroups != null) {
                this.spicyGroups = spicyGroups;
            }

            return this;
        }

        public ScentSuggestionsBuilder warmthMinted(
                List<ExpandableSuggestionListAdapter.Group> warmthMintedGroups) {

            if (warmthMintedGroups != null) {
                this.warmthMintedGroups = warmthMintedGroups;
            }

            return this;
        }

        public ScentSuggestionsBuilder biological(
                List<ExpandableSuggestionListAdapter.Group> biologicalGroups) {

            if (biologicalGroups != null) {
                this.biologicalGroups = biologicalGroups;
            }

            return this;
        }

        /**
         * Can be called more than once; each call snapshots the current lists into a new instance.
         */
        public ScentSuggestions build() {
            return new ImmutableScentSuggestions(this);
        }
    }

    @Immutable
    private static final class ImmutableScentSuggestions implements ScentSuggestions {

        private final List<ExpandableSuggestionListAdapter.Group> fruityGroups;
        private final List<ExpandableSuggestionListAdapter.Group> floweryGroups;
        private final List<ExpandableSuggestionListAdapter.Group> vegetalGroups;
        private final List<ExpandableSuggestionListAdapter.Group> spicyGroups;
        private final List<ExpandableSuggestionListAdapter.Group> warmthMintedGroups;
        private final List<ExpandableSuggestionListAdapter.Group> biologicalGroups;

        /**
         * Copies each builder list into a new ArrayList and wraps it unmodifiable, so later
         * changes to the lists the builder holds do not show here, and callers of the getters
         * cannot add or remove groups. The Group objects themselves are shared, not copied.
         */
        private ImmutableScentSuggestions(ScentSuggestionsBuilder builder) {
            super();
            fruityGroups = Collections.unmodifiableList(new ArrayList<>(builder.fruityGroups));
            floweryGroups = Collections.unmodifiableList(new ArrayList<>(builder.floweryGroups));
            vegetalGroups = Collections.unmodifiableList(new ArrayList<>(builder.vegetalGroups));
            spicyGroups = Collections.unmodifiableList(new ArrayList<>(builder.spicyGroups));
            warmthMintedGroups = Collections.unmodifiableList(
                    new ArrayList<>(builder.warmthMintedGroups));
            biologicalGroups = Collections.unmodifiableList(
                    new ArrayList<>(builder.biologicalGroups));
        }

        @Nonnull
        @Override
        public List<ExpandableSuggestionListAdapter.Group> getFruityGroups() {
            return fruityGroups;
        }

        @Nonnull
        @Override
        public List<ExpandableSuggestionListAdapter.Group> getFloweryGroups() {
            return floweryGroups;
        }

        @Nonnull
        @Override
        public List<ExpandableSuggestionListAdapter.Group> getVegetalGroups() {
            return vegetalGroups;
        }

        @Nonnull
        @Override
        public List<ExpandableSuggestionListAdapter.Group> getSpicyGroups() {
            return spicyGroups;
        }

        @Nonnull
        @Override
        public List<ExpandableSuggestionListAdapter.Group> getWarmthMintedGroups() {
            return warmthMintedGroups;
        }

        @Nonnull
        @Override
        public List<ExpandableSuggestionListAdapter.Group> getBiologicalGroups() {
            return biologicalGroups;
        }
    }

    /**
     * Wraps one loaded JSONObject and turns category objects inside it into lists of groups; it
     * keeps no other state, so one instance serves all six apply calls in get().
     */
    @NotThreadSafe
    private final static class JsonObjectToGroupsFunction {

        private final JSONObject jsonObject;

        private JsonObjectToGroupsFunction(JSONObject jsonObject) {
            super();
            this.jsonObject = jsonObject;
        }

        @Nullable
        public List<ExpandableSuggestionListAdapter.Group> apply(@Nonnull String jsonObjectKey,
                                                                 @Nonnull String... groupKeys) {

            // JSONException is checked; rethrowing it as JsonObjectLoader.JsonResourceException,
            // with the original passed along, lets apply be called without a throws clause.
            try {
                return getGroups(jsonObjectKey, groupKeys);
            } catch (JSONException ex) {
                throw new JsonObjectLoader.JsonResourceException(
                        "Failed to get groups from JSON object!", ex);
            }
        }

        private List<ExpandableSuggestionListAdapter.Group> getGroups(
                String jsonObjectKey, String... groupKeys) throws JSONException {

            List<ExpandableSuggestionListAdapter.Group> groups = new ArrayList<>(groupKeys.length);
            // getJSONObject throws JSONException when the key is absent or its value is not an
            // object, so one bad category or group aborts the whole list instead of yielding part
            // of it.
            JSONObject jsonGroupsObject = jsonObject.getJSONObject(jsonObjectKey);

            for (String groupKey : groupKeys) {
                JSONObject jsonGroupObject = jsonGroupsObject.getJSONObject(groupKey);
                // groups.size() before the add is the index the group is about to take, giving
                // positions 0, 1, 2 and so on in groupKeys order; for "warmth_minted", roast gets
                // position 2.
                groups.add(getGroup(jsonGroupObject, groups.size()));
            }

            return groups;
        }

        /**
         * Builds one Group from its "name" string and the names of its characteristics; the
         * position comes from the caller.
         */
        private static ExpandableSuggestionListAdapter.Group getGroup(
                JSONObject jsonGroupObject, int position) throws JSONException {

            return ExpandableSuggestionListAdapter.GroupBuilder.getInstance()
                    .position(position)
                    .localisedName(jsonGroupObject.getString("name"))
                    .children(getCharacteristicsNames(jsonGroupObject))
                    .build();
        }

        private static List<String> getCharacteristicsNames(JSONObject jsonGroupObject)
                throws JSONException {

            // The characteristics keep their JSON order, and an empty array gives a group with no
            // children. Each element must be an object with a "name" entry, otherwise
            // getJSONObject or getString throws.
            JSONArray jsonCharacteristics = jsonGroupObject.getJSONArray("characteristics");
            List<String> characteristicsNames = new ArrayList<>(jsonCharacteristics.length());

            for (int i = 0; i < jsonCharacteristics.length(); i++) {
                characteristicsNames
                        .add(jsonCharacteristics.getJSONObject(i).getString("name"));
            }

            return characteristicsNames;
        }
    }
}
