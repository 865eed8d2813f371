/*
 * Checks Metadata as a set of named values. putAll overwrites names already present and keeps the
 * others, and get returns null for an unknown name. Equality and hash codes ignore the order of
 * insertion but depend on the values.
 */
package com.zalberio.midev.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class MetadataTest
{
    @Test
    void namedValuesMergeAndCompare()
    {
        Metadata source = new Metadata();
        source.put("srid", "4326");
        Metadata merged = new Metadata();
        merged.put("srid", "0");
        merged.put("owner", "gis");
        merged.putAll(source);
        // srid takes the source's 4326 over the earlier 0, while owner, absent from the source,
        // stays.
        assertEquals("4326", merged.get("srid").getValue());
        assertEquals("gis", merged.get("owner").getValue());
        assertNull(merged.get("missing"));

        Metadata reordered = new Metadata();
        reordered.put("owner", "gis");
        reordered.put("srid", "4326");
        assertEquals(reordered, merged);
        assertEquals(reordered.hashCode(), merged.hashCode());
        reordered.put("srid", "0");
        // Changing one value breaks equality even though the same names are present.
        assertNotEquals(reordered, merged);
    }
}
