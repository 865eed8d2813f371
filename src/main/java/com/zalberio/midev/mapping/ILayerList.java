package com.zalberio.midev.mapping;

import com.zalberio.midev.mapping.util.ILayerChangeListener;

import java.util.List;
import java.util.ListIterator;

/**
 * A list of {@link ILayer} objects.
 */
public interface ILayerList extends Iterable<ILayer> {
    /**
     * Adds a layer to the end of the list.
     *
     * @param layer the layer to add, not {@code  null}
     */
    void add(ILayer layer);

    /**
     * Adds a layer at a specific position.
     *
     * @param index the index
     * @param layer the layer to add, not {@code null}
     */
    void add(int index, ILayer layer);


    /**
     * Adds a List of layers.
     *
     * @param layers a List of layers, not {@code null}
     */
    void addAll(List<ILayer> layers);

    /**
     * Adds the layers of another layer list.
     *
     * @param layers a layer list, not {@code null}
     */
    void addAll(ILayerList layers);

    /**
     * Adds an array of layers to the list.
     *
     * @param layers the layers to add, not {@code null}
     */
    void addLayers(ILayer[] layers);

    /**
     * Returns the {@link ILayer} found at the provided index.
     * <p/>
     * The index is {@code zero} based.
     *
     * @param index the index to the layer
     * @return the layer found at the provided index, {@code  null} if there is not a layer at the index
     */
    ILayer get(int index);

    /**
     * Returns the {@link ILayer} with a matching layer id.
     *
     * @param layerId the layer id
     * @return the layer found, {@code null} if no layer is found
     */
    ILayer get(String layerId);

    /**
     * Removes the layer at a given position.
     *
     * @param index the location of the layer to remove
     * @return the layer removed, {@code null} if no layer is removed
     */
    ILayer remove(int index);

    /**
     * Removes the layer with a given layer id.
     *
     * @param layerId the layer id of the layer to remove
     * @return the layer removed, {@code null} if no layer is removed
     */
    ILayer remove(String layerId);

    /**
     * Removes the given layer.
     *
     * @param layer the layer to remove, not {@code null}
     * @return {@code true} if the layer was removed, otherwise {@code false}
     */
    boolean remove(ILayer layer);

    /**
     * Returns {@code true} if the list has a layer with a given layer id, otherwise {@code false}.
     *
     * @param layerId the layer id
     * @return {@code true} if the list has a layer with the given layer id, otherwise {@code false}
     */
    boolean contains(String layerId);

    /**
     * Returns {@code true} if the list contains a given layer, otherwise {@code false}.
     *
     * @param layer the layer
     * @return {@code true} if the list contains a given layer, otherwise {@code false}
     */
    boolean contains(ILayer layer);

    /**
     * Removes all the layers in this list.
     */
    void clear();

    /**
     * Returns {@code true} if the list is empty.
     *
     * @return {@code true} if the list is empty otherwise {@code false}
     */
    boolean isEmpty();

    /**
     * Returns the number of layers in this list.
     *
     * @return the number of layers in this list
     */
    int size();

    /**
     * Returns a copy of the layers as a list.
     *
     * @return a copy of the layers in the this list
     */
    List<ILayer> toList();

    /**
     * Returns a list iterator over the elements in the list.
     *
     * @return an iterator over the elements in the list
     */
    ListIterator<ILayer> listIterator();

    /**
     * Returns a list iterator at a certain position in the list.
     *
     * @param index the index
     * @return an iterator at a certain position in the list
     */
    ListIterator<ILayer> listIterator(int index);

    /**
     * Adds an {@link ILayerChangeListener} to the list.
     *
     * @param listener a listener
     */
    void addLayerChangeListener(ILayerChangeListener<ILayer> listener);

    /**
     * Removes an {@link ILayerChangeListener} from the list.
     *
     * @param listener the listener
     */
    void removeLayerChangeListener(ILayerChangeListener<ILayer> listener);

}
