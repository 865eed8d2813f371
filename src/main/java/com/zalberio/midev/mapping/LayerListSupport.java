package com.zalberio.midev.mapping;

import com.zalberio.midev.collections.UniqueIDCollection;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.util.ILayerChangeListener;
import com.zalberio.midev.mapping.util.LayerChangeEvent;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.EventSupport;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.beans.VetoableChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This class provides support for work with a layer list - maintaining a collection of layers.
 * It is assumed that the using class will synchronize on the instance.
 * <p/>
 * When constructed, it is formed with an owning layer, henceforth L, which is reported as the source
 * of the layer change events fired when layers are added to or removed from the list.
 * <p/>
 * Supports clients adding/removing layer change listeners from it; these are also passed on to
 * sub layers of type IGroupLayer.
 * <p/>
 * Supports the addition, retrieval and removal of layers within the list.
 * <p/>
 * Supports the ability to clear and to query the state of the layer list - size, isEmpty
 * etc.
 * <p/>
 * The layer list is ordered.
 */
public final class LayerListSupport 
{
    private static final Logger LOGGER = Logger.getInstance(LayerListSupport.class);

    private final UniqueIDCollection<ILayer> m_layerList;
    private final EventSupport<ILayerChangeListener<ILayer>> m_layerChangeListeners;
    private final EventSupport<VetoableChangeListener> m_vetoableChangeListeners;
    private final ILayer m_source;

    /**
     * Constructs a layer list as a child of the layer supplied.
     *
     * @param source The layer, L, parent to the layer list
     * @throws IllegalArgumentException if source is null.
     */
    public LayerListSupport(ILayer source)
    {
        ArgumentValidator.assertNotNullReference("source", source);
        m_source = source;
        m_layerList = new UniqueIDCollection<ILayer>();
        m_layerChangeListeners = new EventSupport<ILayerChangeListener<ILayer>>();
        m_vetoableChangeListeners = new EventSupport<VetoableChangeListener>();
    }

    /**
     * Constructs a copy of the layer list supplied.
     *
     * @param toCopy A LayerListSupport to be copied
     * @throws IllegalArgumentException if toCopy is null.
     */
    public LayerListSupport(LayerListSupport toCopy)
    {
        ArgumentValidator.assertNotNullReference("toCopy", toCopy);
        int size = toCopy.m_layerList.size();
        m_source = toCopy.m_source;
        // The capacity is kept at least 1 so an empty source list still yields a usable
        // collection.
        m_layerList = new UniqueIDCollection<ILayer>(size > 0 ? size : 1);
        m_layerChangeListeners = new EventSupport<ILayerChangeListener<ILayer>>();

        // Listeners are shared by reference, not copied, so both lists notify the same listener
        // objects.
        for (ILayerChangeListener<ILayer> listener : toCopy.m_layerChangeListeners)
        {
            m_layerChangeListeners.add(listener);
        }

        m_vetoableChangeListeners = new EventSupport<VetoableChangeListener>();

        for (VetoableChangeListener listener : toCopy.m_vetoableChangeListeners)
        {
            m_vetoableChangeListeners.add(listener);
        }

        // Layers are deep-copied through getCopy, but each copy is keyed by the original's layer
        // ID, so IDs match across both lists.
        for (ILayer layer : toCopy.m_layerList)
        {
            m_layerList.add(layer.getLayerId(), layer.getCopy());
        }
    }

    /**
     * Adds the layer passed to the end of the layer list.
     * The layer change listeners are notified, with L as the source, before the layer is added.
     *
     * @param layer The layer to be added, not null
     * @throws IllegalArgumentException if layer is null
     * @throws DuplicateIDException if the ID of the layer is currently in use
     */
    public void add(ILayer layer)
    {
        add(size(), layer);
    }

    /**
     * Adds the layer passed into the layer list at the index passed.
     * The layer change listeners are notified, with L as the source, before the layer is added.
     *
     * @param index The index to insert the layer at
     * @param layer The layer to be added, not null
     * @throws IllegalArgumentException if layer is null
     * @throws DuplicateIDException if the ID of the layer is currently in use
     */
    public void add(int index, ILayer layer)
    {
        ArgumentValidator.assertNotNullReference("o", layer);
        ArgumentValidator.assertNotNullReference("id", layer.getLayerId());

        // Listeners run before the insert, so a listener throwing MapInfoRuntimeException stops
        // the add and leaves the list unchanged.
        fireLayerAdding(layer);
        // The ID is read again here; the collection rejects an ID already in use, after listeners
        // have already seen the adding event.
        m_layerList.add(index, layer.getLayerId(), layer);
    }

    /**
     * Adds the set of layers passed to the end of the layer list.
     *
     * @param layers The set of layers to add
     */
    public void addLayers(ILayer[] layers)
    {
        // Layers are added one at a time, so a failure partway leaves the earlier layers in the
        // list.
        for (ILayer layer : layers)
        {
            add(layer);
        }
    }

