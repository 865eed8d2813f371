/*
 * Loads a pipe-separated text resource once, when the class is initialised, into a static map from
 * WKT string to CoordSys. The static block reads lines from the class path and hands each one to
 * lineToEntry. It stores only the entries that method returns, and getWKT2CoordSysMap then exposes
 * the map read-only. Load failures are logged rather than thrown, so the map can end up empty or
 * only partly filled.
 */
package com.zalberio.midev.coordsys.wkt;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to open the FME MIMB to WKT mapping file and create a Map out of it. 
 * 
 */
final class FMEMappingFile {
    private static final Logger LOG = LoggerFactory.getLogger(FMEMappingFile.class);
   
    private static final String MIMB_TO_FME_WKT_TXT = "MIMB_to_FME_WKT.txt";
    /**
     * Filled only by the static block; when two lines carry the same WKT, the later line's
     * CoordSys replaces the earlier one.
     */
    private static final Map<String, CoordSys> WKT_TO_COORDSYS = new HashMap<>();
        
    static {
        try {
            InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(MIMB_TO_FME_WKT_TXT);
            try {
                if(inputStream == null) {
                    LOG.error("Unable to find " + MIMB_TO_FME_WKT_TXT + " on the CLASSPATH.");
                } else {
                    BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
                    int lineNumber = 1;
                    // skip the header row
                    r.readLine();
                    String line;
                    while((line = r.readLine()) != null) {
                        Map.Entry<String, CoordSys> entry = lineToEntry(line, lineNumber++);
                        if(entry != null)
                            WKT_TO_COORDSYS.put(entry.getKey(), entry.getValue());
                    }
                }
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
        } catch(Exception e) {
            // Any failure stops reading, but entries already stored stay in the map.
            LOG.error(String.format("Error loading %s", MIMB_TO_FME_WKT_TXT), e); 
        }
    }
    
    private static Map.Entry<String, CoordSys> lineToEntry(String line, int lineNumber) {
        if (StringUtils.isEmpty(line)) {
            LOG.warn("No content on line: " + (lineNumber + 1));
            return null;
        }
        
        // String.split drops trailing empty fields, so a line such as a|b| gives two values and is
        // rejected. Column 0 is never used.
        final String values[] = line.split("\\|");
        if(values.length != 3) {
            LOG.warn("Expected 3 values but encountered " + values.length + " on line " + (lineNumber + 1));
            return null;
        } 
        
        final String mapbasic = values[1];
        final String wkt = values[2];

        CoordSys cs;
        try {
            // Some of the lines do not begin with "CoordSys"
            String coordsys = mapbasic.toLowerCase().startsWith("coordsys") ? mapbasic : "CoordSys " + mapbasic;
            // The coordsys test ignores case, and text without it gets the prefix added, so a
            // value X becomes CoordSys X before the factory parses it.
            cs = CoordSysFactory.getDefaultCoordSysFactory().getCoordSysFromMapBasic(coordsys);
        } catch(Exception e) {
            LOG.warn("Error creating CoordSys instance for WKT on line " + (lineNumber + 1), e);
            return null;
        }
        // The WKT column becomes the key, so a lookup must use exactly the same WKT text.
        return new AbstractMap.SimpleImmutableEntry<String, CoordSys>(wkt, cs);        
    }
    
    private FMEMappingFile() {
        // no one should be constructing this class
    }
        
    /**
     * Returns a read-only view of the shared static map, not a copy.
     */
    public static Map<String, CoordSys> getWKT2CoordSysMap() {
        return Collections.unmodifiableMap(WKT_TO_COORDSYS);
    }
 
}
