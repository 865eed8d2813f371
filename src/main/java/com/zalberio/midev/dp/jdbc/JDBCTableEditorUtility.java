package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.data.GeoHashIndexMetadata;
import com.zalberio.midev.data.ISpatialIndexMetadata;
import com.zalberio.midev.data.ITableMetadata;
import com.zalberio.midev.data.MetadataMismatchException;
import com.zalberio.midev.dp.mapcatalog.PredominantFeatureType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.IFeatureCollection;
import com.zalberio.midev.feature.IFeatureCollectionMetadata;
import com.zalberio.midev.feature.IFeatureIterator;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.impl.FeatureCollection;
import com.zalberio.midev.feature.util.AppendableFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryFactory;
import com.zalberio.midev.geometry.GeometryType;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.IPoint;
import com.pb.lisdk.grid.geohash.GeoHash;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

/**
 * Helper class for {@link JDBCTableInsertEditor} and {@link JDBCTableUpdateEditor}
 */
public final class JDBCTableEditorUtility {

    private JDBCTableEditorUtility() {
        super();
    }

    /**
     * Assert that the supplied tableMetadata is not read-only
     * @param tableMetadata the {@link ITableMetadata} to check
     */
    public static void assertModifiability(ITableMetadata tableMetadata) {
        if( tableMetadata.isReadOnly() ) {
            throw new UnsupportedOperationException("Table is read-only");
        }
    }

    /**
     * Assert that all columns in fcMetadata are present in tableMetadata
     * @param tableMetadata the {@link ITableMetadata} to check against
     * @param fcMetadata the {@link IFeatureCollectionMetadata} to check
     */
    public static void assertNoExtraColumns(ITableMetadata tableMetadata, IFeatureCollectionMetadata fcMetadata) {
        final AttributeDefinitionCollection adc = fcMetadata.getAttributeDefinitions();
        final AttributeDefinitionCollection tableAdc = tableMetadata.getAttributeDefinitions();
        // Names are matched by the collection's own lookup; the first unknown column fails the
        // whole batch.
        for( IAttributeDefinition fcAttribute : adc ) {
            if( !tableAdc.contains(fcAttribute.getName()) ) { throw new MetadataMismatchException("Column not found: " + fcAttribute.getName(), tableAdc, adc); }
        }
    }

    /**
     * Assert that no read-only columns are present in the fcMetadata
     * @param tableMetadata the {@link ITableMetadata} to check against
     * @param fcMetadata the {@link IFeatureCollectionMetadata} to check
     */
    public static void assertNoReadOnlyColumns(ITableMetadata tableMetadata, IFeatureCollectionMetadata fcMetadata) {
        final AttributeDefinitionCollection adc = fcMetadata.getAttributeDefinitions();
        final AttributeDefinitionCollection tableAdc = tableMetadata.getAttributeDefinitions();
        for( IAttributeDefinition fcAttribute : adc ) {
            // Assumes assertNoExtraColumns has already passed, since get returns the table
            // definition for each supplied column.
            if( tableAdc.get(fcAttribute.getName()).isReadOnly() ) { throw new ReadonlyColumnInInsertException(fcAttribute.getName()); }
        }
    }

    /**
     * If the table has a GeoHash index and fc contains the geometry column, create a feature collection
     * based on fc where each feature has a GeoHash column value based on the feature's geometry
     * @param tableMetadata the {@link ITableMetadata}
     * @param geometryColumn the table's geometry column name
     * @param fc the {@link IFeatureCollection} to insert
     * @return the new feature collection, or fc if no GeoHash values were added
     */
    public static IFeatureCollection updateWithGeoHashKey(ITableMetadata tableMetadata, String geometryColumn, IFeatureCollection fc) {
        // is spatial index supported
        if( !(tableMetadata instanceof ISpatialIndexMetadata) ) {
            // Each early return hands back fc unchanged, so callers cannot rely on receiving a new
            // collection.
            return fc;
        }

        // extract geo hash
        final GeoHashIndexMetadata indexMetadata = ((ISpatialIndexMetadata)tableMetadata).getGeoHashIndexMetadata();
        
        // is geo hash supported?
        if( indexMetadata == null ) {
            return fc;
        }
        
        // does the geometry column exist
        final IFeatureCollectionMetadata fcMetadata = fc.getMetadata();
        final IAttributeDefinition geomAttDef = fcMetadata.getAttributeDefinitions().get(geometryColumn);
        if( geomAttDef == null ) {
            return fc;
        }
        
        // attribute definition for the GeoHash column, using the index precision
        final IAttributeDefinition geoHashAD = AttributeDefinitionFactory.createStringAttributeDefinition(indexMetadata.getGeoHashIndexColumn(), indexMetadata.getPrecision());
        final List<IAttributeDefinition> attributeDefinitions = Collections.singletonList(geoHashAD);
        
        IFeatureCollection newFeatureCollection = null;
        IFeatureIterator iterator = fc.iterator();
        while( iterator.hasNext() ) {
            IFeature feature = iterator.next();
            
            // determine the value of the geoHash
            IAttributeValue value = new AllType();  // stays null if geometry is null
            if( !feature.isNull(geometryColumn) ) {
                // if the geometry is not null then a GeoHash value can be created
                IFeatureGeometry geom = feature.getFeatureGeometry(geometryColumn);
                
                String hash = createGeoHash(indexMetadata, geom);
                
                value.setString(hash);
            }
            
            List<IAttributeValue> values = Collections.singletonList(value);
            // The GeoHash is appended as one extra string column sized to the index precision; the
            // source feature is wrapped, not changed.
            IFeature newFeature = new AppendableFeature(feature, attributeDefinitions, values);  // new feature contains geoHash

            if( newFeatureCollection == null ) {
                // The collection is created lazily from the first wrapped feature's metadata,
                // because the appended column changes the schema.
                newFeatureCollection = new FeatureCollection(fcMetadata.getDescription(), newFeature.getMetadata());
            }
            newFeatureCollection.add(newFeature);
        }

        // Note: newFeatureCollection will be null if the loop never executed. This only occurs if the fc contained 0 features
        return newFeatureCollection == null ? fc : newFeatureCollection;
    }
    
