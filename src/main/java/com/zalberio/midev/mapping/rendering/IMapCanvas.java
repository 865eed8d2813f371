package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.MapView;
import com.zalberio.midev.geometry.IDirectPositionMutator;
import com.zalberio.midev.geometry.IPoint;
import com.zalberio.midev.geometry.SpatialInfo;
import com.zalberio.midev.mapping.labeling.ILabelInfo;
import com.zalberio.midev.mapping.rendering.labeling.IRenderableLabel;
import com.zalberio.midev.raster.core.IRasterDataset;

/**
 * Graphics-supporting parts of a map: transformation services and basic drawing functions.
 * Transformations between the features' coordinate systems and the paper coordinate system (output device space) are left to implementers.
 */
public interface IMapCanvas extends ICanvas
{
    /**
     * Draws the named geometry column of the feature with the current style, after transforming it
     * into canvas space.
     */
    void drawFeatureGeometry(IFeature feature, String geometry);

	void drawSymbol(IPoint point);

	/**
	 * The scale factor multiplies the symbol height of the current style.
	 */
	void drawSymbol(IPoint point, double scaleFactor);

	/**
	 * The raster must share the view's coordinate system; it is not reprojected.
	 */
	void drawRaster(IRasterDataset raster);

	IRenderableLabel createRenderableLabel(ILabelInfo label);

    /**
     * @return the mapView.
     */
	MapView getMapView();


    /**
	 * Return a position mutator that transforms a {@link com.zalberio.midev.geometry.DirectPosition} in the indicated space to a position on the canvas.
	 *
	 * @param from - the <code>SpatialInfo</code> from where a position is being transformed
     * @return a direct position mutator that can transform coordinates to canvas space
	 */
	IDirectPositionMutator createDirectPositionMutator(SpatialInfo from);
}
