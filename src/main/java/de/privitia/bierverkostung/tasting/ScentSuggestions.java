package de.privitia.bierverkostung.tasting;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * A holder for {@link ExpandableSuggestionListAdapter.Group} instances used for showing suggestions
 * for beer scent terminology.
 */
@Immutable
interface ScentSuggestions {

    /**
     * Returns the fruity groups for the suggestions list.
     *
     * @return the fruity suggestion groups.
     */
    @Nonnull
    List<ExpandableSuggestionListAdapter.Group> getFruityGroups();

    /**
     * Returns the flowery groups for the suggestions list.
     *
     * @return the flowery suggestion groups.
     */
    @Nonnull
    List<ExpandableSuggestionListAdapter.Group> getFloweryGroups();

    /**
     * Returns the vegetal groups for the suggestions list.
     *
     * @return the vegetal suggestion groups.
     */
    @Nonnull
    List<ExpandableSuggestionListAdapter.Group> getVegetalGroups();

    /**
     * Returns the spicy groups for the suggestions list.
     *
     * @return the spicy suggestion groups.
     */
    @Nonnull
    List<ExpandableSuggestionListAdapter.Group> getSpicyGroups();

    /**
     * Returns the warmth minted groups for the suggestions list.
     *
     * @return the warmth minted suggestion groups.
     */
    @Nonnull
    List<ExpandableSuggestionListAdapter.Group> getWarmthMintedGroups();

    /**
     * Returns the biological groups for the suggestions list.
     *
     * @return the biological suggestion groups.
     */
    @Nonnull
    List<ExpandableSuggestionListAdapter.Group> getBiologicalGroups();
}
