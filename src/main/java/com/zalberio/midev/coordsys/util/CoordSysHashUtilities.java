/*
 * Computes integer hashes for coordinate system objects by nesting. A coordinate system hash folds
 * in its datum operation, which folds in its datum, which folds in its ellipsoid and prime
 * meridian. Each step multiplies the running result by 29 and adds the next component, so
 * component order matters. The same arithmetic is also offered on raw values, so parts can be
 * hashed before an object is built. addCode rebuilds a coordinate system with one extra code.
 */
package com.zalberio.midev.coordsys.util;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.Ellipsoid;
import com.zalberio.midev.coordsys.EngineeringCoordSys;
import com.zalberio.midev.coordsys.GeodeticDatum;
import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.coordsys.projection.Projection;
import com.zalberio.midev.coordsys.projection.ProjectionParams;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.util.Code;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides a set of static methods for hashing coordinate system objects.
 */
public class CoordSysHashUtilities 
{
    private CoordSysHashUtilities() {}

    public static int calcHash(final Ellipsoid e)
    {
        return calcEllipsoidHash(e.getDisplayName(null), e.getSemiMajorAxis(), e.getInverseFlattening());
    }

    public static int calcEllipsoidHash(final String displayName, final double semiMajorAxis, final double inverseFlattening)
    {
        // A null name contributes 0 rather than throwing.
        int result = (displayName == null) ? 0 : displayName.hashCode();
        // The zero test makes both 0.0 and -0.0 contribute 0, because doubleToLongBits alone gives
        // them different bits. XOR of the high and low halves folds 64 bits into 32, so 1.0 (bits
        // 0x3FF0000000000000) contributes 0x3FF00000.
        long temp = semiMajorAxis != 0. ? Double.doubleToLongBits(semiMajorAxis) : 0L;
        result = 29 * result + (int)(temp ^ (temp >>> 32));
        temp = (inverseFlattening != 0.0) ? Double.doubleToLongBits(inverseFlattening) : 0L;
        result = 29 * result + (int)(temp ^ (temp >>> 32));
        return result;
    }

    public static int calcHash(final GeodeticDatum d)
    {
        return calcGeodeticDatumHash(d.getDisplayName(null), d.getEllipsoid(), d.getPrimeMeridian());
    }

    public static int calcGeodeticDatumHash(final String displayName, final Ellipsoid e, final PrimeMeridian primeMeridian)
    {
        int result = (displayName == null) ? 0 : displayName.hashCode();
        result = 29 * result + calcHash(e);
        // The prime meridian is hashed in degrees, so the same meridian stored in another angular
        // unit contributes the same value when the conversion is exact. primeMeridian must be
        // non-null.
        double pmDeg = AngularUnit.convert(primeMeridian.getLongitude(), primeMeridian.getAngularUnit(), AngularUnit.DEGREE);
        long temp = (pmDeg != 0.0) ? Double.doubleToLongBits(pmDeg) : 0L;
        result = 29 * result + (int)(temp ^ (temp >>> 32));
        return result;
    }

    public static int calcHash(final GeodeticDatumOperation d)
    {
        return calcGeodeticDatumOperationHash(d.getDisplayName(null), d.getGeodeticDatum(), d.getShiftX(), d.getShiftY(),
            d.getShiftZ(), d.getRotateX(), d.getRotateY(), d.getRotateZ(), d.getScaleAdjust());
    }

    public static int calcGeodeticDatumOperationHash(final String displayName, final GeodeticDatum d,
        final double shiftX, final double shiftY, final double shiftZ, final double rotateX, final double rotateY,
        final double rotateZ, final double scaleAdjust)
    {
        int result = (displayName == null) ? 0 : displayName.hashCode();
        // With no operation name, the datum is hashed under a null name, so only its ellipsoid and
        // prime meridian count. With a name, the datum's own name is included as well.
        result = 29 * result + (displayName == null ?
            calcGeodeticDatumHash(null, d.getEllipsoid(), d.getPrimeMeridian()) :
            calcHash(d));
        // The seven parameters are mixed in a fixed order, so a shift of (1, 0, 0) and one of (0,
        // 1, 0) normally hash differently.
        long temp = (shiftX != 0.0) ? Double.doubleToLongBits(shiftX) : 0L;
        result = 29 * result + (int)(temp ^ (temp >>> 32));
        temp = (shiftY != 0.0) ? Double.doubleToLongBits(shiftY) : 0L;
        result = 29 * result + (int)(temp ^ (temp >>> 32));
        temp = (shiftZ != 0.0) ? Double.doubleToLongBits(shiftZ) : 0L;
        result = 29 * result + (int)(temp ^ (temp >>> 32));
        temp = (rotateX != 0.0) ? Double.doubleToLongBits(rotateX) : 0L;
        result = 29 * result + (int)(temp ^ (temp >>> 32));
        temp = (rotateY != 0.0) ? Double.doubleToLongBits(rotateY) : 0L;
        result = 29 * result + (int)(temp ^ (temp >>> 32));
        temp = (rotateZ != 0.0) ? Double.doubleToLongBits(rotateZ) : 0L;
        result = 29 * result + (int)(temp ^ (temp >>> 32));
        temp = (scaleAdjust != 0.0) ? Double.doubleToLongBits(scaleAdjust) : 0L;
        result = 29 * result + (int)(temp ^ (temp >>> 32));
        return result;
    }

