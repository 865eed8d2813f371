package com.zalberio.midev.repository;

import java.util.Calendar;

/**
 * Read-only view of a stored item. getPath gives its directory and getId the unique reference
 * within it.
 */
public interface Resource {
    /**
     * Get resource id (uuid).
     * If a path has been provided then this id is the unique reference to the resource
     * Spaces are allowed in resource ids as long as the representation of the id is escaped with single quotes surrounding (includes xpath as well as jrc access)
     * These special characters are not allowed in a resource id: [ ] * ? | =
     *
     * @return
     */
    String getId();

    /**
     * Obtain resource path (directory)
     *
     * @return
     */
    String getPath();

    /**
     * Get resource type
     *
     * @return
     */
    String getType();

    /**
     * Get resource last modified timestamp
     *
     * @return
     */
	Calendar getLastModified();

}
