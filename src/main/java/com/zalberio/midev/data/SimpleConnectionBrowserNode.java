package com.zalberio.midev.data;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A browsed entry known only by its path, type and whether it is a leaf; it has no children or details.
 */
public final class SimpleConnectionBrowserNode implements IConnectionBrowserNode
{
    private final String m_path;

    private final String m_type;

    private final boolean m_leaf;

    public SimpleConnectionBrowserNode(String path, String type, boolean leaf)
    {
        m_path = path;
        m_type = type;
        m_leaf = leaf;
    }

    @Override
    public String getPath()
    {
        return m_path;
    }

    @Override
    public String getType()
    {
        return m_type;
    }

    @Override
    public boolean isLeaf()
    {
        return m_leaf;
    }

    @Override
    public List<IConnectionBrowserNode> getChildren()
    {
        // Always an immutable empty list, even when isLeaf is false.
        return Collections.emptyList();
    }

    /**
     * Adds nothing, so the container is left as it was.
     */
    @Override
    public void collectDetails(Map<String, Object> container)
    {
    }
}
