package com.zalberio.midev.data;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

/**
 * The result of a search: features read one after the other; it must be disposed when no longer needed.
 */
public interface ICursor extends IFeatureIterator
{
    AttributeDefinitionCollection getAttributeDefinitions();

    /**
     * Only a scrollable cursor can be read backwards with hasPrevious and previous.
     */
    boolean isScrollable();

    boolean hasPrevious();

    IFeature previous();

    /**
     * Check this before calling rewind.
     */
    boolean isRewindable();

    /**
     * Goes back before the first feature.
     */
    void rewind();
}
