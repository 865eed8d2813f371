/*
 * Gives a layer that holds other layers and hands every request to one of two helper objects.
 * Identity, description, renderability, visibility constraints, vetoable listeners, legend row
 * order and reference id go to a LayerSupport. Adding, finding, removing and iterating child
 * layers, plus layer-change listeners, go to a LayerListSupport. The group keeps no state of its
 * own beyond these two objects, and isModified is the only method that computes a result here.
 */
package com.zalberio.midev.mapping;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.util.ILayerChangeListener;
import com.zalberio.midev.util.ArgumentValidator;

import java.beans.VetoableChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Default implementation of {@link IGroupLayer}.
 */
public final class GroupLayer implements IGroupLayer, ICacheable {
    private static final Logger LOG = Logger.getInstance(GroupLayer.class);

    /**
     * Holds the layer's id, description, render flag, visibility constraints, vetoable listeners,
     * legend row order and ref id; each setter for these writes through to it.
     */
    private final LayerSupport m_layerSupport;

    /**
     * Owns the child layers and their change listeners; every ILayerList method of this class
     * forwards to it unchanged.
     */
    private final LayerListSupport m_layerListSupport;

    /**
     * Default constructor.
     */
    public GroupLayer() {
        this((String) null);
    }

    /**
     * Constructor.
     *
     * @param layerId the layer id
     */
    public GroupLayer(final String layerId) {
        String id;
        // A null id is replaced by one generated with the "GroupLayer_" prefix, so the layer
        // always has an id from construction on.
        if (layerId == null) {
            id = LayerSupport.createID("GroupLayer_");
        } else {
            id = layerId;
        }

        m_layerSupport = new LayerSupport(LOG, this, id);
        // The list support is handed this group itself, not just an id.
        m_layerListSupport = new LayerListSupport(this);
    }

    /**
     * Copy Constructor.
     *
     * @param toCopy the {@link GroupLayer} to copy, not {@code null} or invalid
     */
    private GroupLayer(final GroupLayer toCopy) {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);

        // The copy gets new support objects, built by getCopy and by the LayerListSupport copy
        // constructor, rather than sharing this group's. Later id or list changes on one group
        // therefore do not go through the other's support objects.
        m_layerSupport = toCopy.m_layerSupport.getCopy();
        m_layerListSupport = new LayerListSupport(toCopy.m_layerListSupport);
    }

    public GroupLayer getCopy() {
        return new GroupLayer(this);
    }

    public String getDescription() {
        return m_layerSupport.getDescription();
    }

    public void setDescription(final String name) {
        m_layerSupport.setDescription(name);
    }

    public String getLayerId() {
        return m_layerSupport.getId();
    }

    public void setLayerId(final String layerId) {
        m_layerSupport.setId(layerId);
    }

    public void setRenderable(final boolean isRenderable) {
        m_layerSupport.setRenderable(isRenderable);
    }

    public boolean isRenderable() {
        return m_layerSupport.isRenderable();
    }

    public VisibilityConstraintList getVisibilityConstraints() {
        return m_layerSupport.getVisibilityConstraints();
    }

    public void add(final ILayer layer) {
        m_layerListSupport.add(layer);
    }

    public void add(final int index, final ILayer layer) {
        m_layerListSupport.add(index, layer);
    }

    public void addLayers(final ILayer[] layers) {
        m_layerListSupport.addLayers(layers);
    }

    public void addAll(final List<ILayer> layers) {
        m_layerListSupport.addAll(layers);
    }

    public void addAll(final ILayerList layers) {
        m_layerListSupport.addAll(layers);
    }

    public ILayer get(final int index) {
        return m_layerListSupport.get(index);
    }

    public ILayer get(final String layerId) {
        return m_layerListSupport.get(layerId);
    }

    public ILayer remove(final String layerId) {
        return m_layerListSupport.remove(layerId);
    }

    public ILayer remove(final int index) {
        return m_layerListSupport.remove(index);
    }

    public boolean remove(final ILayer layer) {
        return m_layerListSupport.remove(layer);
    }

    public void clear() {
        m_layerListSupport.clear();
    }

    public boolean contains(final String layerId) {
        return m_layerListSupport.contains(layerId);
    }

    public boolean contains(final ILayer layer) {
        return m_layerListSupport.contains(layer);
    }

    public boolean isEmpty() {
        return m_layerListSupport.isEmpty();
    }

    public Iterator<ILayer> iterator() {
        return m_layerListSupport.iterator();
    }

    public int size() {
        return m_layerListSupport.size();
    }

    public List<ILayer> toList() {
        return m_layerListSupport.toList();
    }

    /**
     * Gives the same result as toList.
     */
    public List<ILayer> getGroupLayerList() {
        return toList();
    }

    public ListIterator<ILayer> listIterator() {
        return m_layerListSupport.listIterator();
    }

    public ListIterator<ILayer> listIterator(final int index) {
        return m_layerListSupport.listIterator(index);
    }

    public void removeVetoableChangeListener(final VetoableChangeListener listener) {
        m_layerSupport.removeVetoableChangeListener(listener);
    }

    public void addVetoableChangeListener(final VetoableChangeListener listener) {
        m_layerSupport.addVetoableChangeListener(listener);
    }

    public void removeLayerChangeListener(final ILayerChangeListener<ILayer> listener) {
        m_layerListSupport.removeLayerChangeListener(listener);
    }

    public void addLayerChangeListener(final ILayerChangeListener<ILayer> listener) {
        m_layerListSupport.addLayerChangeListener(listener);
    }


    /**
     * Returns true at the first direct child that implements ICacheable and reports itself
     * modified. Children that do not implement ICacheable count as unmodified, and an empty group
     * returns false. Nested groups implement ICacheable, so the check reaches their children
     * through their own isModified. Example: for children [A not cacheable, B cacheable and
     * modified, C], A is skipped, the loop returns true at B, and C is never checked.
     */
    public boolean isModified() {
        final Iterator<ILayer> it = m_layerListSupport.iterator();
        while (it.hasNext()) {
            final ILayer layer = it.next();
            if (layer instanceof ICacheable && ((ICacheable) layer).isModified()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the legendRowOrder.
     *
     * @return the legendRowOrder.
     */
    public LegendRowOrder getLegendRowOrder() {
        return m_layerSupport.getLegendRowOrder();
    }

    /**
     * @param legendRowOrder the legendRowOrder to set.
     */
    public void setLegendRowOrder(final LegendRowOrder legendRowOrder) {
        m_layerSupport.setLegendRowOrder(legendRowOrder);
    }

    public String getRefId() {
        return m_layerSupport.getRefId();
    }

    public void setRefId(String refId) {
        m_layerSupport.setRefId(refId);
    }

}
