package com.zalberio.midev.mapping;

import com.zalberio.midev.util.ICopiable;

/**
 * A map: an ordered list of layers (the first is drawn on top) with a name, an alias and a unique id.
 */
public interface IMap extends ICopiable<IMap> {
    /**
     * @return the layers of the map, not {@code null}
     */
    ILayerList getLayers();

    String getName();

    void setName(String name);

    String getAlias();

    void setAlias(String alias);

    /**
     * Nothing here makes the id unique; the setter takes any value.
     */
    String getUniqueId();

    void setUniqueId(String uniqueId);

    /**
     * @return a copy of the map with copies of its layers
     */
    IMap getCopy();
}
