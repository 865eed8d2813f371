package com.zalberio.midev.mapping.layers.linelinkage;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.collections.UniqueIDCollection;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.LayerSupport;
import com.zalberio.midev.mapping.MappingRuntimeException;
import com.zalberio.midev.mapping.VisibilityConstraintList;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.thematics.IFeatureStyleModifier;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ArgumentValidator;

import java.beans.VetoableChangeListener;

/**
 * A line linkage layer
 */
public final class LineLinkageLayer implements ILineLinkageLayer, ICacheable
    {
    private static final Logger LOG = Logger.getInstance(LineLinkageLayer.class);

    /**
     * Used for id, description, visibility, renderability, legend order and ref id; listener
     * registration is not sent to it, because add does nothing.
     */
    private final LayerSupport m_layerSupport; // composition - common layer behaviour is delegated

    private IStyle m_sourcePointStyle;
    private IStyle m_destinationPointStyle;

    private String m_relationshipExpression;
    private String m_sourceExpression;
    private String m_destinationExpression;
    private String m_metricExpression;
    private ITable m_linkageTable;
    private ITable m_geometryTable;

    private boolean m_isDirectionArrowOn;

    /**
     * Worked out from the geometry table when the layer is built and whenever setGeometryTable
     * gives it another; copied unchanged.
     */
    private String m_referenceGeometryExpression;
    
    private final UniqueIDCollection<IFeatureStyleModifier> m_featureStyleModifierList = new UniqueIDCollection<IFeatureStyleModifier>();

    /**
     * Creates a line linkage layer.
     *
     * @param geometryTable the table containing the geometry
     * @param linkageTable The table containing the relationships between points
     * @param relationshipExpression The relationship expression
     * @param sourceExpression The expression used to locate the source geometry
     * @param destinationExpression The expression used to locate the destination geometry
     * @param metricExpression The metric expression
     */
    public LineLinkageLayer(final ITable geometryTable, final ITable linkageTable,
            final String relationshipExpression, final String sourceExpression,
            final String destinationExpression, final String metricExpression)
        {
        // Leaves both point styles null, turns the direction arrow off and lets an id be
        // generated.
        this(geometryTable, linkageTable, null, null, relationshipExpression,sourceExpression,destinationExpression,
                metricExpression, false, null);
        }

    /**
     * Creates a line linkage layer.
     *
     * @param geometryTable the table containing the geometry
     * @param linkageTable The table containing the relationships between points
     * @param sourcePointStyle The style used to plot the source point
     * @param destinationPointStyle The style used to plot the destination point
     * @param relationshipExpression The relationship expression
     * @param sourceExpression The expression used to locate the source geometry
     * @param destinationExpression The expression used to locate the destination geometry
     * @param metricExpression The metric expression
     * @param directionArrowOn Determines if the arrow from the source to the destination points of a relationship is rendered
     * @param layerID The layer ID
     */
    public LineLinkageLayer(final ITable geometryTable, final ITable linkageTable, final IStyle sourcePointStyle,
            final IStyle destinationPointStyle, final String relationshipExpression,
            final String sourceExpression, final String destinationExpression, final String metricExpression,
            final boolean directionArrowOn, final String layerID)
        {
        // All four expressions and both tables must be non-null, while the point styles and
        // layerID may be null.
        ArgumentValidator.assertNotNullReference("relationshipExpression", relationshipExpression);
        ArgumentValidator.assertNotNullReference("sourceExpression", sourceExpression);
        ArgumentValidator.assertNotNullReference("destinationExpression", destinationExpression);
        ArgumentValidator.assertNotNullReference("metricExpression", metricExpression);
        ArgumentValidator.assertNotNullReference("geoemtryTable", geometryTable);
        ArgumentValidator.assertNotNullReference("linkageTable", linkageTable);

        m_relationshipExpression = relationshipExpression;
        m_sourceExpression = sourceExpression;
        m_destinationExpression = destinationExpression;
        m_metricExpression = metricExpression;
        m_linkageTable = linkageTable;
        m_geometryTable = geometryTable;
        m_sourcePointStyle = sourcePointStyle;
        m_destinationPointStyle = destinationPointStyle;
        m_isDirectionArrowOn = directionArrowOn;

        String id = layerID;

        if (id == null)
            {
            // With no id given, a unique id with the prefix "LineLinkageLayer_" is generated.
            id = LayerSupport.createID("LineLinkageLayer_");
            }

        m_layerSupport = new LayerSupport<LineLinkageLayer>(LOG, this, id);
        
        // This has to follow creation of the support object, which does the lookup; a table
        // without a geometry column makes construction fail with MapEx_TableNoGeometryColumn.
        m_referenceGeometryExpression = m_layerSupport.getReferenceGeometryExpression(geometryTable);

        if (m_referenceGeometryExpression == null)
            {
            throw new MappingRuntimeException("MapEx_TableNoGeometryColumn");
            }
        }

    
    /**
     * Tables and expression strings are shared with the original, but the support object, point
     * styles and every style modifier are copied.
     */
    private LineLinkageLayer(final LineLinkageLayer toCopy)
        {
        m_relationshipExpression = toCopy.m_relationshipExpression;
        m_sourceExpression = toCopy.m_sourceExpression;
        m_destinationExpression = toCopy.m_destinationExpression;
        m_metricExpression = toCopy.m_metricExpression;
        m_geometryTable = toCopy.m_geometryTable;
        m_linkageTable = toCopy.m_linkageTable;
        m_referenceGeometryExpression = toCopy.m_referenceGeometryExpression;
        m_isDirectionArrowOn = toCopy.m_isDirectionArrowOn;
        
        m_layerSupport = toCopy.m_layerSupport.getCopy();           

        // Point styles may be null, so getCopy is only called on a style that is present.
        m_sourcePointStyle = (toCopy.m_sourcePointStyle == null) ? null : toCopy.m_sourcePointStyle.getCopy();
        m_destinationPointStyle = (toCopy.m_destinationPointStyle == null) ? null : toCopy.m_destinationPointStyle.getCopy();

        // Each modifier is added again under the id it had in the original, so lookups by id give
        // the same results on the copy.
        for (final IFeatureStyleModifier fsm : toCopy.m_featureStyleModifierList)
            {
            final String id = toCopy.m_featureStyleModifierList.idOf(fsm);
            m_featureStyleModifierList.add(id, fsm.getCopy());
            }

        }

    /**
     * Returns a deep copy of the line linkage layer. 
     */
    public ILineLinkageLayer getCopy()
        {
        return new LineLinkageLayer(this);
        }

    /**
     * Gets the style use to draw the destination points for the layer
     */
    public IStyle getDestinationPointStyle()
        {
        return m_destinationPointStyle;
        }


    /**
     * Gets the style use to draw the source points for the layer
     */
    public IStyle getSourcePointStyle()
        {
        return m_sourcePointStyle;
        }

    /**
     * Gets the geometry table for the layer
     */
    public ITable getGeometryTable()
        {
        return m_geometryTable;
        }
    /**
     * Specifies the geometry table to use for this layer
     */
    public void setGeometryTable(final ITable geometryTable)
        {
        ArgumentValidator.assertNotNullReference("geometryTable", geometryTable);
        m_geometryTable = geometryTable;
        m_referenceGeometryExpression = m_layerSupport.getReferenceGeometryExpression(geometryTable);
        }

    /**
     * Sets the style used to draw the destination points for the layer
     */
    public void setDestinationPointStyle(final IStyle destinationPointStyle)
        {
        m_destinationPointStyle = destinationPointStyle;
        }

    /**
     * Sets the style used to draw the source points for the layer
     */
    public void setSourcePointStyle(final IStyle sourcePointStyle)
        {
        m_sourcePointStyle = sourcePointStyle;
        }




    /**
     * @see com.zalberio.midev.mapping.ILayer#addVetoableChangeListener(java.beans.VetoableChangeListener)
     */
    public void addVetoableChangeListener(final VetoableChangeListener listener)
        {
        // Does nothing: no listener is recorded, although removeVetoableChangeListener still
        // passes the call to the support object.
        return;
        }

    /**
     * @see com.zalberio.midev.mapping.ILayer#getDescription()
     */
    public String getDescription()
        {
        return m_layerSupport.getDescription();
        }

    /**
     * @see com.zalberio.midev.mapping.ILayer#getLayerId()
     */
    public String getLayerId()
        {
        return m_layerSupport.getId();
        }

    /**
     * @see com.zalberio.midev.mapping.ILayer#getVisibilityConstraints()
     */
    public VisibilityConstraintList getVisibilityConstraints()
        {
        return m_layerSupport.getVisibilityConstraints();
        }

    /**
     * @see com.zalberio.midev.mapping.ILayer#isRenderable()
     */
    public boolean isRenderable()
        {
        return m_layerSupport.isRenderable();
        }

    /**
     * @see com.zalberio.midev.mapping.ILayer#removeVetoableChangeListener(java.beans.VetoableChangeListener)
     */
    public void removeVetoableChangeListener(final VetoableChangeListener listener)
        {
        m_layerSupport.removeVetoableChangeListener(listener);
        }

    /**
     * @see com.zalberio.midev.mapping.ILayer#setDescription(java.lang.String)
     */
    public void setDescription(final String description)
        {
        m_layerSupport.setDescription(description);
        }

    /**
     * @see com.zalberio.midev.mapping.ILayer#setLayerId(java.lang.String)
     */
    public void setLayerId(final String layerId)
        {
        m_layerSupport.setId(layerId);
        }

    /**
     * @see com.zalberio.midev.mapping.ILayer#setRenderable(boolean)
     */
    public void setRenderable(final boolean isRenderable)
        {
        m_layerSupport.setRenderable(isRenderable);
        }

    /**
     * Gets the expression used to select the relationships in the linkage table for
     * the layer
     */
    public String getRelationshipExpression()
        {
        return m_relationshipExpression;
        }

    /**
     * Sets the expression used to select the relationships in the linkage table for
     * the layer
     */
    public void setRelationshipExpression(final String relationshipExpression)
        {
        ArgumentValidator.assertNotNullReference("relationshipExpression", relationshipExpression);

        m_relationshipExpression = relationshipExpression;
        }


    /**
     * Gets the expression used to specify where the the source geometry can be found
     */
    public String getSourceExpression()
        {
        return m_sourceExpression;
        }

    /**
     * Sets the expression used to specify where the the source geometry can be found
     */
    public void setSourceExpression(final String sourceExpression)
        {
        ArgumentValidator.assertNotNullReference("sourceExpression", sourceExpression);
        m_sourceExpression = sourceExpression;
        }

    /**
     * Gets the expression used to specify where the destination geometry can be found
     */
    public String getDestinationExpression()
        {
        return m_destinationExpression;
        }

    /**
     * Sets the expression used to specify where the destination geometry can be found
     */
    public void setDestinationExpression(final String destinationExpression)
        {
        ArgumentValidator.assertNotNullReference("destinationExpression", destinationExpression);
        m_destinationExpression = destinationExpression;
        }

    /**
     * Gets the expression used to determine the metric between the source and
     * destination points for each relationship in the linkage table
     */
    public String getMetricExpression()
        {
        return m_metricExpression;
        }

    public String getReferenceGeometryExpression()
        {
        return  m_referenceGeometryExpression;
        }

    /**
     * Sets the expression used to determine the metric between the source and
     * destination points for each relationship in the linkage table
     */
    public void setMetricExpression(final String metricExpression)
        {
        ArgumentValidator.assertNotNullReference("metricExpression", metricExpression);
        m_metricExpression = metricExpression;
        }


    /**
     * Gets the linkage table associated with the layer.
     */
    public ITable getLinkageTable()
        {
        return m_linkageTable;
        }

    /**
     * Sets the linkage table associated with the layer.
     */
    public void setLinkageTable(final ITable linkageTable)
        {
        ArgumentValidator.assertNotNullReference("linkageTable", linkageTable);
        m_linkageTable = linkageTable;
        }

    /** Returns true to indicate that arrow feature is enabled.
     *
     * @return whether arrow feature is enabled
     */

    public boolean isDirectionArrowOn()
        {
        return m_isDirectionArrowOn;
        }

    /** Turn on/off direction arrow feature.
     *
     * @param isDirectionArrowOn whether direction arrow feature is on or not.
     */

    public void setDirectionArrowOn(final boolean isDirectionArrowOn)
        {
        m_isDirectionArrowOn = isDirectionArrowOn;
        }

    /**
     * Gets the feature style modifiers for the layer
     */
    public UniqueIDCollection<IFeatureStyleModifier> getFeatureStyleModifierList()
        {
        // This returns the live collection; adding or removing entries changes this layer
        // directly.
        return m_featureStyleModifierList;
        }
    
    
    /** 
     * @see com.zalberio.midev.cache.ICacheable#isModified()
     */
    public boolean isModified()
        {
        if (m_geometryTable.isClosed())
            {
            return true;
            }

        if (m_linkageTable.isClosed())
            {
            return true;
            }

        return false;
        }

    public LegendRowOrder getLegendRowOrder()
        {
        return this.m_layerSupport.getLegendRowOrder();
        }

    public void setLegendRowOrder(final LegendRowOrder legendRowOrder)
        {
        this.m_layerSupport.setLegendRowOrder(legendRowOrder);
        }

    public String getRefId()
        {
        return this.m_layerSupport.getRefId();
        }

    public void setRefId(final String refId)
        {
        this.m_layerSupport.setRefId(refId);
        }

    } /* class LineLinkageLayer */
