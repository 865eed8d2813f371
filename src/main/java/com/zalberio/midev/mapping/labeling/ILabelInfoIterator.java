package com.zalberio.midev.mapping.labeling;

import java.util.Iterator;

/**
 * An iterator over labels that holds resources (such as a feature iterator) until it is disposed.
 */
public interface ILabelInfoIterator extends Iterator<ILabelInfo>
{
    /**
     * Frees the resources the iterator holds.
     */
    void dispose();
}
