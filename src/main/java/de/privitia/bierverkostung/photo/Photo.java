package de.privitia.bierverkostung.photo;

import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.exchange.Jsonable;
import de.privitia.java.util.AllNonnull;

import java.util.UUID;

/**
 * Links a photo file to the entity it shows, which is identified by the reference ID. The setters
 * return a photo with the new value.
 */
@AllNonnull
public interface Photo extends PhotoStub, DataEntity, Jsonable
{
    PhotoFile getFile();

    Photo setFile(PhotoFile file);

    UUID getReferenceId();

    Photo setReferenceId(UUID referenceId);

    /**
     * @return the file name of the photo file.
     */
    String getName();

    PhotoStatus getStatus();
}
