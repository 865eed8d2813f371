package com.zalberio.midev.dp.mapcatalog;

import com.zalberio.midev.dp.common.StyleType;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.style.IStyle;

/**
 *
 * The set of parameters that make up a single entry in the MapInfo Proprietary Catalog Table.
 *
 */
public final class Entry
{
	/**
	 * Only the XY constructor and the spatial-column constructor assign the storage fields;
	 * exactly one of the spatial column or the x/y pair is set, and the other stays null.
	 */
	private final SpatialFormat m_spatialFormat;
	/**
	 * Not final because setFeatureType can change it after construction, which also changes the
	 * result of isXY.
	 */
	private PredominantFeatureType m_featureType;
	private final String m_tableName;
	private final String m_ownerName;
	private final SpatialInfo m_spatialInfo;

	/**
	 * These are final and set in every constructor, so an entry cannot switch between
	 * spatial-column and XY storage after it is built.
	 */
	private final String m_xColumn,
						m_yColumn,
						m_spatialColumn,
						m_indexColumn;

	/**
	 * Stays null until setExtents receives all four corners. getExtents hands out copies so
	 * callers cannot change this envelope.
	 */
	private Envelope m_extents;
	
	private Envelope m_defaultView;
	
	private IStyle m_defaultStyle;
	
	private StyleType m_renditionType;
	
	private String m_renditionColumn;
	
	/**
	 * Boxed so that an unknown row count stays null instead of reading as zero rows.
	 */
	private Integer m_numRows;
	
	/**
	 * Construct an {@code Entry} instance, with an arbitrary {@link com.zalberio.midev.dp.mapcatalog.SpatialFormat SpatialFormat}.
	 *
	 * @param spatialFormat The spatial format, as indicated by the spatial information database column in the
	 * RDMS system table.
	 * 
	 * @param featureType The predominant feature type of the target table.
	 * 
	 * @param tableName The name of the target table.
	 * 
	 * @param ownerName The database user with "owner" privileges over the target table. 
	 * 
	 * @param spatialColumn The name of the spatial column.
	 * 
	 * @param spatialInfo The {@code SpatialInfo} associated with this {@code Entry}
	 */
	public Entry(SpatialFormat spatialFormat, PredominantFeatureType featureType, String tableName, String ownerName, String spatialColumn, SpatialInfo spatialInfo) {
		m_spatialFormat = spatialFormat;
		m_featureType = featureType;
		m_tableName = tableName;
		m_ownerName = ownerName;
		m_spatialInfo = spatialInfo;
		m_spatialColumn = spatialColumn;
		// A spatial-column entry never has x, y or index columns, so isXY is false for it even
		// when the feature type is POINTS.
		m_xColumn = null;
		m_yColumn = null;
		m_indexColumn = null;
		// Starts with no rendition; setRenditionColumn or getInstance sets one later.
		m_renditionType = StyleType.NONE;
	}

	/**
	 * Construct an {@code Entry}, when the x and y columns are specified.
	 *
	 * @param spatialFormat The spatial format, as indicated by the spatial information database column in the
	 * RDMS system table.
	 * 
	 * @param tableName The name of the target table.
	 * 
	 * @param ownerName The database user with "owner" privileges over the target table. 
	 * 
	 * @param xColumn The name of the x column.
	 * 
	 * @param yColumn The name of the y column.
	 * 
	 * @param indexColumn The name of the index column.
	 * 
	 * @param spatialInfo The {@code SpatialInfo} associated with this {@code Entry}.
	 * 
	 * @throws IllegalArgumentException for the XY_MICODE spatial format if IndexColumn field is not present in the catalog record.
	 */
	public Entry(SpatialFormat spatialFormat, String tableName, String ownerName, String xColumn, String yColumn, String indexColumn, SpatialInfo spatialInfo) {
		// XY_MICODE needs an index column, so this constructor rejects a null one here instead of
		// leaving it to fail later. Other formats may pass null.
		if ((spatialFormat == SpatialFormat.XY_MICODE) && (indexColumn == null)) {
			throw new IllegalArgumentException("IndexColummn not specified for spatial format: " + spatialFormat);
		}
		m_spatialFormat = spatialFormat;
		// XY storage can only hold points, so the feature type is fixed to POINTS rather than
		// taken as a parameter.
		m_featureType = PredominantFeatureType.POINTS;
		m_tableName = tableName;
		m_ownerName = ownerName;
		m_spatialInfo = spatialInfo;
		// This stays null so that getSpatialColumn tells callers there is no geometry column and
		// the x/y columns must be used.
		m_spatialColumn = null;
		m_xColumn = xColumn;
		m_yColumn = yColumn;
		m_indexColumn = indexColumn;
		m_renditionType = StyleType.NONE;
	}

	/**
	 * Construct an Entry having a mixed geometry type and a MapBasic rendition column.
	 *
	 * @param spatialFormat The spatial format of the target table.
	 * @param tableName The name of the target table.
	 * @param schema The owner of the target table.
	 * @param spatialColumn The name of the spatial column.
	 * @param styleColumn The name of the MapBasic style column.
	 * @param spatialInfo The {@code SpatialInfo} associated with this {@code Entry}.
	 *
	 * @return The new {@code Entry}.
	 */
	public static Entry getInstance(SpatialFormat spatialFormat, String tableName, String schema, String spatialColumn, String styleColumn, SpatialInfo spatialInfo) {
		Entry retEntry = new Entry(spatialFormat, PredominantFeatureType.MIXED, tableName, schema, spatialColumn, spatialInfo);
		// This overwrites the NONE rendition set by the constructor. The style column may be null,
		// and it is stored as given.
		retEntry.setRenditionColumn(StyleType.MAPBASIC, styleColumn);
		return retEntry;
	}
	
