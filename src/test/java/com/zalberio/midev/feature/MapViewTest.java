/*
 * Checks that a MapView built from an envelope and a paper size agrees with one built from a
 * center and a zoom. The two views must match on zoom, center, scale, extent and the
 * world-to-pixel transform. The paper is 960 x 480 pixels, and MapView.scaleToZoom turns the scale
 * back into a width in kilometers at 96 dpi.
 */
package com.zalberio.midev.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zalberio.midev.coordsys.CoordSysConstants;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.unit.Length;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.PaperDimension;
import com.zalberio.midev.unit.PaperUnit;

import org.junit.jupiter.api.Test;

class MapViewTest
{
    @Test
    void viewZoomScaleAndPixelTransformAgree()
    {
        SpatialInfo meters = new SpatialInfo(CoordSysConstants.projected3857);
        PaperDimension paper = new PaperDimension(960, 480, PaperUnit.PIXEL);
        // The envelope runs from x 1000 to 3000 and from y 2000 to 3000, which is 2000 m by 1000 m
        // and the same 2:1 ratio as the paper. So the zoom is the 2000 m width and the center x is
        // (1000 + 3000) / 2.
        MapView byEnvelope = new MapView(new Envelope(1000, 2000, 3000, 3000, meters), paper);
        assertEquals(2000, byEnvelope.getZoom().getValue(LinearUnit.METER), 1e-9);
        assertEquals(2000, byEnvelope.getCenter().getX(), 1e-9);

        // 960 pixels at 96 dpi are 10 inches, so 2000 m over 0.254 m
        assertEquals(2000 / 0.254, byEnvelope.getScale(), 1e-6);
        // Going back from scale 2000 / 0.254 over 10 inches (0.254 m) of paper gives 2000 m, which
        // is 2 in kilometers.
        Length zoom = MapView.scaleToZoom(byEnvelope.getScale(), paper, LinearUnit.KILOMETER, 96);
        assertEquals(2, zoom.getValue(), 1e-9);

        // a view around a center takes the proportions of the paper
        MapView byZoom = new MapView(byEnvelope.getCenter(), zoom, paper);
        // A 2 km width on 960 x 480 paper gives a height of 1 km around center y 2500, so y runs
        // from 2000 to 3000.
        Envelope view = byZoom.getView();
        assertEquals(1000, view.getLLX(), 1e-6);
        assertEquals(2000, view.getLLY(), 1e-6);
        assertEquals(3000, view.getURY(), 1e-6);

        // Pixel y grows downward, so the world top-left corner (1000, 3000) maps to pixel (0, 0)
        // and the bottom-right corner (3000, 2000) maps to (960, 480).
        DirectPosition topLeft = byZoom.getTransform().transform(new DirectPosition(1000, 3000), new DirectPosition());
        DirectPosition bottomRight = byZoom.getTransform().transform(new DirectPosition(3000, 2000), new DirectPosition());
        assertEquals(0, topLeft.getX(), 1e-9);
        assertEquals(0, topLeft.getY(), 1e-9);
        assertEquals(960, bottomRight.getX(), 1e-9);
        assertEquals(480, bottomRight.getY(), 1e-9);
    }
}
