/*
 * Builds the parts an XY table needs from a JDBC table. createXYInfo finds the X and Y column
 * names, spatial info, style and extents, first from column hints and then from the map catalog
 * entry, and runs a MIN/MAX aggregate query for the extents if neither source gives a non-empty
 * envelope. create rewrites an attribute definition collection so that the X column becomes one
 * point geometry attribute and the Y and index columns are removed. createXYTable wraps a table in
 * an XYTable, or in a CacheableXYTable when the table is cacheable.
 */
package com.zalberio.midev.dp.jdbc.xy;

import com.zalberio.midev.cache.ICacheable;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.IJDBCTable;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.mapcatalog.MapCatalog;
import com.zalberio.midev.dp.mapcatalog.Entry;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.language.aggregation.AggregatingOperation;
import com.zalberio.midev.language.aggregation.AggregatingSearch;
import com.zalberio.midev.language.aggregation.AggregatingSelectList;
import com.zalberio.midev.style.IStyle;

import java.sql.Connection;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.dbutils.DbUtils;

/**
 * Utility methods for XY Tables.
 *
 */
public final class XYUtil {
    
    /**
     * Default geometry attribute name; it is the same string XYTableMetadata treats as its
     * synthetic geometry column.
     */
    final static String GEOM_COLUMN_NAME = "Obj";
    
    private XYUtil() {
    }

    /**
     * Generates a new AttributeDefinitionCollection, based on a JDBC-type collection,
     * but in the format and containing the contents appropriate for an XY Table
     * 
     * @param xyInfo the XYInfo for the XY table in question
     * @param baseAttributeDefinitionCollection the JDBC-type AttributeDefinitionCollection
     * @return a new AttributeDefinitionCollection in the XY table format, or the base
     *         collection if the X and Y columns were not both found
     */
    public static AttributeDefinitionCollection create(final XYInfo xyInfo, final AttributeDefinitionCollection baseAttributeDefinitionCollection) {
        return create(xyInfo, baseAttributeDefinitionCollection, GEOM_COLUMN_NAME);
    }
    
    public static AttributeDefinitionCollection create(final XYInfo xyInfo, final AttributeDefinitionCollection baseAttributeDefinitionCollection,
                                                        final String geometryColumn) {
        // The list is edited through a ListIterator so that the new geometry definition takes the
        // X column's position.
        final List<IAttributeDefinition> attributeDefinitionList = baseAttributeDefinitionCollection.toList();

        final ListIterator<IAttributeDefinition> itr = attributeDefinitionList.listIterator();

        final String xColumn = xyInfo.getXColumn();
        final String yColumn = xyInfo.getYColumn();
        final String indexColumn = xyInfo.getIndexColumn();
        final SpatialInfo spatialInfo = xyInfo.getSpatialInfo();
        final IStyle defaultStyle = xyInfo.getDefaultStyle();
        final String styleAttribute = xyInfo.getStyleAttribute();
        
        // iterate through the list of column names looking for and handling 
        // the x, y & index columns
        
        int numGeomColumnsFound = 0;
        
        // X and Y are matched ignoring case, the index column with case; columns [ID, LON, LAT,
        // NAME] with X=LON and Y=LAT become [ID, Obj, NAME]. The count must end at exactly 2, so a
        // missing X or Y, or a name matched twice, returns the base collection unchanged.
        while (itr.hasNext()) {
            final IAttributeDefinition def = itr.next();
            final String defName = def.getName();
            
            if (defName.equalsIgnoreCase(xColumn)) {
                ++numGeomColumnsFound;
                // add inserts before the iterator's next element, so the geometry definition lands
                // where X was and is not visited again by the loop.
                itr.remove();

                // Replace the XColumn attribute definition with a feature
                // geometry attribute definition that used the originating xColumn
                // attribute, and initialise it to the geometry column name with
                // which the table should be fronted.
                
                itr.add(
                    AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(
                        geometryColumn,
                        spatialInfo,
                        true,
                        false,
                        defaultStyle,
                        styleAttribute
                    )
                );
            } else if (defName.equalsIgnoreCase(yColumn)) {
                // remove the Y column
                ++numGeomColumnsFound;
                itr.remove();
            } else {
                // Reached only for names that are neither X nor Y, so an index column equal to X
                // or Y is treated as a coordinate column; a null index column never matches.
                if (defName.equals(indexColumn)) {
                    itr.remove();
                }
            }
        }
        
        // If we joined the geometry stuff into one, return the new list,
        // otherwise it's as if we never prepared it.
        
        return numGeomColumnsFound != 2 ? baseAttributeDefinitionCollection : new AttributeDefinitionCollection(attributeDefinitionList);
    }
    