    public static int calcHash(final CoordSys t)
    {
        // The affine transform is hashed here and again inside the subtype method, so this result
        // differs from calling the subtype overload directly. Which overload runs depends on the
        // argument's static type.
        int result = (t.getAffineTransform() != null) ? t.getAffineTransform().hashCode() : 0;
        switch (t.getType())
        {
            case GEOGRAPHIC:
                result = 29 * result + calcHash((GeographicCoordSys) t);
                break;
            case ENGINEERING:
                result = 29 * result + calcHash((EngineeringCoordSys) t);
                break;
            default:
                // Only geographic and engineering types are handled; any other type throws
                // IllegalArgumentException without a message.
                throw new IllegalArgumentException();
        }
        return result;
    }

    public static int calcHash(final GeographicCoordSys t)
    {
        int result = (t.getAffineTransform() != null) ? t.getAffineTransform().hashCode() : 0;
        // The datum operation must be non-null, whereas a null projection contributes 0.
        result = 29 * result + calcHash(t.getGeodeticDatumOperation());
        result = 29 * result + ((t.getAngularUnit() != null) ? t.getAngularUnit().hashCode() : 0);
        result = 29 * result + calcHash(t.getProjection());
        return result;
    }

    public static int calcHash(final EngineeringCoordSys t)
    {
        int result = (t.getAffineTransform() != null) ? t.getAffineTransform().hashCode() : 0;
        result = 29 * result + ((t.getLinearUnit() != null) ? t.getLinearUnit().hashCode() : 0);
        return result;
    }

    /**
     * A null projection yields 0, so every unprojected system gets the same projection part.
     */
    public static int calcHash(final Projection p)
    {
        int result;
        if (p == null)
        {
            result = 0;
        }
        else
        {
            // Starting from the class name separates projection kinds whose parameters coincide.
            // params must be non-null whenever p is.
            result = p.getClass().getName().hashCode();
            final ProjectionParams params = p.getProjectionParams();
            result = 29 * result + ((params.getLinearUnit() != null) ? params.getLinearUnit().hashCode() : 0);
            result = 29 * result + ((params.getOriginLongitude() != null) ? params.getOriginLongitude().hashCode() : 0);
            result = 29 * result + ((params.getOriginLatitude() != null) ? params.getOriginLatitude().hashCode() : 0);
            result = 29 * result + ((params.getStandardParallel1() != null) ? params.getStandardParallel1().hashCode() : 0);
            result = 29 * result + ((params.getStandardParallel2() != null) ? params.getStandardParallel2().hashCode() : 0);
            result = 29 * result + ((params.getFalseEasting() != null) ? params.getFalseEasting().hashCode() : 0);
            result = 29 * result + ((params.getFalseNorthing() != null) ? params.getFalseNorthing().hashCode() : 0);
            
            // The scale factor is a primitive double, so it gets the same zero test and bit
            // folding as the ellipsoid values.
            long temp = (params.getScaleFactor() != 0.0) ? Double.doubleToLongBits(params.getScaleFactor()) : 0l;
            result = 29 * result + (int)(temp ^ (temp>>>32));
            
            result = 29 * result + ((params.getRange() != null) ? params.getRange().hashCode() : 0);
            result = 29 * result + ((params.getAzimuth() != null) ? params.getAzimuth().hashCode() : 0);
        }
        return result;
    }

    /**
     * Returns a CoordSys object with an additional SRS code associated with it.
     * @param coordSys The base CoordSys to add an SRS code to.
     * @param code An SRS code to add to the base CoordSys.
     * @return A new CoordSys object with an SRS code added to it.
     */
    public static CoordSys addCode(final CoordSys coordSys, final Code code) 
    {
        // The HashSet ignores the new code if the system already carries it, and it does not keep
        // the original code order.
        Set<Code> codeSet = new HashSet<Code>();
        for (Code c : coordSys.getCodes()) 
        {
            codeSet.add(c);
        }
        codeSet.add(code);

        CoordSys result;
        switch (coordSys.getType()) 
        {
            case GEOGRAPHIC:
                GeographicCoordSys gcs1 = (GeographicCoordSys)coordSys;
                // A new object is built with the same name, transform, datum operation, unit and
                // projection, so the caller must use the returned system. This method does not
                // change coordSys itself.
                result = new GeographicCoordSys(gcs1.getDisplayName(null), 
                                                new CodeSet(codeSet), 
                                                gcs1.getAffineTransform(), 
                                                gcs1.getGeodeticDatumOperation(), 
                                                gcs1.getAngularUnit(),
                                                gcs1.getProjection());
                break;
            case ENGINEERING:
                EngineeringCoordSys ecs1 = (EngineeringCoordSys)coordSys;
                result = new EngineeringCoordSys(ecs1.getDisplayName(null), 
                                                 new CodeSet(codeSet), 
                                                 ecs1.getAffineTransform(), 
                                                 ecs1.getLinearUnit());
                break;
            default:
                // Unsupported types are rejected the same way as in calcHash(CoordSys).
                throw new IllegalArgumentException();
        }
        return result;
    }
}
