/*
 * Draws markers along a shape, choosing the drawing path by the concrete kind of marker placement.
 * A null shape, or a placement that resolves to NONE, draws nothing. Continuous placements get a
 * block drawer and a pixel phase built from the graphics DPI. Fixed placements wrap their start,
 * node and end point styles in draw helpers. Line-direction arrows wrap a single style. Any other
 * placement type raises a runtime exception.
 */
package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.mapping.rendering.marker.BlockDraw;
import com.zalberio.midev.mapping.rendering.marker.BlockDrawFactory;
import com.zalberio.midev.mapping.rendering.marker.MarkerContinuousPlacementDrawSupport;
import com.zalberio.midev.mapping.rendering.marker.MarkerFixedPlacementDrawSupport;
import com.zalberio.midev.mapping.rendering.marker.MarkerLineDirectionArrowPlacementDrawSupport;
import com.zalberio.midev.style.IMarkerPlacement;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.MarkerContinuousPlacement;
import com.zalberio.midev.style.MarkerFixedPlacement;
import com.zalberio.midev.style.MarkerLineDirectionArrowPlacement;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.awt.Shape;

/**
 * Collection of static methods to support the drawing of marker placements
 * along a shape.
 */
public final class Graphics2DCanvasMarkerPlacementSupport {

    /**
     * No constructor - only static methods.
     */
    private Graphics2DCanvasMarkerPlacementSupport() {
    }


    /**
     * g provides both the Graphics2D that is drawn into and the DPI used for every unit conversion
     * below.
     */
    public static void draw(Graphics2DWithDPI g, IMarkerPlacement placement, Shape shape) {
    	if(shape == null){
    		return;
    	}
        // The argument is resolved through CanvasSupport first, so the NONE test and the
        // instanceof checks all act on the resolved placement, not on the value passed in.
        IMarkerPlacement markerPlacement = CanvasSupport.getMarkerPlacement(placement);
        if (markerPlacement == IMarkerPlacement.NONE) {
            return;
        }
        if (markerPlacement instanceof MarkerContinuousPlacement) {
            MarkerContinuousPlacement markerContinuousPlacement = (MarkerContinuousPlacement) markerPlacement;
            // The block drawer and the phase on the next line are both derived from the same DPI,
            // so the repeated pattern and its starting offset along the shape are in matching
            // pixel units.
            BlockDraw blockDraw = BlockDrawFactory.createInstance(markerContinuousPlacement, g.getDPI());
            double phase = CanvasSupport.convertToPixels(markerContinuousPlacement.getPhase(), g.getDPI());
            MarkerContinuousPlacementDrawSupport.draw(g.getGraphics(), blockDraw, shape, phase);
        } else if (markerPlacement instanceof MarkerFixedPlacement) {
            MarkerFixedPlacement fixedPlacement = (MarkerFixedPlacement) markerPlacement;

            IPointStyle start = CanvasSupport.getPointStyle(fixedPlacement.getStart());
            IPointStyle end = CanvasSupport.getPointStyle(fixedPlacement.getEnd());
            IPointStyle nodes = CanvasSupport.getPointStyle(fixedPlacement.getNodes());

            // A helper left null marks a position whose style resolved to NONE; the
            // fixed-placement drawer receives that null in its place.
            PointStyleDrawSupport startDraw = null, endDraw = null, nodesDraw = null;
             //skip the work if pointStyle is NONE.
            if(start != IPointStyle.NONE){
            	startDraw = new PointStyleDrawSupport(g, start);
            }
            if(nodes != IPointStyle.NONE){
            	nodesDraw = new PointStyleDrawSupport(g, nodes);
            }
            if(end != IPointStyle.NONE){
            	endDraw = new PointStyleDrawSupport(g, end);
            }
            MarkerFixedPlacementDrawSupport.draw(
            	g,
                startDraw,
                nodesDraw,
                endDraw,
                fixedPlacement.getStartOrientation(),
                fixedPlacement.getEndOrientation(),
                fixedPlacement.getStartJustification(),
                fixedPlacement.getEndJustification(),
                shape);
        } else if (markerPlacement instanceof MarkerLineDirectionArrowPlacement) {
            MarkerLineDirectionArrowPlacement lineDirectionPlacement = (MarkerLineDirectionArrowPlacement) markerPlacement;
            IPointStyle style = lineDirectionPlacement.getStyle();

            // use the PointStyleDrawSupport class to make drawing the point style easier
            PointStyleDrawSupport drawSupport = new PointStyleDrawSupport(g, style);
            MarkerLineDirectionArrowPlacementDrawSupport.draw(g, drawSupport, shape);
        } else {
            // The message carries the placement as passed in, not the resolved value that failed
            // every type check.
            throw new MapInfoRuntimeException("ComEx_Unknown_Thing", new Object[] {"placement", placement});
        }
    }
}
