/*
 * Holds the metadata for one JDBC table: attribute definitions, primary key, supported query
 * languages, column hints, single-column indices, and the extents and default views of its
 * geometry columns. The constructor does all the derivation. It keys single-field indices and
 * geometry envelopes by upper-cased column name, applies default views from the hints, and builds
 * geohash scale metadata through createGeoHashIndexMetadata when a geometry column is found.
 * Lookups upper-case the name they receive, and the geometry lookups first reject names that are
 * not geometry attributes. Count, character-set and predominant-geometry-type queries are
 * unsupported and either throw or report unknown.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.coordsys.transform.CoordTransform;
import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.GeoHashIndexMetadata;
import com.zalberio.midev.data.ISpatialIndexMetadata;
import com.zalberio.midev.data.IUpdateableTableMetadata;
import com.zalberio.midev.dp.common.AbstractTableMetadata;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.dp.jdbc.utils.JdbcDataAccessUtilities;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.aggregation.AggregationCapabilities;
import com.zalberio.midev.language.aggregation.AggregationLanguage;
import com.zalberio.midev.language.aggregation.ScaleAggregationCapability;
import com.zalberio.midev.type.MVL;
import com.zalberio.midev.util.ArgumentValidator;
import com.pb.lisdk.grid.geohash.GeoHashScaleOperations;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of {@link IUpdateableTableMetadata} for JDBC Tables.
 * 
 */
