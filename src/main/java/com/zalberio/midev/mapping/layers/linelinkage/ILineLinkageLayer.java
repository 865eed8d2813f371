package com.zalberio.midev.mapping.layers.linelinkage;

import com.zalberio.midev.collections.UniqueIDCollection;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.mapping.ILayer;
import com.zalberio.midev.mapping.thematics.IFeatureStyleModifier;
import com.zalberio.midev.style.IStyle;

/**
 * A Line Linkage layer.
 */
public interface ILineLinkageLayer extends ILayer
    {
    /**
     * Returns a copy of this layer with the same return type, so callers need no cast.
     */
    ILineLinkageLayer getCopy();

    /**
     * Gets the geometry table for the layer
     */
    ITable getGeometryTable();

    /**
     * Gets the style used to draw the source points for the layer
     */
    IStyle getSourcePointStyle();

    /**
     * Sets the style used to draw the source points for the layer
     */
    void setSourcePointStyle(IStyle sourceStyle);

    /**
    * Gets the style used to draw the destination points for the layer
    */
    IStyle getDestinationPointStyle();

    /**
     * Sets the style used to draw the destination points for the layer
     */
    void setDestinationPointStyle(IStyle destinationStyle);

    /**
     *  Sets whether to plot arrows to indicate the destination points
     */
    void setDirectionArrowOn(boolean directionArrowOn);

    /**
     * Returns whether to plot arrows for the layer
     */
    boolean isDirectionArrowOn();

    /**
     * Gets the expression used to select the relationships in the linkage table for
     * the layer
     */
    String getRelationshipExpression();

    /**
     * Gets the expression used to determine the metric between the source and
     * destination points for each relationship in the linkage table
     */
    String getMetricExpression();

    /**
     * Gets the expression used to specify where the the source geometry can be found
     */
    String getSourceExpression();

    /**
     * Gets the expression used to specify where the destination geometry can be found
     */
    String getDestinationExpression();

    /**
     * Gets the linkage table associated with the layer.
     */
    ITable getLinkageTable();

    /**
     * Gets the feature style modifiers for the layer
     */
    UniqueIDCollection<IFeatureStyleModifier> getFeatureStyleModifierList();
    
    /**
     * Names the geometry column of the geometry table; the layer works out this value when it is
     * created and when its geometry table is set.
     */
    String getReferenceGeometryExpression();
    }
