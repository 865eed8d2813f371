package com.zalberio.midev.mapping;

import java.util.List;

/**
 * A group layer is a container for other layers.
 */
public interface IGroupLayer extends ILayer, ILayerList {
    /**
     * Returns a copy of the list of contained child layers.
     *
     * @return the copied list, never {@code null}
     */
    List<ILayer> getGroupLayerList();

    /**
     * Returns a deep copy of this {@link IGroupLayer}.
     *
     * @return the copied layer, never {@code null}
     */
    IGroupLayer getCopy();

}
