/*
 * Keeps datum conversions whose NTV2 data file is found on the classpath, and finds one that
 * matches a datum pair in either direction.
 */
package com.zalberio.midev.coordsys.transform.ntv2;

import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.coordsys.transform.CoordTransformFactoryUtilities;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

public class NTV2Configuration 
{
	private final List<DatumConversion> m_conversionList;
	
	public NTV2Configuration()
	{
		super();
		m_conversionList = new ArrayList<DatumConversion>();
	}
	
	public void add(GeodeticDatumOperation src,GeodeticDatumOperation dest,String file)
	{
		// A file missing from the classpath is logged and skipped, so size counts only the
		// conversions that were kept.
		if(CoordTransformFactoryUtilities.hasFileInClasspath(file))
		{
			m_conversionList.add(new DatumConversion(src,dest,file));	
		}
		else
		{
			LoggerFactory.getLogger(NTV2Configuration.class).info("Unable to load NTV2 data file: "+file);
		}
	}
	
	public int size()
	{
		return m_conversionList.size();
	}

	/**
	 * Returns the first match in insertion order, or null when none matches; a later conversion
	 * for the same pair is never reached.
	 */
	public DatumConversion getDatumConversion(GeodeticDatumOperation src,GeodeticDatumOperation dest)
	{
		for(DatumConversion dc:m_conversionList)
		{
			// Either forward or reverse direction is acceptable.
			if((dc.getSource().equivalent(src) && dc.getDestination().equivalent(dest)) ||
			   (dc.getSource().equivalent(dest) && dc.getDestination().equivalent(src))   )
			{
				return dc;
			}
		}
		return null;
	}
}
