package com.zalberio.midev.coordsys.transform;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.CoordSysType;
import com.zalberio.midev.coordsys.Ellipsoid;
import com.zalberio.midev.coordsys.EngineeringCoordSys;
import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.coordsys.GeographicCoordSys;
import com.zalberio.midev.coordsys.InvalidCoordSysTypeException;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.coordsys.projection.Projection;
import com.zalberio.midev.coordsys.transform.config.DefaultDatumTransformConfiguration;
import com.zalberio.midev.coordsys.transform.config.IDatumTransformConfiguration;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.PrivateAPI;
import com.zalberio.midev.util.PublicAPI;

import java.util.List;

/**
 * A CoordTransform transform is a transformation between two coordinate systems.
 */
@PublicAPI
final public class CoordTransform implements IDirectPositionMutator
{
	private static final IDatumTransformConfiguration DEFAULT_DATUM_TRANSFORM_CONFIGURATION = new DefaultDatumTransformConfiguration();
	/**
	 * A great-circle radius of 6370997 m relates linear and angular units; 1 degree equals about
	 * 111194.9 m.
	 */
	private static final double GREAT_CIRCLE_METERS_PER_RADIAN = 6370997.0;
	private static final Ellipsoid ELLIPSOID_WGS84_SPHERE =
		CoordSysFactory.getDefaultCoordSysFactory().getEllipsoid("mapinfo", "ellipsoid54");
	private static final GeodeticDatumOperation DATUM_OPERATION_WGS84 =
		CoordSysFactory.getDefaultCoordSysFactory().getGeodeticDatumOperation("mapinfo", "geodeticdatumoperation104");
	private static final IGeographicTransformFactory DEFAULT_GEOGRAPHIC_TRANSFORM_FACTORY =
		new BursaWolfe_MolodenskyTransformFactory();
	
    private final CoordSys m_srcCoordSys;
    private final CoordSys m_destCoordSys;
    private final boolean m_isAffine;
    private final boolean m_isLinear;
    private final boolean m_isIdentity;
    private final AffineTransform m_directTransform;
    private final IGeographicTransform m_datumTransform;
    private final boolean m_defaultDatumTransform;

    /**
     * Constructs a transform from the srcCoordSys to the destCoordSys.
     * Both must be non-null.
     * @param srcCoordSys is the coordinate system to transform from.
     * @param destCoordSys is the coordinate system to transform to.
     */
    public CoordTransform(final CoordSys srcCoordSys, final CoordSys destCoordSys)
    {
    	this(srcCoordSys, destCoordSys, DEFAULT_DATUM_TRANSFORM_CONFIGURATION.getTransforms());
    }

