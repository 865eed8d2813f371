package com.zalberio.midev.repository;

import com.zalberio.midev.cache.ICacheable;

/**
 * Resources implementing this interface must implement <code>getCopy</code> method and override <code>hashCode</code>
 * and <code>equals</code> methods. The <code>hashCode</code> method
 * returns the same hash code as the <code>identifier</code> property value and the <code>equals</code> method returns
 * true if the all properties are identical (except <code>parentNodeIdentifier</code>) or compares the <code>identifier
 * </code> property values for equality.
 */
public interface ICacheableResource extends Resource, ICacheable {
    /**
     * @see com.zalberio.midev.cache.ICacheable#getCopy()
     */
    ICacheableResource getCopy();

    /**
     * Returns a boolean indicating whether the resource's value has been modified outside this session.
     * @param session a session in which to compare the values.
     * @return true if this resource has been modified; otherwise, false.
     */
    boolean isModified(Session session);
}
