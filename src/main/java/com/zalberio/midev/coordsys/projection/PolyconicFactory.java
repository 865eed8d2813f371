/*
 * Builds Polyconic projections that convert between longitude/latitude in degrees and projected
 * x/y on an ellipsoid. The factory exposes a fixed parameter list and one code set, and
 * createProjection wraps those codes in a new CodeSet for each Polyconic instance. Each Polyconic
 * computes its series coefficients and the origin's arc value once, in its constructor.
 * fromLongLat evaluates the forward formulas directly, while toLongLat recovers latitude by a
 * Newton-style iteration that reuses the same coefficients. Everything else is read from the
 * shared ProjectionParams on each call.
 */
package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.Code;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements a projection factory for the Polyconic projection.
 */
public class PolyconicFactory implements IProjectionFactory
{
    /**
     * Parameters the projection reads from ProjectionParams; the ellipsoid and linear unit are
     * read as well but are not listed here.
     */
    private final static ProjectionParamType[] PARAM_INFO =
            new ProjectionParamType[]{
                    ProjectionParamType.ORIGIN_LONGITUDE,
                    ProjectionParamType.ORIGIN_LATITUDE,
                    ProjectionParamType.FALSE_EASTING,
                    ProjectionParamType.FALSE_NORTHING,
            };


    /**
     * The set of codes supported by this projection.
     */
    private final static Set<Code> CODE_SET;

    /**
     * Runs once at class load; the unmodifiable wrapper stops callers of getSupportedCodes from
     * adding or removing codes in the shared set.
     */
    static
    {
        Set<Code> result = new HashSet<Code>();
        result.add( new Code( "mapinfo", "projection27" ) );

        CODE_SET = Collections.unmodifiableSet( result );
    }

    /**
     * Get the parameter information required by the projection.
     *
     * @return Returns the parameter information required by the projection.
     */
    public ProjectionParamType[] getParamInfo()
    {
        return PARAM_INFO;
    }

    /**
     * Get the set of codes supported by the projection.
     *
     * @return Returns the set of codes supported by the projection.
     */
    public Set<Code> getSupportedCodes()
    {
        // The same shared unmodifiable set is returned on every call.
        return CODE_SET;
    }

    /**
     * Create a concrete projection.
     *
     * @param projectionParams The parameters by which the projection
     *                         should be created.
     * @return Returns the projection.
     */
    public Projection createProjection( ProjectionParams projectionParams )
    {
        // Each projection gets its own CodeSet built from the shared codes; all geometry comes
        // from projectionParams.
        return new Polyconic( new CodeSet( getSupportedCodes() ), projectionParams );
    }

    /**
     * The derived fields depend only on the parameters fixed at construction and are never
     * recomputed, so different parameters need a new instance.
     */
    private static class Polyconic extends Projection implements Serializable
    {
        // Internals
        private double m_lambda0;
        /**
         * Leading coefficient of the arc series; multiplied by latitude in radians it gives the
         * linear term of the arc, in ellipsoid axis units.
         */
        private double m_MultY;
        /**
         * m_Aprime to m_Cprime include the semi-major axis, so the arc they produce is in axis
         * units; they are evaluated in Horner form in cos 2φ.
         */
        private double m_Aprime;
        private double m_Bprime;
        private double m_Cprime;
        /**
         * m_Aprime2 to m_Dprime2 carry no axis factor; toLongLat combines them into Mprime on each
         * iteration.
         */
        private double m_Aprime2;
        private double m_Bprime2;
        private double m_Cprime2;
        private double m_Dprime2;
        /**
         * Arc value at the origin latitude; both directions subtract it so that y is measured from
         * the origin parallel.
         */
        private double m_M0;

        public Polyconic( CodeSet codeSet, ProjectionParams projectionParams )
        {
            super( "Polyconic", codeSet, projectionParams );

            calcInternals();
        }

