/*
 * Names one attribute to select, with an optional alias. The alias is the only mutable part, and
 * both parts take part in equality, hashing and the text form.
 */
package com.zalberio.midev.language.filter;

import java.util.Objects;

/**
 * An attribute of a select list, with an optional alias.
 */
public class QueryAttribute
{
    private final String m_attributeName;

    /**
     * Not final, since setAlias may change it after construction; null means no alias.
     */
    private String m_alias;

    public QueryAttribute(String attributeName)
    {
        this(attributeName, null);
    }

    public QueryAttribute(String attributeName, String alias)
    {
        m_attributeName = attributeName;
        m_alias = alias;
    }

    public String getAttributeName()
    {
        return m_attributeName;
    }

    public String getAlias()
    {
        return m_alias;
    }

    /**
     * Also changes what equals and hashCode return, since both read the alias.
     */
    public void setAlias(String alias)
    {
        m_alias = alias;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final QueryAttribute other = (QueryAttribute) obj;
        return Objects.equals(m_attributeName, other.m_attributeName) && Objects.equals(m_alias, other.m_alias);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_attributeName, m_alias);
    }

    @Override
    public String toString()
    {
        // Prints, for example, "NAME AS n" for attribute NAME with alias n, and just "NAME" when
        // there is no alias.
        return m_alias == null ? m_attributeName : m_attributeName + " AS " + m_alias;
    }
}
