package com.zalberio.midev.mapping.rendering.labeling;

import com.zalberio.midev.mapping.labeling.ILabelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A renderable label that is a wrapper for several other labels.
 */
public class MultiRenderableLabel implements IRenderableLabel {
    /** The label info. */
    private final ILabelInfo m_labelInfo;
    /** List of the multiple labels that this label is multiple. */
    private final List<IRenderableLabel> m_labelList;
    /** Bounds. */
    private LabelBounds m_bounds;


    /**
     * Constructs a MultiRenderableLabel.
     * @param labelList the list of the multiple labels that this label is multiple
     * @param labelInfo the label info
     */
    public MultiRenderableLabel(List<IRenderableLabel> labelList, ILabelInfo labelInfo) {
        m_labelInfo = labelInfo;

        // If more than one label (and labels cannot overlap), calculate as each label is added.
        if (labelList.size() > 1 && labelInfo != null && labelInfo.getProperties().allowOverlap() != null &&
                !labelInfo.getProperties().allowOverlap()) {
            m_labelList = new ArrayList<IRenderableLabel>(labelList.size());
            m_labelList.add(labelList.get(0));
            // Bounds are rebuilt after each addition, so each step combines the labels added so
            // far. The final m_bounds covers the whole list.
            recalculateBounds();
            for (int i = 1; i < labelList.size(); i++) {
                m_labelList.add(labelList.get(i));
                recalculateBounds();
            }
        } else {
            // Bounds are left null here and computed lazily by getBounds.
            m_labelList = new ArrayList<IRenderableLabel>(labelList);
        }
    }


    /**
     * {@inheritDoc}
     */
    public ILabelInfo getLabelInfo() {
        return m_labelInfo;
    }


    /**
     * {@inheritDoc}
     */
    public LabelBounds getBounds() {
        if (null == m_bounds) {
            recalculateBounds();
        }
        return m_bounds;
    }


    /**
     * {@inheritDoc}
     */
    public void render() {
        for (IRenderableLabel label : m_labelList) {
            label.render();
        }
    }


    /**
     * Recalculates the bounds LabelBounds from the LabelBounds in the list of labels.
     * @return the newly calculated LabelBounds
     */
    private LabelBounds recalculateBounds() {
        final LabelBounds[] bounds = new LabelBounds[m_labelList.size()];
        for (int i = 0; i < m_labelList.size(); i++) {
            // Each child's bounds are kept as separate rings, so intersects tests every child
            // shape.
            bounds[i] = m_labelList.get(i).getBounds();
        }
        m_bounds = new LabelBounds(bounds);
        return m_bounds;
    }
}