    /**
     * If the table has a GeoHash index and updateMap contains a value for the geometry column, create a copy of
     * updateMap that also contains a GeoHash column value based on the geometry
     * @param geometryColumnName the geometry column name from the table's metadata
     * @param updateMap the map of {@link IAttributeValue} objects to insert
     * @param metadata The table's metadata
     * @return a copy of updateMap containing the GeoHash column and value, otherwise updateMap
     */
    public static Map<String, IAttributeValue> updateWithGeoHashKey(String geometryColumnName, Map<String, IAttributeValue> updateMap, ITableMetadata metadata) {
        // is spatial index supported
        if( !(metadata instanceof ISpatialIndexMetadata) ) {
            return updateMap;
        }

        // extract geo hash
        final GeoHashIndexMetadata indexMetadata = ((ISpatialIndexMetadata)metadata).getGeoHashIndexMetadata();
        
        // is geo hash supported?
        if( indexMetadata == null ) {
            return updateMap;
        }
        
        // does the geometry column exist (case-insensitive lookup)
        CaseInsensitiveMap<String, IAttributeValue> caseInsensitiveMap = new CaseInsensitiveMap<>(updateMap);
        IAttributeValue geomAttributeValue = caseInsensitiveMap.get(geometryColumnName);
        if( geomAttributeValue != null ) {
            String geoHashIndexColumnName = indexMetadata.getGeoHashIndexColumn();
            IAttributeValue geoHashAttributeValue = new AllType();
            // An empty geometry stores a null GeoHash and no point is derived from it.
            if( geomAttributeValue.getFeatureGeometry().isEmpty() ) {
                geoHashAttributeValue.setString(null);
            }
            else {
                IFeatureGeometry geom = geomAttributeValue.getFeatureGeometry();
                String hash = createGeoHash(indexMetadata, geom);
                geoHashAttributeValue.setString(hash);
            }
            // The caller's map is copied before the GeoHash is added, never changed in place.
            updateMap = new HashMap<>(updateMap);
            updateMap.put(geoHashIndexColumnName, geoHashAttributeValue);
        }

        return updateMap;
    }

    private static String createGeoHash(GeoHashIndexMetadata indexMetadata, IFeatureGeometry geom) {
        double x;
        double y;
        // GeoHash is encoded from a WGS84 longitude/latitude pair, so points are reprojected;
        // other geometries use their representative point, reprojected only if their coordinate
        // system is not already WGS84.
        if( geom.getType() == GeometryType.POINT ) {
            geom = GeometryUtilities.convertIfNecessary(geom, CoordSysConstants.longLatWGS84);
            IPoint point = (IPoint) geom;
            x = point.getX();
            y = point.getY();
        } else {
            DirectPosition dp = geom.getRepresentativePoint();
            if( geom.getCoordSys().equivalent(CoordSysConstants.longLatWGS84)) {
                x = dp.getX();
                y = dp.getY();
            } else {
                IPoint point = GeometryFactory.forSpatialInfo(geom.getSpatialInfo()).newPoint(dp);
                point = point.getCopy(CoordSysConstants.longLatWGS84);
                x = point.getX();
                y = point.getY();
            }
        }
        // x is passed as longitude and y as latitude, at the index precision, which matches the
        // column width set above.
        return GeoHash.encode(x, y, indexMetadata.getPrecision()).getHash();
    }

    /**
     * update metadata with the specified feature's bounds
     * @param feature the {@link IFeature} to include in the metadata
     * @param geometryColumn the geometry column name to update
     * @param extents the {@link Envelope} for the feature
     * @param predominantFeatureType the {@link PredominantFeatureType} to update
     * @return the updated type, or predominantFeatureType unchanged if the feature has no non-null geometry in that column
     */
    public static PredominantFeatureType updateBounds(IFeature feature, String geometryColumn, Envelope extents, PredominantFeatureType predominantFeatureType) {
        final AttributeDefinitionCollection adc = feature.getMetadata().getAttributeDefinitions();
        // Features that do not carry the geometry column, or whose geometry is null, leave both
        // extents and type untouched.
        if( adc.contains(geometryColumn) ) {
            if( !feature.isNull(geometryColumn) ) {
                final IFeatureGeometry featureGeometry = feature.getFeatureGeometry(geometryColumn);
                // extents is changed in place, so callers pass the envelope they are collecting.
                extents.extend(featureGeometry.getEnvelope());
                predominantFeatureType = updatePredominantFeatureType(predominantFeatureType, featureGeometry);
            }
        }
        
        return predominantFeatureType;
    }

    private static PredominantFeatureType updatePredominantFeatureType(PredominantFeatureType predominantFeatureType, IFeatureGeometry featureGeometry) {
        // The first geometry sets the type; any later differing type makes it MIXED, and MIXED is
        // kept from then on. For example POINT then POINT stays POINT, while POINT then LINE
        // becomes MIXED.
        if(predominantFeatureType == null) {
            predominantFeatureType =  MapCatalogUtilities.convert(featureGeometry.getType());
        } else if ((predominantFeatureType != PredominantFeatureType.MIXED) && (predominantFeatureType != MapCatalogUtilities.convert(featureGeometry.getType()))) {
            predominantFeatureType = PredominantFeatureType.MIXED;
        }
        return predominantFeatureType;
    }

}
