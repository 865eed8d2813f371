package com.zalberio.midev.coordsys.wkt;

import com.zalberio.midev.coordsys.CoordSys;

import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps a WKT definition to a CoordSys definition.
 * <p>
 * The mapping is the output of combining all the providers specified in the {@code DEFAULT_READERS} list.
 * The readers are applied in reverse order, so for the same WKT an earlier reader's entry
 * (FMEMappingFile's) replaces a later reader's entry (MapInfoCoordinateSystemSet's).
 * 
 */
final class WKTLookupTable {
    
    /**
     * Touching these classes here runs their static loaders, so both resource files are read when
     * this class initializes.
     */
    private static final List<Iterable<Map.Entry<String, CoordSys>>> DEFAULT_READERS = Arrays.asList(
        FMEMappingFile.getWKT2CoordSysMap().entrySet(),
        MapInfoCoordinateSystemSet.getWKT2CoordSysMap().entrySet()
    );

    private static final Map<String, CoordSys> MAPPING = new ConcurrentHashMap<>();
    
    /**
     * Builds the mapping on first use.
     * @return mapping of WKT to CoordSys
     */
    public static synchronized Map<String, CoordSys> getInstance()  {
        // An empty map is rebuilt on every call, so if both sources are empty this loop repeats
        // each time.
        if (MAPPING.isEmpty()) {
            // Starts past the end and walks backward, so FMEMappingFile entries are put last and
            // override duplicates.
            ListIterator<Iterable<Map.Entry<String, CoordSys>>> i = DEFAULT_READERS.listIterator(DEFAULT_READERS.size());
            while (i.hasPrevious()) {
                Iterable<Map.Entry<String, CoordSys>> reader = i.previous();
                for (Map.Entry<String, CoordSys> wktCoordSysTuple : reader) {
                    MAPPING.put(wktCoordSysTuple.getKey(), wktCoordSysTuple.getValue());
                }
            } 
        }
        return MAPPING;
    }   
}
