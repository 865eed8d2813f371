package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.coordsys.CoordSys;
import com.zalberio.midev.coordsys.UnknownSRSNameException;
import com.zalberio.midev.coordsys.factory.CoordSysFactory;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.Code;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The implementation of the CoordSysFormat responsible for parsing and 
 * formatting of GML srsName and the property values of <code>CoordSys</code>.
 * The following forms of srsName are supported:
 * <ul>GML3.2+: <code>http://www.opengis.net/def/crs/epsg/0/123</code> 
 * <ul>GML3.2+: <code>urn:ogc:def:crs:EPSG:7.1:123</code>
 * <ul>GML3.2+: <code>urn:x-ogc:def:crs:EPSG:7.1:123</code>
 * <ul>GML2.1+: <code>urn:EPSG:geographicCRC:123</code>
 * <ul>GML2.1+: <code>http://www.opengis.net/gml/srs/epsg.xml#123</code>
 */
public class GmlCoordSysFormat implements ICoordSysFormat
{
    /**
     * Order matters. forSrsName takes the first pattern that matches, and getDefault uses index 0,
     * the GML 3.2 http form.
     */
    private static final List<Pattern> PATTERNS;

    static 
    {
        final Pattern http32Pattern = Pattern.compile("(http://www.opengis.net/def/crs/epsg/0/)(.*)"); //GML 3.2 format
        // The lazy .*? stops at the first colon after "EPSG:". For "urn:ogc:def:crs:EPSG:7.1:123",
        // group 1 is "urn:ogc:def:crs:EPSG:7.1:" and group 2 is "123". Without a version segment,
        // "urn:ogc:def:crs:EPSG:123" does not match at all.
        final Pattern urn32Pattern = Pattern.compile("(urn:ogc:def:crs:EPSG:.*?:)(.*)");
        final Pattern asciiUrn32Pattern = Pattern.compile("(urn:x-ogc:def:crs:EPSG:.*?:)(.*)");
        final Pattern urn21Pattern = Pattern.compile("(urn:EPSG:geographicCR[CS]:)(.*)");
        final Pattern http21Pattern = Pattern.compile("(http://www.opengis.net/gml/srs/epsg\\.xml#)(.*)");
        PATTERNS = Arrays.asList(http32Pattern, urn32Pattern, asciiUrn32Pattern, urn21Pattern, http21Pattern);
    }

    private final Pattern m_parsePattern;
    private final String m_formatPattern;

    /**
     * @return The instance of GmlCoordSysFormat with {@link #PATTERNS}<code>.get(0)</code>.
     * and URL format <code>http://www.opengis.net/def/crs/epsg/0/%s</code>.
     */
    public static GmlCoordSysFormat getDefault()
    {
        return new GmlCoordSysFormat(PATTERNS.get(0), "http://www.opengis.net/def/crs/epsg/0/%s");
    }

    /**
     * Returns an instance of <code>GmlCoordSysFormat</code> for a given <code>srsName</code>
     * as a factory method. This instance should be used to format and parse
     * all the URNS encoded with the same pattern.
     * For example the following invocation returns a format object 
     * for the type of coordinate system <code>urn:EPSG:geographicCRC:123</code> 
     * <code>
     * forSrsName("urn:EPSG:geographicCRC:456")
     * </code>.
     * And the <code>srsName</code> <code>urn:EPSG:geographicCRC:789</code> could
     * be parsed to formatted back to the same form.
     * If no pattern matches, a {@link DefaultCoordSysFormat} is returned.
     * 
     * @param srsName not <code>null</code> valid URN
     * @return The format object
     */
    public static ICoordSysFormat forSrsName(final String srsName)
    {
        // A null srsName is rejected before any pattern is tried.
        ArgumentValidator.assertNotNullReference("srsName", srsName);
        for (Pattern pattern : PATTERNS)
        {
            Matcher matcher = pattern.matcher(srsName);
            if (matcher.matches())
            {
                // Group 1 plus "%s" becomes the format pattern, so format reproduces the parsed
                // prefix, including any version segment. "urn:EPSG:geographicCRC:456" gives
                // "urn:EPSG:geographicCRC:%s", and code 789 then formats as
                // "urn:EPSG:geographicCRC:789".
                return new GmlCoordSysFormat(pattern, matcher.group(1) + "%s");
            }
        }
        // Any srsName that no pattern matches falls back to the "EPSG:"/"mapinfo:" style format.
        return new DefaultCoordSysFormat();
    }
    
    private GmlCoordSysFormat(final Pattern parsePattern, final String formatPattern)
    {
        m_parsePattern = parsePattern;
        m_formatPattern = formatPattern;
    }
    
    /**
     * {@inheritDoc}
     * An uniform formatting of the CoordSys is provided in this implementation
     * using the EPSG code encoded with the server's default URN or URL
     * @return return the string in form <code>urn:EPSG:geographicCRC:123</code>
     * or <code>http://www.opengis.net/def/crs/epsg/0/123</code>,
     * depending on what is set in {@link #PATTERNS} 
     */
    @Override
    public String format(final CoordSys coordSys)
    {
        // Only an EPSG code is used; there is no fallback to a mapinfo code as in
        // DefaultCoordSysFormat.
        final Code code = coordSys.getCodes().getFirstCode("epsg");
        if (code == null)
        {
            throw new IllegalArgumentException(coordSys.getDisplayName(null) + " cannot be formatted because it doesn't have an EPSG code");
        }
        return String.format(m_formatPattern, code.getCode());
    }
    
    /**
     * Parse a string that is a srs name into a <code>com.zalberio.midev.coordsys.CoordSys</code>.
     * @param srsName Not <code>null</code> valid string
     * @return The created CoordSys object
     * @throws UnknownSRSNameException if <code>srsName</code> could not be resolved to the <code>CoordSys</code>
     */
    @Override
    public CoordSys parse(final String srsName) throws UnknownSRSNameException
    {
        // Only this instance's pattern is tried, so a format built for one srsName form rejects
        // the other forms.
        final Matcher matcher= m_parsePattern.matcher(srsName);
        if (!matcher.matches())
        {
            throw new UnknownSRSNameException(srsName);
        }
        
        // Group 2 is used unchanged as the EPSG code, with nothing trimmed or checked to be
        // numeric.
        final Code code = new Code("epsg", matcher.group(2));
        return CoordSysFactory.getDefaultCoordSysFactory().getCoordSys(code);
    }
}
