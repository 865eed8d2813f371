package com.zalberio.midev.mapping.rendering.marker;

import com.zalberio.midev.mapping.rendering.Graphics2DWithDPI;
import com.zalberio.midev.style.ContinuousMarker;
import com.zalberio.midev.style.ContinuousMarkerList;
import com.zalberio.midev.style.IBitmapSymbol;
import com.zalberio.midev.style.IFontSymbol;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.ISymbol;
import com.zalberio.midev.style.IVectorSymbol;
import com.zalberio.midev.style.MarkerContinuousPlacement;
import com.zalberio.midev.style.rendering.CanvasSupport;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * This class provide support of draw block.
 */

public final class BlockDraw {
	/** the list of IElementDraw after initialize */
	private final List<IElementDraw> m_drawList;
	/** the rectangles of the simulate block after initialize */
	private Rectangle2D m_rectSimulateBlock;
	/** the bound of the base block after initialize */
	private Rectangle2D m_baseBound;
	/** the image of the base block after prepareDrawForSegment */
	private BufferedImage m_preparedImage;
	/** gap between the baseline of the block and the centre of the path */
	private double m_offset;
	

	/**
	 * constructs a new default BlockDraw Instance 
	 * @param placement the continuous marker placement to build the block from
	 * @param dotsPerInch screen or printer dpi
	 */
	public BlockDraw(MarkerContinuousPlacement placement, int dotsPerInch) {
		if(placement == null) {
			final String msg = "ComEx_NullParameter";
            throw new MapInfoRuntimeException(msg, new Object[] {"placement"});
		}
		m_drawList = new ArrayList<IElementDraw>();
        Rectangle2D fakeBound = null;
        double baseBlockWidth = 0.0;
        // initialize the data for continuous marker gaps;
        ContinuousMarkerList markerList = placement.getMarkerList();
        // Gaps are converted once to pixels at the given dpi and reused for every marker.
        double markerGapWithPixelUnit = CanvasSupport.convertToPixels(markerList.getMarkerGap(), Integer.valueOf(dotsPerInch));
        // A 1x1 scratch image only supplies a Graphics2D for measuring marker bounds. It is
        // disposed in the finally block below.
        Graphics2D g2dTemp = (Graphics2D)createBufferedImageWithAlpha(1,1).getGraphics();
        try{
        Rectangle2D indBound;
        for (ContinuousMarker marker : markerList) {
            if (isMarkerDrawable(marker)) {
                ContinuousMarkerDraw markerDraw = new ContinuousMarkerDraw(new Graphics2DWithDPI(g2dTemp,dotsPerInch), marker);
                indBound = markerDraw.getBaseBound2D();
                if (fakeBound == null) {
                    fakeBound = new Rectangle2D.Double(indBound.getMinX(), indBound.getMinY(), indBound.getWidth(), indBound.getHeight());
                } else {
                    // Grows the union of all marker bounds; only its height and minY are used
                    // later.
                    Rectangle2D.union(indBound, fakeBound, fakeBound);
                }
                m_drawList.add(markerDraw);
                // Every marker is followed by a gap, so the list alternates marker, gap.
                m_drawList.add(new GapDraw(markerGapWithPixelUnit));
                baseBlockWidth += indBound.getWidth() + markerGapWithPixelUnit;
            }

        }
        }finally{
        	g2dTemp.dispose();
        }
        
        if (!m_drawList.isEmpty()) {
            // Replaces the trailing marker gap with the list gap. For example, markers 10 and 8
            // wide with gap 2 and list gap 5 give 10+2+8+2-2+5 = 25.
            m_drawList.remove(m_drawList.size() - 1);
            // gap need to minus the last marker gape, but plus markerlistgap.
            double markerListGapWithPixelUnit = CanvasSupport.convertToPixels(placement.getMarkerListGap(), Integer.valueOf(dotsPerInch));
            m_drawList.add(new GapDraw(markerListGapWithPixelUnit));
            baseBlockWidth = baseBlockWidth - markerGapWithPixelUnit + markerListGapWithPixelUnit;
            // When nothing is drawable, both bound rectangles stay null, so getWidth and
            // prepareDrawForSegment would fail; check isEmpty first.
            m_rectSimulateBlock = new Rectangle2D.Double(0.0, 0.0, baseBlockWidth, fakeBound.getHeight());
            m_baseBound = new Rectangle2D.Double(0, fakeBound.getMinY(), baseBlockWidth, fakeBound.getHeight());
            // Evaluates to minY + height/2, the vertical centre of the base bound.
            m_offset = 0.5 * (m_baseBound.getMinY() + m_baseBound.getMinY() + m_baseBound.getHeight());
        }
    }
	
