package com.zalberio.midev.coordsys.parser;

import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.DoubleRect;

/**
 * A struct-like class to hold the results of parsing MapInfo PRJ files or MapBasic COORDSYS statements.
 *
 */
public final class LegacyCoordSysParams {


    /**
     * Returns the display name assigned to the coordinate system.
     *
     * @return the display name assigned to the coordinate system
     */
    public String getDisplayName(){
        return m_displayName;
    }


    /**
     * Sets the display name assigned to the coordinate system.
     *
     * @param displayName the display name assigned to the coordinate system
     */
    public void setDisplayName(String displayName){
        m_displayName = displayName;
    }


    /**
     * Returns the code space name.
     *
     * @return the code space name
     */
    public String getCodeSpace(){
        return m_codeSpace;
    }


    /**
     * Sets the code space name.
     *
     * @param codeSpace the code space name
     */
    public void setCodeSpace(String codeSpace){
        m_codeSpace = codeSpace;
    }


    /**
     * Returns the code.
     *
     * @return the code
     */
    public String getCode(){
        return m_code;
    }


    /**
     * Sets the code.
     *
     * @param code the code
     */
    public void setCode(String code){
        m_code = code;
    }


    /**
     * Returns the integer indicating the projection type (see <code>LegacyProjectionParser</code>).
     *
     * @return the integer indicating the projection type (see <code>LegacyProjectionParser</code>)
     *
     * @see com.zalberio.midev.coordsys.parser.LegacyProjectionParser
     */
    public int getProjectionType(){
        return m_projectionType;
    }


    /**
     * Sets the integer indicating the projection type (see <code>LegacyProjectionParser</code>).
     *
     * @param projectionType the integer indicating the projection type (see <code>LegacyProjectionParser</code>)
     *
     * @see com.zalberio.midev.coordsys.parser.LegacyProjectionParser
     */
    public void setProjectionType(int projectionType){
        m_projectionType = projectionType;
    }


    /**
     * Returns the affine transform.
     *
     * @return the affine transform
     */
    public AffineTransform getAffineTransform(){
        return m_affineTransform;
    }


    /**
     * Sets the affine transform.
     *
     * @param affineTransform the affine transform
     */
    public void setAffineTransform(AffineTransform affineTransform){
        m_affineTransform = affineTransform;
    }


    /**
     * Returns the ellipsoid index.
     * <p>
     * The ellipsoid index indicates the index of the ellipsoid in a table maintained by MapInfo
     * (see <code>LegacyEllipsoidParser</code>).  If undefined, this value is -1.
     *
     * @return the ellipsoid index
     *
     * @see com.zalberio.midev.coordsys.parser.LegacyEllipsoidParser
     */
    public int getEllipsoidIndex(){
        return m_ellipsoidIndex;
    }


    /**
     * Sets the ellipsoid index.
     * <p>
     * The ellipsoid index indicates the index of the ellipsoid in a table maintained by MapInfo
     * (see <code>LegacyEllipsoidParser</code>).  If undefined, this value is -1.
     *
     * @param ellipsoidIndex the ellipsoid index
     *
     * @see com.zalberio.midev.coordsys.parser.LegacyEllipsoidParser
     */
    public void setEllipsoidIndex(int ellipsoidIndex){
        m_ellipsoidIndex = ellipsoidIndex;
    }


    /**
     * Returns the datum index.
     * <p>
     * The datum index indicates the index of a datum in a table maintained by MapInfo
     * (see <code>LegacyGeodeticDatumParser</code>).  If undefined, this value is -1.
     *
     * @return the datum index
     *
     * @see com.zalberio.midev.coordsys.parser.LegacyGeodeticDatumParser
     */
    public int getDatumIndex(){
        return m_datumIndex;
    }


    /**
     * Sets the datum index.
     * <p>
     * The datum index indicates the index of a datum in a table maintained by MapInfo
     * (see <code>LegacyGeodeticDatumParser</code>).  If undefined, this value is -1.
     *
     * @param datumIndex the datum index
     *
     * @see com.zalberio.midev.coordsys.parser.LegacyGeodeticDatumParser
     */
    public void setDatumIndex(int datumIndex){
        m_datumIndex = datumIndex;
    }


    /**
     * Returns the datum X shift.
     *
     * @return the datum X shift
     */
    public double getDatumShiftX(){
        return m_datumShiftX;
    }


    /**
     * Sets the datum X shift.
     *
     * @param datumShiftX the datum X shift
     */
    public void setDatumShiftX(double datumShiftX){
        m_datumShiftX = datumShiftX;
    }