    /**
     * Construct a transform from the srcCoordSys to the destCoordSys using the specified
     * <code>IGeographicTransformFactory</code>.
     * Both must be non-null.
     * @param srcCoordSys is the coordinate system to transform from.
     * @param destCoordSys is the coordinate system to transform to.
     * @param datumTransformFactoryList the preferred datum transform factories.
     */
    @PrivateAPI
    public CoordTransform(final CoordSys srcCoordSys, final CoordSys destCoordSys,
    	final List<? extends IGeographicTransformFactory> datumTransformFactoryList)
    {
        m_srcCoordSys = srcCoordSys;
        m_destCoordSys = destCoordSys;

        boolean bDirectTransform;
    	boolean isAffine;
    	boolean isLinear;
    	boolean isIdentity;
    	AffineTransform directTransform;
    	IGeographicTransform datumTransform;
        boolean defaultDatumTransform;
    	
        // A CoordTransform can be done according to
        //   1. A linear coordinate transformation, or
        //   2. A geographic transformation
        bDirectTransform = (srcCoordSys.getType() == CoordSysType.ENGINEERING)
        				|| (destCoordSys.getType() == CoordSysType.ENGINEERING)
				        || srcCoordSys.equivalent(destCoordSys);

        // If both have exactly the same affine transform and unit, the transform
        //  is the identity.
        if (bDirectTransform)
        {
        	isAffine = true;
        	datumTransform = null;
        	defaultDatumTransform = false;
        	
            final AffineTransform srcAffine = srcCoordSys.getAffineTransform();
            AffineTransform destAffine = destCoordSys.getAffineTransform();
            
            final AffineTransform unitAffine = getUnitAffine(srcCoordSys, destCoordSys);
            if (unitAffine != null)
            {
                 destAffine = AffineTransform.getInstance(unitAffine, destAffine);
            }
            // Equal affines mean the whole mapping is the identity, so the inverse and compose
            // steps are skipped.
            if (srcAffine.equals(destAffine))
            {
            	directTransform = AffineTransform.IDENTITY;
            	isLinear = true;
            	isIdentity = true;
            }
            else
            {
                // Undoes the source affine, then applies the unit scaling followed by the
                // destination affine.
                directTransform = AffineTransform.getInstance(srcAffine.createInverse(), destAffine);
                isLinear = directTransform.isLinear();
            	isIdentity = directTransform.isIdentity();
            }
        }
        else
        {
        	isAffine = false;
        	isLinear = false;
        	isIdentity = false;
        	directTransform = null;
        	
        	// Reaching this point means both systems are not engineering, so they are treated as
        	// geographic.
        	GeodeticDatumOperation srcDatumOp = ((GeographicCoordSys) srcCoordSys).getGeodeticDatumOperation();
        	GeodeticDatumOperation destDatumOp = ((GeographicCoordSys) destCoordSys).getGeodeticDatumOperation();

            // Special case for the Earth sphere: treat it as the WGS 84 datum operation.
            if (isDatumWGS84Sphere(srcDatumOp)) {
            	srcDatumOp = DATUM_OPERATION_WGS84;
            }
            if (isDatumWGS84Sphere(destDatumOp)) {
            	destDatumOp = DATUM_OPERATION_WGS84;
            }

            // No datum shift is made when the datums are equivalent, or when either side carries
            // the geodeticdatumoperation0 code.
            if (!srcDatumOp.equivalent(destDatumOp) &&
            	!srcDatumOp.getCodes().contains("mapinfo", "geodeticdatumoperation0") &&
                !destDatumOp.getCodes().contains("mapinfo", "geodeticdatumoperation0"))
            {
            	datumTransform = null;
            	// The first factory in list order that reports suitability supplies the transform.
            	for (int n = 0; (n < datumTransformFactoryList.size()) && (datumTransform == null); n++)
            	{
            		if (datumTransformFactoryList.get(n).isSuitable(srcDatumOp, destDatumOp))
            		{
            	        datumTransform = datumTransformFactoryList.get(n).newInstance(srcDatumOp, destDatumOp);
            	    }
            	}
            	if (datumTransform == null)
            	{
            		// Fall back to the default transform; transform() then calls it directly.
	            	datumTransform = DEFAULT_GEOGRAPHIC_TRANSFORM_FACTORY.newInstance(srcDatumOp, destDatumOp);
	            	// The default transform is called without the exception guard or the failover
	            	// in transform().
	            	defaultDatumTransform = true;
            	}
            	else
            	{
            		defaultDatumTransform = false;
            	}
            }
            else
            {
            	datumTransform = null;
            	defaultDatumTransform = false;
            }
        }
        
        m_isAffine = isAffine;
        m_isLinear = isLinear;
        m_isIdentity = isIdentity;
        m_directTransform = directTransform;
        m_datumTransform = datumTransform;
        m_defaultDatumTransform = defaultDatumTransform;
    }

    private static boolean isDatumWGS84Sphere(GeodeticDatumOperation datumOperation)
    {
    	// True when the ellipsoid matches ELLIPSOID_WGS84_SPHERE and every shift and rotation is
    	// exactly zero.
    	return
    		datumOperation.getGeodeticDatum().getEllipsoid().equivalent(ELLIPSOID_WGS84_SPHERE) &&
    		(datumOperation.getShiftX() == 0.) &&
    		(datumOperation.getRotateX() == 0.) &&
    		(datumOperation.getShiftY() == 0.) &&
    		(datumOperation.getRotateY() == 0.) &&
    		(datumOperation.getShiftZ() == 0.) &&
    		(datumOperation.getRotateZ() == 0.);
    }
    