        private void calcInternals()
        {
            ProjectionParams projectionParams = getProjectionParams();

            m_lambda0 = CoordSysUtilities.convertClip(
                    projectionParams.getOriginLongitude(),
                    AngularUnit.RADIAN, -360.0, 360.0 );

            double phi0 = CoordSysUtilities.convertClip(
                    projectionParams.getOriginLatitude(),
                    AngularUnit.RADIAN, -90.0, 90.0 );

            double e4 = projectionParams.getEllipsoid().getEccentricitySquared() *
                        projectionParams.getEllipsoid().getEccentricitySquared();

            double e6 = projectionParams.getEllipsoid().getEccentricitySquared() * e4;

            // Sphere example: with eccentricity squared 0, e4 and e6 are 0, so A, B and C are 0
            // and m_MultY equals the semi-major axis, leaving the arc as a·φ.
            double A = projectionParams.getEllipsoid().getSemiMajorAxis() *
                       - ( (3.0 * projectionParams.getEllipsoid().getEccentricitySquared() / 8.0) +
                           (3.0 * e4 / 32.0) + (45.0 * e6 / 1024.0) );

            double B = projectionParams.getEllipsoid().getSemiMajorAxis() *
                       ( (15.0 * e4 / 256.0) +
                         (45.0 * e6 / 1024.0) );

            double C = projectionParams.getEllipsoid().getSemiMajorAxis() *
                       -35.0 * e6 / 3072.0;

            m_MultY = projectionParams.getEllipsoid().getSemiMajorAxis() *
                      ( 1.0 -
                        (projectionParams.getEllipsoid().getEccentricitySquared() / 4.0) -
                        (3.0 * e4 / 64.0) -
                        (5.0 * e6 / 256.0) );

            // Regrouped so the arc can be evaluated as MultY·φ + sin2φ·(A′ + cos2φ·(B′ +
            // cos2φ·C′)), the form used here, in fromLongLat and in toLongLat.
            m_Aprime = A - C;
            m_Bprime = 2.0 * B;
            m_Cprime = 4.0 * C;

            // A, B and C are reused here without the axis factor; for a sphere this set gives A =
            // 1 and B = C = D = 0, so Mprime reduces to 1.
            A = 1.0 - projectionParams.getEllipsoid().getEccentricitySquared() / 4.0 -
                      3.0 * e4 / 64.0 - 5.0 * e6 / 256.0;

            B = -2.0 * ( (3.0 * projectionParams.getEllipsoid().getEccentricitySquared() / 8.0) +
                      (3.0 * e4 / 32.0) + (45.0 * e6 / 1024.0) );

            C = 4.0 * ( (15.0 * e4 / 256.0) +
                      (45.0 * e6 / 1024.0) );

            double D = -6.0 * ( 35.0 * e6 / 3072.0 );

            m_Aprime2 = A - C;
            m_Bprime2 = B - (3.0 * D);
            m_Cprime2 = 2.0 * C;
            m_Dprime2 = 4.0 * D;

            double phi2 = phi0 * 2.0;
            double cosphi2 = Math.cos( phi2 );

            // Example: origin latitude 0 gives phi2 = 0 and sin 0 = 0, so m_M0 = 0 and y is
            // measured from the equator.
            m_M0 = m_MultY * phi0 + Math.sin( phi2 ) * ( m_Aprime + cosphi2 * ( m_Bprime + cosphi2 * m_Cprime ));
        }