    /**
     * Returns the datum Y shift.
     *
     * @return the datum Y shift
     */
    public double getDatumShiftY(){
        return m_datumShiftY;
    }


    /**
     * Sets the datum Y shift.
     *
     * @param datumShiftY the datum Y shift
     */
    public void setDatumShiftY(double datumShiftY){
        m_datumShiftY = datumShiftY;
    }


    /**
     * Returns the datum Z shift.
     *
     * @return the datum Z shift
     */
    public double getDatumShiftZ(){
        return m_datumShiftZ;
    }


    /**
     * Sets the datum Z shift.
     *
     * @param datumShiftZ the datum Z shift
     */
    public void setDatumShiftZ(double datumShiftZ){
        m_datumShiftZ = datumShiftZ;
    }


    /**
     * Returns the datum X rotation.
     *
     * @return the datum X rotation
     */
    public double getDatumRotateX(){
        return m_datumRotateX;
    }


    /**
     * Sets the datum X rotation.
     *
     * @param datumRotateX the datum X rotation
     */
    public void setDatumRotateX(double datumRotateX){
        m_datumRotateX = datumRotateX;
    }


    /**
     * Returns the datum Y rotation.
     *
     * @return the datum Y rotation
     */
    public double getDatumRotateY(){
        return m_datumRotateY;
    }


    /**
     * Sets the datum Y rotation.
     *
     * @param datumRotateY the datum Y rotation
     */
    public void setDatumRotateY(double datumRotateY){
        m_datumRotateY = datumRotateY;
    }


    /**
     * Returns the datum Z rotation.
     *
     * @return the datum Z rotation
     */
    public double getDatumRotateZ(){
        return m_datumRotateZ;
    }


    /**
     * Sets the datum Z rotation.
     *
     * @param datumRotateZ the datum Z rotation
     */
    public void setDatumRotateZ(double datumRotateZ){
        m_datumRotateZ = datumRotateZ;
    }


    /**
     * Returns the datum scale adjustment.
     *
     * @return the datum scale adjustment
     */
    public double getDatumScaleAdjust(){
        return m_datumScaleAdjust;
    }


    /**
     * Sets the datum scale adjustment.
     *
     * @param datumScaleAdjust the datum scale adjustment
     */
    public void setDatumScaleAdjust(double datumScaleAdjust){
        m_datumScaleAdjust = datumScaleAdjust;
    }


    /**
     * Returns the prime meridian.
     *
     * @return the prime meridian
     */
    public PrimeMeridian getPrimeMeridian(){
        return m_primeMeridian;
    }


    /**
     * Sets the prime meridian.
     *
     * @param primeMeridian the prime meridian
     */
    public void setPrimeMeridian(PrimeMeridian primeMeridian){
        m_primeMeridian = primeMeridian;
    }


    /**
     * Returns the linear unit.
     *
     * @return the linear unit
     */
    public LinearUnit getLinearUnit(){
        return m_linearUnit;
    }


    /**
     * Sets the linear unit.
     *
     * @param linearUnit the linear unit
     */
    public void setLinearUnit(LinearUnit linearUnit){
        m_linearUnit = linearUnit;
    }


    /**
     * Returns the projection parameters for the map projection represented by this coordinate system.
     * <p>
     * The order and meaning of the values in the array depend entirely on the projection being
     * employed.
     * </p>
     * @return the projection parameters for the map projection represented by this coordinate system
     */
    public double[] getProjectionParams(){
        // The array itself is returned, not a copy, so changes to it affect toMapInfoCode output.
        return m_projectionParams;
    }


    /**
     * Sets the projection parameters for the map projection represented by this coordinate system.
     * <p>
     * The order and meaning of the values in the array depend entirely on the projection being
     * employed.
     * </p>
     *
     * @param projectionParams the projection parameters for the map projection represented by this coordinate system
     */
    public void setProjectionParams(double[] projectionParams){
        // The array is stored as given. toMapInfoCode reads as many entries as the projection
        // type's parameter count, so a shorter array throws there.
        m_projectionParams = projectionParams;
    }


    /**
     * Returns the bounds of the coordinate system.
     *
     * @return the bounds of the coordinate system
     */
    public DoubleRect getBounds(){
        return m_bounds;
    }


    /**
     * Sets the bounds of the coordinate system.
     *
     * @param bounds the bounds of the coordinate system
     */
    public void setBounds(DoubleRect bounds){
        m_bounds = bounds;
    }