    /**
     * Gets a scaling AffineTransform that converts the units of the source
     * coordinate system to the units of the destination coordinate system.
     * Linear and angular units are related through a sphere of
     * great-circle radius.
     */
    private static AffineTransform getUnitAffine(final CoordSys srcCoordSys, final CoordSys destCoordSys)
    {
        double temp;

        final CoordSysType srcType = srcCoordSys.getType();
        final CoordSysType destType = destCoordSys.getType();
        switch (srcType)
        {
            case ENGINEERING:
            {
                final EngineeringCoordSys src = (EngineeringCoordSys) srcCoordSys;
                
                switch (destType)
                {
                    case ENGINEERING:
                    {
                        final EngineeringCoordSys dest = (EngineeringCoordSys) destCoordSys;
                        temp = LinearUnit.convert(1.0, src.getLinearUnit(), dest.getLinearUnit());
                        break;
                    }
                    case GEOGRAPHIC:
                    {
                        final GeographicCoordSys dest = (GeographicCoordSys) destCoordSys;
                        final Projection destProjection = dest.getProjection();
                        if (destProjection == null)
                        {
                        	temp =  linearToAngular(
                        		1.0,
                                src.getLinearUnit(),
                                dest.getAngularUnit());
                        }
                        else
                        {
                            temp = LinearUnit.convert(
                                1.0,
                                src.getLinearUnit(),
                                destProjection.getProjectionParams().getLinearUnit());
                        }
                        break;
                    }
                    default:
                    {
                        throw new InvalidCoordSysTypeException(srcType);
                    }
                }
                break;
            }
            case GEOGRAPHIC:
            {
                final GeographicCoordSys src = (GeographicCoordSys) srcCoordSys;
                
                final Projection srcProjection = src.getProjection();
                if (srcProjection == null)
                {
                    switch (destType)
                    {
                        case ENGINEERING:
                        {
                            final EngineeringCoordSys dest = (EngineeringCoordSys) destCoordSys;
                            temp = angularToLinear(
                            	1.0,
                                src.getAngularUnit(),
                                dest.getLinearUnit());
                            break;
                        }
                        case GEOGRAPHIC:
                        {
                            final GeographicCoordSys dest = (GeographicCoordSys) destCoordSys;
                            final Projection destProjection = dest.getProjection();
                            if (destProjection == null)
                            {
                                temp = AngularUnit.convert(
                                    1.0,
                                    src.getAngularUnit(),
                                    dest.getAngularUnit());
                            }
                            else
                            {
                                temp = angularToLinear(
                                    1.0,
                                    src.getAngularUnit(),
                                    destProjection.getProjectionParams().getLinearUnit());
                            }
                            break;
                        }
                        default:
                        {
                            throw new InvalidCoordSysTypeException(srcType);
                        }
                    }
                }
                else
                {
                    // Projected source: its units are the projection's linear unit.
                    switch (destType)
                    {
                        case ENGINEERING:
                        {
                            final EngineeringCoordSys dest = (EngineeringCoordSys) destCoordSys;
                            temp = LinearUnit.convert(
                                1.0,
                                src.getProjection().getProjectionParams().getLinearUnit(),
                                dest.getLinearUnit());
                            break;
                        }
                        case GEOGRAPHIC:
                        {
                            final GeographicCoordSys dest = (GeographicCoordSys) destCoordSys;
                            final Projection destProjection = dest.getProjection();
                            if (destProjection == null)
                            {
                                temp = linearToAngular(
                                    1.0,
                                    src.getProjection().getProjectionParams().getLinearUnit(),
                                    dest.getAngularUnit());
                            }
                            else
                            {
                                temp = LinearUnit.convert(
                                    1.0,
                                    srcProjection.getProjectionParams().getLinearUnit(),
                                    destProjection.getProjectionParams().getLinearUnit());
                            }
                            break;
                        }
                        default:
                        {
                            throw new InvalidCoordSysTypeException(srcType);
                        }
                    }
                }
                break;
            }
            default:
            {
                throw new InvalidCoordSysTypeException(srcType);
            }
        }
        // Uniform scaling on both axes with no offset. For example, metres to kilometres gives a
        // factor of 0.001 on x and y.
        return AffineTransform.getRowFirstInstance(temp, 0.0, temp, 0.0);
    }

    /**
     * Test whether or not the transform is affine.
     * @return true if the transform is affine.
     */
    public final boolean isAffine()
    {
        return m_isAffine;
    }
    
    /**
     * Test whether or not the transform is linear.
     * @return true if the transform is linear.
     */
    public final boolean isLinear()
    {
        return m_isLinear;
    }

