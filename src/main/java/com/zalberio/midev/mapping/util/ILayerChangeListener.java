package com.zalberio.midev.mapping.util;

/**
 * An interface for objects wishing to listen to changes to layers.
 */
public interface ILayerChangeListener<T> {
  
  /**
   * Called when the layer is removing from the list.
   * @param lce The layer change event.
   */
  public void layerRemoving(LayerChangeEvent<T> lce) ;
  
  /**
   * Called when the layer is adding to the list. 
   * @param lce The layer change event.
   */
  public void layerAdding(LayerChangeEvent<T> lce) ;
  
}
