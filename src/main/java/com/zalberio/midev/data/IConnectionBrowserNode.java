package com.zalberio.midev.data;

import java.util.List;
import java.util.Map;

/**
 * One entry found when browsing a connection (a database, schema, table...).
 */
public interface IConnectionBrowserNode
{
    String getPath();

    String getType();

    boolean isLeaf();

    /**
     * May be empty; SimpleConnectionBrowserNode always returns an empty list, whatever isLeaf
     * says.
     */
    List<IConnectionBrowserNode> getChildren();

    /**
     * Puts details of the entry into {@code container}.
     */
    void collectDetails(Map<String, Object> container);
}
