package com.zalberio.midev.geometry.oraso;

/**
 * Per-point ordinate layouts. The arguments are ordinates per point, the 1-based measure position
 * (0 if none), the 1-based Z position (-1 if none), and whether the measure is M or L.
 */
public enum OraOrdinateInfo {
	XY(2, 0, -1, false, false),
	XYZ(3, 0, 3, false, false),
	XYM(3, 3, -1, true, false),
	XYL(3, 3, -1, false, true),
	XYZM(4, 4, 3, true, false),
	XYZL(4, 4, 3, false, true),
	XYMZ(4, 3, 4, true, false),
	XYLZ(4, 3, 4, false, true);
	
	
	private final int m_dimension;
	private final int m_lrsPosition;
	private final int m_zPosition;
	private final boolean m_bHasM;
	private final boolean m_bHasL;
	
	OraOrdinateInfo(int dimension, int lrsPosition, int zPosition, boolean hasM, boolean hasL) {
	    m_dimension = dimension;
	    m_lrsPosition = lrsPosition;
	    m_zPosition = zPosition;
	    m_bHasM = hasM;
	    m_bHasL = hasL;
	}

    /**
     * @return the number of ordinates per point
     */
    public int getDimension() {
        return m_dimension;
    }
    
    /**
     * @return the 1 based position of the measure/LRS value in the ordinate info, 0 if none
     */
    public int getLRSPosition() {
        return m_lrsPosition;
    }

    /**
     * @return the 1 based position of the Z value in the ordinate info, -1 if none
     */
    public int getZPosition() {
        return m_zPosition;
    }

    /**
     * @return the 0 based position of the LRS in the ordinate info
     */
    public int getLRSIndex() {
        // Returns -1 for layouts without a measure, since their LRS position is 0.
        return (m_lrsPosition - 1);
    }
    
    

    /**
     * @return the 0 based position of the Z in the ordinate info
     */
    public int getZIndex() {
        // Returns -2 for layouts without Z, since their Z position is -1.
        return (m_zPosition - 1);
    }

    /**
     * @return True if z info included in ordinate info
     */
    public boolean hasZ() {
        boolean bHasZ = false;
        if (m_zPosition != -1) {
            bHasZ = true;
        }
        return bHasZ;
    }

    /**
     * @return True if L info included in ordinate info
     */
    public boolean hasLRS() {
        return m_bHasL;
    }

    /**
     * @return True if M info included in ordinate info
     */
    public boolean hasM() {
        return m_bHasM;
    }
}
