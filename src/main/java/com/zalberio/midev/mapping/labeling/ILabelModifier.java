package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.util.ICopiable;

/**
 * Changes the labels of a {@link LabelSource} when they are read.
 */
public interface ILabelModifier extends ICopiable<ILabelModifier>
{
    /**
     * Changes the label passed (a copy the caller owns).
     */
    void modify(ILabelInfo label);

    ILabelModifier getCopy();
}
