/*
 * FeatureLayer presents a table as a map layer whose constructor binds it either to a reference
 * geometry column, taking the coordinate system from that column's spatial info, or to the table's
 * default raster column with no coordinate system. Identity, description, renderability,
 * visibility constraints, vetoable listeners, legend row order and ref id all live in a
 * LayerSupport instance that each accessor delegates to. Copies duplicate the LayerSupport and
 * every style modifier but share the table, column names and coordinate system. getBounds and
 * isModified read the table's current metadata and state on each call.
 */
package com.zalberio.midev.mapping;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.collections.UniqueIDCollection;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ITable;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.util.FeatureUtilities;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.mapping.legend.LegendRowOrder;
import com.zalberio.midev.mapping.thematics.IFeatureStyleModifier;

import java.beans.VetoableChangeListener;

/**
 * Default implementation of {@link IFeatureLayer} metadata.
 *
 */
public final class FeatureLayer implements IFeatureLayer, ICacheable {

	/**
	 * Passed to LayerSupport in the public constructor, which logs on this layer's behalf.
	 */
	private static final Logger LOG = Logger.getInstance(FeatureLayer.class);

	private final LayerSupport m_layerSupport;

	private final ITable m_table;

	private final String m_geometryColumn;
	
	private final String m_rasterColumn;
	
	private final String m_styleColumn;

	private final CoordSys m_coordSys;

	/**
	 * Keyed by ID; the copy constructor re-adds each copied modifier under its original ID so
	 * lookups by ID still work on the copy.
	 */
	private final UniqueIDCollection<IFeatureStyleModifier> m_featureStyleModifierList =
		new UniqueIDCollection<IFeatureStyleModifier>();

	/**
	 * A Boolean rather than boolean: the one- and two-argument constructors pass null, so null
	 * means no setting was given.
	 */
	private Boolean m_showLineDirection;

	private String m_namedLabelSourceRef;

	/**
	 * Default constructor.
	 *
	 * @param table table on which this layer is based.
	 * @param layerId may be <code>null</code>.
	 */
	public FeatureLayer(ITable table, String layerId, Boolean showLineDirection) {
		super();
		
		// A missing id is replaced by a generated one built with the "FeatureLayer_" prefix, so
		// the layer always has an id.
		if (layerId == null) {
			layerId = LayerSupport.createID("FeatureLayer_");
		}
		m_layerSupport = new LayerSupport(LOG, this, layerId);
		
		// determine the layer's geometry or raster column and coordsys
		m_geometryColumn = m_layerSupport.getReferenceGeometryExpression(table);
		IFeatureCollectionMetadata fcmd = table.getMetadata();
		// Exactly one of the geometry and raster columns ends up non-null; a geometry column takes
		// priority over any raster column.
		if (m_geometryColumn != null) {
			m_rasterColumn = null;
			// Casts the attribute definition named by the geometry expression to a geometry
			// definition to reach its coordinate system.
			m_coordSys = ((IGeometryAttributeDefinition)fcmd.getAttributeDefinitions().get(m_geometryColumn)).getSpatialInfo().getCoordSys();
		}
		else {
			int rasterColumnIndex = FeatureUtilities.getDefaultRasterIndex(fcmd);
			// An index of -1 means the table has neither a geometry nor a raster column, so
			// construction fails with a message key.
			if (rasterColumnIndex == -1) {
				throw new MappingRuntimeException("MapEx_TableNoGeometryColumn");
			}
			m_rasterColumn = fcmd.getAttributeDefinitions().get(rasterColumnIndex).getName();
			// Raster layers carry no coordinate system, so getCoordSys returns null for them.
			m_coordSys = null;
		}
		m_styleColumn = m_layerSupport.getStyleColumnExpression(table);
		m_table = table;
		m_showLineDirection = showLineDirection;
	}

	public FeatureLayer(ITable table) {
		this(table, null, null);
	}

	public FeatureLayer(ITable table, String layerId) {
		this(table, layerId, null);
	}