    /**
     * Test whether or not the transform is the identity transform.
     * @return true if the transform is the identity transform.
     */
    public final boolean isIdentity()
    {
        return m_isIdentity;
    }

    /**
     * Transforms the <code>source</code> into the <code>destination</code>.
     * @param source the input position to transform from.
     * @param destination the input position to transform to.
     * @return the value of destination
     */
	public DirectPosition transform(final DirectPosition source, final DirectPosition destination)
    {
		// Set the destination to source.  Do this to handle differences in dims,
		//  SRS, etc.
    	if (source != destination)
    	{
    		// Copying first keeps any dimensions and extra fields the conversions below do not
    		// touch.
    		destination.set(source);
    	}
        if (m_directTransform != null)
        {
        	m_directTransform.transform(destination, destination);
        }
        else
        {
        	// Non-affine path: source affine inverse, then unprojection, then the datum shift,
        	// then projection and the destination affine. The order must stay like this.
        	m_srcCoordSys.getAffineTransform().createInverse().transform(destination, destination);
	        Projection projection = null;
	        if (CoordSysType.GEOGRAPHIC.equals(m_srcCoordSys.getType()))
	        {
	            projection = ((GeographicCoordSys) m_srcCoordSys).getProjection();
	        }
	        if (projection != null)
	        {
	            projection.toLongLat(destination, destination);
	        }
	        
	        if (m_datumTransform != null)
	        {
	        	// First, convert from angular unit to degrees.
	        	final AngularUnit fromUnit = ((GeographicCoordSys) m_srcCoordSys).getAngularUnit();
	        	if (fromUnit != AngularUnit.DEGREE)
	        	{
	        		destination.setXY(
	        			AngularUnit.convert(destination.getX(), fromUnit, AngularUnit.DEGREE),
	        			AngularUnit.convert(destination.getY(), fromUnit, AngularUnit.DEGREE));
	        	}

	        	if (m_defaultDatumTransform)
	        	{
	        		m_datumTransform.transform(destination, destination);
	        	}
	        	else
	        	{
		        	boolean success;
					// A configured transform works on copies, so a failed or throwing call leaves
					// destination unchanged for the fallback.
					DirectPosition sourceCopy = new DirectPosition(destination);
					DirectPosition newDestination = new DirectPosition(destination);
					try
					{
						success = m_datumTransform.transform(sourceCopy, newDestination);
					}
					catch (Exception e)
					{
						success = false;
					}
					if (success)
					{
						destination.set(newDestination);
					}
					else
					{
						final IGeographicTransformFactory failoverDatumTransformFactory =
							DEFAULT_GEOGRAPHIC_TRANSFORM_FACTORY;
	    				// The failover uses the same WGS 84 substitutes for the sphere datum as
	    				// the constructor.
	    				GeodeticDatumOperation failoverSrcOp = ((GeographicCoordSys) m_srcCoordSys).getGeodeticDatumOperation();
	    				GeodeticDatumOperation failoverDestOp = ((GeographicCoordSys) m_destCoordSys).getGeodeticDatumOperation();
	    				if (isDatumWGS84Sphere(failoverSrcOp)) {
	    					failoverSrcOp = DATUM_OPERATION_WGS84;
	    				}
	    				if (isDatumWGS84Sphere(failoverDestOp)) {
	    					failoverDestOp = DATUM_OPERATION_WGS84;
	    				}
	    				final IGeographicTransform geographicTransform = failoverDatumTransformFactory.newInstance(
	    					failoverSrcOp,
							failoverDestOp);
	    				geographicTransform.transform(destination, destination);
					}
	        	}
	        	
	        	// Now convert from degrees to the destination angular unit.
	        	final AngularUnit toUnit = ((GeographicCoordSys) m_destCoordSys).getAngularUnit();
	        	if (toUnit != AngularUnit.DEGREE)
	        	{
	        		destination.setXY(
	        			AngularUnit.convert(destination.getX(), AngularUnit.DEGREE, toUnit),
	        			AngularUnit.convert(destination.getY(), AngularUnit.DEGREE, toUnit));
	        	}
	        }
	        
	        if (CoordSysType.GEOGRAPHIC.equals(m_destCoordSys.getType()))
	        {
	            // If the destination is not geographic, the source projection held in projection
	            // is reused here.
	            projection = ((GeographicCoordSys) m_destCoordSys).getProjection();
	        }
	        if (projection != null)
	        {
	            projection.fromLongLat(destination, destination);
	        }
	        
	        m_destCoordSys.getAffineTransform().transform(destination, destination);
        }
        return destination;
    }

