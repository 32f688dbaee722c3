package de.privitia.bierverkostung.data;

import de.privitia.java.util.AllNonnull;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A WHERE clause of equality conditions joined by AND, for example
 * {@code Selection.where(BeerEntry.COLUMN_NAME).is(name).andWhere(BeerEntry.COLUMN_IBU).is(ibu).build()}.
 * Column names are qualified, because the provider answers many queries with joins. Values go to
 * the selection arguments as their {@code String.valueOf} form.
 * <p>
 * The steps add to the same selection, so conditions added through a kept {@link AppendWhereStep}
 * are part of what {@link AppendWhereStep#build()} returns later.
 * </p>
 */
@AllNonnull
@NotThreadSafe
public final class Selection {

    private final StringBuilder selectionString = new StringBuilder();

    private final List<String> selectionArgs = new ArrayList<>();

    private final AppendWhereStep appendWhereStep = new AppendWhereStep();

    private Selection() {
    }

    public static IsStep where(final Column<?> column) {
        return new Selection().new IsStep(column);
    }

    public String getSelectionString() {
        return selectionString.toString();
    }

    public String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }

    @NotThreadSafe
    public final class IsStep {

        private final Column<?> column;

        private IsStep(final Column<?> column) {
            this.column = column;
        }

        public AppendWhereStep is(final Object value) {
            if (selectionString.length() > 0) {
                selectionString.append(" AND ");
            }
            selectionString.append(column.getQualifiedName()).append(" = ?");
            selectionArgs.add(String.valueOf(value));
            return appendWhereStep;
        }

    }

    @NotThreadSafe
    public final class AppendWhereStep {

        private AppendWhereStep() {
        }

        public IsStep andWhere(final Column<?> column) {
            return new IsStep(column);
        }

        public Selection build() {
            return Selection.this;
        }

    }

}