    public static XYTable createXYTable(final IDataSourceTable table, final XYInfo xyInfo) {
        // Cacheable tables get the cacheable wrapper so that the capability is kept.
        if (table instanceof ICacheable) {
            return new CacheableXYTable(table, xyInfo);
        }
        return new XYTable(table, xyInfo);
    }
    
    /**
     * Returns an XYInfo derived from the given JDBC table.
     * 
     * @param table a JDBC data table
     * @return the XYInfo or null
     */
    public static XYInfo createXYInfo(final IJDBCTable table) {
        // getMapCatalogEntry later casts this definition to JDBCNamedTableDefinition, so a table
        // that reaches the catalog step must have a named definition.
        final IJDBCTableDefinition tableDefinition = table.getDefinition();
        final List<ColumnHint> columnHints = tableDefinition.getColumnHints();
        
        // derive an XYInfo from one of the column hints
        
        final ColumnHint xColumnHint = findXColumnHint(columnHints);
        final ColumnHint yColumnHint = findYColumnHint(columnHints);
        
        XYInfo xyInfo = null;
        
        final AttributeDefinitionCollection attributeDefinitions = table.getMetadata().getAttributeDefinitions();
        
        // A hint for only one of X and Y is an error; with both, the hint-based XYInfo is returned
        // at once only if its extents are non-empty, otherwise the catalog and the query below may
        // supply them.
        if (xColumnHint != null || yColumnHint != null) {
            if (xColumnHint == null || yColumnHint == null) {
                throw new IllegalStateException("There must be two column hints for X and Y columns");
            }
            
            xyInfo = createXYInfo(xColumnHint, yColumnHint, attributeDefinitions);
            
            final Envelope envelope = xyInfo.getEnvelope();
            
            if (envelope != null && !envelope.isEmpty()) {
                return xyInfo;
            }
        }
        
        // derive an XYInfo from the mapcatalog
        
        final Entry mapCatalogEntry = getMapCatalogEntry(table);
        
        // The catalog is used only when its entry marks the table as XY; if hints already gave an
        // XYInfo, only the catalog extents are taken, and they may again be null or empty.
        if (mapCatalogEntry != null && mapCatalogEntry.isXY()) {
            if (xyInfo == null) {
                xyInfo = createXYInfo(mapCatalogEntry, attributeDefinitions);
            } else {
                xyInfo.setEnvelope(mapCatalogEntry.getExtents());
            }
        }

        // If we have an XYInfo, make sure it has an envelope before returning it
        
        if (xyInfo != null) {
            // Last resort: compute extents by querying the data. With neither hints nor an XY
            // catalog entry, null is returned and no query runs.
            final Envelope envelope = xyInfo.getEnvelope();
            if (envelope == null || envelope.isEmpty()) {
                // We still haven't got an envelope. Generate one manually.
                final Envelope extents = 
                    getXYTableExtents(table,
                            xyInfo.getXColumn(),
                            xyInfo.getYColumn(),
                            xyInfo.getSpatialInfo());
                xyInfo.setEnvelope(extents);
            }
            return xyInfo;
        }

        return null;
    }

    private static Entry getMapCatalogEntry(final IJDBCTable table) {
        // A connection is opened just for the catalog lookup and closed quietly in finally, even
        // if the lookup throws.
        final Connection connection = table.getDataSource().obtainConnection();
        try {
            final JDBCNamedTableDefinition namedTableDefinition = (JDBCNamedTableDefinition) table.getDefinition();
            return MapCatalog.getEntrySilently(namedTableDefinition.getEntityDescription(), connection);
        } finally {
            DbUtils.closeQuietly(connection);
        }
    }
    
