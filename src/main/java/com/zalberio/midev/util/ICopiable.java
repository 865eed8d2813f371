package com.zalberio.midev.util;

/**
 * An object that can make a copy of itself.
 *
 * @param <T> the type of the copy
 */
public interface ICopiable<T>
{
    /**
     * @return a copy of this object
     */
    T getCopy();
}
