package com.zalberio.midev.dp.common;

import com.zalberio.midev.style.IStyle;

/**
 * Translates a style to and from the form a data source stores it in.
 *
 * @param <T> the stored form
 */
public interface IStyleHandler<T>
{
    /**
     * This is paired with fromExternalRepresentation to write a style and read it back.
     */
    T toExternalRepresentation(IStyle style);

    IStyle fromExternalRepresentation(T externalValue);
}