    /**
     * Returns the legacy code for this coordinate system.
     *
     * @return the legacy code for this coordinate system
     */
    public String toMapInfoCode(){
        // Renders the fields back into a "coordsys" string. The leading number is the projection
        // type plus 2000 when bounds are set and plus 1000 when the affine transform is not
        // identity. For example, type 8 with both bounds and affine gives 3008.
        StringBuilder code = new StringBuilder("coordsys ");

        int projectionType = getProjectionType();
        if(m_bounds != null)
            projectionType += 2000;
        // The affine transform must not be null here, because a null value throws instead of being
        // treated as identity.
        if(!getAffineTransform().isIdentity())
            projectionType += 1000;
        code.append(projectionType);

        // Type 0 writes no datum section at all.
        if(this.getProjectionType() != 0){
            code.append(", ");
            code.append(this.getDatumIndex());
            
            // Datums 999 and 9999 are written out explicitly: ellipsoid index and three shifts,
            // and for 9999 also the rotations, the scale and the prime meridian longitude.
            if(getDatumIndex() == 999 || getDatumIndex() == 9999){
                code.append(", ");
                code.append(this.getEllipsoidIndex());

                code.append(", ");
                code.append(this.getDatumShiftX());
                code.append(", ");
                code.append(this.getDatumShiftY());
                code.append(", ");
                code.append(this.getDatumShiftZ());

                if(getDatumIndex() == 9999){
                    code.append(", ");
                    code.append(this.getDatumRotateX());
                    code.append(", ");
                    code.append(this.getDatumRotateY());
                    code.append(", ");
                    code.append(this.getDatumRotateZ());
                    code.append(", ");
                    code.append(this.getDatumScaleAdjust());
                    code.append(", ");
                    // The prime meridian must be non-null for datum 9999. A non-earth parse sets
                    // it to null, but it also sets type 0, which skips this branch.
                    code.append(this.getPrimeMeridian().getLongitude());
                }
            }
        }

        // Type 1 writes no unit here; every other type, including 0, needs a non-null linear unit.
        if(this.getProjectionType() != 1){
            code.append(", ");
            code.append(this.getLinearUnit().getMapInfoProIndex());
        }

        if(this.getProjectionParams() != null){
            // The count comes from the projection type, not from the array length. The type must
            // be a valid index into the count table, and the array must hold at least that many
            // values.
            for(int i = 0; i < LegacyProjectionParser.getParamCount(this.getProjectionType()); i++){
                code.append(", ");
                code.append(this.getProjectionParams()[i]);
            }
        }

        // With an affine transform the unit index is written again, followed by six coefficients
        // in row-first order.
        if(!getAffineTransform().isIdentity()){
            code.append(", ");
            code.append(this.getLinearUnit().getMapInfoProIndex());

            double[] coefficients = new double[6];
            this.getAffineTransform().getRowFirstCoefficients(coefficients);

            for(double c : coefficients){
                code.append(", ");
                code.append(c);
            }
        }

        // Bounds are written as minX, minY, maxX, maxY, matching the 2000 flag added above.
        if(m_bounds != null){
            code.append(", ");
            code.append(m_bounds.getMinX());
            code.append(", ");
            code.append(m_bounds.getMinY());
            code.append(", ");
            code.append(m_bounds.getMaxX());
            code.append(", ");
            code.append(m_bounds.getMaxY());
        }

        return code.toString();
    }


    private String m_displayName = null;
    private String m_codeSpace = null;
    private String m_code = null;
    /**
     * A value of -1 marks the type as unset. It cannot be rendered because it is not a valid index
     * into the parameter-count table.
     */
    private int m_projectionType = -1;
    private AffineTransform m_affineTransform = AffineTransform.IDENTITY;
    private int m_ellipsoidIndex = -1;
    private int m_datumIndex = -1;
    private double m_datumShiftX = 0.0;
    private double m_datumShiftY = 0.0;
    private double m_datumShiftZ = 0.0;
    private double m_datumRotateX = 0.0;
    private double m_datumRotateY = 0.0;
    private double m_datumRotateZ = 0.0;
    /**
     * A scale of 1.0 and zero shifts and rotations make the default datum adjustment neutral.
     */
    private double m_datumScaleAdjust = 1.0;
    private PrimeMeridian m_primeMeridian = PrimeMeridian.GREENWICH;
    private LinearUnit m_linearUnit = LinearUnit.METER;
    private double[] m_projectionParams = null;
    private DoubleRect m_bounds = null;
}
