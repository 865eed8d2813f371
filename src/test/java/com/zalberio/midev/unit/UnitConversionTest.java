package com.zalberio.midev.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class UnitConversionTest
{
    @Test
    void convertsUnitsAndUnitValues()
    {
        assertEquals(36.0, LinearUnit.convert(3, LinearUnit.FOOT, LinearUnit.INCH), 1e-9);
        // 10000 square metres make one hectare.
        assertEquals(1.0, AreaUnit.convert(10000, AreaUnit.SQUARE_METER, AreaUnit.HECTARE), 1e-12);
        assertEquals(Math.PI, AngularUnit.convert(180, AngularUnit.DEGREE, AngularUnit.RADIAN), 1e-12);
        assertEquals(2.0, TimeUnit.convert(120, TimeUnit.MINUTE, TimeUnit.HOUR), 1e-12);

        Length length = new Length(1, LinearUnit.KILOMETER);
        assertEquals(1000.0, length.getValue(LinearUnit.METER), 1e-9);
        assertTrue(length.equivalent(new Length(1000, LinearUnit.METER)));
        // One inch is 72 points. No resolution is needed when no pixels are involved.
        assertEquals(72.0, new PaperLength(1, PaperUnit.INCH).getValue(PaperUnit.POINT, null), 1e-9);
        // 90 degrees of arc on the sphere is a quarter of a great circle
        assertEquals(10007538.7, Angle.convert(new Angle(90, AngularUnit.DEGREE)).getValue(LinearUnit.METER), 1.0);
    }

    @Test
    void conversionRules()
    {
        // velocity divides by the time unit: 1 m/s is 60 m/min, 1 mph is 1.609344 km/h
        assertEquals(60.0, VelocityUnit.convert(1, VelocityUnit.MTPS, VelocityUnit.MTPM), 1e-9);
        assertEquals(1.609344, VelocityUnit.convert(1, VelocityUnit.MPH, VelocityUnit.KPH), 1e-9);
        // pixels need a resolution; 96 px at 96 dpi is one inch
        assertEquals(72.0, PaperUnit.convert(96, PaperUnit.PIXEL, PaperUnit.POINT, 96), 1e-9);
        // Without a resolution, a pixel conversion is refused.
        assertThrows(IllegalArgumentException.class, () -> PaperUnit.convert(1, PaperUnit.PIXEL, PaperUnit.POINT, null));
        // lookups normalise case and spaces, and give the long name before its alias
        assertSame(LinearUnit.SURVEY_FOOT, LinearUnit.getFromMapBasicAbbreviation(" Survey   FT "));
        // The code lookup gives KILOMETER for "KM".
        assertSame(LinearUnit.KILOMETER, LinearUnit.getFromMapInfoCode("KM"));
        // A negative length is refused.
        assertThrows(IllegalArgumentException.class, () -> new Length(-1, LinearUnit.METER));
    }
}
