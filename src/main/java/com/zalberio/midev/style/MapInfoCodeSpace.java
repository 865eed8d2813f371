package com.zalberio.midev.style;

import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.Code;

/**
 * A set of utility methods for parsing MapInfo codespace values
 */
public final class MapInfoCodeSpace {

    /**
     * Only this exact, case-sensitive code space is accepted by every decoder below.
     */
    private static final String CODE_SPACE = "mapinfo";
    private static final String LENGTH = "length";
    private static final String IMAGESIZE = "imagesize";
    private static final String PIXEL = "pixel";
    private static final String PEN = "pen";
    private static final String BRUSH = "brush";

    private MapInfoCodeSpace() {}

    /**
     * Parse the provided string containing a MapInfo paper unit.
     * @param input the string to parse
     * @return the appropriate paper unit
     * @throws InvalidCodeSpaceException if the parameter is not a valid code space definition.
     */
    public static PaperUnit decodePaperUnit(String input) {
        PaperUnit result;
        Code code = Code.parse(input);
        if (CODE_SPACE.equals(code.getCodeSpace())) {
            // The code must have the form "<type> <unit>". Only the first space splits it, so
            // "length in" gives type "length" and unit "in".
            int index = code.getCode().indexOf(' ');
            if (index == -1) {
                throw new InvalidCodeSpaceException(input);
            }

            String type = code.getCode().substring(0, index);
            String uom = code.getCode().substring(index + 1);

            // Type "imagesize" allows only the unit "pixel". Type "length" defers to the unit
            // table in PaperUnit, where an unknown code comes back as null.
            if (type.equals(IMAGESIZE)) {
                if (uom.equals(PIXEL)) {
                    result = PaperUnit.PIXEL;
                } else {
                    throw new InvalidCodeSpaceException(input);
                }
            } else if (type.equals(LENGTH)) {
                result = PaperUnit.getFromMapInfoCode(uom);
                if (result == null) {
                    throw new InvalidCodeSpaceException(input);
                }
            } else {
                throw new InvalidCodeSpaceException(input);
            }
        } else {
            throw new InvalidCodeSpaceException(input);
        }
        return result;

    }


    /**
     * Parse the provided string containing a MapInfo pen pattern.
     * @param input the string to parse
     * @return the pen pattern number
     * @throws InvalidCodeSpaceException if the parameter is not a valid pen code space definition.
     */
    public static int decodePen(String input) {
        int result;
        Code code = Code.parse(input);
        if (CODE_SPACE.equals(code.getCodeSpace())) {
            int index = code.getCode().indexOf(' ');
            if (index == -1) {
                throw new InvalidCodeSpaceException(input);
            }

            String type = code.getCode().substring(0, index);
            // The unit is left untrimmed, so a trailing space reaches parseInt.
            String penPattern = code.getCode().substring(index + 1);//"right after the space" so + 1

            if (type.equals(PEN)) {
                // A non-numeric pattern throws NumberFormatException, not
                // InvalidCodeSpaceException. No range check is made, so negative numbers pass
                // through.
                result = Integer.parseInt(penPattern);
            } else {
                throw new InvalidCodeSpaceException(input);
            }
        } else {
            throw new InvalidCodeSpaceException(input);
        }

        return result;
    }

    /**
     * Parse the provided string containing a MapInfo brush pattern.
     * @param input the string to parse
     * @return the brush pattern number
     * @throws InvalidCodeSpaceException if the parameter is not a valid brush code space definition.
     */
    public static int decodeBrush(String input) {
        int result;
        Code code = Code.parse(input);
        if (CODE_SPACE.equals(code.getCodeSpace())) {
            int index = code.getCode().indexOf(' ');
            if (index == -1) {
                throw new InvalidCodeSpaceException(input);
            }

            String type = code.getCode().substring(0, index);
            String brush = code.getCode().substring(index + 1);

            if (type.equals(BRUSH)) {
                // As with pens, a non-numeric value throws NumberFormatException, and the number
                // is not checked against any range.
                result = Integer.parseInt(brush);
            } else {
                throw new InvalidCodeSpaceException(input);
            }
        } else {
            throw new InvalidCodeSpaceException(input);
        }
        return result;
    }


    /**
     * Bare names are accepted before any code space parsing. Any string starting with "degree" or
     * "radian" in any case matches, so "Degrees" gives DEGREE. A null identifier throws
     * NullPointerException.
     */
    public static AngularUnit decodeAngularUnit(String identifier) {
        if(identifier.toUpperCase().startsWith("DEGREE")){
            return AngularUnit.DEGREE;
        }
        if(identifier.toUpperCase().startsWith("RADIAN")){
            return AngularUnit.RADIAN;
        }
        Code code = Code.parse(identifier);
        if(!CODE_SPACE.equals(code.getCodeSpace())){
            throw new InvalidCodeSpaceException(identifier);
        }

        int index = code.getCode().indexOf(' ');
        if(index == -1){
            throw new InvalidCodeSpaceException(identifier);
        }
        // Unlike the paper unit decoder, the type word is ignored here. Only the trimmed unit
        // after the first space matters, and it is compared without regard to case.
        String unit = code.getCode().substring(index + 1).trim();
        if("deg".equalsIgnoreCase(unit)){
            return AngularUnit.DEGREE;
        }
        if("rad".equalsIgnoreCase(unit)){
            return AngularUnit.RADIAN;
        }
        throw new InvalidCodeSpaceException(identifier);
    }
}
