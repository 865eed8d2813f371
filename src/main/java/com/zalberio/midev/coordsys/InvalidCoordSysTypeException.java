package com.zalberio.midev.coordsys;

/**
 * Thrown when an invalid <code>CoordSysType</code> is encountered.
 */
public final class InvalidCoordSysTypeException extends RuntimeException
{

    private final CoordSysType m_coordSysType;


    /**
     * Create an <code>InvalidCoordSysTypeException</code>.
     *
     * @param coordSysType <code>CoordSysType</code> which is invalid.
     */
    public InvalidCoordSysTypeException(CoordSysType coordSysType)
    {
        // The message is built from the type, and a null type still produces a message.
        super("Invalid coordinate system type: " + coordSysType);
        this.m_coordSysType = coordSysType;
    }


    /**
     * Gets the <code>CoordSysType</code> which is invalid.
     *
     * @return <code>CoordSysType</code>.
     */
    public CoordSysType getCoordSysType()
    {
        return m_coordSysType;
    }

}