    /**
     * Converts a length to the angle it subtends on a sphere of great-circle radius.
     * @param len is the length.
     * @param lu is the linear unit of the length.
     * @param au is the angular unit of the result.
     * @return the angle in <code>au</code>.
     */
    private static double linearToAngular(double len, final LinearUnit lu, final AngularUnit au)
    {
        len = LinearUnit.convert(len, lu, LinearUnit.METER);
        final double alpha = len / GREAT_CIRCLE_METERS_PER_RADIAN;
        return AngularUnit.convert(
            alpha,
            AngularUnit.RADIAN,
            au);
    }
    private static double angularToLinear(double alpha, final AngularUnit au, final LinearUnit lu)
    {
        alpha = AngularUnit.convert(
            alpha,
            au,
            AngularUnit.RADIAN);
        final double len = alpha * GREAT_CIRCLE_METERS_PER_RADIAN;
        return LinearUnit.convert(len, LinearUnit.METER, lu);
    }

    /**
     * Returns the bounds transformed.
     * This is different depending on if the transform is affine or non-linear.
     * Affine is exact. Non-linear is approximate roughly.
     */
    @PrivateAPI
    public DoubleRect transform(DoubleRect srcRect)
    {
    	DoubleRect returnRect;
		if (m_directTransform != null)
        {
            returnRect = srcRect.getCopy(m_directTransform);
        }
        else
        {
			// Create a new destination rectangle.
            returnRect = new DoubleRect();
    		returnRect.initBounds();

        	// Sample points along the edges of the rectangle.
            final int numPoints = 400;
        	// Takes 100 samples per edge; each edge starts at its corner and leaves out its end
        	// corner, which the next edge covers.
        	int steps = numPoints / 4;
        	sampleLine(srcRect.getMinX(), srcRect.getMinY(),
        			   srcRect.getMaxX(), srcRect.getMinY(),
        			   steps, returnRect);
        	sampleLine(srcRect.getMaxX(), srcRect.getMinY(),
        			   srcRect.getMaxX(), srcRect.getMaxY(),
        			   steps, returnRect);
        	sampleLine(srcRect.getMaxX(), srcRect.getMaxY(),
        			   srcRect.getMinX(), srcRect.getMaxY(),
        			   steps, returnRect);
        	sampleLine(srcRect.getMinX(), srcRect.getMaxY(),
        			   srcRect.getMinX(), srcRect.getMinY(),
        			   steps, returnRect);
        	
        	// Include the poles if they fall in the (long/lat) source rectangle.
        	DirectPosition dp = new DirectPosition(0., 90.);
        	if (srcRect.contains(dp.getX(), dp.getY()))
        	{
        		transform(dp, dp);
        		returnRect.merge(dp);
        	}
        	
        	dp.setXY(0., -90.);
        	if (srcRect.contains(dp.getX(), dp.getY()))
        	{
        		transform(dp, dp);
        		returnRect.merge(dp);
        	}
        }
        return returnRect;
    }

	/**
	 * Transforms points sampled along a line and merges them into <code>result</code>.
	 */
    private void sampleLine(final double x1, final double y1,
    		final double x2, final double y2,
    		final int numPoints, DoubleRect result)
    {
        DirectPosition tmp = new DirectPosition();
    	// With numPoints 100, the steps are one hundredth of the edge, and i runs from 0 to 99.
    	final double dx = (x2 - x1) / numPoints;
    	final double dy = (y2 - y1) / numPoints;
    	for (int i = 0; i < numPoints; i++)
    	{
    		tmp.setXY(x1 + dx * i, y1 + dy * i);
        	transform(tmp, tmp);
        	result.merge(tmp);
    	}
    }

	/**
	 * Creates a new CoordTransform with the new factories.
	 *
	 * @param factories the datum transform factories to use.
	 * @return a new CoordTransform.
	 */
	@PrivateAPI
    public CoordTransform withTransformFactories(List<? extends IGeographicTransformFactory> factories)
	{
		// Keeps the same coordinate systems but redoes the factory selection with the new list.
		return new CoordTransform(m_srcCoordSys, m_destCoordSys, factories);
	}
}
