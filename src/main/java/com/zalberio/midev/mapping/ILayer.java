package com.zalberio.midev.mapping;

import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.util.ICopiable;

import java.beans.VetoableChangeListener;

/**
 * This object is used to globalize {@link IFeatureLayer} and {@link IGroupLayer}.
 */
public interface ILayer extends ICopiable<ILayer> {
    /**
     * Returns the description of the layer.
     *
     * @return the description of the layer, not null
     */
    String getDescription();

    /**
     * Sets the description of the layer.
     *
     * @param description the description to set
     */
    void setDescription(String description);

    /**
     * Sets whether a layer can be rendered or not.
     *
     * @param isRenderable {@code true} if the layer is renderable, otherwise {@code false}
     */
    void setRenderable(boolean isRenderable);

    /**
     * Returns whether a layer can be rendered or not.
     *
     * @return {@code true} if the layer is renderable, otherwise {@code false}
     */
    boolean isRenderable();

    /**
     * Returns the visibility constraints in effect.
     *
     * @return the visibility constraints set, never {@code null}
     */
    VisibilityConstraintList getVisibilityConstraints();

    /**
     * Returns the layer id.
     *
     * @return the layer id
     */
    String getLayerId();

    /**
     * Sets the layer id.
     *
     * @param layerId the layer id
     */
    void setLayerId(String layerId);

    /**
     * Adds a {@link VetoableChangeListener} to the layer.
     *
     * @param listener a listener
     */
    void addVetoableChangeListener(VetoableChangeListener listener);

    /**
     * Removes a {@link VetoableChangeListener} from the layer.
     *
     * @param listener the listener
     */
    void removeVetoableChangeListener(VetoableChangeListener listener);

    /**
     * Creates a deep copy of this {@link ILayer}.
     *
     * @return the copied layer, never {@code  null}
     */
    ILayer getCopy();

    /**
     * Sets the {@link LegendRowOrder}.
     *
     * @param legendRowOrder the legendRowOrder to set
     */
    void setLegendRowOrder(LegendRowOrder legendRowOrder);

    /**
     * Returns the {@link LegendRowOrder}
     *
     * @return the legendRowOrder
     */
    LegendRowOrder getLegendRowOrder();

    /**
     * Sets the reference id.
     *
     * @param refId the reference id
     */
    void setRefId(String refId);

    /**
     * Returns the reference id.
     *
     * @return the refId
     */
    String getRefId();

}
