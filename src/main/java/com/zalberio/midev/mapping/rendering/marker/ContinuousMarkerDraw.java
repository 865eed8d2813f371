package com.zalberio.midev.mapping.rendering.marker;

import com.zalberio.midev.mapping.rendering.Graphics2DWithDPI;
import com.zalberio.midev.mapping.rendering.PointStyleDrawSupport;
import com.zalberio.midev.style.ContinuousMarker;
import com.zalberio.midev.unit.PaperLength;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * This class use the PointStyleDrawSupport,it is used to make draw a group of PointStyle be easy.
 */

public final class ContinuousMarkerDraw implements IElementDraw {
	
    /** The calculated bounds for drawn image. */
    private Rectangle2D m_baseBound;
    /** PointStyleDrawSupport with point style.*/
    private final PointStyleDrawSupport m_pointStyleDrawSupport;
    
    /**
     * Create a new ContinuousMarkerDraw instance based on specified marker
     * with given graphics, whose dots per inch (DPI) is used.
     * 
     * @param g graphics used.
     * @param marker marker used.
     */
    public ContinuousMarkerDraw(Graphics2DWithDPI g, ContinuousMarker marker) {
    	if(marker == null) {
    		final String msg = "ComEx_NullParameter";
            throw new MapInfoRuntimeException(msg, new Object[] {"marker"});
    	}
    	m_pointStyleDrawSupport = new PointStyleDrawSupport(g,marker.getPointStyle());
    	initialize(marker, g.getDPI());
    }
    
    /**
     * initialize ContinuousMarkerDraw from a ContinuousMarker
     * 
     * @param marker marker used
     * @param dotsPerInch resolution used in rendering
     */
    private void initialize(ContinuousMarker marker,int dotsPerInch) {
    	// An empty point style leaves m_baseBound null, so getLength would fail.
    	if (isEmpty()){
    		return;
    	}
    	
    	Rectangle2D rect = m_pointStyleDrawSupport.getBaseBound2D();
    	PaperLength offset = marker.getOffset();
    	
    	double width = rect.getWidth();
    	double height = rect.getHeight();
    	double y;
    	// The offset is converted to points at the given dpi and shifts the marker upward from the
    	// alignment line.
    	double offsetWithPointUnit = PaperUnit.convert(offset.getValue(),offset.getUnit(),PaperUnit.POINT,dotsPerInch);
    	
        switch(marker.getVerticalAlignment()) {
        	case TOP:
        		// y is the top of the marker relative to the path. TOP places the marker below the
        		// line, while BOTTOM and BASELINE place it above.
        		y = -offsetWithPointUnit;
        		break;
        	case MIDDLE:
        		y = -height * 0.5 - offsetWithPointUnit;
        		break;
        	case BASELINE:
        	case BOTTOM:
        		y = -height - offsetWithPointUnit;
        		break;
        	default:
                throw new UnsupportedOperationException();
        }
        
        m_baseBound = new Rectangle2D.Double(0, y, width, height);
    	
    			
    }

    /**
     * {@inheritDoc}
     */
	public void draw(Graphics2DWithDPI g, double theta, double x, double y) {
		if(!m_pointStyleDrawSupport.isEmpty()) {
			AffineTransform rotate = AffineTransform.getRotateInstance(theta);
		    m_pointStyleDrawSupport.render(g, rotate, x, y);
		}
	}

    /**
     * {@inheritDoc}
     */
	public double getLength() {
		return m_baseBound.getWidth();
	}

    /**
     * {@inheritDoc}
     */
	public Rectangle2D getBaseBound2D() {
		return m_baseBound;
	}
	

	/**
	 * whether the ContinuousMarkerDraw is empty
	 */
	public boolean isEmpty() {
		return m_pointStyleDrawSupport.isEmpty();
	}
}