public final class JDBCTableMetadata extends AbstractTableMetadata implements
        IUpdateableTableMetadata, IJDBCTableMetadata, ISpatialIndexMetadata
{
    /**
     * Kinds of data change a table may permit; a set of these is passed to the constructor.
     */
    public enum ModifyPrivilege
    {
        INSERT, UPDATE, DELETE;
        
        /**
         * Converts a string to the enum value or null if no match is found.
         */
        protected static ModifyPrivilege createPrivilege(final String privilegeName)
        {
            // Matching ignores case, so "insert" and "Insert" both give INSERT. A null argument
            // throws NullPointerException, because the call is made on the argument itself.
            if ( privilegeName.equalsIgnoreCase("INSERT")) return INSERT;
            if ( privilegeName.equalsIgnoreCase("UPDATE")) return UPDATE;
            if ( privilegeName.equalsIgnoreCase("DELETE")) return DELETE;
            // Any other name, including an empty string, yields null, so callers must check the
            // result before adding it to a privilege set.
            return null;
        }        
    }
    // data members
    private final Map<ILanguage, ILanguageCapabilities> m_languageCapabilities;
    private final AttributeDefinitionCollection m_attributeDefinitions;
    private final Set<ModifyPrivilege> m_modifyPrivileges;
    /**
     * Keys are upper-cased column names, so lookups through isIndexed and getIndex match whatever
     * case the caller uses.
     */
    private final Map<String, JDBCIndex> m_mapAttributeName2NonCompositeIndex;
    /**
     * Filled from column hints in the constructor and later by setDefaultView; a geometry column
     * without a default view has no entry, and getDefaultView then returns null.
     */
    private final Map<String, Envelope> m_mapAttributeName2DefaultView;
    /**
     * Each geometry column named by a FEATURE_GEOMETRY hint gets one entry, so getEnvelope returns
     * null only for geometry columns that had no such hint.
     */
    private final Map<String, Envelope> m_mapAttributeName2Envelope;
    private final PrimaryKeyMetadata m_primaryKeyMetadata;
    private final List<ColumnHint> m_columnHints;
    private final boolean m_isCRUDSynchronized;
    private final IJDBCMetadataUpdater m_metadataUpdater;
    /**
     * Not final so setGeoHashIndexMetadata can replace the value computed in the constructor.
     */
    private GeoHashIndexMetadata m_geoHashIndexMetadata;

    /**
     * The four sets below group geometry types into the point, line, area and text families that
     * compareGeometryType tests against.
     */
    private static final Set<GeometryType> POINT_GEOMETRY_TYPES = EnumSet
            .of(GeometryType.POINT);
    private static final Set<GeometryType> LINE_GEOMETRY_TYPES = EnumSet.of(
            GeometryType.LINE_STRING, GeometryType.CURVE,
            GeometryType.LEGACY_ARC);
    private static final Set<GeometryType> AREA_GEOMETRY_TYPES = EnumSet.of(
            GeometryType.POLYGON, GeometryType.MULTI_POLYGON);
    private static final Set<GeometryType> TEXT_GEOMETRY_TYPES = EnumSet
            .of(GeometryType.LEGACY_TEXT);

    /**
     * Create a <code>JDBCTableMetadata</code> 
     */
    public JDBCTableMetadata(final boolean isReadOnly,
                             final Set<ModifyPrivilege> privileges,
                             final List<JDBCIndex> indices,
                             final AttributeDefinitionCollection attributeDefinitions,
                             final Map<ILanguage, ILanguageCapabilities> languageCapabilities,
                             final PrimaryKeyMetadata primaryKeyMetadata,
                             final Map<CursorProperties, Object> cursorProperties,
                             final List<ColumnHint> columnHints,
                             final boolean isCRUDSynchronized,
                             final IJDBCMetadataUpdater metadataUpdater)
    {
        // The read-only flag and cursor properties are handed to the superclass, which answers
        // isReadOnly and supportsUpdate.
        super(isReadOnly, null, cursorProperties);
        ArgumentValidator.assertNotNullReference("columnHints", columnHints);
        
        // This is a read-only view, not a copy, so later changes to the caller's list would still
        // show through getColumnHints.
        m_columnHints = Collections.unmodifiableList(columnHints);
        
        m_modifyPrivileges = privileges;
        m_attributeDefinitions = attributeDefinitions;
        m_mapAttributeName2NonCompositeIndex = new HashMap<String, JDBCIndex>(
                indices.size());
        for (JDBCIndex index : indices)
        {
            // Composite indices are skipped because an index is keyed by a single column name. If
            // two single-field indices cover the same column, the later one in the list replaces
            // the earlier.
            if (index.getIndexFields().size() == 1) // only non-composite indices are considered
            {
                m_mapAttributeName2NonCompositeIndex.put(index.getIndexFields()
                        .get(0).toUpperCase(), index);
            }
        }
        
        m_mapAttributeName2DefaultView = new HashMap<String, Envelope>();
        m_mapAttributeName2Envelope = new HashMap<String, Envelope>();

        m_languageCapabilities = Collections.unmodifiableMap(languageCapabilities);
        m_primaryKeyMetadata = primaryKeyMetadata;
        
        // Both variables keep the values from the last geometry hint in the list, so with several
        // geometry columns the geohash metadata is built from the last one's envelope.
        Envelope envelope = null;
        IGeometryAttributeDefinition geomAttDef = null;
        for (ColumnHint columnHint : m_columnHints)
        {
            if (columnHint.getAttributeType() == AttributeType.FEATURE_GEOMETRY)
            {
                final Envelope defaultView = columnHint.getDefaultView();
                envelope = columnHint.getExtents();
                final String columnName = columnHint.getName();
                geomAttDef = (IGeometryAttributeDefinition) m_attributeDefinitions.get(columnName);
                
                // When the hint gives no extents, an envelope is built from the column's spatial
                // info; createGeoHashIndexMetadata then sees it and checks isEmpty.
                if (envelope == null)
                {
                    envelope = new Envelope(geomAttDef.getSpatialInfo());
                }
                m_mapAttributeName2Envelope.put(columnName.toUpperCase(), envelope);
                if (defaultView != null)
                {
                    // This goes through the public setter, which validates the column. The
                    // attribute definitions must therefore be assigned before this loop runs.
                    setDefaultView(columnName, defaultView);
                }
            }
        }
        m_isCRUDSynchronized = isCRUDSynchronized;
        m_metadataUpdater = metadataUpdater;
        
        // A non-null geomAttDef means at least one geometry hint was processed; with no geometry
        // column, no geohash metadata is attempted.
        m_geoHashIndexMetadata = geomAttDef != null ? createGeoHashIndexMetadata(m_columnHints, 
                m_languageCapabilities, envelope) : null;
    }
    
    @Override
    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages()
    {
        return m_languageCapabilities;
    }

    /**
     * Only single-column indices are recorded, so a column that appears only inside a composite
     * index reports false.
     */
    @Override
    public boolean isIndexed(final String attributeName)
    {
        // Composite indices are not considered
        return m_mapAttributeName2NonCompositeIndex.get(attributeName
                .toUpperCase()) != null;
    }

    /**
     * Always throws; callers must not rely on per-attribute character sets for this table.
     */
    @Override
    public CharSet getCharSet(final String attributeName)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setDefaultView(final String geometryAttributeName,
            final Envelope view)
    {        
        validateGeometryAttribute(geometryAttributeName);
        m_mapAttributeName2DefaultView.put(geometryAttributeName.toUpperCase(),
                view);
    }

    /**
     * Always false, which tells callers not to call getCount; that method throws.
     */
    @Override
    public boolean isCountKnown()
    {
        return false;
    }
    
    @Override
    public long getCount()
    {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public Envelope getEnvelope(final String geometryAttributeName)
    {
        validateGeometryAttribute(geometryAttributeName);
        return m_mapAttributeName2Envelope.get(geometryAttributeName
                .toUpperCase());
    }
    
    @Override
    public Envelope getDefaultView(final String geometryAttributeName)
    {
        validateGeometryAttribute(geometryAttributeName);
        return m_mapAttributeName2DefaultView.get(geometryAttributeName
                .toUpperCase());
    }
    
    /**
     * After validation this always returns false. That sends every has*Geometries call down the
     * UNKNOWN branch of compareGeometryType.
     */
    public boolean isPredominantGeometryTypeKnown(String geometryAttributeName)
    {
        validateGeometryAttribute(geometryAttributeName);
        return false;
    }

    @Override
    public GeometryType getPredominantGeometryType(
            final String geometryAttributeName)
    {
        // Validation runs first, so a non-geometry name gives IllegalArgumentException rather than
        // UnsupportedOperationException.
        validateGeometryAttribute(geometryAttributeName);
        throw new UnsupportedOperationException();
    }

    /**
     * Each has*Geometries method validates the name, then asks compareGeometryType about its
     * family. Today each returns MVL.UNKNOWN for a valid geometry column.
     */
    public MVL hasPointGeometries(final String geometryAttributeName)
    {
        validateGeometryAttribute(geometryAttributeName);
        return compareGeometryType(geometryAttributeName, POINT_GEOMETRY_TYPES);
    }

    public MVL hasLineGeometries(final String geometryAttributeName)
    {
        validateGeometryAttribute(geometryAttributeName);
        return compareGeometryType(geometryAttributeName, LINE_GEOMETRY_TYPES);

    }
    
    public MVL hasAreaGeometries(final String geometryAttributeName)
    {
        validateGeometryAttribute(geometryAttributeName);
        return compareGeometryType(geometryAttributeName, AREA_GEOMETRY_TYPES);
    }

    public MVL hasTextGeometries(final String geometryAttributeName)
    {
        validateGeometryAttribute(geometryAttributeName);
        return compareGeometryType(geometryAttributeName, TEXT_GEOMETRY_TYPES);
    }
    
    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        return m_attributeDefinitions;
    }
    
    @Override
    public PrimaryKeyMetadata getPrimaryKeyMetadata()
    {
        return m_primaryKeyMetadata;
    }
    
    @Override
    public boolean isReadOnly()
    {   
        return super.isReadOnly();
    }

    /**
     * The lookup uses the name as given, not upper-cased, unlike the maps above. Missing or
     * non-geometry attributes throw IllegalArgumentException with no message.
     */
    private void validateGeometryAttribute(final String attributeName)
    {
        final IAttributeDefinition attribute = m_attributeDefinitions.get(attributeName);        
        if (attribute != null && attribute instanceof IGeometryAttributeDefinition) return;
        throw new IllegalArgumentException();
    }

    /**
     * Three-valued answer: TRUE or FALSE only when the predominant type is known, otherwise
     * UNKNOWN. Because the known-check returns false, the first branch is not reached in this
     * class.
     */
    private MVL compareGeometryType(final String geometryAttributeName,
            final Set<GeometryType> targetGeoTypes)
    {
        if (isPredominantGeometryTypeKnown(geometryAttributeName))
        {
            GeometryType geoType = getPredominantGeometryType(geometryAttributeName);
            return targetGeoTypes.contains(geoType) ? MVL.TRUE : MVL.FALSE;
        }
        else
        {
            return MVL.UNKNOWN;
        }
    }
    
    @Override
    public List<ColumnHint> getColumnHints()
    {
        return m_columnHints;
    }
    
    /**
     * Returns null for columns with no single-field index, matching isIndexed returning false.
     */
    @Override
    public JDBCIndex getIndex(String attributeName)
    {
        return m_mapAttributeName2NonCompositeIndex.get(attributeName.toUpperCase());
    }
    
    @Override
    public boolean isCRUDSynchronized()
    {
        return m_isCRUDSynchronized;
    }
    
    @Override
    public IJDBCMetadataUpdater getMetadataUpdater()
    {
        return m_metadataUpdater;
    }
    
    @Override
    public GeoHashIndexMetadata getGeoHashIndexMetadata()
    {
        return m_geoHashIndexMetadata;
    }
    
    public void setGeoHashIndexMetadata(GeoHashIndexMetadata geoHashIndexMetadata)
    {
        m_geoHashIndexMetadata = geoHashIndexMetadata;
    }
    
    /**
     * Returns null unless two conditions hold: the aggregation language's capabilities support
     * scale aggregation, and a geohash column hint is found. The minimum scale comes from the
     * precision needed to cover the envelope, the maximum from the hint's own precision, both
     * evaluated at the envelope's centre latitude.
     */
    public static GeoHashIndexMetadata createGeoHashIndexMetadata(List<ColumnHint> columnHints, Map<ILanguage, ILanguageCapabilities> languageCapabilities, Envelope envelope)   
    {
        // A missing aggregation entry yields null here and is handled by the check below.
        final AggregationCapabilities aggregationCapabilities = (AggregationCapabilities) languageCapabilities.get(AggregationLanguage.getInstance()); 
        if(aggregationCapabilities == null || !aggregationCapabilities.isSupported(ScaleAggregationCapability.getInstance()))
        {
            return null;
        }

        ColumnHint geohashColumnHint = JdbcDataAccessUtilities.getGeohashIndexColumnHint(columnHints);
        if (geohashColumnHint == null)
        {
            return null;
        }

        // For an empty envelope both stay zero, so minScale is the resolution for precision 0 at
        // latitude 0.
        double latDeg = 0d;
        int minPrecision = 0;
        if (!envelope.isEmpty())
        {
            // Geohash calculations need long/lat WGS84, so envelopes in any other coordinate
            // system are converted first.
            if (!envelope.getSpatialInfo().getCoordSys().equivalent(CoordSysConstants.longLatWGS84))
            {
                envelope = transformEnvelope(envelope);
            }
            // For example, an envelope from (-10, 40) to (10, 60) in WGS84 has centre Y 50, so
            // both resolutions are taken at latitude 50.
            latDeg = envelope.getCenter().getY();
            minPrecision = GeoHashScaleOperations.hashLengthToCoverBoundingBox(envelope);         
        }
        double minScale = GeoHashScaleOperations.getResolution(minPrecision, latDeg);
        double maxScale = GeoHashScaleOperations.getResolution(geohashColumnHint.getPrecision(), latDeg);
        
        return new GeoHashIndexMetadata(geohashColumnHint.getName(), geohashColumnHint.getPrecision(), minScale, maxScale, latDeg);
    }
    
    /**
     * Only the lower-left and upper-right corners are projected, and the new envelope is built
     * from those two points, tagged as long/lat WGS84.
     */
    private static Envelope transformEnvelope(Envelope envelope)
    {
        DirectPosition ll = envelope.getLowerLeft(); 
        DirectPosition ur = envelope.getUpperRight();
        CoordTransform ct = envelope.getSpatialInfo().getCoordSys().createCoordTransform(CoordSysConstants.longLatWGS84);
        // The source and destination are the same object, so each corner position is overwritten
        // with its transformed coordinates.
        ct.transform(ll, ll); 
        ct.transform(ur, ur);
        return new Envelope(ll, ur, SpatialInfo.create(CoordSysConstants.longLatWGS84));
    }

    @Override
    public boolean supportsUpdate() {
        return super.supportsUpdate();
    }
    
}
