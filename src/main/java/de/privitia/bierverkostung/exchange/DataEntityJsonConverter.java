/*
 * Adds the id and revision that every DataEntity shares to the JSON conversion. On write it puts
 * both, then lets the subclass add its own values. On read it parses both into an EntityCommonData
 * and passes that, with the JSON object, to the subclass factory. Subclasses therefore handle only
 * their own fields and must not reuse the keys "id" or "revision".
 */
package de.privitia.bierverkostung.exchange;

import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.data.EntityCommonData;
import de.privitia.bierverkostung.data.Revision;
import de.privitia.java.util.AllNonnull;

import java.util.UUID;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a JSON representation of an entity to an object of a particular {@link DataEntity}
 * implementation and back.
 */
@AllNonnull @NotThreadSafe
public abstract class DataEntityJsonConverter<T extends DataEntity> extends JsonConverter<T> {

    @Immutable
    public static final class DataEntityJsonName {

        public static final String ID = "id";

        public static final String REVISION = "revision";

        /**
         * Throws even if reached by reflection, so the key holder is never instantiated.
         */
        private DataEntityJsonName() {
            throw new AssertionError();
        }

    }

    @Override
    protected void putAllValuesTo(final JSONObject object, final T dataEntity)
        throws JSONException {

        object.put(DataEntityJsonName.ID, dataEntity.getId());
        object.put(DataEntityJsonName.REVISION, dataEntity.getRevision().getRevisionNumber());
        putEntityValuesTo(object, dataEntity);
    }

    protected abstract void putEntityValuesTo(JSONObject object, T dataEntity)
        throws JSONException;

    @Override
    protected T createEntityInstanceFromJson(final JSONObject object)
        throws JSONException {

        // A missing key makes the JSONObject getters throw JSONException, and an id not in UUID
        // form makes UUID.fromString throw IllegalArgumentException.
        return createEntityInstanceFromJson(
            object,
            EntityCommonData.getInstance(
                UUID.fromString(object.getString(DataEntityJsonName.ID)),
                Revision.of(object.getInt(DataEntityJsonName.REVISION))
            )
        );
    }

    protected abstract T createEntityInstanceFromJson(JSONObject object,
                                                      EntityCommonData commonData)
        throws JSONException;

}