	/**
	 * get the bound of the Base Block
	 * @return the bound of the Base Block
	 */
	public Rectangle2D getBound2D(){
		return m_baseBound;
	}

	/**
	 * get the rectangles of the simulate block
	 * @return the rectangles of the simulate block
	 */
	public Rectangle2D getRectSimulateBlock() {
		return m_rectSimulateBlock;
	}

	/**
	 * get the offset of the block
	 * @return the offset of the block
	 */
	public double getOffset() {
		return m_offset;
	}

	/**
	 * get the image of the Base Block
	 * @return the image of the Base Block
	 */
	public BufferedImage getPreparedImage() {
		return m_preparedImage;
	}
	
	/**
	 * set the offset of the block
	 * @param offset new offset of the block
	 */
	public void setOffset(double offset){
		m_offset = offset;
	}
	
	/**
	 * get the width of the Base Block
	 * @return the width of the Base Block
	 */
	public double getWidth(){
		return m_baseBound.getWidth();
	}
	

    /**
     * get the the height of the Base Block
     * @return the the height of the Base Block
     */
	public double getHeight(){
		return m_baseBound.getHeight();
	}
	
    /**
     * whether the block has no element to be drawn
     */
	public boolean isEmpty() {
		return m_drawList.isEmpty();
	}
	
    /**
     * prepare the block image
     * @param theta segment theta to rotate the block
     */
	public void prepareDrawForSegment(double theta) {
		Graphics2D g2dLocal;
        //create BufferedImage and get graphics
        AffineTransform rotate = AffineTransform.getRotateInstance(theta);

        // The image size comes from the rotated block's bounding box; truncating to int can drop a
        // fractional pixel.
        Rectangle2D bound = rotate.createTransformedShape(m_rectSimulateBlock).getBounds2D();
        
        m_preparedImage = createBufferedImageWithAlpha((int) bound.getWidth(), (int)bound.getHeight());
        g2dLocal = (Graphics2D) m_preparedImage.getGraphics();
        try{
        double drawingPointX, drawingPointY;
        
        //bound of the whole block after rotate transforming
        Rectangle2D boundAfterRotation = rotate.createTransformedShape(m_baseBound).getBounds2D();
        double x = 0;
        for (IElementDraw elementDraw : m_drawList) {
        	
            Rectangle2D elemBound = elementDraw.getBaseBound2D();
            
            // Each element is placed at its running x along the block before rotation, so that its
            // rotated position can be offset from the whole block's rotated corner.
            Rectangle2D subBoundAfterRotation = new Rectangle2D.Double(x, elemBound.getMinY(), 
            		elemBound.getWidth(), elemBound.getHeight());
            subBoundAfterRotation = rotate.createTransformedShape(subBoundAfterRotation).getBounds2D();
            
            drawingPointX = subBoundAfterRotation.getMinX() -boundAfterRotation.getMinX();
		    drawingPointY = subBoundAfterRotation.getMinY() -boundAfterRotation.getMinY();
		    
            // Drawn at 72 dpi because the bounds are already in pixels.
            elementDraw.draw(new Graphics2DWithDPI(g2dLocal,72), theta, drawingPointX, drawingPointY);
            
            // Advances by the unrotated element width, which matches the baseBlockWidth sum.
            x += elemBound.getWidth();
        }
        }finally{
        	g2dLocal.dispose();
        }
		
	}
	
    /**
     * create BufferedImage with Alpha
     * @param width image width
     * @param height image height
     */
    private BufferedImage createBufferedImageWithAlpha(int width, int height){
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
    
    /**
     * whether the marker has a symbol that can be drawn
     * @param marker continuous marker
     */
    private boolean isMarkerDrawable(ContinuousMarker marker) {
        if (marker == null) {
            return false;
        }
        IPointStyle pointStyle = marker.getPointStyle();
        if (pointStyle == null || pointStyle == IPointStyle.NONE) {
            return false;
        }
        // Drawable if any symbol is not its type's NONE; an unknown symbol type throws.
        for (ISymbol symbol : pointStyle) {
            if (symbol instanceof IBitmapSymbol) {
                if (symbol != IBitmapSymbol.NONE) {
                    return true;
                }
            } else if (symbol instanceof IVectorSymbol) {
                if (symbol != IVectorSymbol.NONE) {
                    return true;
                }
            } else if (symbol instanceof IFontSymbol) {
                if (symbol != IFontSymbol.NONE) {
                    return true;
                }
            } else {
                throw new UnsupportedOperationException();
            }
        }
        return false;
    }


}
