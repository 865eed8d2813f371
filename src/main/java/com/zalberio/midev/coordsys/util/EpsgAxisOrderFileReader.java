package com.zalberio.midev.coordsys.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Reads the list of EPSG codes whose coordinate systems order their axes latitude first
 * (resource {@code epsg-latlong-axis-order.txt} beside this class: one code a line, '#' starts a
 * comment).
 */
public final class EpsgAxisOrderFileReader
{
    private static final String FILE_NAME = "epsg-latlong-axis-order.txt";

    private EpsgAxisOrderFileReader()
    {
    }

    /**
     * @return the EPSG codes, as strings without the "EPSG:" prefix, for example "4326".
     */
    public static Collection<String> getEpsgCodesWithLatLongAxisOrder()
    {
        // Resolved relative to this class's package because the name has no leading '/'. A missing
        // resource gives null here, not an exception.
        InputStream in = EpsgAxisOrderFileReader.class.getResourceAsStream(FILE_NAME);
        if (in == null)
        {
            throw new IllegalStateException("Missing resource " + FILE_NAME);
        }
        List<String> codes = new ArrayList<String>();
        // Closing the reader also closes the resource stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                int comment = line.indexOf('#');
                // Text from '#' on is dropped and the rest trimmed, so "4326  # note" gives
                // "4326". Lines that end up blank are skipped.
                String code = (comment < 0 ? line : line.substring(0, comment)).trim();
                if (!code.isEmpty())
                {
                    codes.add(code);
                }
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        // The list is read-only. Duplicate codes are kept in file order.
        return Collections.unmodifiableList(codes);
    }
}
