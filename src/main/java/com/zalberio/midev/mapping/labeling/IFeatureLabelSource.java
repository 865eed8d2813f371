package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.collections.UniqueIDCollection;
import com.zalberio.midev.data.ITable;

/**
 * An ILabelSource which underlying source is an ITable (i.e. a back end source which supports MIsqL).
 */
public interface IFeatureLabelSource extends ILabelSource {

    /**
     * @return the copy of this ILabelSource
     */
    IFeatureLabelSource getCopy();

    /**
     * Retrieves the table instance which is the underlying source.
     *
     * @return the table instance
     */
    ITable getTable();

    /**
     * Retrieves the internal label info builder.
     *
     * @return the internal label builder
     */
    IFeatureLabelInfoBuilder getLabelInfoBuilder();

    /**
     * Retrieves the base properties applied to any label produced by the source.
     *
     * @return the base label properties
     */
    LabelProperties getBaseProperties();

    /**
     * Retrieves the list of modifiers for the source.
     *
     * @return the list of modifiers
     */
    UniqueIDCollection<IFeatureLabelModifier> getFeatureLabelModifierList();

}