	private FeatureLayer(FeatureLayer toCopy) {
		// LayerSupport is copied rather than shared, while the table, column names and coordinate
		// system are shared by reference.
		m_layerSupport = toCopy.m_layerSupport.getCopy();
		m_table = toCopy.m_table;
		m_geometryColumn = toCopy.m_geometryColumn;
		m_rasterColumn = toCopy.m_rasterColumn;
		m_styleColumn = toCopy.m_styleColumn;
		m_coordSys = toCopy.m_coordSys;
		m_showLineDirection = toCopy.m_showLineDirection;
		m_namedLabelSourceRef = toCopy.m_namedLabelSourceRef;

		// Each modifier is copied with getCopy and stored under the same ID it had in the source
		// list.
		for (IFeatureStyleModifier fsm : toCopy.m_featureStyleModifierList) {
			String id = toCopy.m_featureStyleModifierList.idOf(fsm);
			m_featureStyleModifierList.add(id, fsm.getCopy());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public FeatureLayer getCopy() {
		return new FeatureLayer(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription() {
		return m_layerSupport.getDescription();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setDescription(String name) {
		m_layerSupport.setDescription(name);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLayerId() {
		return m_layerSupport.getId();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setLayerId(String layerId) {
		m_layerSupport.setId(layerId);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isRenderable() {
		return m_layerSupport.isRenderable();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setRenderable(boolean isRenderable) {
		m_layerSupport.setRenderable(isRenderable);
	}

	/**
	 * {@inheritDoc}
	 */
	public ITable getTable() {
		return m_table;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getGeometryColumn() {
		return m_geometryColumn;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getRasterColumn() {
		return m_rasterColumn;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getStyleColumn() {
		return m_styleColumn;
	}

	/**
	 * {@inheritDoc}
	 */
	public CoordSys getCoordSys() {
		return m_coordSys;
	}

	/**
	 * {@inheritDoc}
	 */
	public Envelope getBounds() {
		// Uses the geometry column when present, otherwise the raster column; the constructor
		// guarantees one of them is set.
		String column = m_geometryColumn != null ? m_geometryColumn : m_rasterColumn;
		return m_table.getMetadata().getEnvelope(column);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public UniqueIDCollection<IFeatureStyleModifier> getFeatureStyleModifierList() {
		return m_featureStyleModifierList;
	}

	/**
	 * {@inheritDoc}
	 */
	public VisibilityConstraintList getVisibilityConstraints() {
		return m_layerSupport.getVisibilityConstraints();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void addVetoableChangeListener(VetoableChangeListener listener) {
		m_layerSupport.addVetoableChangeListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	public void removeVetoableChangeListener(VetoableChangeListener listener) {
		m_layerSupport.removeVetoableChangeListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean isModified() {
		// A closed table also counts as modified, so this returns true both after the table
		// changes and once it is closed.
		return m_table.isClosed() || m_table.isModified();
	}

	/**
	 * Returns null when no line-direction setting was supplied to the constructor or the setter.
	 */
	public Boolean showLineDirection() {
		return m_showLineDirection;
	}

	public void setShowLineDirection(Boolean showLineDirection) {
		m_showLineDirection = showLineDirection;
	}

    /**
     * {@inheritDoc}
     */
	public void setLegendRowOrder(LegendRowOrder legendRowOrder) {
		m_layerSupport.setLegendRowOrder(legendRowOrder);
	}

	/**
	 * {@inheritDoc}
	 */
	public LegendRowOrder getLegendRowOrder() {
		return m_layerSupport.getLegendRowOrder();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setRefId(String refId) {
		m_layerSupport.setRefId(refId);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRefId() {
		return m_layerSupport.getRefId();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getNamedLabelSourceRef() {
		return m_namedLabelSourceRef;
	}

	public void setNamedLabelSourceRef(String namedLabelSourceRef) {
		m_namedLabelSourceRef = namedLabelSourceRef;
	}
}
