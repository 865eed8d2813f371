/*
 * Parses MapBasic CoordSys text into LegacyCoordSysParams. The text is first normalised and split
 * into a head, an optional Affine Units clause and an optional Bounds clause. The head must match
 * either an Earth Projection form, handed to PRJCoordSysParser.parsePrjString, or a NonEarth Units
 * form. The affine and bounds clauses are then parsed and set on the result. Because Bounds is
 * split off first, an Affine Units clause is only recognised when it comes before Bounds.
 */
package com.zalberio.midev.coordsys.parser;

import com.zalberio.midev.coordsys.PrimeMeridian;
import com.zalberio.midev.geometry.AffineTransform;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.DoubleRect;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a MapBasic COORDSYS statement into a data holder that can be used to construct a projection
 * or geographic coordinate system.
 *
 */
public final class MapBasicCoordSysParser{


    private MapBasicCoordSysParser(){
    }



    /**
     * Parses a MapBasic COORDSYS statement.
     *
     * @param mapBasicStatement the COORDSYS statement
     *
     * @return the parsed coordinate system parameters
     *
     * @throws InvalidMapBasicCoordSysStatement thrown if the statement is invalid
     * @throws InvalidMapBasicAffineTransformException thrown if the statement includes an invalid affine transform
     * @throws InvalidMapBasicBoundsException thrown if the statement includes invalid bounds
     */
    public static LegacyCoordSysParams parse(String mapBasicStatement){
        LegacyCoordSysParams params;

        String[] optionalStmts = parseCoordSysString(mapBasicStatement);

        // The pattern must match the whole head and ignores case. Group 1 is everything after
        // "Projection", which is in PRJ line format.
        Matcher matcher = Pattern.compile("CoordSys\\s+Earth\\s+Projection\\s+(.+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(optionalStmts[0]);
        if(matcher.matches()){
            params = PRJCoordSysParser.parsePrjString(matcher.group(1));
        }else{
            // Group 1 here is the units text, which is the only thing a non-earth system carries.
            matcher = Pattern.compile("CoordSys\\s+NonEarth\\s+Units\\s+(.+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(optionalStmts[0]);
            if(matcher.matches())
                params = parseNonEarthString(matcher.group(1));
            else
                throw new InvalidMapBasicCoordSysStatement(mapBasicStatement);
        }

        // Add any affine transform and bounds
        if(optionalStmts[1] != null)
            params.setAffineTransform(parseAffineTransform(optionalStmts[1]));
        // The bounds are applied after the affine transform; neither setter depends on the other.
        if(optionalStmts[2] != null)
            params.setBounds(parseBounds(optionalStmts[2]));

        return params;
    }


    private static String[] parseCoordSysString(String coordSysString){
        String coordSys = null;
        String affNonEarthClause = null;
        String boundsClause = null;

        // Runs of whitespace, including newlines, collapse to single spaces. For example,
        // "CoordSys  Earth\n Projection 1, 104" becomes "CoordSys Earth Projection 1, 104".
        coordSys = coordSysString.trim().replaceAll("\\s+", " ");
        // "Bounds" needs whitespace on both sides to split. A second Bounds keyword gives three
        // parts and is rejected.
        String[] result = Pattern.compile("\\s+Bounds\\s+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).split(coordSys);
        if(result.length < 1 || result.length > 2)
            throw new InvalidMapBasicCoordSysStatement(coordSysString);
        if(result.length == 2)
            boundsClause = result[1];
        coordSys = result[0];

        // The same rule applies to "Affine Units", which is searched only in the text before
        // Bounds.
        result = Pattern.compile("\\s+Affine\\s+Units\\s+", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).split(coordSys);
        if(result.length < 1 || result.length > 2)
            throw new InvalidMapBasicCoordSysStatement(coordSysString);
        if(result.length == 2)
            affNonEarthClause = result[1];
        coordSys = result[0];

        // Absent clauses are returned as null, which parse uses to skip them.
        return new String[]{coordSys, affNonEarthClause, boundsClause};
    }


    /**
     * Sets type 0 and datum -1, so toMapInfoCode writes only the type and unit index, such as
     * "coordsys 0, 7" for unit index 7. It also skips the datum part there, so the null prime
     * meridian is not read.
     */
    private static LegacyCoordSysParams parseNonEarthString(String nonEarthString){
        LegacyCoordSysParams result = new LegacyCoordSysParams();
        int projType = NONEARTH_PROJ_TYPE;
        int datumIndex = -1;
        PrimeMeridian primeMeridian = null;
        LinearUnit linearUnit = PRJCoordSysParser.parseLinearUnit(nonEarthString);

        result.setProjectionType(projType);
        result.setDatumIndex(datumIndex);
        result.setPrimeMeridian(primeMeridian);
        result.setLinearUnit(linearUnit);

        return result;
    }


    private static AffineTransform parseAffineTransform(String affineClause){
        // Seven comma-separated values are required: the unit followed by six coefficients,
        // matching what toMapInfoCode writes after an affine transform.
        String[] atPartStrings = affineClause.split("\\s*,\\s*");
        if(atPartStrings.length != 7)
            throw new InvalidMapBasicAffineTransformException(affineClause);

        return PRJCoordSysParser.parseAffineTransform(atPartStrings, 0);
    }


    private static DoubleRect parseBounds(String boundsString){
        final DoubleRect bounds = null;

        // The expected form is two parenthesised pairs, such as "(0, 0) (1000, 500)", whose four
        // groups become 0, 0, 1000 and 500. Double.parseDouble trims spaces left in the groups and
        // throws NumberFormatException on non-numeric text.
        Matcher matcher = Pattern.compile("\\(\\s*(.+),\\s*(.*)\\s*\\)\\s*\\(\\s*(.+),\\s*(.*)\\s*\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(boundsString);
        if(!matcher.matches() && matcher.groupCount() == 4)
            throw new InvalidMapBasicBoundsException(boundsString);

        return new DoubleRect(Double.parseDouble(matcher.group(1)),
                                  Double.parseDouble(matcher.group(2)),
                                  Double.parseDouble(matcher.group(3)),
                                  Double.parseDouble(matcher.group(4)));
    }


    /**
     * Written as the projection type for every NonEarth statement parsed here.
     */
    private static final int NONEARTH_PROJ_TYPE = 0;
}
