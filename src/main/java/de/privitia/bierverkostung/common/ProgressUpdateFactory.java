package de.privitia.bierverkostung.common;

import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Maybe;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Creates immutable progress updates.
 */
@AllNonnull
@Immutable
public final class ProgressUpdateFactory
{

    private ProgressUpdateFactory()
    {
        throw new AssertionError();
    }

    /**
     * Progress with a known total. Current equal to max means the task is finished.
     */
    public static <T> ProgressUpdate<T> determinate(final int currentProgress, final int maxProgress,
            @Nullable final T entity)
    {
        return new ImmutableProgressUpdate<>(currentProgress, maxProgress, entity);
    }

    /**
     * Progress without a known total (max 0), e.g. of an import that counts its entities while
     * reading. The current progress must be at least 1, as current 0 with max 0 means an empty
     * finished task.
     */
    public static <T> ProgressUpdate<T> indeterminate(final int currentProgress, final T entity)
    {
        return new ImmutableProgressUpdate<>(currentProgress, 0, entity);
    }

    @Immutable
    private static final class ImmutableProgressUpdate<T> implements ProgressUpdate<T>
    {

        private final int currentProgress;

        private final int maxProgress;

        @Nullable
        private final T entity;

        private ImmutableProgressUpdate(final int currentProgress, final int maxProgress,
                @Nullable final T entity)
        {
            this.currentProgress = currentProgress;
            this.maxProgress = maxProgress;
            this.entity = entity;
        }

        @Override
        public int getCurrentProgress()
        {
            return currentProgress;
        }

        @Override
        public int getMaxProgress()
        {
            return maxProgress;
        }

        @Override
        public Maybe<T> getEntity()
        {
            return Maybe.ofNullable(entity);
        }
    }
}
