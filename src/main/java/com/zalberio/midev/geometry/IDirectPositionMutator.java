package com.zalberio.midev.geometry;

/**
 * Changes positions, for example from one coordinate system or device space to another.
 */
public interface IDirectPositionMutator
{
    /**
     * Writes the changed {@code src} into {@code dst} (which may be {@code src}) and returns {@code dst}.
     */
    DirectPosition transform(DirectPosition src, DirectPosition dst);
}
