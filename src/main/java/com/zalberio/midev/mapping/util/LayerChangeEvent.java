package com.zalberio.midev.mapping.util;

import java.util.EventObject;

/**
 * Defines an event where a layer is added or removed.
 */
public final class LayerChangeEvent<T> extends EventObject {
   private final T m_layer;
   
   /**
    * Construct a Layer Change Event. The source must be defined and cannot be null.
    */
   public LayerChangeEvent(Object source, T layer) {
      // EventObject throws IllegalArgumentException on a null source. The layer itself is not
      // checked and may be null.
      super(source);
      m_layer = layer;
   }
   
   /**
    * Get the layer for this event.
    * @return The layer to which this event responds.
    */
   public T getLayer() {
      return m_layer;
   }
   
}
