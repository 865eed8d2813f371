/*
 * Decodes style code strings of the form "<prefix>:<kind> <value>" into paper units, angular units
 * and pen or brush numbers, and rejects a string whose prefix or kind does not fit the value asked
 * for. The last test writes a paper unit through MapInfoCodespaceHandler and reads it back through
 * both decoders.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperUnit;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class MapInfoCodeSpaceTest {

    @Test
    void decodesTheCodesTheStyleWriterWrites() {
        assertEquals(PaperUnit.POINT, MapInfoCodeSpace.decodePaperUnit("mapinfo:length pt"));
        assertEquals(PaperUnit.PIXEL, MapInfoCodeSpace.decodePaperUnit("mapinfo:imagesize pixel"));
        assertEquals(33, MapInfoCodeSpace.decodePen("mapinfo:Pen 33"));
        assertEquals(5, MapInfoCodeSpace.decodeBrush("mapinfo:brush 5"));
        assertEquals(AngularUnit.RADIAN, MapInfoCodeSpace.decodeAngularUnit("mapinfo:angle rad"));
        // A plain unit name without prefix and kind is also accepted for angles.
        assertEquals(AngularUnit.DEGREE, MapInfoCodeSpace.decodeAngularUnit("Degrees"));
    }

    @Test
    void rejectsOtherCodeSpacesAndKinds() {
        assertThrows(InvalidCodeSpaceException.class, () -> MapInfoCodeSpace.decodePaperUnit("epsg:length pt"));
        // The prefix is right, but the imagesize kind takes only pixel values, so pt is rejected.
        assertThrows(InvalidCodeSpaceException.class, () -> MapInfoCodeSpace.decodePaperUnit("mapinfo:imagesize pt"));
        // A brush code is rejected where a pen is asked for.
        assertThrows(InvalidCodeSpaceException.class, () -> MapInfoCodeSpace.decodePen("mapinfo:brush 2"));
        assertThrows(InvalidCodeSpaceException.class, () -> MapInfoCodeSpace.decodeAngularUnit("mapinfo:angle grad"));
    }

    @Test
    void meterPaperUnitIsWrittenAndReadBack() {
        String code = MapInfoCodespaceHandler.toString(PaperUnit.METER);
        assertEquals(PaperUnit.METER, MapInfoCodeSpace.decodePaperUnit(code));
        assertEquals(PaperUnit.METER, MapInfoCodespaceHandler.toPaperUnit(code));
    }
}
