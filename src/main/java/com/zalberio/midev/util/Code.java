package com.zalberio.midev.util;

import java.io.Serializable;

/**
 * Represents a code from a code space.  A code space typically represents a domain such as:
 *
 * <ul>
 *   <li>An Internet domain, e.g. http://www.opengis.net.
 *   <li>An organization, e.g. the OpenGIS Consortium
 * </ul>
 *
 * <p>Examples of format: EPSG:4326, IGNF:LAMB93.
 *
 * <p><code>new Code("EPSG", "4326")</code> is the same as <code>new Code("epsg", "4326")</code>,
 * i.e. codespace and code provided to the constructor are always converted to lower case.
 */
@PublicAPI
public final class Code implements Serializable
{
    private final String m_codeSpace;

    private final String m_code;

    /**
     * Constructor - creates a new <code>Code</code> instance with a specified code space,
     * e.g. "EPSG", "IGNF", and a specified code identifying a Spatial Reference System
     * e.g. "27582", "RGF93/Lambert-93".
     *
     * @param codeSpace a <code>String</code> value
     * @param code a <code>String</code> value
     */
    public Code( String codeSpace, String code )
    {
        // Both parts are validated before lower-casing, so an invalid argument fails here rather
        // than at the toLowerCase() call.
        ArgumentValidator.assertNotEmptyString( "codeSpace", codeSpace );
        ArgumentValidator.assertNotEmptyString( "code", code );

        // toLowerCase() uses the default locale, so the stored form of non-ASCII letters can
        // depend on the platform locale.
        m_codeSpace = codeSpace.toLowerCase();
        m_code = code.toLowerCase();
    }

    /**
     * Getter code space.
     *
     * @return a <code>String</code> value
     */
    public String getCodeSpace()
    {
        return m_codeSpace;
    }

    /**
     * Getter method for m_code.
     *
     * @return a <code>String</code> value
     */
    public String getCode()
    {
        return m_code;
    }

    /**
     * Parse a code in the format <codespace>:<code>.
     *
     * @param codeSpaceAndCode a <code>String</code> value
     * @return a <code>Code</code> value
     */
    public static Code parse( String codeSpaceAndCode )
    {
        ArgumentValidator.assertNotNullReference( "codeSpaceAndCode", codeSpaceAndCode );

        int index = codeSpaceAndCode.indexOf( ':' );
        if ( index == -1 )
        {
            throw new IllegalArgumentException( "Invalid code: " + codeSpaceAndCode + ". Must be of the format \"codespace:code\"." );
        }

        // Splits at the first colon only, so "a:b:c" gives code space "a" and code "b:c". A
        // leading or trailing colon leaves an empty part, which the constructor rejects.
        return new Code( codeSpaceAndCode.substring( 0, index ), codeSpaceAndCode.substring( index + 1 ) );
    }

    /**
     * Converts this value to a string in the format <codespace>:<code>.
     *
     * @return a <code>String</code> value
     */
    @Override
    public String toString()
    {
        // Gives back the lower-cased parts, so parse(toString()) yields an equal Code.
        return m_codeSpace + ":" + m_code;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o ) return true;
        // Comparing exact classes keeps equals symmetric; the class is final, so no subclass can
        // differ.
        if ( o == null || getClass() != o.getClass() ) return false;

        Code code = (Code) o;

        if ( !m_code.equals( code.m_code ) ) return false;
        if ( !m_codeSpace.equals( code.m_codeSpace ) ) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Built from the same two lower-cased fields that equals compares, so equal codes hash
        // alike. For example, "EPSG:4326" and "epsg:4326" give the same hash.
        int result = m_codeSpace.hashCode();
        result = 29 * result + m_code.hashCode();
        return result;
    }
}
