package com.zalberio.midev.mapping;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.legend.LegendRowOverride;
import com.zalberio.midev.mapping.legend.LegendRowOverrideSupport;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.EventSupport;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Map;

/**
 * This class provides support for work with a a IFeatureLayer or any
 * class implementing a ILayer
 *
 */
public final class LayerSupport<T> 
{
    private final Logger m_logger;
    private final ILayer m_layer;
    private final VisibilityConstraintList m_visibilityConstraintList = new VisibilityConstraintList();
    private final EventSupport<VetoableChangeListener> m_vetoableChangeListeners;

    private String m_description;
    private String m_id;
    private boolean m_isRenderable;
    private LegendRowOverrideSupport<T> m_legendRowOverrideSupport;
    private LegendRowOrder m_legendRowOrder;
    /**
     * This specifies an Optional RefId used to identify the datasource upon which 
     * this layer is based.
     */
    private String m_refId;

    /**
     * Constructs a layer Support for a iLayer
     *
     * @param logger the logger used to report listener errors.
     * @param layer theILayer that this object is adding functionality to.
     * @param id an initial, unconstrained ID
     */
    public LayerSupport(Logger logger, ILayer layer, String id)
    {
        ArgumentValidator.assertNotNullReference("logger", logger);
        ArgumentValidator.assertNotNullReference("layer", layer);
        ArgumentValidator.assertNotNullReference("id", id);
        m_logger = logger;
        m_layer = layer;
        m_vetoableChangeListeners = new EventSupport<VetoableChangeListener>();
        m_isRenderable = true;
        m_id = id;
        m_legendRowOverrideSupport = new LegendRowOverrideSupport<T>();
    }

    /**
     * Constructs a copy of the layer Support supplied.
     *
     * @param toCopy A layer Support to be copied
     * @throws IllegalArgumentException if toCopy is null.
     */
    private LayerSupport(LayerSupport<T> toCopy)
    {
        ArgumentValidator.assertNotNullReference("layerSupport", toCopy);

        // Visibility constraints are deep-copied, but listeners, logger and layer are shared with
        // the source object.
        for (IVisibilityConstraint visibilityConstraint : toCopy.m_visibilityConstraintList)
        {
            m_visibilityConstraintList.add(visibilityConstraint.getCopy());
        }
        m_vetoableChangeListeners = new EventSupport<VetoableChangeListener>();

        for (VetoableChangeListener listener : toCopy.m_vetoableChangeListeners)
        {
            m_vetoableChangeListeners.add(listener);
        }
        m_logger = toCopy.m_logger;
        // The copy keeps a reference to the same owning layer, so its events report that layer as
        // their source.
        m_layer = toCopy.m_layer;
        m_description = toCopy.m_description;
        m_id = toCopy.m_id;
        m_isRenderable = toCopy.m_isRenderable;
        // Overrides are copied so that changes to the copy's map do not affect the source.
        m_legendRowOverrideSupport = toCopy.m_legendRowOverrideSupport.getCopy();
        m_legendRowOrder = toCopy.m_legendRowOrder;
        m_refId = toCopy.m_refId;
    }

    /**
     * @return a copy of this LayerSupport.
     */
    public LayerSupport<T> getCopy()
    {
        return new LayerSupport<T>(this);
    }

    /**
     * Returns the description String for this LayerSupport.
     * It is used, for example, as the label used within a Legend.
     *
     * @return The description String
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * Sets the name of the description String.
     *
     * @param description the new description String. It could be null.
     */
    public void setDescription(String description)
    {
        m_description = description;
    }

    /**
     * Retrieves the ID.
     *
     * @return the ID for this LayerSupport
     */
    public String getId()
    {
        return m_id;
    }

    /**
     * Sets the IDString for this LayerSupport. It cannot be null.
     *
     * @param id The new identifier for this LayerSupport.
     * @throws IllegalArgumentException if id is null.
     * @throws MapInfoRuntimeException If a listener vetoes the change, e.g. because the ID passed is the same
     * as one contained by some other object in its level id - conflicting with another.
     */
    public void setId(String id)
    {
        ArgumentValidator.assertNotNullReference("Id", id);
        // Listeners are notified before the ID changes, so a veto leaves the old ID in place.
        firePropertyChange(m_id, id);
        m_id = id;
    }

    /**
     * Establishes whether this LayerSupport is renderable through the renderer.
     *
     * @return true if this LayerSupport can and should be rendered.
     */
    public boolean isRenderable()
    {
        return m_isRenderable;
    }

    /**
     * Decides whether this LayerSupport should be rendered.
     *
     * @param isRenderable set this to true if the LayerSupport should be rendered.
     */
    public void setRenderable(boolean isRenderable)
    {
        m_isRenderable = isRenderable;
    }

