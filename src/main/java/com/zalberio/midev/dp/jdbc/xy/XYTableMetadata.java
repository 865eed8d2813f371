/*
 * Presents a base table's metadata as an XY table, in which separate X and Y columns appear as one
 * point geometry attribute named "Obj". The constructor works everything out once: the envelope
 * (given, or taken from the "Obj" definition's spatial info), a reduced map of query languages
 * copied or adapted from the base table, two flags for range-filter support, and a GeoHash index
 * description that may also be pushed into a JDBC base table. Questions about "Obj" are answered
 * from this state, while other attribute names and table-level questions go to the base metadata.
 * Every field but the index is final, and the index is assigned only in the constructor.
 */
package com.zalberio.midev.dp.jdbc.xy;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.data.GeoHashIndexMetadata;
import com.zalberio.midev.data.ISpatialIndexMetadata;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.IUpdateableTableMetadata;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.JDBCTableMetadata;
import com.zalberio.midev.feature.IGeometryAttributeDefinition;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.io.CharSet;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.language.aggregation.AggregationCapabilities;
import com.zalberio.midev.language.aggregation.AggregationCapabilitiesBuilder;
import com.zalberio.midev.language.aggregation.AggregationLanguage;
import com.zalberio.midev.language.aggregation.CentroidAggregationCapability;
import com.zalberio.midev.language.aggregation.MbrAggregationCapability;
import com.zalberio.midev.language.aggregation.ScaleAggregationCapability;
import com.zalberio.midev.language.delete.PrimaryKeyDeleteLanguage;
import com.zalberio.midev.language.filter.AttributeFilterCapability;
import com.zalberio.midev.language.filter.BetweenFilterCapability;
import com.zalberio.midev.language.filter.ComparisonOperator;
import com.zalberio.midev.language.filter.EnvelopeFilterCapability;
import com.zalberio.midev.language.filter.FilterCapabilities;
import com.zalberio.midev.language.filter.FilterLanguage;
import com.zalberio.midev.language.filter.LogicalFilterCapability;
import com.zalberio.midev.language.filter.LogicalOperator;
import com.zalberio.midev.language.update.BulkUpdateLanguage;
import com.zalberio.midev.language.update.FilterUpdateLanguage;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.type.MVL;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XYTableMetadata implements ITableMetadata, IUpdateableTableMetadata, ISpatialIndexMetadata {
    
    /**
     * Name of the synthetic point geometry attribute; every comparison against it in this class
     * ignores case.
     */
    private static final String PSEUDO_GEOMETRY_COLUMN = "Obj";
    
	private final ITableMetadata m_baseTableMetadata;
    private final Map<ILanguage, ILanguageCapabilities> m_supportedLanguages;
    private final AttributeDefinitionCollection m_attributeDefinitionCollection;
    private final Envelope m_envelope;
    private final Envelope m_defaultView;
    private final boolean m_betweenSupported;
    private final boolean m_attributeFilterSupported;
    /**
     * Assigned once in the constructor; null when the base metadata is not an IJDBCTableMetadata
     * or the factory yields no index.
     */
    private GeoHashIndexMetadata m_geoHashIndexMetadata;

    public XYTableMetadata(final ITableMetadata baseTableMetadata, final AttributeDefinitionCollection attributeDefinitionCollection,
                Envelope envelope, final Envelope defaultView) {
        m_baseTableMetadata = baseTableMetadata;
    	// With no envelope given, the collection must hold a geometry definition under "Obj": a
    	// missing entry throws IllegalArgumentException, and an entry of another definition type
    	// fails the cast.
    	if (envelope == null) {
            IGeometryAttributeDefinition geomAttDef = (IGeometryAttributeDefinition)attributeDefinitionCollection.get(PSEUDO_GEOMETRY_COLUMN);
            if (geomAttDef == null) {
                throw new IllegalArgumentException("Unspecified or invalid spatial columns");
            }
            envelope = new Envelope(geomAttDef.getSpatialInfo());
        }
        m_envelope = envelope;
        m_defaultView = defaultView;
        m_attributeDefinitionCollection = attributeDefinitionCollection;
        // Only five base languages are carried over (filter, aggregation, bulk update, filter
        // update, primary key delete); any other language the base table supports is not
        // advertised here.
        final Map<ILanguage, ILanguageCapabilities> baseTableSupportedLanguages = baseTableMetadata.getSupportedLanguages();
        final Map<ILanguage, ILanguageCapabilities> supportedLanguages = new HashMap<ILanguage, ILanguageCapabilities>();

        if (baseTableSupportedLanguages.containsKey(FilterLanguage.getInstance())) {
            FilterCapabilities filterCapabilities = (FilterCapabilities) baseTableSupportedLanguages.get(FilterLanguage.getInstance());
            // Attribute filtering counts as usable only when the base supports both >= and <=
            // comparisons and AND, so that a lower and an upper bound on a column can be combined.
            m_attributeFilterSupported = 
                filterCapabilities.isSupported(AttributeFilterCapability.build(
                        ComparisonOperator.GREATER_THAN_EQUAL_TO,
                        ComparisonOperator.LESS_THAN_EQUAL_TO))
                        && filterCapabilities.isSupported(LogicalFilterCapability.build(LogicalOperator.AND));
            
            // BETWEEN alone is not enough; AND is also required so that BETWEEN tests on X and on
            // Y can be joined.
            m_betweenSupported = 
                filterCapabilities.isSupported(new BetweenFilterCapability())
                    && filterCapabilities.isSupported(LogicalFilterCapability.build(LogicalOperator.AND));
            
            // modifySupportedFilters reads both flags, so they must be assigned before this call;
            // a call placed earlier would read them as false and drop the envelope filter.
            supportedLanguages.put(FilterLanguage.getInstance(), modifySupportedFilters(filterCapabilities));
        } else {
            // Without a base filter language neither flag holds and no filter language is
            // advertised at all.
            m_attributeFilterSupported = false;
            m_betweenSupported = false;
        }

        if (baseTableSupportedLanguages.containsKey(AggregationLanguage.getInstance())) {
            final AggregationCapabilities aggregationCapabilities =
                (AggregationCapabilities) baseTableSupportedLanguages.get(AggregationLanguage.getInstance());
            final AggregationCapabilitiesBuilder aggregationCapabilitiesBuilder =
                new AggregationCapabilitiesBuilder(aggregationCapabilities);
            // Starts from the base aggregation capabilities and always adds MBR, centroid and
            // scale aggregation on top, whatever the base table offers for them.
            aggregationCapabilitiesBuilder.setMbrAggregationCapability(MbrAggregationCapability.getInstance());
            aggregationCapabilitiesBuilder.setCentroidAggregationCapability(CentroidAggregationCapability.getInstance());
            aggregationCapabilitiesBuilder.setScaleAggregationCapability(ScaleAggregationCapability.getInstance());
            supportedLanguages.put(AggregationLanguage.getInstance(), aggregationCapabilitiesBuilder.build());
        }

        // Update and delete languages are passed through unchanged.
        if (baseTableSupportedLanguages.containsKey(BulkUpdateLanguage.getInstance())) {
            supportedLanguages.put(BulkUpdateLanguage.getInstance(),
                    baseTableSupportedLanguages.get(BulkUpdateLanguage.getInstance()));
        }
        
        if (baseTableSupportedLanguages.containsKey(FilterUpdateLanguage.getInstance())) {
            supportedLanguages.put(FilterUpdateLanguage.getInstance(),
                    baseTableSupportedLanguages.get(FilterUpdateLanguage.getInstance()));
        }

        if (baseTableSupportedLanguages.containsKey(PrimaryKeyDeleteLanguage.getInstance())) {
            supportedLanguages.put(PrimaryKeyDeleteLanguage.getInstance(),
                    baseTableSupportedLanguages.get(PrimaryKeyDeleteLanguage.getInstance()));
        }

        m_supportedLanguages = supportedLanguages;
        // Built from the finished language map, so this must run after every language has been
        // added above.
        m_geoHashIndexMetadata =
            m_envelope != null
                ? createGeoHashIndexMetadata(m_supportedLanguages, m_baseTableMetadata, m_envelope)
                : null;

        // if the base table is a JDBC table and has no index, but we have one,
        // make sure our index gets into the base table
        
        if (m_baseTableMetadata instanceof JDBCTableMetadata && m_geoHashIndexMetadata != null) {
            final JDBCTableMetadata jdbcTableMetadata = (JDBCTableMetadata) m_baseTableMetadata;
            // Fills in only a missing index; an index already on the JDBC base is kept, and this
            // object still reports its own index from getGeoHashIndexMetadata.
            if (jdbcTableMetadata.getGeoHashIndexMetadata() == null) {
                jdbcTableMetadata.setGeoHashIndexMetadata(m_geoHashIndexMetadata);
            }
        }
    }

    /**
     * Returns null for non-JDBC metadata; otherwise hands the base table's column hints, the
     * adapted language map and the envelope to JDBCTableMetadata's static factory.
     */
    private static GeoHashIndexMetadata createGeoHashIndexMetadata(final Map<ILanguage, ILanguageCapabilities> supportedLanguages,
            final ITableMetadata tableMetadata,
            final Envelope envelope) {
        if (!(tableMetadata instanceof IJDBCTableMetadata)) {
            return null;
        }
        final IJDBCTableMetadata jdbcTableMetadata = (IJDBCTableMetadata) tableMetadata;
        final List<ColumnHint> columnHints = jdbcTableMetadata.getColumnHints();
        return JDBCTableMetadata.createGeoHashIndexMetadata(columnHints, supportedLanguages, envelope);
    }

    /**
     * Copies the base filter capabilities, clears distance, geometry and nearest filtering, and
     * offers envelope filtering only if either range flag is true; for example, a base supporting
     * BETWEEN and AND but not <= still gets an envelope filter.
     */
    private FilterCapabilities modifySupportedFilters(final FilterCapabilities filterCapabilities) {
        return new FilterCapabilities.Builder(filterCapabilities)
            .setDistanceFilterCapability(null)
            .setGeometryFilterCapability(null)
            .setNearestFilterCapability(null)
            .setEnvelopeFilterCapability((m_attributeFilterSupported || m_betweenSupported) ? new EnvelopeFilterCapability() : null)
            .build();
    }
    
    /**{@inheritDoc}*/
    public Map<ILanguage, ILanguageCapabilities> getSupportedLanguages() {
        // The same map instance built in the constructor is returned on every call, so a change
        // made by a caller is seen by later callers.
        return m_supportedLanguages;
    }

    /**{@inheritDoc}*/
    public Map<CursorProperties, Object> getSupportedCursorProperties() {
        return m_baseTableMetadata.getSupportedCursorProperties();
    }

    /**{@inheritDoc}*/
    public boolean isIndexed(final String attributeName) {
    	// Don't ask the underlying table if it has an index for the fake geometry column.
    	// It doesn't, we've implemented an index for it ourselves (the GeoHash index)
    	// initialisation of which was dealt with in the ctor
    	return !attributeName.equalsIgnoreCase(PSEUDO_GEOMETRY_COLUMN) && m_baseTableMetadata.isIndexed(attributeName);
    }

    /**{@inheritDoc}*/
    public CharSet getCharSet(String attributeName) {
        // The synthetic geometry has no character set, so null is returned for it; other names are
        // delegated.
        return attributeName.equalsIgnoreCase(PSEUDO_GEOMETRY_COLUMN) ? null : m_baseTableMetadata.getCharSet(attributeName);
    }

    /**{@inheritDoc}*/
    public void setDefaultView(String geometryAttributeName, Envelope view) { 
        // The "Obj" default view is fixed at construction and cannot be replaced; other geometry
        // names are delegated to the base metadata.
        if (geometryAttributeName.equalsIgnoreCase(PSEUDO_GEOMETRY_COLUMN)) {
            throw new UnsupportedOperationException();
        }
        m_baseTableMetadata.setDefaultView(geometryAttributeName, view);
    }

    /**{@inheritDoc}*/
    public boolean isReadOnly() {return m_baseTableMetadata.isReadOnly();}
	
	/**{@inheritDoc}*/
	public Collection<String> getNames() {return m_baseTableMetadata.getNames();}
	
	/**{@inheritDoc}*/
	public String getDescription() {return m_baseTableMetadata.getDescription();}
    
	/**{@inheritDoc}*/
	public boolean isCountKnown() {
		return m_baseTableMetadata.isCountKnown();
	}
	/**{@inheritDoc}*/
	public long getCount() {
		return m_baseTableMetadata.getCount();
	}
	/**{@inheritDoc}*/
	public Envelope getEnvelope(final String geometryAttributeName) { 
	    // Calling equalsIgnoreCase on the constant means a null name is delegated to the base
	    // rather than throwing here.
	    if (PSEUDO_GEOMETRY_COLUMN.equalsIgnoreCase(geometryAttributeName)) {
	        return m_envelope;
	    }
	    return m_baseTableMetadata.getEnvelope(geometryAttributeName);
	}
	/**{@inheritDoc}*/
	public Envelope getDefaultView(final String geometryAttributeName) {
	    // Returns the default view passed to the constructor, which may be null.
	    if (PSEUDO_GEOMETRY_COLUMN.equalsIgnoreCase(geometryAttributeName)) {
	        return m_defaultView;
	    }
	    return m_baseTableMetadata.getDefaultView(geometryAttributeName);
	}    

	/**{@inheritDoc}*/
	public boolean isPredominantGeometryTypeKnown(String geometryAttributeName) {
        // This table always has point geometries, so the predominant geometry type is known.
		return true;
	}

    /**{@inheritDoc}*/
    public GeometryType getPredominantGeometryType(String geometryAttributeName) {
        // This table always has point geometries, so the predominant geometry type is a point.
        if (PSEUDO_GEOMETRY_COLUMN.equalsIgnoreCase(geometryAttributeName)) {
            // POINT is returned only for "Obj"; other names are delegated, while the
            // has*Geometries methods below give fixed answers for any name.
            return GeometryType.POINT;
        }
        return m_baseTableMetadata.getPredominantGeometryType(geometryAttributeName);
    }

    /**{@inheritDoc}*/
    public MVL hasPointGeometries(String geometryAttributeName) {
        // This table always has point geometries, so hasPointGeometries returns true.
        return MVL.TRUE;
    }

    /**{@inheritDoc}*/
    public MVL hasLineGeometries(String geometryAttributeName) {
        // This table always has point geometries, so hasLineGeometries returns false.
        return MVL.FALSE;
    }

    /**{@inheritDoc}*/
    public MVL hasAreaGeometries(String geometryAttributeName) {
        // This table always has point geometries, so hasAreaGeometries returns false.
        return MVL.FALSE;
    }
        
    /**{@inheritDoc}*/
    public MVL hasTextGeometries(String geometryAttributeName) {
        // This table always has point geometries, so hasTextGeometries returns false.
        return MVL.FALSE;
    }
    
	/**{@inheritDoc}*/
	public boolean supportsAdd() { return m_baseTableMetadata.supportsAdd(); }
	
	/**{@inheritDoc}*/
	public boolean supportsRemove() { return m_baseTableMetadata.supportsRemove(); }
	
    /**{@inheritDoc}*/
	public boolean supportsUpdate() {
	    // A base that is not IUpdateableTableMetadata is reported as not updatable.
	    if (m_baseTableMetadata instanceof IUpdateableTableMetadata) {
	        return ((IUpdateableTableMetadata)m_baseTableMetadata).supportsUpdate();
	    }
	    return false;
	}
	
	/**{@inheritDoc}*/
	public Metadata getMetadata() { return m_baseTableMetadata.getMetadata(); }

	/**{@inheritDoc}*/
	public AttributeDefinitionCollection getAttributeDefinitions() {
		// The XY-format collection given to the constructor, not the base table's own definitions.
		return m_attributeDefinitionCollection;
	}
	
	/**{@inheritDoc}*/
	public PrimaryKeyMetadata getPrimaryKeyMetadata() {
		return m_baseTableMetadata.getPrimaryKeyMetadata();
	}

    /**
     * @return Returns whether BETWEEN filters are supported.
     */
    public boolean isBetweenSupported() {
        // True only when the base filter language supports both BETWEEN and AND.
        return m_betweenSupported;
    }

    /**
     * @return Returns whether attribute filters are supported.
     */
    public boolean isAttributeFilterSupported() {
        return m_attributeFilterSupported;
    }
    
    /**{@inheritDoc}*/
    public GeoHashIndexMetadata getGeoHashIndexMetadata() {
        // May be null; this is the index built in the constructor, even if the base JDBC table
        // already had its own.
        return m_geoHashIndexMetadata;
    }
}
