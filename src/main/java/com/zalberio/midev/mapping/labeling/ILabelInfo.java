package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.util.ICopiable;

/**
 * A label to be placed on a map: its properties (reference geometry, alignment, style...) and its
 * priority against other labels.
 */
public interface ILabelInfo extends ICopiable<ILabelInfo>
{
    /**
     * TextLabelInfo narrows this to TextLabelProperties and returns its own instance, not a copy.
     */
    LabelProperties getProperties();

    /**
     * @return the priority, or null when none is set
     */
    LabelPriority getPriority();

    void setPriority(LabelPriority priority);

    ILabelInfo getCopy();
}
