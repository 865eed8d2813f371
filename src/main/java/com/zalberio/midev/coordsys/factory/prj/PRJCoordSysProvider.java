/*
 * Builds the full list of MapInfo coordinate system definitions by reading the bundled
 * MAPINFOW.PRJ resource line by line as ISO-8859-1 and parsing each line with PRJCoordSysParser. A
 * fixed list of extra PRJ lines is read ahead of the resource's lines, using the same line format.
 * Empty lines and separator lines are skipped. Any failure while reading or parsing aborts the
 * whole call with an IllegalStateException.
 */
package com.zalberio.midev.coordsys.factory.prj;

import com.google.common.collect.Iterators;
import com.zalberio.midev.coordsys.parser.LegacyCoordSysParams;
import com.zalberio.midev.coordsys.parser.PRJCoordSysParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang3.StringUtils;

/**
 * Returns <code>LegacyCoordSysParams</code> instances parsed from the bundled <code>MAPINFOW.PRJ</code> resource
 * and a few additional PRJ lines.
 *
 */
public final class PRJCoordSysProvider {

    private PRJCoordSysProvider(){
    }


    public static List<LegacyCoordSysParams> list(){
        final List<LegacyCoordSysParams> result = new ArrayList<LegacyCoordSysParams>();

        InputStream in = PRJCoordSysProvider.class.getResourceAsStream("/MAPINFOW.PRJ");
        try {
            LineIterator iterator = IOUtils.lineIterator(in, StandardCharsets.ISO_8859_1);
            try {
                // The extra lines come first, so their entries sit at the front of the result in
                // the order they are listed.
                final Iterator<String> allLines = Iterators.concat(ADDITIONAL_PRJ_LINES.iterator(), iterator);
                while (allLines.hasNext()) {
                    final String line = allLines.next();
                    // isNotEmpty also treats null as empty, and a line starting with a quote and
                    // three dashes is a separator rather than a definition.
                    if (StringUtils.isNotEmpty(line) && !line.startsWith("\"---")) {
                        result.add(PRJCoordSysParser.parse(line));
                    }
                }
            } finally {
                // Closing the LineIterator closes the reader that wraps the resource stream, even
                // when a line fails to parse.
                iterator.close();
            }
        } catch (Exception e) {
            // A single malformed line, whether extra or from the resource, makes the whole list
            // unavailable rather than being skipped.
            throw new IllegalStateException("Error reading MAPINFOW.PRJ file.", e);
        }
    	
        return result;
    }

    /**
     * These entries use the same quoted-name-then-numbers format as the resource lines.
     */
    private static final List<String> ADDITIONAL_PRJ_LINES = Arrays.asList(
            "\"Longitude / Latitude (NAD 83)\\p4269\", 1, 33",
            "\"New Zealand Transverse Mercator (NZGD2000)\\p2193\", 8, 33, 7, 173, 0, 0.9996, 1600000, 10000000"
    );

}
