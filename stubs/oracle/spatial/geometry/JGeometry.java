/*
 * Stand-in for Oracle's oracle.spatial.geometry.JGeometry (the sdoapi library is served by no
 * registry). Only the members that the geometry/oraso and dp/jdbc/oracle code calls: an
 * MDSYS.SDO_GEOMETRY value held as gtype, srid, optional SDO_POINT, element info and ordinates, and
 * its conversion to and from the driver's STRUCT.
 */
package oracle.spatial.geometry;

import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;
import oracle.sql.STRUCT;
import oracle.sql.StructDescriptor;

public class JGeometry
{
    public static final int GTYPE_POINT = 1;
    public static final int GTYPE_CURVE = 2;
    public static final int GTYPE_POLYGON = 3;
    public static final int GTYPE_COLLECTION = 4;
    public static final int GTYPE_MULTIPOINT = 5;
    public static final int GTYPE_MULTICURVE = 6;
    public static final int GTYPE_MULTIPOLYGON = 7;

    /** Descriptors of the database types, cached for the connection last stored with. */
    protected static StructDescriptor geomDesc;
    protected static StructDescriptor pointDesc;
    protected static ArrayDescriptor elemInfoDesc;
    protected static ArrayDescriptor ordinatesDesc;

    private final int m_gtype;
    private final int m_srid;
    private final double[] m_point;
    private final int[] m_elemInfo;
    private final double[] m_ordinates;

    /** A two-dimensional point held in SDO_POINT. */
    public JGeometry(double x, double y, int srid)
    {
        this(2001, srid, new double[] {x, y}, null, null);
    }

    /** A three-dimensional point held in SDO_POINT. */
    public JGeometry(double x, double y, double z, int srid)
    {
        this(3001, srid, new double[] {x, y, z}, null, null);
    }

    /** A geometry held in element info and ordinates; gtype is the full SDO_GTYPE (e.g. 2003). */
    public JGeometry(int gtype, int srid, int[] elemInfo, double[] ordinates)
    {
        this(gtype, srid, null, elemInfo, ordinates);
    }

    private JGeometry(int gtype, int srid, double[] point, int[] elemInfo, double[] ordinates)
    {
        m_gtype = gtype;
        m_srid = srid;
        m_point = point;
        m_elemInfo = elemInfo;
        m_ordinates = ordinates;
    }

    /** @return the geometry type: the last two digits of the gtype. */
    public int getType()
    {
        return m_gtype % 100;
    }

    public int getDimensions()
    {
        return m_gtype / 1000;
    }

    public int getSRID()
    {
        return m_srid;
    }

    public int[] getElemInfo()
    {
        return m_elemInfo;
    }

    public double[] getOrdinatesArray()
    {
        return m_ordinates;
    }

    public boolean isPoint()
    {
        return getType() == GTYPE_POINT;
    }

    /** @return true for a single optimized rectangle (etype 1003 or 2003, interpretation 3). */
    public boolean isRectangle()
    {
        return m_elemInfo != null && m_elemInfo.length == 3 && (m_elemInfo[1] == 1003 || m_elemInfo[1] == 2003)
                && m_elemInfo[2] == 3;
    }

    /** @return the ordinates of the first point. */
    public double[] getFirstPoint()
    {
        if (m_ordinates == null || m_ordinates.length == 0)
        {
            return m_point == null ? null : m_point.clone();
        }
        double[] first = new double[getDimensions()];
        System.arraycopy(m_ordinates, 0, first, 0, first.length);
        return first;
    }

    /** @return the ordinates of the last point. */
    public double[] getLastPoint()
    {
        if (m_ordinates == null || m_ordinates.length == 0)
        {
            return getFirstPoint();
        }
        double[] last = new double[getDimensions()];
        System.arraycopy(m_ordinates, m_ordinates.length - last.length, last, 0, last.length);
        return last;
    }

    /** @return the SDO_POINT of a geometry that is not a point (its label point), or null. */
    public Point2D getLabelPoint()
    {
        if (isPoint() || m_point == null)
        {
            return null;
        }
        return new Point2D.Double(m_point[0], m_point[1]);
    }

    /** Reads an MDSYS.SDO_GEOMETRY value. */
    public static JGeometry load(Struct struct) throws SQLException
    {
        Object[] attrs = struct.getAttributes();
        int gtype = ((Number) attrs[0]).intValue();
        int srid = attrs[1] == null ? 0 : ((Number) attrs[1]).intValue();
        double[] point = null;
        if (attrs[2] != null)
        {
            Object[] xyz = ((Struct) attrs[2]).getAttributes();
            int n = xyz.length > 2 && xyz[2] != null ? 3 : 2;
            point = new double[n];
            for (int i = 0; i < n; i++)
            {
                point[i] = ((Number) xyz[i]).doubleValue();
            }
        }
        int[] elemInfo = null;
        if (attrs[3] != null)
        {
            Object[] values = (Object[]) ((Array) attrs[3]).getArray();
            elemInfo = new int[values.length];
            for (int i = 0; i < values.length; i++)
            {
                elemInfo[i] = ((Number) values[i]).intValue();
            }
        }
        double[] ordinates = null;
        if (attrs[4] != null)
        {
            Object[] values = (Object[]) ((Array) attrs[4]).getArray();
            ordinates = new double[values.length];
            for (int i = 0; i < values.length; i++)
            {
                ordinates[i] = ((Number) values[i]).doubleValue();
            }
        }
        return new JGeometry(gtype, srid, point, elemInfo, ordinates);
    }

    /** Writes the geometry as an MDSYS.SDO_GEOMETRY value of the connection. */
    public static STRUCT store(JGeometry geom, Connection connection) throws SQLException
    {
        if (geomDesc == null)
        {
            geomDesc = StructDescriptor.createDescriptor("MDSYS.SDO_GEOMETRY", connection);
            pointDesc = StructDescriptor.createDescriptor("MDSYS.SDO_POINT_TYPE", connection);
            elemInfoDesc = ArrayDescriptor.createDescriptor("MDSYS.SDO_ELEM_INFO_ARRAY", connection);
            ordinatesDesc = ArrayDescriptor.createDescriptor("MDSYS.SDO_ORDINATE_ARRAY", connection);
        }
        Object point = null;
        if (geom.m_point != null)
        {
            Object[] xyz = new Object[3];
            for (int i = 0; i < geom.m_point.length; i++)
            {
                xyz[i] = BigDecimal.valueOf(geom.m_point[i]);
            }
            point = new STRUCT(pointDesc, connection, xyz);
        }
        Object elemInfo = null;
        if (geom.m_elemInfo != null)
        {
            BigDecimal[] values = new BigDecimal[geom.m_elemInfo.length];
            for (int i = 0; i < values.length; i++)
            {
                values[i] = BigDecimal.valueOf(geom.m_elemInfo[i]);
            }
            elemInfo = new ARRAY(elemInfoDesc, connection, values);
        }
        Object ordinates = null;
        if (geom.m_ordinates != null)
        {
            BigDecimal[] values = new BigDecimal[geom.m_ordinates.length];
            for (int i = 0; i < values.length; i++)
            {
                values[i] = BigDecimal.valueOf(geom.m_ordinates[i]);
            }
            ordinates = new ARRAY(ordinatesDesc, connection, values);
        }
        Object srid = geom.m_srid == 0 ? null : BigDecimal.valueOf(geom.m_srid);
        return new STRUCT(geomDesc, connection, new Object[] {BigDecimal.valueOf(geom.m_gtype), srid, point, elemInfo, ordinates});
    }
}
