package com.zalberio.midev.coordsys;

import com.zalberio.midev.util.Code;

/**
 * Thrown when the <code>CoordSysFactory</code> receives a <code>Code</code> for which it has
 * no corresponding coordinate system.
 */
public final class UnknownCodeException extends RuntimeException
{

    private final Code m_code;


    /**
     * Create an <code>UnknownCodeException</code>.
     *
     * @param code <code>Code</code> without an appropriate coordinate system.
     */
    public UnknownCodeException(Code code)
    {
        // The message embeds the code through string concatenation, so a null code gives the text
        // "null" rather than throwing.
        super("Unknown coordinate system for code " + code);
        this.m_code = code;
    }


    /**
     * Gets the <code>Code</code> without an appropriate coordinate system.
     *
     * @return <code>Code</code>.
     */
    public Code getCode()
    {
        return m_code;
    }

}
