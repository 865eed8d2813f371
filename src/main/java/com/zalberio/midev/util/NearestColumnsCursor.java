/*
 * Adds up to three columns to a wrapped nearest-search cursor: the nearest point on the feature,
 * the nearest point on the search geometry, and their distance. The constructor builds the added
 * definitions once, in that order, and puts them after the source's definitions. For each feature,
 * next converts the search geometry into the feature geometry's coordinate system and uses JTS to
 * find the closest pair of points. It then fills the values in the same order and wraps the
 * feature in an AppendableFeature. Subclasses only choose which of the columns exist.
 */
package com.zalberio.midev.util;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.data.ICursor;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AppendableFeature;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.GeometryUtilities;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.MeasurementUtilities;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.geometry.impl.Point;
import com.zalberio.midev.geometry.operations.JTSGeometryConverter;
import com.zalberio.midev.unit.ComputationType;
import com.zalberio.midev.unit.LinearUnit;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.operation.distance.DistanceOp;

import java.util.ArrayList;
import java.util.List;

/**
 * Appends to each feature of a nearest search the nearest point on its geometry, the nearest point
 * on the search geometry and their distance, under the column names given (a null name adds no
 * column).
 */
abstract class NearestColumnsCursor extends WrappingCursor
{
    /**
     * Any coordinate system; it is converted per feature into that feature geometry's system.
     */
    private final IFeatureGeometry m_searchGeometry;

    /**
     * The column whose geometry is measured; its definition also supplies the spatial info of the
     * point columns when it is a geometry definition.
     */
    private final String m_geometryAttributeName;

    private final String m_tablePointColumnName;

    private final String m_geometryPointColumnName;

    private final String m_distanceColumnName;

    private final LinearUnit m_distanceUnit;

    /**
     * The added definitions, in the order table point, geometry point, distance; next fills its
     * values in the same order and count, so the two must stay in step.
     */
    private final List<IAttributeDefinition> m_added = new ArrayList<>();

    /**
     * The source's definitions followed by m_added, built once and returned for every call.
     */
    private final AttributeDefinitionCollection m_definitions;

    NearestColumnsCursor(final ICursor cursor, final IFeatureGeometry searchGeometry, final String geometryAttributeName,
                         final String tablePointColumnName, final String geometryPointColumnName,
                         final String distanceColumnName, final LinearUnit distanceUnit)
    {
        super(cursor);
        ArgumentValidator.assertNotNullReference("searchGeometry", searchGeometry);
        m_searchGeometry = searchGeometry;
        m_geometryAttributeName = geometryAttributeName;
        m_tablePointColumnName = tablePointColumnName;
        m_geometryPointColumnName = geometryPointColumnName;
        m_distanceColumnName = distanceColumnName;
        // The distance is always computed in meters and then converted, so null simply means no
        // conversion.
        m_distanceUnit = distanceUnit == null ? LinearUnit.METER : distanceUnit;
        final AttributeDefinitionCollection source = cursor.getAttributeDefinitions();
        // The point columns take the spatial info of the measured column's definition when it is a
        // geometry definition, otherwise that of the search geometry.
        final SpatialInfo spatialInfo = source.get(geometryAttributeName) instanceof com.zalberio.midev.feature.IGeometryAttributeDefinition
                ? ((com.zalberio.midev.feature.IGeometryAttributeDefinition) source.get(geometryAttributeName)).getSpatialInfo()
                : searchGeometry.getSpatialInfo();
        if (tablePointColumnName != null)
        {
            m_added.add(AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(tablePointColumnName, spatialInfo));
        }
        if (geometryPointColumnName != null)
        {
            m_added.add(AttributeDefinitionFactory.createFeatureGeometryAttributeDefinition(geometryPointColumnName, spatialInfo));
        }
        if (distanceColumnName != null)
        {
            m_added.add(AttributeDefinitionFactory.createDoubleAttributeDefinition(distanceColumnName));
        }
        // The added columns come after every source column, so the source columns keep their
        // positions.
        final List<IAttributeDefinition> all = source.toList();
        all.addAll(m_added);
        m_definitions = new AttributeDefinitionCollection(all);
    }

    @Override
    public AttributeDefinitionCollection getAttributeDefinitions()
    {
        m_cursorSupport.assertNotDisposed();
        return m_definitions;
    }

    @Override
    public IFeature next()
    {
        final IFeature feature = super.next();
        final List<IAttributeValue> values = new ArrayList<>(m_added.size());
        final IFeatureGeometry geometry = feature.getFeatureGeometry(m_geometryAttributeName);
        if (geometry == null)
        {
            // A feature without geometry still gets one no-argument AllType per added column,
            // keeping the value count equal to m_added.size().
            for (int i = 0; i < m_added.size(); i++)
            {
                values.add(new AllType());
            }
        }
        else
        {
            final CoordSys coordSys = geometry.getCoordSys();
            // Both geometries must share one coordinate system before JTS, which compares plain
            // coordinates, measures them.
            final IFeatureGeometry search = GeometryUtilities.convertIfNecessary(m_searchGeometry, coordSys);
            // nearestPoints returns two coordinates: index 0 lies on the first argument (the
            // feature's geometry), index 1 on the second (the search geometry).
            final Coordinate[] nearest = DistanceOp.nearestPoints(JTSGeometryConverter.toJTS(geometry),
                    JTSGeometryConverter.toJTS(search));
            final DirectPosition tablePoint = JTSGeometryConverter.toDirectPosition(nearest[0]);
            final DirectPosition geometryPoint = JTSGeometryConverter.toDirectPosition(nearest[1]);
            if (m_tablePointColumnName != null)
            {
                // Both points now lie in the feature geometry's system, so they carry its spatial
                // info.
                values.add(new AllType(new Point(geometry.getSpatialInfo(), tablePoint)));
            }
            if (m_geometryPointColumnName != null)
            {
                values.add(new AllType(new Point(geometry.getSpatialInfo(), geometryPoint)));
            }
            if (m_distanceColumnName != null)
            {
                // spherical only where the coordinate system is geographic
                final double meters = MeasurementUtilities.distance(coordSys, tablePoint, geometryPoint,
                        ComputationType.SPHERICAL);
                // For example, 1500 meters becomes 1.5 when the unit is kilometers.
                values.add(new AllType(LinearUnit.convert(meters, LinearUnit.METER, m_distanceUnit)));
            }
        }
        // AppendableFeature matches m_added to values by position, which is why their order must
        // agree.
        return new AppendableFeature(feature, m_added, values);
    }
}
