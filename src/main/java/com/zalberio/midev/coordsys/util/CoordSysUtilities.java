package com.zalberio.midev.coordsys.util;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.CoordSysType;
import com.zalberio.midev.coordsys.EngineeringCoordSys;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.Angle;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.Code;
import com.zalberio.midev.util.MathUtil;

/**
 * Helpers shared by the coordinate system, projection and factory classes.
 */
public final class CoordSysUtilities
{
    private static final String MAPINFO = "mapinfo";
    private static final String COORDSYS = "coordsys ";
    private static final String SEPARATOR = ", ";
    /**
     * The flag added to a legacy projection type when four bounds values close the code.
     */
    private static final int BOUNDS_FLAG = 2000;
    /**
     * Flags are added thousands; type % AFFINE_FLAG strips both flags, e.g. 3001 % 1000 = 1, the
     * bare LONG_LAT type.
     */
    private static final int AFFINE_FLAG = 1000;
    private static final int LONG_LAT = 1;

    private CoordSysUtilities()
    {
    }

    /**
     * Clips an angle to [min, max] degrees, then converts it to the unit <code>to</code>.
     */
    public static double convertClip(Angle angle, AngularUnit to, double min, double max)
    {
        return convertClip(angle.getValue(), angle.getUnit(), to, min, max);
    }

    /**
     * Converts a value from the unit <code>from</code> to degrees, clips it to [min, max] degrees
     * and converts the result to the unit <code>to</code>.
     */
    public static double convertClip(double value, AngularUnit from, AngularUnit to, double min, double max)
    {
        // min and max are always degrees, whatever from and to are.
        double degrees = MathUtil.clip(AngularUnit.convert(value, from, AngularUnit.DEGREE), min, max);
        return AngularUnit.convert(degrees, AngularUnit.DEGREE, to);
    }

    /**
     * Returns the code without its bounds, for a "mapinfo" code of the form
     * <code>coordsys 2xxx, ..., minx, miny, maxx, maxy</code>; null when the code has no bounds.
     */
    public static Code removeBounds(Code code)
    {
        String[] values = splitMapInfoCode(code);
        // Needs the type plus four bounds, e.g. coordsys 2001, 104, -180, -90, 180, 90 gives six
        // values.
        if (values == null || values.length < 5)
        {
            return null;
        }
        int type = Integer.parseInt(values[0]);
        if (type < BOUNDS_FLAG)
        {
            return null;
        }
        StringBuilder result = new StringBuilder(COORDSYS).append(type - BOUNDS_FLAG);
        // Copies all but the type and the last four values: coordsys 2001, 104, -180, -90, 180, 90
        // becomes coordsys 1, 104.
        for (int i = 1; i < values.length - 4; i++)
        {
            result.append(SEPARATOR).append(values[i]);
        }
        return new Code(MAPINFO, result.toString());
    }

    /**
     * Returns the code of a long/lat system with the whole earth as bounds, which is how a
     * geographic system registered with bounds is named; any other code is returned unchanged.
     */
    public static Code addBounds(Code code)
    {
        String[] values = splitMapInfoCode(code);
        // Only types 1 and 1001 get bounds; a code already flagged or not long/lat is returned as
        // is.
        if (values == null || Integer.parseInt(values[0]) % AFFINE_FLAG != LONG_LAT
            || Integer.parseInt(values[0]) >= BOUNDS_FLAG)
        {
            return code;
        }
        StringBuilder result = new StringBuilder(COORDSYS).append(Integer.parseInt(values[0]) + BOUNDS_FLAG);
        for (int i = 1; i < values.length; i++)
        {
            result.append(SEPARATOR).append(values[i]);
        }
        // Doubles print as -180.0, so coordsys 1, 104 becomes coordsys 2001, 104, -180.0, -90.0,
        // 180.0, 90.0.
        result.append(SEPARATOR).append(-180.0).append(SEPARATOR).append(-90.0)
            .append(SEPARATOR).append(180.0).append(SEPARATOR).append(90.0);
        return new Code(MAPINFO, result.toString());
    }

    /**
     * Splits a "mapinfo" code of the form <code>coordsys n, ...</code> into its values, or returns
     * null for any other code.
     */
    private static String[] splitMapInfoCode(Code code)
    {
        if (!MAPINFO.equals(code.getCodeSpace()) || !code.getCode().startsWith(COORDSYS))
        {
            return null;
        }
        // Spaces around commas are dropped; an empty remainder splits to one empty value, which
        // fails the parse below.
        String[] values = code.getCode().substring(COORDSYS.length()).trim().split("\\s*,\\s*");
        try
        {
            Integer.parseInt(values[0]);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        return values;
    }

    /**
     * @return true if the coordinate system is geographic with a projection attached.
     */
    public static boolean isProjected(CoordSys coordSys)
    {
        // The cast relies on the type: only a GEOGRAPHIC system is read as a GeographicCoordSys.
        return coordSys.getType() == CoordSysType.GEOGRAPHIC
            && ((GeographicCoordSys) coordSys).getProjection() != null;
    }

    /**
     * @return true if the coordinate system is an engineering one.
     */
    public static boolean isEngineering(CoordSys coordSys)
    {
        return coordSys.getType() == CoordSysType.ENGINEERING;
    }

    /**
     * @return the linear unit of an engineering or projected coordinate system, or null for a
     *         long/lat one.
     */
    public static LinearUnit getLinearUnit(CoordSys coordSys)
    {
        if (isEngineering(coordSys))
        {
            return ((EngineeringCoordSys) coordSys).getLinearUnit();
        }
        if (isProjected(coordSys))
        {
            return ((GeographicCoordSys) coordSys).getProjection().getProjectionParams().getLinearUnit();
        }
        return null;
    }

    /**
     * Returns the straight-line distance between two positions of the coordinate system, in
     * <code>unit</code>. Long/lat coordinates are taken as angles on the great-circle sphere.
     */
    public static double cartesianDistance(CoordSys coordSys, DirectPosition p1, DirectPosition p2, LinearUnit unit)
    {
        // Plain planar distance in the system's units; for long/lat, angle units of longitude and
        // latitude count alike.
        double distance = Math.hypot(p2.getX() - p1.getX(), p2.getY() - p1.getY());
        LinearUnit from = getLinearUnit(coordSys);
        if (from == null)
        {
            AngularUnit angularUnit = ((GeographicCoordSys) coordSys).getAngularUnit();
            return Angle.convert(new Angle(distance, angularUnit)).getValue(unit);
        }
        return LinearUnit.convert(distance, from, unit);
    }
}
