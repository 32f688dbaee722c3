package de.privitia.bierverkostung.exchange;

import android.content.ContentResolver;
import android.database.Cursor;
import android.util.LruCache;

import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.data.Selection;
import de.privitia.bierverkostung.data.Table;
import de.privitia.java.util.AllNonnull;
import de.privitia.java.util.Conditions;
import de.privitia.java.util.Function;
import de.privitia.java.util.Logger;

import java.util.UUID;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Imports a {@link DataEntity} and returns "the" new or existing {@link DataEntity}.
 * <p>The "newest version" of an existing {@link DataEntity} is used.</p>
 * <p>
 * Implementations must take care, that any {@link DataEntity}s that are referenced from outside
 * are imported in the correct order, see {@link #importSubEntities(DataEntity)}.
 * </p>
 * <p>
 *     Already imported entities are kept in an LRU cache.
 * </p>
 * <p>
 *     {@link DataEntityImporter} it self is not thread safe.
 * </p>
 */
@AllNonnull @NotThreadSafe
public abstract class DataEntityImporter<T extends DataEntity> {

    /**
     * At most 100 cache entries. One import may add two keys, so as few as 50 imports can fill the
     * cache before eviction.
     */
    private static final short DEFAULT_CACHE_SIZE = 100;
    private static final Logger LOGGER = Logger.forSimpleClassName(DataEntityImporter.class);

    private final Function<Cursor, T> cursorToDataEntity;
    private final ContentResolver contentResolver;
    private final Table table;
    private final LruCache<UUID, T> importedEntitiesCache;

    protected DataEntityImporter(final ContentResolver contentResolver,
                                 final Table table,
                                 final Function<Cursor, T> cursorToDataEntity) {

        this.contentResolver = Conditions.isNotNull(contentResolver, "ContentResolver");
        this.table = Conditions.isNotNull(table, "table");
        this.cursorToDataEntity = Conditions.isNotNull(cursorToDataEntity,
                                                       "Function for getting a DataEntity for " +
                                                       "a Cursor");
        this.importedEntitiesCache = new LruCache<>(DEFAULT_CACHE_SIZE);
    }

    /**
     * @param externalDataEntity is the {@link DataEntity} which is received from "the outside".<br>
     *                             Must not be {@code null}!
     * @return the newly imported {@link DataEntity} or an existing {@link DataEntity} with
     * the same content<br>
     */
    public T importOrGetExisting(final T externalDataEntity) {
        Conditions.isNotNull(externalDataEntity, "DataEntity to be imported");

        // The cache is keyed by both the incoming ID and the resulting ID, so a lookup by either
        // one hits.
        T result = this.importedEntitiesCache.get(externalDataEntity.getId());
        // Re-import only when nothing is cached or the incoming revision is strictly greater. An
        // equal or older revision reuses the cached entity.
        if (result == null ||
            externalDataEntity.getRevision().isGreaterThan(result.getRevision())) {

            // Referenced entities are imported first, so the rows they point to exist before this
            // row is written.
            result = new Importer(this.importSubEntities(externalDataEntity)).run();
            this.importedEntitiesCache.put(externalDataEntity.getId(), result);
            // The result may be an existing row with a different ID, found by matching properties.
            // Caching it under both IDs maps the external ID to the local entity.
            this.importedEntitiesCache.put(result.getId(), result);
        } else {
            LOGGER.debug("Using cached <{0}>.", result);
        }

        return result;
    }

    /**
     * Import all {@link DataEntity}s that are referred from the specified {@code dataEntity}<br>
     * This base implementation does nothing.
     *
     * @param externalDataEntity is the {@link DataEntity} which is received from "the outside".<br>
     *                             Must not be {@code null}!
     * @return the modified {@link DataEntity}.
     */
    protected T importSubEntities(final T externalDataEntity) {
        return externalDataEntity;
    }

    /**
     * Modifies a {@link DataEntity} that was imported or found as existing, before it gets
     * cached.<br>
     * This base implementation does nothing.
     *
     * @return the modified {@link DataEntity}.
     */
    protected T modifyImportedEntityBeforeCaching(final T dataEntity) {
        return dataEntity;
    }

    /**
     * @return the {@link Selection} with the {@link
     * Table.Column}s of the specified {@code dataEntity} whose
     * values must be the same to be accepted to be counted as "already existing"
     */
    protected abstract Selection selectSameProperties(T dataEntity);

    private final class Importer {

        private final T externalEntity;

        private Importer(final T entity) {
            this.externalEntity = entity;
        }

        /**
         * Lookup order is same ID first, then same properties. A row with the same ID is
         * overwritten only by a strictly newer external revision. A property match is reused
         * without any update. With no match at all, the external entity is inserted.
         */
        private T run() {
            T result;
            T existing = this.queryForExisting(this.selectSameId());
            if (existing != null) {
                if (this.externalEntity.getRevision().isGreaterThan(existing.getRevision())) {
                    this.updateWithExternal();
                    result = this.externalEntity;
                } else {
                    result = existing;
                    LOGGER.debug("Using existing with same ID: <{0}>.", result);
                }
            } else {
                existing = this.queryForExisting(selectSameProperties(this.externalEntity));
                if (existing != null) {
                    result = existing;
                    LOGGER.debug("Using existing with same properties: <{0}>.", result);
                } else {
                    this.insertExternal();
                    result = this.externalEntity;
                }
            }
            // This hook runs on every path, including when an existing row is reused.
            return modifyImportedEntityBeforeCaching(result);
        }

        private Selection selectSameId() {
            return Selection.where(table.getColumnOrThrow("_id"))
                            .is(this.externalEntity.getId())
                            .build();
        }

        @Nullable
        private T queryForExisting(final Selection selection) {
            // The cursor is closed after conversion. A null from the conversion function is
            // treated as "no existing row".
            try (Cursor cursor = contentResolver
                .query(table.getContentUri(), null,
                       selection.getSelectionString(), selection.getSelectionArgs(), null)) {

                return cursorToDataEntity.apply(cursor);
            }
        }

        /**
         * No selection is given, so the row addressed by the entity's own content URI receives all
         * of the entity's values.
         */
        private void updateWithExternal() {
            contentResolver.update(this.externalEntity.getContentUri(),
                                   this.externalEntity.asContentValues(),
                                   null, null);
        }

        private void insertExternal() {
            contentResolver.insert(this.externalEntity.getContentUri(),
                                   this.externalEntity.asContentValues());
        }

    }

}
