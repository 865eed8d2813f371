package com.zalberio.midev.dp.mapcatalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.dp.common.StyleType;
import com.zalberio.midev.geometry.SpatialInfo;

import org.junit.jupiter.api.Test;

class EntryTest
{
    private static final SpatialInfo WGS84 = SpatialInfo.create(CoordSysConstants.longLatWGS84);

    @Test
    void catalogEntriesForSpatialAndXYTables()
    {
        Entry entry = Entry.getInstance(SpatialFormat.ORACLE_SPATIAL, "ROADS", "GIS", "GEOM", "MI_STYLE", WGS84);
        assertEquals(StyleType.MAPBASIC, entry.getRenditionType());
        // the map catalog stores rendition types and spatial formats as their numeric ids
        assertEquals("1", entry.getRenditionType().toString());
        assertEquals("13", entry.getSpatialFormat().toString());
        assertFalse(entry.isXY());
        entry.setExtents(0d, 0d, 10d, null);
        assertNull(entry.getExtents());

        Entry xy = new Entry(SpatialFormat.XY, "WELLS", "GIS", "LON", "LAT", null, WGS84);
        assertTrue(xy.isXY());
        assertEquals(StyleType.NONE, xy.getRenditionType());
        assertEquals("0", StyleType.NONE.toString());
        assertThrows(IllegalArgumentException.class,
                () -> new Entry(SpatialFormat.XY_MICODE, "WELLS", "GIS", "LON", "LAT", null, WGS84));
    }
}
