package com.zalberio.midev.language.filter;

/**
 * A condition the features of a filter search must meet.
 */
public interface IFilter
{
    /**
     * @return true when the filter tests geometries.
     */
    boolean isSpatial();
}
