/*
 * Mutable holder for a layer's id, name, alias and volatile flag; every field starts null and
 * setters store values without checks.
 */
package com.zalberio.midev.mapping.mws;

/**
 * Holds the properties common to layers i.e. the layer Id, Name, Alias
 * and volatile flag.
 */
public final class CommonLayerProperties
{
    private String m_id;
    private String m_name;
    private String m_alias;
    /**
     * A Boolean rather than a boolean, so null can mean the flag was never set, distinct from
     * false.
     */
    private Boolean m_isVolatile;

    public String getId()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }

    public String getAlias()
    {
        return m_alias;
    }

    public Boolean getVolatile()
    {
        return m_isVolatile;
    }

    public void setId(String id)
    {
        m_id = id;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public void setAlias(String alias)
    {
        m_alias = alias;
    }

    public void setVolatile(Boolean aVolatile)
    {
        m_isVolatile = aVolatile;
    }
}