        public DirectPosition fromLongLat( DirectPosition source, DirectPosition destination )
        {
            ProjectionParams projectionParams = getProjectionParams();

            double x, y;

            double lambda, phi,
                   lambdadiff,
                   E, M, N,
                   phi2, cosphi2,
                   sinphi;

            // The origin longitude is subtracted in degrees before conversion, so lambda is the
            // offset from the central meridian.
            x = source.getX();
            x -= projectionParams.getOriginLongitude().getValue( AngularUnit.DEGREE );
            y = source.getY();

            lambda = CoordSysUtilities.convertClip(
                    x, AngularUnit.DEGREE, AngularUnit.RADIAN,
                    -180.0, 180.0 );

            phi = CoordSysUtilities.convertClip(
                    y, AngularUnit.DEGREE, AngularUnit.RADIAN,
                    -90.0, 90.0 );

            lambdadiff = lambda;

            // The general branch multiplies by cot φ, which is infinite at 0, so an exact zero
            // latitude uses the limit instead. Example: a = 6378137 and lambda = 0.01 rad give x =
            // 63781.37 and y = −M0.
            if( 0.0 == phi )
            {
                x = projectionParams.getEllipsoid().getSemiMajorAxis() * lambdadiff;
                y = - m_M0;
            }
            else
            {
                // E scales the longitude offset by sin φ; x and y then follow from the length
                // N·cot φ.
                E = lambdadiff * Math.sin( phi );

                phi2 = phi * 2.0;
                cosphi2 = Math.cos( phi2 );

                M = m_MultY * phi + Math.sin( phi2 ) * ( m_Aprime + cosphi2 * ( m_Bprime + cosphi2 * m_Cprime ));

                sinphi = Math.sin( phi );

                // Prime vertical radius a / sqrt(1 − e² sin²φ), in axis units.
                N = projectionParams.getEllipsoid().getSemiMajorAxis() /
                    Math.sqrt( 1.0 -
                               ( projectionParams.getEllipsoid().getEccentricitySquared() *
                                 sinphi * sinphi ));

                x = N * cot( phi ) * Math.sin( E );
                y = M - m_M0 + N * cot( phi ) * ( 1.0 - Math.cos( E ));
            }

            // Values are in ellipsoid axis units up to here; false offsets are added only after
            // conversion because they are read in the projection's linear unit.
            x = LinearUnit.convert( x,
                                    projectionParams.getEllipsoid().getAxisUnit(),
                                    projectionParams.getLinearUnit() );

            y = LinearUnit.convert( y,
                                    projectionParams.getEllipsoid().getAxisUnit(),
                                    projectionParams.getLinearUnit() );

            x += projectionParams.getFalseEasting().getValue( projectionParams.getLinearUnit() );
            y += projectionParams.getFalseNorthing().getValue( projectionParams.getLinearUnit() );

            destination.setXY( x, y );

            return destination;
        }

