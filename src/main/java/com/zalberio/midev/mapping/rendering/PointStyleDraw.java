package com.zalberio.midev.mapping.rendering;

import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Image-based drawing of point styles.
 */
public final class PointStyleDraw {
	
	private double m_baseAdjustmentX;
	private double m_baseAdjustmentY;
	PointStyleDrawSupport m_support;
	
	public PointStyleDraw(
		final Graphics2DWithDPI g2dTemp, 
		final IPointStyle style
	){
		m_support = new PointStyleDrawSupport(g2dTemp, style);
		calculateBaseAdjustments();
	}
	
	private void calculateBaseAdjustments(){
		if(m_support.isEmpty()){
			return;
		}
		final double width = m_support.getBoundBeforeTransformed().getWidth();
		final double height = m_support.getBoundBeforeTransformed().getHeight();
		//calculate expected bounding box
		//note: this bound calculation is valid only if Y grows downwards AND if point style scale is a positive value (in either direction)
		Rectangle2D rectSimulatePointStyle = new Rectangle2D.Double(-0.5 * width, -0.5 * height, width, height);
		AffineTransform transformFromPointStyle = m_support.getPointStyleTransform();
		if( transformFromPointStyle != null ) {
			rectSimulatePointStyle = transformFromPointStyle.createTransformedShape(rectSimulatePointStyle).getBounds2D();
		}
		// Negating the minimum corners gives the offset from the point to the image's top-left,
		// e.g. a 10 by 6 box centred on the origin gives 5 and 3.
		m_baseAdjustmentX = -rectSimulatePointStyle.getMinX();
		m_baseAdjustmentY = -rectSimulatePointStyle.getMinY();
	}
	
	public void draw(
		final Graphics2D g2d,
		final double x,
		final double y
	){
		if(m_support.isEmpty()) {
			return;
		}
		
		m_support.prepareBaseImage();			
		// The position is truncated to whole pixels, so drawing snaps to the pixel grid.
		g2d.drawImage(m_support.getBaseImage(), null, (int) (x - m_baseAdjustmentX), (int) (y - m_baseAdjustmentY));		
	}
	
	public void draw(
		final Graphics2DWithDPI g,
		final double x,
		final double y,
		final double heightScaleFactor
	){
		if(m_support.isEmpty()) {
			return;
		}
		
		// Zero is accepted and shrinks the symbol to nothing; only negative factors are rejected.
		if(heightScaleFactor < 0.0) {
			throw new MapInfoRuntimeException("ComEx_Value_GreaterThan", new Object[]{"heightScaleFactor", "0", Double.valueOf(heightScaleFactor)});
		}
							
		//scaling
		final Rectangle2D baseBound = m_support.getBaseBound2D();			
		final AffineTransform scale = AffineTransform.getScaleInstance(heightScaleFactor, heightScaleFactor); 
		//calculate predicted bounding box
		//bound calculation is valid only if Y grows downwards AND if point style scale is a positive value (in either direction)
		final Rectangle2D rect = scale.createTransformedShape(baseBound).getBounds2D();
		//center the scale
		final double deltaX = 0.5 * (rect.getWidth() - baseBound.getWidth());
		final double deltaY = 0.5 * (rect.getHeight() - baseBound.getHeight());
		
		m_support.render(g, scale, x - m_baseAdjustmentX - deltaX, y - m_baseAdjustmentY - deltaY);
	}
}