	/**
	 * Register the minimum bounding rectangle associated with this {@code Entry}.
	 *
	 * @param llx The lower-left-hand corner, x-coordinate.
	 * @param lly The lower-left-hand corner, y-coordinate.
	 * @param urx The upper-right-hand corner, x-coordinate.
	 * @param ury The upper-right-hand corner, y-coordinate.
	 */
	public void setExtents(Double llx, Double lly, Double urx, Double ury) {
		// If any corner is null, the extents are cleared instead of being built from partial data.
		if (llx != null && lly != null && urx != null && ury != null) {
			// The envelope uses this entry's SpatialInfo, which is final, so both envelopes share
			// one coordinate system.
			m_extents = new Envelope(llx, lly, urx, ury, m_spatialInfo);
		} else {
			m_extents = null;
		}
	}
	
	/**
	 * @return The extents of the default view.
	 */
	public Envelope getDefaultView() {
		return m_defaultView;
	}

	/**
	 * Register the minimum bounding rectangle associated with the default view for this table.
	 *
	 * @param llx The lower-left-hand corner, x-coordinate.
	 * @param lly The lower-left-hand corner, y-coordinate.
	 * @param urx The upper-right-hand corner, x-coordinate.
	 * @param ury The upper-right-hand corner, y-coordinate.
	 */
	public void setDefaultView(Double llx, Double lly, Double urx, Double ury) {
		if (llx != null && lly != null && urx != null && ury != null) {
			m_defaultView = new Envelope(llx, lly, urx, ury, m_spatialInfo);
		} else {
			m_defaultView = null;
		}
	}
	
	/**
	 * Register the table's default rendition, as an object representing some rendition format.
	 * 
	 * @param defaultStyle The table's default rendition.
	 */
	public void setDefaultStyle(IStyle defaultStyle) {
		m_defaultStyle = defaultStyle;
	}
	
	/**
	 * Registers a rendition ID and the name of a column with a matching rendition
	 * format.
	 *
	 * @param renditionTypeID The rendition ID.
	 * @param renditionColumn The column name.
	 */
	public void setRenditionColumn(StyleType renditionTypeID, String renditionColumn) {
		m_renditionType = renditionTypeID;
		m_renditionColumn = renditionColumn;
	}
	

	
	/**
	 * @param numRows Total number of rows in the target table.
	 */
	public void setNumRows(Integer numRows) {
		m_numRows = numRows;
	}
	
	/**
	 * @return The name of the target table.
	 */
	public String getTableName() {
		return m_tableName;
	}
	
	/**
	 * @return The user, as registered with the target table of this catalog {@code Entry}.
	 */
	public String getOwnerName() {
		return m_ownerName;
	}
	
	/**
	 * @return The spatial format of the target table.
	 */
	public SpatialFormat getSpatialFormat() {
		return m_spatialFormat;
	}
	
	/**
	 * @return The predominant feature type for the table.
	 */
	public PredominantFeatureType getFeatureType() {
		return m_featureType;
	}
	
	/**
	 * Sets the predominant feature type for the table.
	 */
	public void setFeatureType(PredominantFeatureType featureTypeID) {
		m_featureType = featureTypeID;
	}
	
	/**
	 * @return The name of the spatial column in the target table.
	 */
	public String getSpatialColumn() {
		return m_spatialColumn;
	}
	
	/**
	 * @return The name of the x-column.
	 */
	public String getXColumn() {
		return m_xColumn;
	}
	
	/**
	 * @return The name of the y-column.
	 */
	public String getYColumn() {
		return m_yColumn;
	}
	
	/**
	 * @return The extents of the target table.
	 */
	public Envelope getExtents() {
		// Returns a copy so callers cannot change the stored extents. getDefaultView returns its
		// envelope without copying.
		if (m_extents == null) {
			return null;
		} else {
			return m_extents.getCopy();
		}
	}
	
	/**
	 * @return The default style for the target table.
	 */
	public IStyle getDefaultStyle() {
		return m_defaultStyle;
	}
	
	/**
	 * @return The {@code StyleType} of the rendition for the target table.
	 */
	public StyleType getRenditionType() {
		return m_renditionType;
	}
	
	/**
	 * @return The name of the rendition column for the target table.
	 */
	public String getRenditionColumn() {
		return m_renditionColumn;
	}
	
	/**
	 * @return The number of rows in the target table.
	 */
	public Integer getNumRows() {
		return m_numRows;
	}
	
	/**
	 * @return The {@code SpatialInfo} associated with the target table.
	 */
	public SpatialInfo getSpatialInfo() {
		return m_spatialInfo;
	}
	
	public String getIndexColumn() {
		return m_indexColumn;
	}
	
	/**
	 * Tells whether the entry for the target table indicates that it has 
	 * a geometry column or has xy columns.
	 * @return true if the predominant feature type is "points" and 
	 * both xColumn and yColumn are non null.
	 */
	public boolean isXY() {
		// All three conditions must hold. For example, an XY entry whose feature type was later
		// set to LINES returns false.
		return (m_featureType == PredominantFeatureType.POINTS) && (m_xColumn != null) && (m_yColumn != null);
	}
}