    /**
     * Returns the visibility constraints of this LayerSupport.
     *
     * @return the visibility constraint list, which can be modified
     */
    public VisibilityConstraintList getVisibilityConstraints()
    {
        return m_visibilityConstraintList;
    }

    /**
     * Removes a VetoableChangeListener from the layer - of use to the client
     * @param listener the VetoableChangeListener to remove.
     * @throws IllegalArgumentException if listener is null.
     */
    public void removeVetoableChangeListener(VetoableChangeListener listener)
    {
        m_vetoableChangeListeners.remove(listener);
    }

    /**
     * Adds a VetoableChangeListener to the layer - of use to the client
     * @param listener the VetoableChangeListener to add.
     * @throws IllegalArgumentException if listener is null.
     */
    public void addVetoableChangeListener(VetoableChangeListener listener)
    {
        m_vetoableChangeListeners.add(listener);
    }

    private void firePropertyChange(String oldValue, String newValue)
    {
        // The event source is the owning layer, so listeners can tell which layer is being
        // renamed.
        PropertyChangeEvent event = new PropertyChangeEvent(this.m_layer, "Id", oldValue, newValue);
        for (VetoableChangeListener listener : m_vetoableChangeListeners)
        {
            try
            {
                listener.vetoableChange(event);
            }
            catch (PropertyVetoException ex)
            {
                // A veto is turned into an unchecked exception with an ID-conflict key, whatever
                // the reason for the veto was.
                throw new MapInfoRuntimeException("ComEx_IDAlreadyExists", ex);
            }
            catch (Exception ex)
            {
                // Any other listener failure is logged and does not stop the ID change.
                m_logger.error(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Returns a String representing an identifier.  The identifier is generated
     * by taking the prefix String parameter and appending a random integer between 0
     * inclusive and Integer.MAX_VALUE exclusive. Has no guarantee on uniqueness with other identifiers.
     *
     * @param prefix The string to prepend to the identifier.  Can be null or empty String.
     * @return An identifier String.
     */
    public static String createID(String prefix)
    {
        // Math.random is below 1, so the product stays below Integer.MAX_VALUE; for example 0.5
        // gives 1073741823.
        int id = (int) (Math.random() * (Integer.MAX_VALUE));
        return prefix == null ? Integer.toString(id) : prefix + Integer.toString(id);
    }

    /**
     * Returns the java.util.Map that stores associations between themes and their legend row overrides.
     *
     * @return the java.util.Map that stores associations between themes and their legend row overrides.
     */
    public Map<T, LegendRowOverride> getLegendRowOverride()
    {
        return m_legendRowOverrideSupport.getLegendRowOverride();
    }

    /**
     * Returns the name of the table's default geometry column, or null if the table has none.
     */
    public String getReferenceGeometryExpression(ITable table)
    {
        String referenceGeometryExpression = null;
        IFeatureCollectionMetadata fcmd = table.getMetadata();
        int geometryColumnIndex = FeatureUtilities.getDefaultGeometryIndex(fcmd);

        if (geometryColumnIndex != -1)
        {
            AttributeDefinitionCollection attributeDefinitions = fcmd.getAttributeDefinitions();
            referenceGeometryExpression = attributeDefinitions.get(geometryColumnIndex).getName();
        }

        return referenceGeometryExpression;
    }

    /**
     * Returns the name of the default style column found for the default geometry column, or null
     * if there is none.
     */
    public String getStyleColumnExpression(ITable table)
    {
        String styleColumnExpression = null;

        IFeatureCollectionMetadata fcmd = table.getMetadata();
        int geometryColumnIndex = FeatureUtilities.getDefaultGeometryIndex(fcmd);
        int styleColumnIndex = FeatureUtilities.getDefaultStyleIndex(fcmd, geometryColumnIndex);
        styleColumnExpression = (styleColumnIndex == -1) ? null : fcmd.getAttributeDefinitions().get(styleColumnIndex).getName();
        
        return styleColumnExpression;
    }

    public LegendRowOrder getLegendRowOrder()
    {
        return m_legendRowOrder;
    }

    /**
     * Determines what order the legend row items will be listed in.
     * @param legendRowOrder the order of the legend row items
     */
    public void setLegendRowOrder(LegendRowOrder legendRowOrder)
    {
        this.m_legendRowOrder = legendRowOrder;
    }
    
    /**
     * Returns the optional RefId used to identify the datasource upon which 
     * this layer is based. May be null if it has not been set.
     */
	public String getRefId() {
		return m_refId;
	}

	public void setRefId(String refId) {
		this.m_refId = refId;
	}
}