        public DirectPosition toLongLat( DirectPosition source, DirectPosition destination )
        {
            ProjectionParams projectionParams = getProjectionParams();

            double x, y;

            double lambda,
                   phinplus1 = 0.0, phin,
                   A, B, C = 0.0,
                   M, Mprime,
                   Ma, Ma2,
                   sinphin,
                   sinphin2,
                   cosphin2,
                   phin2,
                   delta;

            boolean bConverged;

            x = source.getX();
            // Reverses fromLongLat's order: offsets are removed in the linear unit before
            // converting to axis units.
            x -= projectionParams.getFalseEasting().getValue( projectionParams.getLinearUnit() );
            y = source.getY();
            y -= projectionParams.getFalseNorthing().getValue( projectionParams.getLinearUnit() );

            x = LinearUnit.convert( x,
                                    projectionParams.getLinearUnit(),
                                    projectionParams.getEllipsoid().getAxisUnit() );

            y = LinearUnit.convert( y,
                                    projectionParams.getLinearUnit(),
                                    projectionParams.getEllipsoid().getAxisUnit() );

            // Points on the equator project to y == -M0
            if( y == -m_M0 )
            {
                // Inverts fromLongLat's equator branch. The match is exact equality, so a y merely
                // close to −M0 takes the iterative path. m_lambda0 is in radians, matching the
                // radian-to-degree conversion at the end.
                x = ( x / projectionParams.getEllipsoid().getSemiMajorAxis() ) + m_lambda0;
                y = 0.0;
            }
            else
            {
                bConverged = false;
                // A is fixed for the whole inversion; B depends on x and is recomputed on each
                // outer pass because x may be shifted.
                A = ( m_M0 + y ) / projectionParams.getEllipsoid().getSemiMajorAxis();

                while( !bConverged )
                {
                    B = ( x * x ) /
                        ( projectionParams.getEllipsoid().getSemiMajorAxis() *
                          projectionParams.getEllipsoid().getSemiMajorAxis() ) + A * A;

                    int loopcount = 0;
                    // The starting guess is A, the distance from the origin parallel divided by
                    // the semi-major axis.
                    phin = A;

                    while( !bConverged && (loopcount < 100 ))
                    {
                        sinphin = Math.sin( phin );

                        C = Math.sqrt( 1.0 -
                                       ( projectionParams.getEllipsoid().getEccentricitySquared() *
                                         sinphin * sinphin )) * Math.tan( phin );

                        phin2 = phin * 2.0;
                        cosphin2 = Math.cos( phin2 );

                        M = m_MultY * phin + Math.sin( phin2 ) * ( m_Aprime + cosphin2 * ( m_Bprime + cosphin2 * m_Cprime ));

                        Ma = M / projectionParams.getEllipsoid().getSemiMajorAxis();
                        Ma2 = Ma * Ma;

                        Mprime = m_Aprime2 + cosphin2 *
                                 ( m_Bprime2 + cosphin2 *
                                   ( m_Cprime2 + cosphin2 *
                                                 m_Dprime2 ));

                        sinphin2 = Math.sin( phin2 );

                        // Newton-style step: the numerator is the residual of the latitude
                        // equation and the denominator its slope, both built from C, Ma and Mprime
                        // at phin.
                        phinplus1 = phin -
                                    ( A * ( C * Ma + 1.0 ) - Ma -
                                      0.5 * ( Ma2 + B ) * C ) /
                                    ( (projectionParams.getEllipsoid().getEccentricitySquared() * sinphin2 *
                                       ( Ma2 + B - 2.0 * A * Ma ) / 4.0 * C ) +
                                      ( A - Ma ) * ( C * Mprime - 2.0 / sinphin2 ) -
                                      Mprime );

                        delta = phinplus1 - phin;

                        // Converged once a step moves latitude by less than 1e-7 radians;
                        // loopcount caps each pass at 100 steps.
                        if( (delta > -0.0000001) && (delta < 0.0000001 ))
                            bConverged = true;

                        phin = phinplus1;
                        loopcount++;
                    }

                    // After 100 steps without converging, x is moved by 100 axis units (up if
                    // negative, down otherwise) and the pass restarts; the outer loop exits only
                    // on convergence.
                    if( !bConverged )
                    {
                        if( x < 0.0 )
                            x += 100.0;
                        else x -= 100.0;
                    }
                }

                // phinplus1 holds the last iterate, in radians.
                y = phinplus1;

                // Uses C from the final iteration; asin needs x·C/a within [−1, 1], otherwise the
                // result is NaN.
                lambda = Math.asin( ( x * C ) / projectionParams.getEllipsoid().getSemiMajorAxis() ) / Math.sin( phinplus1 ) +
                         m_lambda0;

                x = lambda;
            }

            // Both branches reach this point in radians; the conversion to degrees is bounded by
            // the given ranges.
            x = CoordSysUtilities.convertClip( x, AngularUnit.RADIAN, AngularUnit.DEGREE, -360.0, 360.0 );
            y = CoordSysUtilities.convertClip( y, AngularUnit.RADIAN, AngularUnit.DEGREE, -90.0, 90.0 );

            destination.setXY( x, y );

            return destination;
        }

        /**
         * For an argument of 0, Math.tan returns 0, so this gives positive infinity; fromLongLat
         * avoids that case with its equator branch.
         */
        private static double cot( double a )
        {
            return 1.0 / Math.tan( a );
        }
    }
}
