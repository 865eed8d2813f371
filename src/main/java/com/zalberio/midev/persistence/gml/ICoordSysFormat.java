package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.UnknownSRSNameException;

/**
 * Interface definition of the ability to serialize/parse coordsys 
 */
public interface ICoordSysFormat
{
    /**
     * Get SRS String from corresponding coordinate system.
     */
    public String format(CoordSys coordsys) ;
    
    /**
     * Get coordinate system from corresponding SRS string.
     */
    public CoordSys parse(String srsName) throws UnknownSRSNameException ;
    
}