    /**
     * Adds the list of layers to the end of the layer list.
     *
     * @param layers The set of layers to add
     * @throws MapInfoRuntimeException if a layer change listener rejects the addition of a layer.
     */
    public void addAll(List<ILayer> layers)
    {
       // There is no rollback: if a listener vetoes one layer, the layers added before it stay in
       // place.
       for (ILayer layer : layers)
       {
           add(layer);
       }
    }

    /**
     * Adds the list of layers to the end of the layer list.
     *
     * @param layers The set of layers to add
     * @throws MapInfoRuntimeException if a layer change listener rejects the addition of a layer.
     */
    public void addAll(ILayerList layers)
    {
       for (ILayer layer : layers)
       {
           add(layer);
       }
    }

    /**
     * Retrieves the layer at the index passed.
     *
     * @param index The 0 based index of the layer to be retrieved.
     * @return The layer at the index passed.
     */
    public ILayer get(int index)
    {
        return m_layerList.get(index);
    }

    /**
     * Retrieves a reference in the layer list to the layer with the id passed. Group layers are
     * searched as well. If no layer is found with the id, then null is returned.
     *
     * @param id The id of the layer to be retrieved.
     * @return If there is a layer in the list with this layer ID then a reference to that layer is returned. If
     * there is no layer with the ID then null is returned.
     * @throws IllegalArgumentException if id is null.
     */
    public ILayer get(String id)
    {
        ArgumentValidator.assertNotNullReference("id", id);
        ILayer returnedLayer = null;

        // search here first
        for (ILayer layer : m_layerList)
        {
            // IDs match case-insensitively, so "Roads" and "roads" find the same layer.
            if (layer.getLayerId().equalsIgnoreCase(id))
            {
                return layer;
            }
            else if (layer instanceof IGroupLayer)
            {
                returnedLayer = ((IGroupLayer)layer).get(id);
                if (returnedLayer != null)
                {
                    return returnedLayer;
                }
            }
        }

        // This is reached only when nothing matched, so it is always null here.
        return returnedLayer;
    }

    /**
     * Removes a reference in the layer list to the layer with the id passed.
     *
     * @param id The ID of the layer to be removed.
     * @return The layer that was removed from the layer list, or null if no layer removed.
     * @throws IllegalArgumentException if id is null.
     */
    public ILayer remove(String id)
    {
        // The lookup also searches group layers, so a layer nested in a group can be removed by
        // ID.
        ILayer removedLayer = this.get(id);
        if (removedLayer != null)
        {
            this.remove(removedLayer);
        }
        return removedLayer;
    }

    /**
     * Removes the layer at the index passed from the layer list.
     *
     * @param index The 0 based index of the layer to be removed.
     * @return The layer that was removed from the layer list.
     */
    public ILayer remove(int index)
    {
        // The get here throws on a bad index before any listener is notified.
        fireLayerRemoving(get(index));
        return m_layerList.remove(index);
    }

    /**
     * Removes the input layer from this layer list, or from a group layer within it.
     *
     * @param layer The layer to be removed.
     * @return true if the layer was removed, false otherwise.
     */
    public boolean remove(ILayer layer)
    {
        // Listeners are notified even when the layer is not found anywhere, so a removing event
        // can fire for a layer that is never removed.
        fireLayerRemoving(layer);
        boolean removed = m_layerList.remove(layer);

        if (!removed)
        {
            // We didn't find it, so go look in the sublayers and remove it from there.
            for (ILayer tempLayer : m_layerList)
            {
                if (tempLayer instanceof IGroupLayer)
                {
                    removed = ((IGroupLayer)tempLayer).remove(layer);
                    if (removed)
                    {
                        break;
                    }
                }
            }
        }
        return removed;
    }

    /**
     * Removes all layers from the layer list and clears its references to them.
     */
    public void clear()
    {
        // Every layer gets a removing event before any layer is removed, so a listener throwing
        // partway leaves the whole list intact.
        for (ILayer layer : m_layerList)
        {
            fireLayerRemoving(layer);
        }
        m_layerList.clear();
    }

    /**
     * This method interrogates the layer list as to its containment of the layer with the ID supplied.
     * This method will recurse through group layers to determine whether any are contained in
     * them.
     *
     * @param id The ID of the layer to query the containment of
     * @return true if and only if the list contains the layer at the ID supplied, including layers within
     * group layers.
     */
    public boolean contains(String id)
    {
        return get(id) != null;
    }

    /**
     * This method interrogates the layer list as to its containment of the layer supplied.
     * This method will recurse through group layers to determine whether any are contained in
     * them.
     *
     * @param layer The layer to query the containment of
     * @return true if and only if the list contains the layer passed, including those in group layers
     * @throws IllegalArgumentException if layer is null.
     */
    public boolean contains(ILayer layer)
    {
        ArgumentValidator.assertNotNullReference("layer", layer);
        // The top level is checked first; group layers are searched only on a miss.
        boolean contains = m_layerList.contains(layer);

        if (!contains)
        {
            // We didn't find it, so go look in the sublayers.
            for (ILayer tempLayer : m_layerList)
            {
                if (tempLayer instanceof IGroupLayer)
                {
                    contains = ((IGroupLayer)tempLayer).contains(layer);
                    if (contains)
                    {
                        break;
                    }
                }
            }
        }
        return contains;
    }

