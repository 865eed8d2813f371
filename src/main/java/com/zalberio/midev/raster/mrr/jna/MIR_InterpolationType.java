package com.zalberio.midev.raster.mrr.jna;

/**
 * Provides the various interpolation methods available for contouring and
 * interpolation of vector data sets to create continuous field grids. 
 * Each method has different advantages and limitations. Selecting and parameterising 
 * the different options and keywords determines the output grid interpolation. 
 */

public enum MIR_InterpolationType 
{
	//! Triangulation
   	/*! Uses a triangulation of the data to produce a result that honours the data.
   	Doesn't extrapolate outside the triangulation; leaves these points as NULL.
   	Optionally leaves edges of triangles as NULL in the result.
   	*/
   	MIR_IT_TRIANGULATION(0),

   	//! Inverse distance weighted interpolation
   	/*! Results are entirely dependent on the INTERPOLATION_IDW_StampWidth
   	and INTERPOLATION_IDW_SmoothingFactor parameters.
   	*/
   	MIR_IT_IDW(1),

   	//! Create a grid which shows the density of points
   	/*! Completely dependent on INTERPOLATION_IDW_DensityRadius parameter.*/
   	MIR_IT_DENSITY(2),

   	//! Creates a distance grid based onthe distance from the data.
   	/*! This algorithm creates a grid showing the distance from each pixel to the data.*/
   	MIR_IT_DISTANCE(3),

   	//! Minimum Curvature Interpolation
   	/*! An interpolation method based on a 2D spline technique.*/
   	MIR_IT_MINIMUM_CURVATURE(4),

   	//! Stamp Interpolation
   	/*! Simply stamps the data onto the pixels that relate to the data's location.*/
   	MIR_IT_STAMP(5),
   	
   	//! Nearest-Neighbour Interpolation
   	/*! Interpolate with the value of the nearest neighboring point.*/
   	MIR_IT_NEARESTNEIGHBOUR(6),

	 //! Natural-Neighbour Interpolation
	 MIR_IT_NATURALNEIGHBOUR(7);
	
	/**
	 * Integer code this constant stands for; it is the value passed to and read back from the
	 * native library, so it must not change.
	 */
	private final int value;
	
	MIR_InterpolationType(int value)
	{
		this.value = value;
	}
	
	public int value()
	{
		return value;
	}
	
	/**
	 * Maps a native integer code back to its constant by a linear scan; a code with no matching
	 * constant throws IllegalArgumentException rather than returning null.
	 */
	public static MIR_InterpolationType type(int value)
	{
		for (MIR_InterpolationType type : values())
		{
			if (type.value() == value)
			{
				return type;
			}
		}
		throw new IllegalArgumentException("The given value doesn't match any type.");
	}
}
