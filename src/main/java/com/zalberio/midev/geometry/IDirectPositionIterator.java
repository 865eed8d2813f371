package com.zalberio.midev.geometry;

/**
 * Walks the positions of a list, writing each into a position the caller gives.
 */
public interface IDirectPositionIterator
{
    /**
     * Envelope.extend passes one position for the whole walk, so a returned position is
     * overwritten by the next call.
     */
    boolean hasNext();

    /**
     * Writes the next position into {@code dp} (a new one when null) and returns it.
     */
    DirectPosition nextDirectPosition(DirectPosition dp);
}
