package de.privitia.bierverkostung.photo;

import de.privitia.bierverkostung.data.DataEntity;
import de.privitia.bierverkostung.exchange.Jsonable;
import de.privitia.java.util.AllNonnull;

import java.io.File;

/**
 * An image file which is registered in the database by its file name.
 */
@AllNonnull
public interface PhotoFile extends DataEntity, Jsonable
{
    File getFile();

    String getFileName();
}
