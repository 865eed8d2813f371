package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.mapping.ILayer;

import java.util.List;

/**
 * A label layer is a map layer which produces a sequence of labels
 * for data returned from a sequence of label sources.
 */

public interface ILabelLayer extends ILayer {

    /**
     * @return a deep copy of this layer
     */
    ILabelLayer getCopy();

    /**
     * @return the list of label sources
     */
    List<ILabelSource> getLabelSources();

}