    private static Envelope getXYTableExtents(final IJDBCTable table,
                                              final String xColumn,
                                              final String yColumn,
                                              final SpatialInfo spatialInfo) {
        // The order of the selects fixes the result indices 0 to 3 as xMin, yMin, xMax, yMax,
        // matching the Envelope constructor; points (1,5) and (3,2) give Envelope(1, 2, 3, 5).
        final AggregatingSelectList select = new AggregatingSelectList();
        select.add(xColumn, AggregatingOperation.MIN);
        select.add(yColumn, AggregatingOperation.MIN);
        select.add(xColumn, AggregatingOperation.MAX);
        select.add(yColumn, AggregatingOperation.MAX);

        final AggregatingSearch search = new AggregatingSearch(select);
        final ICursor cursor = table.search(search);
        try {
            // Only the first row is read; if the cursor is empty or any aggregate is null, for
            // example on an empty table, null is returned. The cursor is disposed either way.
            if (cursor.hasNext()) {
                final IFeature feature = cursor.next();
                if (!feature.isNull(0) && !feature.isNull(1) && !feature.isNull(2) && !feature.isNull(3)) {
                    return new Envelope(
                            feature.getDouble(0), // xMin
                            feature.getDouble(1), // yMin
                            feature.getDouble(2), // xMax
                            feature.getDouble(3), // yMax
                            spatialInfo);
                }
            }
        } finally {
            cursor.dispose();
        }
        return null;
    }

    /**
     * The first hint marked as X wins and later ones are ignored; findYColumnHint works the same
     * way for Y.
     */
    private static ColumnHint findXColumnHint(final List<ColumnHint> columnHints) {
        for (final ColumnHint hint : columnHints) {
            if (hint.isXColumn()) {
                return hint;
            }
        }
        return null;
    }
    
    private static ColumnHint findYColumnHint(final List<ColumnHint> columnHints) {
        for (final ColumnHint hint : columnHints) {
            if (hint.isYColumn()) {
                return hint;
            }
        }
        return null;
    }

    private static XYInfo createXYInfo(final ColumnHint xColumnHint, final ColumnHint yColumnHint,
            final AttributeDefinitionCollection attributeDefinitions) {
        // An index flag on the X hint takes precedence over one on the Y hint; with neither
        // flagged, the index column stays null.
        String indexColumn = null;
        if (xColumnHint.isIndexColumn()) {
            indexColumn = xColumnHint.getName();
        } else if (yColumnHint.isIndexColumn()) {
            indexColumn = yColumnHint.getName();
        }
        // Spatial info, style, extents, default view and style column come only from the X hint;
        // the Y hint contributes only its name.
        return createXYInfo(
                xColumnHint.getName(),
                yColumnHint.getName(),
                xColumnHint.getSpatialInfo(),
                xColumnHint.getStyle(),
                xColumnHint.getExtents(),
                xColumnHint.getDefaultView(),
                xColumnHint.getStyleColumn(),
                indexColumn,
                attributeDefinitions);
    }

    private static XYInfo createXYInfo(final Entry entry, final AttributeDefinitionCollection attributeDefinitions) {
        return createXYInfo(
                entry.getXColumn(),
                entry.getYColumn(),
                entry.getSpatialInfo(),
                entry.getDefaultStyle(),
                entry.getExtents(),
                entry.getDefaultView(),
                entry.getRenditionColumn(),
                entry.getIndexColumn(),
                attributeDefinitions);
    }

    private static XYInfo createXYInfo(final String xColumn, final String yColumn,
                                       final SpatialInfo spatialInfo, final IStyle defaultStyle,
                                       final Envelope extents, final Envelope defaultView,
                                       final String styleAttribute, final String indexColumn,
                                       final AttributeDefinitionCollection attributeDefinitions) {
        // The names are looked up in the attribute definitions so that the XYInfo uses the
        // definitions' own spelling, which create later matches against.
        final XYInfo xyInfo = new XYInfo(attributeDefinitions.get(xColumn).getName(), attributeDefinitions.get(yColumn).getName(), spatialInfo);
        xyInfo.setDefaultStyle(defaultStyle);
        xyInfo.setDefaultView(defaultView);
        xyInfo.setEnvelope(extents);
        xyInfo.setStyleAttribute(styleAttribute);
        xyInfo.setIndexColumn(indexColumn);
        return xyInfo;
    }
}
