package com.zalberio.midev.mapping.layers;

import com.zalberio.midev.geometry.Envelope;
import com.zalberio.midev.mapping.ILayer;
import com.zalberio.midev.mapping.legend.LegendData;
import com.zalberio.midev.mapping.rendering.IMapCanvas;
import com.zalberio.midev.unit.PaperDimension;

import java.util.List;

/**
 * This interface provides methods to perform user defined drawing on map.
 */

public interface IUserDrawLayer extends ILayer {

	/**
	 * This method should include all drawing operations of the layer on the canvas.
	 * @param canvas a canvas on which the layer drawing will be performed
	 */
	void draw(IMapCanvas canvas);

	/**
	 * This method should return legend data objects to be displayed on map paper.
	 * @param visibleMapBounds bounds of map view for which the legend is required
	 * @param mapPaperSize size of map paper for which the legend is required
	 * @return legend data objects to be displayed on map paper
	 */
	List<LegendData> createLegend(Envelope visibleMapBounds, PaperDimension mapPaperSize);
}
