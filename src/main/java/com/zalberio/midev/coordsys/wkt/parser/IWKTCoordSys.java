package com.zalberio.midev.coordsys.wkt.parser;

/**
 * Interface representing a coordinate system definition.
 * 
 */
public interface IWKTCoordSys {
    
}