    /**
     * Whether the layer list is empty - contains no elements.
     *
     * @return True if the layer list is empty.
     */
    public boolean isEmpty()
    {
        return m_layerList.isEmpty();
    }

    /**
     * Interface method provided to allow the client access to the layer list via the java 5 for each syntax.
     * Iterator may be read only, see implementing collection class.
     *
     * @return An Iterator over the layers of this layer list.
     */
    public Iterator<ILayer> iterator()
    {
        return m_layerList.iterator();
    }

    /**
     * Gets the size of the layer list.
     *
     * @return The number of layers in the layer list.
     */
    public int size()
    {
        return m_layerList.size();
    }
    /**
     * Converts the internal layers to a new builtin java.util.List.
     * @return a new builtin java.util.List with the same contents of the internal Collection.
     */
    public List<ILayer> toList()
    {
    	return m_layerList.toList();
    }

    /**
     * Provides an iterator allowing listed order manipulation/access of the layers in the composite.
     * This may be read only depending on the impl returned.
     *
     * @return A ListIterator providing listed access to layers in the composite. Could be read only,
     * see implementing collection classes.
     */
    public ListIterator<ILayer> listIterator()
    {
        return m_layerList.listIterator();
    }

     /**
     * Provides an iterator allowing listed order manipulation/access of the layers in the composite,
     * starting at the index passed.
     * This may be read only depending on the impl returned.
     *
     * @param index The index of the first layer to be returned by the iterator.
     * @return A ListIterator providing listed access to layers in the composite. Could be read only,
     * see implementing collection classes.
     */
    public ListIterator<ILayer> listIterator(int index)
    {
        return m_layerList.listIterator(index);
    }

    /**
     * Removes an ILayerChangeListener from the layer list.
     *
     * @param listener The listener to remove from the layer list.
     */
    public void removeLayerChangeListener(ILayerChangeListener<ILayer> listener)
    {
        m_layerChangeListeners.remove(listener);
        // The removal is passed on to group layers so that nested lists stop notifying this
        // listener too.
        for (ILayer layer : m_layerList)
        {
            if (layer instanceof IGroupLayer)
            {
                ((IGroupLayer)layer).removeLayerChangeListener(listener);
            }
        }
    }

    /**
     * Removes a VetoableChangeListener from the layer list - of use to the layer itself
     * @param listener the VetoableChangeListener to remove.
     * @throws IllegalArgumentException if listener is null
     */
    public void removeVetoableChangeListener(VetoableChangeListener listener)
    {
        m_vetoableChangeListeners.remove(listener);
        // Unlike layer change listeners, vetoable listeners are removed from every layer, not only
        // from groups.
        for (ILayer layer : m_layerList)
        {
            layer.removeVetoableChangeListener(listener);
        }
    }

    /**
     * Adds a VetoableChangeListener to the layer list - of use to the layer itself
     * @param listener the VetoableChangeListener to add.
     * @throws IllegalArgumentException if listener is null
     */
    public void addVetoableChangeListener(VetoableChangeListener listener)
    {
        // Only layers already in the list get the listener; layers added later are not given it by
        // add.
        m_vetoableChangeListeners.add(listener);
        for (ILayer layer : m_layerList)
        {
            layer.addVetoableChangeListener(listener);
        }
    }

    /**
     * Adds an ILayerChangeListener to the layer list.
     *
     * @param listener The listener to add to the layer list.
     */
    public void addLayerChangeListener(ILayerChangeListener<ILayer> listener)
    {
        m_layerChangeListeners.add(listener);
        // Only groups present now receive the listener; groups added later do not.
        for (ILayer layer : m_layerList)
        {
            if (layer instanceof IGroupLayer)
            {
                ((IGroupLayer)layer).addLayerChangeListener(listener);
            }
        }
    }

    private void fireLayerAdding(ILayer layer)
    {
        // The event names the owning layer as its source, not this list.
        LayerChangeEvent<ILayer> event = new LayerChangeEvent<ILayer>(m_source, layer);
        for (ILayerChangeListener<ILayer> listener : m_layerChangeListeners)
        {
            try
            {
                listener.layerAdding(event);
            }
            catch (MapInfoRuntimeException ex)
            {
                // MapInfoRuntimeException is rethrown so a listener can veto the change; any other
                // exception is logged and the remaining listeners still run.
                throw ex;
            }
            catch (Exception ex)
            {
                LOGGER.error(ex.getMessage(), ex);
            }
        }
    }

    private void fireLayerRemoving(ILayer layer)
    {
        LayerChangeEvent<ILayer> event = new LayerChangeEvent<ILayer>(m_source, layer);
        for (ILayerChangeListener<ILayer> listener : m_layerChangeListeners)
        {
            try
            {
                // The same rule applies as for adding: MapInfoRuntimeException aborts the removal,
                // and other exceptions are only logged.
                listener.layerRemoving(event);
            }
            catch (MapInfoRuntimeException ex)
            {
                throw ex;
            }
            catch (Exception ex)
            {
                LOGGER.error(ex.getMessage(), ex);
            }
        }
    }
}
