package com.zalberio.midev.mapping;

/**
 * Default implementation of {@link IMap}. The layers are held by a {@link GroupLayer} that stands for
 * the map, so layer change events name it as their source.
 */
public final class Map implements IMap {
    private final GroupLayer m_layers;

    private String m_name;

    private String m_alias;

    private String m_uniqueId;

    public Map() {
        // The group gets a generated id starting with "Map_" and is the source named by layer
        // change events.
        m_layers = new GroupLayer(LayerSupport.createID("Map_"));
    }

    private Map(final Map toCopy) {
        // Layers come from the group's own copy, while name, alias and id are shared, so the copy
        // has the same unique id as the original.
        m_layers = toCopy.m_layers.getCopy();
        m_name = toCopy.m_name;
        m_alias = toCopy.m_alias;
        m_uniqueId = toCopy.m_uniqueId;
    }

    public ILayerList getLayers() {
        return m_layers;
    }

    public String getName() {
        return m_name;
    }

    public void setName(final String name) {
        m_name = name;
    }

    public String getAlias() {
        return m_alias;
    }

    public void setAlias(final String alias) {
        m_alias = alias;
    }

    public String getUniqueId() {
        return m_uniqueId;
    }

    public void setUniqueId(final String uniqueId) {
        m_uniqueId = uniqueId;
    }

    public Map getCopy() {
        return new Map(this);
    }
}
