package com.zalberio.midev.metadata;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A tree of string values: each node may hold a value and named child nodes.
 */
public class Metadata implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String m_value;

    /**
     * Insertion order is kept; replacing a child keeps its first position.
     */
    private final Map<String, Metadata> m_children = new LinkedHashMap<>();

    public Metadata()
    {
    }

    public Metadata(String value)
    {
        m_value = value;
    }

    public String getValue()
    {
        return m_value;
    }

    /**
     * The child of the given name, or null.
     */
    public Metadata get(String name)
    {
        return m_children.get(name);
    }

    /**
     * Sets the child of the given name to a node holding {@code value}.
     */
    public void put(String name, String value)
    {
        // Replaces any existing child of that name, together with all of its children.
        m_children.put(name, new Metadata(value));
    }

    /**
     * Adds the children of {@code other} to this node, replacing children of the same name.
     */
    public void putAll(Metadata other)
    {
        // Both trees then hold the same child nodes, so changes below one show in the other.
        m_children.putAll(other.m_children);
    }

    public boolean equals(Metadata other)
    {
        // Children compare by Map.equals, recursively and regardless of order.
        return other != null && (m_value == null ? other.m_value == null : m_value.equals(other.m_value))
                && m_children.equals(other.m_children);
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof Metadata && equals((Metadata) obj);
    }

    @Override
    public int hashCode()
    {
        return (m_value == null ? 0 : m_value.hashCode()) * 31 + m_children.hashCode();
    }
}
