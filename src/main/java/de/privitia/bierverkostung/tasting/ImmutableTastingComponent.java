/*
 * Holds one part of a tasting as an optional text and a rating, where a null text and a rating of
 * 0 both stand for no value. of turns an empty text into null, so each meaning has only one stored
 * form. The getters turn the stored values into Maybe, and the parcel and JSON paths write and
 * read the same two fields, with the creator rebuilding through of.
 */
package de.privitia.bierverkostung.tasting;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import de.privitia.bierverkostung.data.ParcelUnwrapper;
import de.privitia.bierverkostung.data.ParcelWrapper;
import de.privitia.java.util.Maybe;
import de.privitia.java.util.ObjectUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.json.JSONObject;

/**
 * Fully immutable implementation of {@link TastingComponent}. An empty description and a rating
 * of 0 mean "absent".
 */
@Immutable
final class ImmutableTastingComponent implements TastingComponent {

    public static final Parcelable.Creator<TastingComponent> CREATOR =
            new ImmutableTastingComponentCreator();

    /**
     * Shared instance for the empty component; of(null, 0) builds an equal but separate object.
     */
    private static final TastingComponent EMPTY = new ImmutableTastingComponent(null, 0);

    @Nullable
    private final String description;
    private final int rating;

    private ImmutableTastingComponent(@Nullable final String description, final int rating) {
        this.description = description;
        this.rating = rating;
    }

    @Nonnull
    public static TastingComponent empty() {
        return EMPTY;
    }

    @Nonnull
    public static TastingComponent of(@Nullable final String description, final int rating) {
        // For example, of("", 0) stores null and 0, so isEmpty is true and the result equals
        // empty().
        return new ImmutableTastingComponent(TextUtils.isEmpty(description) ? null : description,
                                             rating);
    }

    @Override
    @Nonnull
    public Maybe<String> getDescription() {
        return Maybe.ofNullable(description);
    }

    @Override
    @Nonnull
    public Maybe<Integer> getRating() {
        // Any nonzero rating, negative ones too, is returned as present.
        return (0 != rating) ? Maybe.of(rating) : Maybe.empty();
    }

    @Override
    public boolean isEmpty() {
        return null == description && 0 == rating;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Writes the text first and the rating second; the creator must read them in that order.
        ParcelWrapper.of(dest)
                .wrap(description)
                .wrap(rating);
    }

    @Override
    @Nonnull
    public JSONObject toJson() {
        return TastingComponentJsonConverter.getInstance()
                                            .toJson(this);
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (!(o == null || getClass() != o.getClass())) {
            final ImmutableTastingComponent that = (ImmutableTastingComponent) o;
            // An exact class match is required, and the text is compared null-aware.
            result = rating == that.rating && ObjectUtil.areEqual(description, that.description);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return ObjectUtil.hashCode(description, rating);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " {description=" + description + ", rating=" + rating + '}';
    }

    /**
     * {@link Parcelable.Creator} for {@link ImmutableTastingComponent}.
     */
    @Immutable
    private static final class ImmutableTastingComponentCreator
            implements Parcelable.Creator<TastingComponent> {

        @Override
        public TastingComponent createFromParcel(final Parcel source) {
            final ParcelUnwrapper unwrapper = ParcelUnwrapper.of(source);
            // Java evaluates arguments from left to right, so the string is read before the int,
            // as they were written; going through of normalises an empty text again.
            return of(unwrapper.unwrapString(), unwrapper.unwrapInt());
        }

        @Override
        public TastingComponent[] newArray(final int size) {
            return new TastingComponent[size];
        }
    }
}
