package com.zalberio.midev.coordsys;

/**
 * Thrown when the <code>CoordSysFactory</code> receives an unknown SRS name.
 */
public final class UnknownSRSNameException extends RuntimeException
{

    private final String m_srsName;


    /**
     * Create an <code>UnknownSRSNameException</code>.
     *
     * @param srsName Unknown SRS name.
     */
    public UnknownSRSNameException(String srsName)
    {
        // A null SRS name is allowed here and appears as "null" in the message.
        super("Unknown SRS name: " + srsName);
        this.m_srsName = srsName;
    }


    /**
     * Get the offending srs name.
     *
     * @return Offending SRS name.
     */
    public String getSrsName()
    {
        return m_srsName;
    }

}
