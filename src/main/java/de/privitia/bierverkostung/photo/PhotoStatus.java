package de.privitia.bierverkostung.photo;

/**
 * The storage state of a photo. Parcels hold the constant's name, so {@code toString()} must stay
 * {@code name()}.
 */
public enum PhotoStatus
{
    /**
     * The photo is stored in the database.
     */
    EXISTING,
    /**
     * The photo is chosen but not stored yet.
     */
    NEW
}
