package com.zalberio.midev.coordsys.wkt;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.geotools.referencing.CRS;
import org.geotools.referencing.ReferencingFactoryFinder;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a CoordSys given a WKT. To input WKT from a file, use <code>getCoordSys(File)</code>.
 * 
 */
public final class WKTCoordSysProvider {
    
    private static final Logger LOG = LoggerFactory.getLogger(WKTCoordSysProvider.class);
    
    /**
     * Unbounded cache keyed by the exact WKT string, so whitespace or formatting differences
     * produce separate entries. A null returned from load makes get throw, which getCoordSys turns
     * into null.
     */
    private static final LoadingCache<String, CoordSys> CACHE = CacheBuilder.newBuilder().build(new CacheLoader<String, CoordSys>(){
        @Override public CoordSys load(String key) {
            // Lookup order: the mapping files first, then a GeoTools EPSG match, then the local
            // parser.
            CoordSys result = WKTLookupTable.getInstance().get(key);
            if(result != null) {
                return result;
            }
            try {
                CoordinateReferenceSystem crs = ReferencingFactoryFinder.getCRSFactory(null /* no Hints */).createFromWKT(key);
                if(crs != null) {
                    // passing true requests the full identifier e.g. EPSG:2151 and not just 2151
                    String epsgCode = CRS.lookupIdentifier(crs, true);                    
                    if(epsgCode != null) {
                        return CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(epsgCode);
                    }
                }
            } catch(Exception e) {
                // not a parsable WKT according to GeoTools
                LOG.debug("Unable to parse WKT with GeoToolsT: " + key, e);
            }
            // attempt to use our WKT parser as a last ditch
            return WKTCoordSysParser.parse(key);
        }
    }); 
    
    private WKTCoordSysProvider() {
     // no one should be constructing this class
    }

    /**
     * Returns a <code>CoordSys</code> with the coordinate system defined in the <code>prjFile</code>.
     * The <code>prjFile</code> should be the File on disk.
     * The <code>prjFile</code> should be readable by the file system default encoding.
     * @param prjFile the <i>.prj</i> file of a shape file.
     * @return the <code>CoordSys</code> defined in the <i>.prj</i> file, or null if none can be determined.
     * @throws IOException if the file cannot be read.
     */
    public static CoordSys getCoordSys(File prjFile) throws IOException {
        // Reads the whole file with the platform default charset.
        return getCoordSys(FileUtils.readFileToString(prjFile, Charset.defaultCharset()));
    }
    
    /**
     * Returns a CoordSys given a WKT String   
     * @param wkt String containing a WKT definition of a coordinate system.
     * @return CoordSys instance matching the WKT if one can be found, otherwise null.
     */
    public static CoordSys getCoordSys(String wkt) {
        try {
            // Every failure, including a loader that yields null, is logged and reported as null
            // instead of thrown.
            return CACHE.get(wkt);
        } catch(Exception e) {
            LOG.info("Unable to determine coordinate system for WKT: " + wkt, e);
            return null;
        }
    }
}
