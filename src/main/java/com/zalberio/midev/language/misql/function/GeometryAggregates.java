package com.zalberio.midev.language.misql.function;

import static com.zalberio.midev.feature.AttributeType.DOUBLE;
import static com.zalberio.midev.feature.AttributeType.FEATURE_GEOMETRY;
import static com.zalberio.midev.feature.AttributeType.INTEGER;
import static com.zalberio.midev.feature.AttributeType.STRING;
import static com.zalberio.midev.language.misql.function.Function.aggregate;
import static com.zalberio.midev.language.misql.function.Function.arg;
import static com.zalberio.midev.language.misql.function.Function.literal;
import static com.zalberio.midev.language.misql.function.Function.opt;

import com.zalberio.midev.feature.impl.AllType;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.GeometryFactory;
import com.zalberio.midev.geometry.IFeatureGeometry;
import com.zalberio.midev.geometry.operations.GeometryOperations;
import com.zalberio.midev.language.misql.FunctionSignature;
import com.zalberio.midev.unit.Offset;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.operation.union.UnaryUnionOp;

import java.util.ArrayList;
import java.util.List;

/**
 * The MI_Aggregate* geometry aggregates: the geometries of a group are brought into the first
 * one's coordinate system and combined.
 */
final class GeometryAggregates
{
    private GeometryAggregates()
    {
    }

    /** Collects the non-null geometries of the group (as JTS) and combines them at the end. */
    private abstract static class GeometryList implements AggregateAccumulator
    {
        IFeatureGeometry m_first;

        final List<Geometry> m_geometries = new ArrayList<>();

        AllType[] m_arguments;

        @Override
        public void add(AllType[] arguments)
        {
            if (arguments[0].isNull())
            {
                return;
            }
            IFeatureGeometry geometry = arguments[0].getFeatureGeometry();
            if (m_first == null)
            {
                m_first = geometry;
                m_arguments = arguments;
            }
            else
            {
                geometry = GeometryFunctions.inCoordSysOf(geometry, m_first);
            }
            m_geometries.add(GeometryFunctions.jts(geometry));
        }

        @Override
        public void getResult(AllType result)
        {
            if (m_first == null)
            {
                result.setNull();
            }
            else
            {
                result.setFeatureGeometry(combine());
            }
        }

        abstract IFeatureGeometry combine();

        IFeatureGeometry fromJts(Geometry geometry)
        {
            return GeometryFunctions.fromJts(geometry, m_first.getSpatialInfo());
        }

        Geometry collection()
        {
            return m_geometries.get(0).getFactory().buildGeometry(m_geometries);
        }
    }

    /** The union of the geometries buffered by a distance (meters by default). */
    static FunctionSignature buffer()
    {
        return aggregate("MI_AggregateBuffer", FEATURE_GEOMETRY, () -> new GeometryList()
        {
            @Override
            IFeatureGeometry combine()
            {
                return GeometryOperations.buffer(fromJts(UnaryUnionOp.union(m_geometries)),
                        new Offset(m_arguments[1].getDouble(), GeometryFunctions.linearUnit(m_arguments[2])),
                        m_arguments[3].getInt());
            }
        }, arg("geometry", FEATURE_GEOMETRY), arg("distance", DOUBLE), opt("unit", STRING, literal("m")),
                opt("resolution", INTEGER, literal(12.0)));
    }

    static FunctionSignature convexHull()
    {
        return aggregate("MI_AggregateConvexHull", FEATURE_GEOMETRY, () -> new GeometryList()
        {
            @Override
            IFeatureGeometry combine()
            {
                return fromJts(collection().convexHull());
            }
        }, arg("geometry", FEATURE_GEOMETRY));
    }

    /** The rectangle bounding all the geometries. */
    static FunctionSignature envelope()
    {
        return aggregate("MI_AggregateEnvelope", FEATURE_GEOMETRY, () -> new AggregateAccumulator()
        {
            private Envelope m_envelope;

            @Override
            public void add(AllType[] arguments)
            {
                if (arguments[0].isNull())
                {
                    return;
                }
                final IFeatureGeometry geometry = arguments[0].getFeatureGeometry();
                if (m_envelope == null)
                {
                    m_envelope = geometry.getEnvelope().getCopy();
                }
                else
                {
                    m_envelope.extend(geometry.getEnvelope().getCopy(m_envelope.getSpatialInfo()));
                }
            }

            @Override
            public void getResult(AllType result)
            {
                if (m_envelope == null)
                {
                    result.setNull();
                }
                else
                {
                    result.setFeatureGeometry(
                            GeometryFactory.forSpatialInfo(m_envelope.getSpatialInfo()).newRectangle(m_envelope));
                }
            }
        }, arg("geometry", FEATURE_GEOMETRY));
    }

    /** The part common to all the geometries. */
    static FunctionSignature intersection()
    {
        return aggregate("MI_AggregateIntersection", FEATURE_GEOMETRY, () -> new GeometryList()
        {
            @Override
            IFeatureGeometry combine()
            {
                Geometry common = m_geometries.get(0);
                for (int i = 1; i < m_geometries.size(); i++)
                {
                    common = common.intersection(m_geometries.get(i));
                }
                return fromJts(common);
            }
        }, arg("geometry", FEATURE_GEOMETRY));
    }

    /** All the geometries together as one multi-geometry, not dissolved. */
    static FunctionSignature individual()
    {
        return aggregate("MI_AggregateIndividual", FEATURE_GEOMETRY, () -> new GeometryList()
        {
            @Override
            IFeatureGeometry combine()
            {
                return fromJts(collection());
            }
        }, arg("geometry", FEATURE_GEOMETRY));
    }

    /** The centroid of all the geometries together. */
    static FunctionSignature centroid()
    {
        return aggregate("MI_AggregateCentroid", FEATURE_GEOMETRY, () -> new GeometryList()
        {
            @Override
            IFeatureGeometry combine()
            {
                return fromJts(UnaryUnionOp.union(m_geometries).getCentroid());
            }
        }, arg("geometry", FEATURE_GEOMETRY));
    }
}
