/*
 * Converts parsed legacy parameters into framework objects through the default CoordSysFactory.
 * buildCodeSet regenerates the MapInfo COORDSYS text from the params and pairs it with any
 * explicit code. buildDatumOperation resolves a standard datum index by lookup. For user-defined
 * datums it finds or builds a matching datum and operation. It may write a matched standard index
 * back into the params, so calling buildCodeSet afterwards can yield shorter COORDSYS text than
 * calling it first.
 */
package com.zalberio.midev.coordsys.parser;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.Ellipsoid;
import com.zalberio.midev.coordsys.GeodeticDatum;
import com.zalberio.midev.coordsys.GeodeticDatumOperation;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.util.Code;

import java.util.Set;

/**
 * Contains helper methods to extract data from a LegacyCoordSysParams object.
 *
 * @see LegacyCoordSysParams
 */
public class LegacyCoordSysParser {


    private LegacyCoordSysParser(){
    }



    /**
     * Generates the set of codes for the coordinate system represented by this PRJ or COORDSYS statement.
     *
     * @return the set of codes for the coordinate system
     */
    public static CodeSet buildCodeSet(LegacyCoordSysParams parser){
        CodeSet codeSet;
        // The generated text is always computed, so every result carries a "mapinfo" code even
        // when the params hold their own code.
        String mapInfoCode = parser.toMapInfoCode();
        // The explicit code is used only when both its code space and its code are non-null.
        if(parser.getCodeSpace() != null && parser.getCode() != null){
            // An explicit code already in the "mapinfo" space is dropped in favour of the
            // generated text, giving one code. Any other space gives two codes, with the generated
            // one first.
            if(SERVICE_CODESPACE.equals(parser.getCodeSpace()))
                codeSet = new CodeSet(SERVICE_CODESPACE, mapInfoCode);
            else
                codeSet = new CodeSet(new Code(SERVICE_CODESPACE, mapInfoCode),
                                          new Code(parser.getCodeSpace(), parser.getCode()));
        }else
            codeSet = new CodeSet(SERVICE_CODESPACE, mapInfoCode);

        return codeSet;
    }



    /**
     * Returns the coordinate system's geodetic datum operation.
     *
     * @return the coordinate system's geodetic datum operation
     */
    public static GeodeticDatumOperation buildDatumOperation(LegacyCoordSysParams parser){
        GeodeticDatumOperation geoDatumOp;
        int datumIndex = parser.getDatumIndex();

        // 999 and 9999 mark datums given by parameters rather than by table index; toMapInfoCode
        // writes an ellipsoid and three shifts for both, and rotations, scale and prime meridian
        // only for 9999.
        if(datumIndex == 999 || datumIndex == 9999){
            // User-defined datum
            Ellipsoid ellipsoid = LegacyEllipsoidParser.parse(parser.getEllipsoidIndex());
            // Only the first element is used, so with several candidates the choice follows the
            // set's iteration order.
            Set<GeodeticDatum> baseDatums = CoordSysFactory.getDefaultCoordSysFactory().getGeodeticDatumSet(ellipsoid, parser.getPrimeMeridian());
            GeodeticDatum baseDatum;
            // With no known datum on this ellipsoid and meridian, an unnamed datum with null name
            // and code is built to carry them.
            if(baseDatums.isEmpty())
                baseDatum = new GeodeticDatum(null, null, ellipsoid, parser.getPrimeMeridian());
            else
                baseDatum = baseDatums.iterator().next();

            // Looks for a known operation on the base datum with these shift, rotation and scale
            // values; the first match is used the same way as for datums.
            Set<GeodeticDatumOperation> baseDatumOps = CoordSysFactory.getDefaultCoordSysFactory().getGeodeticDatumOperationSet(baseDatum,
                                                                                                                    parser.getDatumShiftX(),
                                                                                                                    parser.getDatumShiftY(),
                                                                                                                    parser.getDatumShiftZ(),
                                                                                                                    parser.getDatumRotateX(),
                                                                                                                    parser.getDatumRotateY(),
                                                                                                                    parser.getDatumRotateZ(),
                                                                                                                    parser.getDatumScaleAdjust());
            // With no match, an unnamed operation is built from the raw values.
            if(baseDatumOps.isEmpty())
                geoDatumOp = new GeodeticDatumOperation(null,
                                                        null,
                                                        baseDatum,
                                                        parser.getDatumShiftX(),
                                                        parser.getDatumShiftY(),
                                                        parser.getDatumShiftZ(),
                                                        parser.getDatumRotateX(),
                                                        parser.getDatumRotateY(),
                                                        parser.getDatumRotateZ(),
                                                        parser.getDatumScaleAdjust());
            else{
                geoDatumOp = baseDatumOps.iterator().next();
                // A "mapinfo" code such as "geodeticdatumoperation104" has its 22-character prefix
                // removed, storing 104 as the datum index. A non-numeric suffix would throw
                // NumberFormatException.
                Code newDatumCode = geoDatumOp.getCodes().getFirstCode(SERVICE_CODESPACE);
                if(newDatumCode != null)
                    parser.setDatumIndex(Integer.parseInt(newDatumCode.getCode().substring(GEODETIC_DATUM_OP_CODETYPE.length())));
            }
        }else{
            // Standard indexes are looked up as "geodeticdatumoperation" plus the index in the
            // "mapinfo" code space.
            geoDatumOp = LegacyGeodeticDatumParser.parse(datumIndex);
            if(geoDatumOp == null)
                throw new UnsupportedOperationException("Unknown datum index: " + datumIndex);
        }

        return geoDatumOp;
    }


    private static final String SERVICE_CODESPACE = "mapinfo";
    /**
     * Its length is what gets stripped from matched codes, so it must match the prefix
     * LegacyGeodeticDatumParser uses.
     */
    private static final String GEODETIC_DATUM_OP_CODETYPE = "geodeticdatumoperation";
}
