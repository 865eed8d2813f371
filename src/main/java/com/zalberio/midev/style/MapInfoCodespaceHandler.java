/*
 * Converts between model values and MapInfo codespace strings in both directions, through static
 * methods that keep no state. The toString overloads write attribute definitions as "mapinfo:type
 * ...", paper and linear units as "mapinfo:length ..." or "mapinfo:imagesize pixel", and angular
 * units as "mapinfo:angle ...". Font decoration, effect and weight are written as bare keywords.
 * toAttributeDefinition, toPaperUnit, toAngularUnit and toLinearUnit parse the prefixed forms
 * back, so a change to a written string must be matched in its parser. The font keywords have no
 * parser here.
 */
package com.zalberio.midev.style;

import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.unit.PaperUnit;
import com.zalberio.midev.util.Code;

public class MapInfoCodespaceHandler {
    /**
     * Shared by toString(IAttributeDefinition) and toAttributeDefinition; the trailing space is
     * part of the prefix, so startsWith rejects text such as "mapinfo:typeint".
     */
    private static final String CODESPACE_PREFIX = "mapinfo:type ";

    /**
     * Builds the prefix plus a type keyword; only decimal, string and binary carry size data,
     * taken from the definition's width and decimals. A data type without a case here throws
     * UnsupportedOperationException, so a new type needs a case here and a matching branch in
     * toAttributeDefinition.
     */
    public static String toString(IAttributeDefinition def) {
        StringBuilder result = new StringBuilder();
        result.append(CODESPACE_PREFIX);
        switch (def.getDataType()) {
            case BOOLEAN:
                result.append("boolean");
                break;
            case INTEGER:
                result.append("int");
                break;
            case SHORT_INTEGER:
                result.append("short");
                break;
            case LONG_INTEGER:
                result.append("int64");
                break;
            case FLOAT:
                result.append("float");
                break;
            case DOUBLE:
                result.append("double");
                break;
            // Width and decimals are joined by a dot, e.g. width 10 and decimals 2 give
            // "mapinfo:type decimal 10.2", which toAttributeDefinition splits at that dot.
            case DBASE_DECIMAL:
                result.append("decimal ");
                result.append(def.getWidth());
                result.append('.');
                result.append(def.getDecimals());
                break;
            // Written as keyword, space, width, e.g. "mapinfo:type string 254"; the parser reads
            // everything after the first space as the width.
            case STRING:
                result.append("string ");
                result.append(def.getWidth());
                break;
            case BINARY:
                result.append("binary ");
                result.append(def.getWidth());
                break;
            case CHAR:
                result.append("char");
                break;
            case BYTE:
                result.append("byte");
                break;
            case DATE:
                result.append("date");
                break;
            case TIME:
                result.append("time");
                break;
            case DATE_TIME:
                result.append("datetime");
                break;
            case DATE_TIME_ZONE:
                result.append("datetimezone");
                break;
            case TIMESPAN:
                result.append("duration");
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return result.toString();
    }

    /**
     * Each string written here is one that toPaperUnit accepts, with PIXEL the only unit using the
     * imagesize type instead of length.
     */
    public static String toString(PaperUnit paperUnit) {
        String result;
        switch (paperUnit) {
            case INCH:
                result = "mapinfo:length in";
                break;
            case POINT:
                result = "mapinfo:length pt";
                break;
            case PICA:
                result = "mapinfo:length pica";
                break;
            case TWIP:
                result = "mapinfo:length twip";
                break;
            case MILLIMETER:
                result = "mapinfo:length mm";
                break;
            case CENTIMETER:
                result = "mapinfo:length cm";
                break;
            case PIXEL:
                result = "mapinfo:imagesize pixel";
                break;
            // METER is written as "mapinfo:length m".
            case METER:
                result = "mapinfo:length m";
                break;
            // Reached by any PaperUnit constant not listed above; a null paperUnit makes the
            // switch throw NullPointerException instead.
            default:
                throw new UnsupportedOperationException();
        }
        return result;
    }

    /**
     * The unit's MapInfo code is looked up again by toLinearUnit through
     * LinearUnit.getFromMapInfoCode after the "length" type.
     */
    public static String toString(LinearUnit linearUnit) {
        return "mapinfo:length " + linearUnit.getMapInfoCode();
    }

    /**
     * A null decoration returns null instead of throwing; combined decorations are space-separated
     * words, e.g. STRIKEOUT_UNDERLINE gives "line-through underline".
     */
    public static String toString(IFont.TextDecoration textDecoration) {
        String result = null;
        if (textDecoration != null) {
            switch (textDecoration) {
                case NONE:
                    result = "none";
                    break;
                case STRIKEOUT:
                    result = "line-through";
                    break;
                case STRIKEOUT_UNDERLINE:
                    result = "line-through underline";
                    break;
                case UNDERLINE:
                    result = "underline";
                    break;
                default:
                    throw new UnsupportedOperationException();

            }
        }

        return result;
    }

    /**
     * NONE, BOX and HALO share a branch because their lower-cased constant names already are the
     * keywords; GLYPH_OUTLINE needs a hyphen its name lacks. Null in gives null out.
     */
    public static String toString(IFont.TextEffect textEffect) {
        String result = null;

        if (textEffect != null) {
            switch (textEffect) {
                case NONE:
                case BOX:
                case HALO:
                    result = textEffect.name().toLowerCase();
                    break;
                case GLYPH_OUTLINE:
                    result = "glyph-outline";
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        }
        return result;
    }

    /**
     * NORMAL and BOLD become their lower-cased names, while numbered weights become just the
     * number, e.g. WEIGHT_700 gives "700"; null returns null.
     */
    public static String toString(IFont.FontWeight fontWeight) {
        String result = null;
        if (fontWeight != null) {
            switch (fontWeight) {
                case NORMAL:
                case BOLD:
                    result = fontWeight.name().toLowerCase();
                    break;
                case WEIGHT_100:
                    result = "100";
                    break;
                case WEIGHT_200:
                    result = "200";
                    break;
                case WEIGHT_300:
                    result = "300";
                    break;
                case WEIGHT_400:
                    result = "400";
                    break;
                case WEIGHT_500:
                    result = "500";
                    break;
                case WEIGHT_600:
                    result = "600";
                    break;
                case WEIGHT_700:
                    result = "700";
                    break;
                case WEIGHT_800:
                    result = "800";
                    break;
                case WEIGHT_900:
                    result = "900";
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        }
        return result;
    }

    /**
     * Unlike the font methods, a null unit is not handled and makes the switch throw
     * NullPointerException; each result carries the "mapinfo:angle" prefix that toAngularUnit
     * checks.
     */
    public static String toString(AngularUnit angularUnit) {
        String result = null;

        switch (angularUnit) {
            case DEGREE:
                result = "mapinfo:angle deg";
                break;
            case RADIAN:
                result = "mapinfo:angle rad";
                break;
            default:
                throw new UnsupportedOperationException();
        }

        return result;
    }


    /**
     * Parses a string produced by toString(IAttributeDefinition) into a new definition with the
     * given name. A missing prefix throws IllegalArgumentException, an unknown type keyword throws
     * UnsupportedOperationException naming it, and a non-numeric size throws NumberFormatException
     * from Integer.parseInt.
     */
    public static IAttributeDefinition toAttributeDefinition(String codespace, String name) {
        IAttributeDefinition result;

        if (!codespace.startsWith(CODESPACE_PREFIX)) {
            throw new IllegalArgumentException();
        }

        //strip out the prefix
        codespace = codespace.substring(CODESPACE_PREFIX.length()).trim();


        // The type keyword ends at the first space; with no space the whole remainder is the type,
        // and index stays -1 so later branches can tell no size was given.
        int index = codespace.indexOf(' ');
        String type;
        if (index == -1) {
            type = codespace;
        } else {
            type = codespace.substring(0, index);
        }
        if ("boolean".equals(type)) {
            result = AttributeDefinitionFactory.createBooleanAttributeDefinition(name);
        } else if ("int".equals(type)) {
            result = AttributeDefinitionFactory.createIntegerAttributeDefinition(name);
        } else if ("short".equals(type)) {
            result = AttributeDefinitionFactory.createShortAttributeDefinition(name);
        } else if ("int64".equals(type)) {
            result = AttributeDefinitionFactory.createLongAttributeDefinition(name);
        } else if ("float".equals(type)) {
            result = AttributeDefinitionFactory.createFloatAttributeDefinition(name);
        } else if ("double".equals(type)) {
            result = AttributeDefinitionFactory.createDoubleAttributeDefinition(name);
        } else if ("decimal".equals(type)) {
            // Unlike string and binary, decimal has no default size, so a bare "decimal" is
            // rejected.
            if (index == -1) {
                throw new IllegalArgumentException("Missing precision");
            }
            // precision is given as "width.decimals" after the last space
            index = codespace.lastIndexOf(' ');
            // For "decimal 10.2" the last space is at 7, giving precision "10.2"; the dot then
            // splits it into width "10" and decimals "2".
            String precision = codespace.substring(index + 1);
            int decimalIndex = precision.indexOf('.');
            if (decimalIndex == -1) {
                throw new IllegalArgumentException();
            }
            String width = precision.substring(0, decimalIndex);
            String decimals = precision.substring(decimalIndex + 1);
            result = AttributeDefinitionFactory.createDBaseDecimalAttributeDefinition(name, Integer.parseInt(width), Integer.parseInt(decimals));
        } else if ("string".equals(type)) {
            // Without a width the string gets Integer.MAX_VALUE; otherwise the text after the
            // first space is the width, e.g. "string 254" gives 254.
            if (index == -1) {
                result = AttributeDefinitionFactory.createStringAttributeDefinition(name, Integer.MAX_VALUE);
            } else {
                String width = codespace.substring(index + 1);
                result = AttributeDefinitionFactory.createStringAttributeDefinition(name, Integer.parseInt(width));
            }
        } else if ("binary".equals(type)) {
            // Same rule as string: no width means Integer.MAX_VALUE, otherwise the text after the
            // first space is parsed as the width.
            if (index == -1) {
                result = AttributeDefinitionFactory.createBinaryAttributeDefinition(name, Integer.MAX_VALUE);
            } else {
                String width = codespace.substring(index + 1);
                result = AttributeDefinitionFactory.createBinaryAttributeDefinition(name, Integer.parseInt(width));
            }
        } else if ("char".equals(type)) {
            result = AttributeDefinitionFactory.createCharAttributeDefinition(name);
        } else if ("byte".equals(type)) {
            result = AttributeDefinitionFactory.createByteAttributeDefinition(name);
        } else if ("date".equals(type)) {
            result = AttributeDefinitionFactory.createDateAttributeDefinition(name);
        } else if ("time".equals(type)) {
            result = AttributeDefinitionFactory.createTimeAttributeDefinition(name);
        } else if ("datetime".equals(type)) {
            result = AttributeDefinitionFactory.createDateTimeAttributeDefinition(name);
        } else if ("datetimezone".equals(type)) {
            result = AttributeDefinitionFactory.createDateTimeZoneAttributeDefinition(name);
        } else if ("duration".equals(type)) {
            result = AttributeDefinitionFactory.createTimespanAttributeDefinition(name);
        } else {
            throw new UnsupportedOperationException(type);
        }

        return result;
    }

    /**
     * Reads the strings toString(PaperUnit) writes. No "mapinfo:" prefix or no space after it
     * throws IllegalArgumentException; an unknown type or unit throws
     * UnsupportedOperationException.
     */
    public static PaperUnit toPaperUnit(String codespace) {
        if (!codespace.startsWith("mapinfo:")) {
            throw new IllegalArgumentException();
        }
        // Trimming after the prefix lets "mapinfo: length mm" still split at the space between
        // type and unit.
        codespace = codespace.substring("mapinfo:".length()).trim();

        String unitType;
        String unit;

        // For "mapinfo:length mm" the remainder is "length mm", the space is at 6, unitType is
        // "length" and unit is "mm", giving MILLIMETER; units match case-sensitively.
        int index = codespace.indexOf(' ');
        if (index == -1) {
            throw new IllegalArgumentException();
        }
        unitType = codespace.substring(0, index);
        unit = codespace.substring(index + 1);

        PaperUnit result;

        if ("length".equals(unitType)) {
            if ("in".equals(unit)) {
                result = PaperUnit.INCH;
            } else if ("pt".equals(unit)) {
                result = PaperUnit.POINT;
            } else if ("pica".equals(unit)) {
                result = PaperUnit.PICA;
            } else if ("twip".equals(unit)) {
                result = PaperUnit.TWIP;
            } else if ("mm".equals(unit)) {
                result = PaperUnit.MILLIMETER;
            } else if ("cm".equals(unit)) {
                result = PaperUnit.CENTIMETER;
            } else if ("m".equals(unit)) {
                result = PaperUnit.METER;
            } else {
                throw new UnsupportedOperationException();
            }
        } else if ("imagesize".equals(unitType)) {
            if ("pixel".equals(unit)) {
                result = PaperUnit.PIXEL;
            } else {
                throw new UnsupportedOperationException();
            }
        } else {
            throw new UnsupportedOperationException();
        }
        return result;
    }

    /**
     * Accepts the two strings toString(AngularUnit) writes; the trimmed text after "mapinfo:angle"
     * must be exactly "deg" or "rad". A wrong prefix throws IllegalArgumentException, any other
     * unit UnsupportedOperationException.
     */
    public static AngularUnit toAngularUnit(String codespace) {
        if (!codespace.startsWith("mapinfo:angle")) {
            throw new IllegalArgumentException();
        }
        String unit;

        unit = codespace.substring("mapinfo:angle".length()).trim();

        AngularUnit result;
        if ("deg".equals(unit)) {
            result = AngularUnit.DEGREE;
        } else if ("rad".equals(unit)) {
            result = AngularUnit.RADIAN;
        } else {
            throw new UnsupportedOperationException();
        }
        return result;
    }

    /**
     * Reads the form written by toString(LinearUnit) through Code.parse: the codespace must be
     * "mapinfo" and the code must be "length", a space, then a unit code
     * LinearUnit.getFromMapInfoCode knows. Every failure throws InvalidCodeSpaceException carrying
     * the whole input, unlike the other parsers here.
     */
    public static LinearUnit toLinearUnit(String input) {
        LinearUnit result;
        Code code = Code.parse(input);
        if ("mapinfo".equals(code.getCodeSpace())) {
            int index = code.getCode().indexOf(' ');
            if (index == -1) {
                throw new InvalidCodeSpaceException(input);
            }

            String type = code.getCode().substring(0, index);
            String uom = code.getCode().substring(index + 1);

            if (type.equals("length")) {
                // A null from the lookup means the unit code is unknown; it becomes an exception
                // so callers never receive null.
                result = LinearUnit.getFromMapInfoCode(uom);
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
}
