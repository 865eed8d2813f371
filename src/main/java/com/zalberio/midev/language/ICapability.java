package com.zalberio.midev.language;

/**
 * One capability of a language, such as a kind of filter or an aggregation. A table's
 * capabilities hold at most one capability of each class.
 */
public interface ICapability
{
    /**
     * Tells whether this capability, as offered by a table, covers the requested one. By
     * default a capability covers any capability of its own class; capabilities that carry a
     * set of operators cover a request only when they carry all its operators.
     */
    default boolean covers(ICapability requested)
    {
        // The runtime classes must match exactly, so a request of a subclass is not covered. A
        // null request is never covered.
        return requested != null && requested.getClass() == getClass();
    }
}
