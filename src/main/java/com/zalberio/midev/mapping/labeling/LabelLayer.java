/*
 * Keeps an ordered list of label sources and hands id, description, renderability, visibility
 * constraints, legend row order, ref id and vetoable change listeners to one LayerSupport
 * delegate. Copying copies the delegate and each source through its own getCopy. As a cacheable
 * item, the layer counts as modified once any FeatureLabelSource in its list has a closed table.
 */
package com.zalberio.midev.mapping.labeling;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.LayerSupport;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.util.ArgumentValidator;

import java.beans.VetoableChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * A default label layer implementation.
 */
public final class LabelLayer implements ILabelLayer, ICacheable {

    /**
     * The logger.
     */
    private static final Logger LOG = Logger.getInstance(LabelLayer.class);

    /**
     * The layer support delegate.
     */
    private final LayerSupport m_layerSupport;

    /**
     * The LabelSource list.
     */
    private final List<ILabelSource> m_labelSourceList;

    /**
     * Constructor with a generated layer id.
     */
    public LabelLayer() {
        // The cast selects the String constructor over the private copy constructor, which would
        // also accept a null literal; the null then makes that constructor generate an id.
        this((String) null);
    }

    /**
     * Constructor.
     *
     * @param layerId the layer id
     */
    public LabelLayer(String layerId) {
        // A null id is swapped for one generated by LayerSupport with the "LabelLayer_" prefix, so
        // every layer built this way ends up with an id.
        if (layerId == null) {
            layerId = LayerSupport.createID("LabelLayer_");
        }
        // The delegate receives this layer while it is still being constructed, so the source list
        // on the next line is not yet set at that point.
        m_layerSupport = new LayerSupport<LabelLayer>(LOG, this, layerId);
        m_labelSourceList = new ArrayList<ILabelSource>();
    }

    /**
     * Private copy constructor.
     * <p>Only to be used for implementing getCopy().</p>
     *
     * @param toCopy the instance to copy
     */
    private LabelLayer(LabelLayer toCopy) {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);

        m_layerSupport = toCopy.m_layerSupport.getCopy();

        // Each source is copied through its own getCopy, so changing a copied source leaves the
        // original layer's sources untouched; an empty list yields an empty copy.
        m_labelSourceList = new ArrayList();
        for (ILabelSource labelSource : toCopy.m_labelSourceList) {
            m_labelSourceList.add(labelSource.getCopy());
        }
    }

    /*
     * @see com.zalberio.midev.mapping.labeling.ILabelLayer#getCopy()
     */
    public LabelLayer getCopy() {
        return new LabelLayer(this);
    }

    /*
      * @see com.zalberio.midev.mapping.ILayer#getDescription()
      */
    public String getDescription() {
        return m_layerSupport.getDescription();
    }

    /*
    * @see com.zalberio.midev.mapping.ILayer#setDescription(String)
    */
    public void setDescription(String name) {
        m_layerSupport.setDescription(name);
    }

    /*
     * @see com.zalberio.midev.mapping.ILayer#getLayerId()
     */
    public String getLayerId() {
        return m_layerSupport.getId();
    }

    /*
     * @see com.zalberio.midev.mapping.ILayer#setLayerId(String)
     */
    public void setLayerId(String layerId) {
        m_layerSupport.setId(layerId);
    }

    /*
     * @see com.zalberio.midev.mapping.ILayer#setRenderable(boolean)
     */
    public void setRenderable(boolean isRenderable) {
        m_layerSupport.setRenderable(isRenderable);
    }

    /*
     * @see com.zalberio.midev.mapping.ILayer#isRenderable()
     */
    public boolean isRenderable() {
        return m_layerSupport.isRenderable();
    }

    /**
     * @see com.zalberio.midev.mapping.ILayer#getVisibilityConstraints()
     */
    public VisibilityConstraintList getVisibilityConstraints() {
        return m_layerSupport.getVisibilityConstraints();
    }

    /**
     * @see com.zalberio.midev.mapping.labeling.ILabelLayer#getLabelSources()
     */
    public List<ILabelSource> getLabelSources() {
        // The live list is returned, not a copy, so callers add or remove sources here, and
        // isModified and getCopy see those changes.
        return m_labelSourceList;
    }

    /*
      * @see com.zalberio.midev.mapping.ILayer#addVetoableChangeListener(java.beans.VetoableChangeListener)
      */
    public void addVetoableChangeListener(VetoableChangeListener listener) {
        m_layerSupport.addVetoableChangeListener(listener);
    }

    /*
     * @see com.zalberio.midev.mapping.ILayer#removeVetoableChangeListener(java.beans.VetoableChangeListener)
     */
    public void removeVetoableChangeListener(VetoableChangeListener listener) {
        m_layerSupport.removeVetoableChangeListener(listener);
    }

    /*
     * @see com.zalberio.midev.cache.ICacheable#isModified()
     */
    public boolean isModified() {
        // return true if the table of any FeatureLabelSource is closed
        for (ILabelSource labelSource : m_labelSourceList) {
            // Only FeatureLabelSource instances are checked; any other ILabelSource, including
            // other IFeatureLabelSource types, never marks the layer modified.
            if (labelSource instanceof FeatureLabelSource) {
                // underlying table is closed
                if (((FeatureLabelSource) labelSource).getTable().isClosed()) {
                    // The first closed table ends the scan; for example, with sources [open,
                    // closed, open] the loop returns on the second one.
                    return true;
                }
            }
        }
        // Reached when the list is empty or no FeatureLabelSource has a closed table.
        return false;
    }

    public LegendRowOrder getLegendRowOrder() {
        return m_layerSupport.getLegendRowOrder();
    }

    public void setLegendRowOrder(LegendRowOrder legendRowOrder) {
        m_layerSupport.setLegendRowOrder(legendRowOrder);
    }

    public String getRefId() {
        return m_layerSupport.getRefId();
    }

    public void setRefId(String refId) {
        m_layerSupport.setRefId(refId);
    }
}
