package com.zalberio.midev.mapping.rendering.geom.clip;

import java.awt.geom.Rectangle2D;

 /* package */ final class LineClipper {

        final public static int OUTSIDE = 0;
        final public static int WITHIN = 1;
        final public static int CLIPPED = 2;

        private final double m_xmin;
        private final double m_ymin;
        private final double m_xmax;
        private final double m_ymax;
        private final Rectangle2D m_bounds;

        public LineClipper(Rectangle2D bounds) {
            if(bounds==null) throw new IllegalArgumentException();
            m_xmin = bounds.getMinX();
            m_ymin = bounds.getMinY();
            m_xmax = bounds.getMaxX();
            m_ymax = bounds.getMaxY();
            m_bounds=bounds;
        }
        
        public boolean contains(Rectangle2D bounds) {
        	return m_bounds.contains(bounds);
        }

        /**
         * Bit code of the point against the bounds; a coordinate exactly on an edge counts as
         * inside.
         */
        protected int computeOutcode(double x, double y) {
            int result = IClip.CENTER;
            int bitsSet=0;
            if (y > m_ymax) {
                result = IClip.TOP;
                bitsSet++;
            }
            else if (y < m_ymin) {
                result = IClip.BOTTOM;
                bitsSet++;
            }
            if (x > m_xmax) {
                result |= IClip.RIGHT;
                bitsSet++;
            }
            else if (x < m_xmin) {
                result |= IClip.LEFT;
                bitsSet++;
            }
            // If more than one bit is set, the point 
            // is on a lattice of the bounds, because each bit describes
            // one side of the bounds. You only need to test the opposing
            // side pairs then:
            // (TOP|BOTTOM) to test inside top and bottom line
            // (LEFT|RIGHT) to test inside left and right line
            if(bitsSet==2) result|=IClip.CORNER_GRID;
            return result;
        }

        public int clipLineSegment(double pts[]) {
        	return clipLineSegment(pts,null);
        }
        /**
         * Cohen-Sutherland line clipping.
         * 
         * @param pts
         *            Input segments as x0, y0, x1, y1
         * @return OUTSIDE, or a combination of WITHIN and CLIPPED
         */
        public int clipLineSegment(double pts[], int[] outcodes) {
            int result = OUTSIDE;

            double x0 = pts[0], y0 = pts[1], x1 = pts[2], y1 = pts[3];
            int outcode0 = computeOutcode(x0, y0);
            int outcode1 = computeOutcode(x1, y1);
            if(outcodes!=null) {
            	outcodes[0]=outcode0;
            	outcodes[1]=outcode1;
            }
            while(true) {
                if ((outcode0 | outcode1) == 0) {
                    // Line is completely contained within the bounds
                    result |= WITHIN;
                    break;
                }
                else if ((outcode0 & outcode1 & 0xf) != 0) {
                    // If the outcode of both points
                    // has a common bit set, both points lie outside
                    // the bounds on the same side
                    result = OUTSIDE;
                    break;
                }

                result|=CLIPPED;
                
                // Select the point that lies outside
                int outcodeOut = outcode0 != 0 ? outcode0 : outcode1;

                double x=0, y=0;

                // Top and bottom are tested first; the divisor y1-y0 is non-zero here because the
                // endpoints lie on different sides of that edge.
                if ((outcodeOut & IClip.TOP) != 0) 
                {
                    x = x0 + (m_ymax - y0) * (x1 - x0) / (y1 - y0);
                    y = m_ymax;
                } 
                else if ((outcodeOut & IClip.BOTTOM) != 0)
                {
                    x = x0 + (m_ymin - y0) * (x1 - x0) / (y1 - y0);
                    y = m_ymin;
                } 
                else if ((outcodeOut & IClip.RIGHT) != 0)
                {
                    x = m_xmax;
                    y = y0 + (m_xmax - x0) * (y1 - y0) / (x1 - x0);
                } 
                else if ((outcodeOut & IClip.LEFT) != 0)
                {
                    x = m_xmin;
                    y = y0 + (m_xmin - x0) * (y1 - y0) / (x1 - x0);
                }

                // Only the endpoint that was outside is moved to the edge and recoded; the loop
                // repeats until both codes are accepted or rejected.
                if (outcodeOut == outcode0) {
                    x0 = x;  
                    y0 = y;
                    outcode0 = computeOutcode(x0, y0);
                } else {
                    x1 = x;
                    y1 = y;
                    outcode1 = computeOutcode(x1, y1);
                }
             }
            
            if((result&CLIPPED)==CLIPPED) {
                pts[0]=x0;
                pts[1]=y0;
                pts[2]=x1;
                pts[3]=y1;
            }
            return result;
        }
    }
