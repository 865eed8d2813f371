package com.zalberio.midev.raster.nwgrid;

import java.awt.Color;

/**
 * Implement Dictionary Entry class
 */
class DictionaryEntry
{
    /**
     * An entry is either numeric or textual for its whole life; the setters and getters enforce
     * that split rather than converting between kinds.
     */
    private int m_number;
    private Color m_color;
    private String m_stringValue;
    private double m_numericValue;
    private boolean m_isNumeric;
    
    /**
     * Constructor
     * @param number Number
     * @param color Color
     * @param value String
     */
    public DictionaryEntry(int number, Color color, String value )
    {        
        // Every field is reset before the arguments are applied, so a string entry always starts
        // with a zero numeric value and the numeric flag off.
        m_number = 0;
        m_color = null;
        m_stringValue = null;
        m_numericValue = 0.;
        m_isNumeric = false;        
        
        m_number = number;
        m_color = color;
        m_stringValue = value;
    }    
    
    /**
     * Constructor
     * @param number Number
     * @param color Color
     * @param value Double
     */
    public DictionaryEntry(int number, Color color, double value)
    {
        // Same reset as the string constructor; only this constructor sets the numeric flag.
        m_number = 0;
        m_color = null;
        m_stringValue = null;
        m_numericValue = 0.;
        m_isNumeric = false;

        m_number = number;
        m_color = color;
        m_numericValue = value;
        m_isNumeric = true;
    }
    
    /**
     * SetColor
     * @param color Color
     */
    public void setColor( Color color )
    {
        m_color = color;
    }

    /**
     * SetOrder
     * @param number Number
     */
    public void setOrder( int number )
    {
        m_number = number;
    }

    /**
     * SetValue
     * @param value String
     * @exception Exception Wrong Data Type
     */
    public void setValue( String value ) throws Exception
    {
        // A numeric entry rejects a string value instead of switching kind.
        if( m_isNumeric )
        {
            throw new Exception( "Wrong Data Type" );
        }
        m_stringValue = value;    
    }

    /**
     * SetValue
     * @param value double
     * @exception Exception Wrong Data Type
     */
    public void setValue( double value ) throws Exception
    {
        // A string entry rejects a numeric value instead of switching kind.
        if( !m_isNumeric )
        { 
            throw new Exception( "Wrong Data Type" );
        }
        m_numericValue = value;    
    }

    /**
     * GetOrder
     * @return Number
     */
    public int getOrder()
    {
        return m_number;
    }

    /**
     * Length
     * @return Length (in byte)
     */
    public int length()
    {
        // Serialized size in bytes: numeric entries are a fixed 15, string entries are 9 plus the
        // character count, so "abc" gives 12. A string entry built with a null value throws here.
        if( m_isNumeric )
        {
            return 15; 
        }	
        else
        {
            return ( 9 + m_stringValue.length() );
        }
    }

    /**
     * GetColor
     * @return Color
     */
    public Color getColor()
    {
        return m_color;
    }

    /**
     * GetStringValue
     * @return String
     * @exception IllegalStateException Wrong Data Type
     */
    public String getStringValue() 
    {
        // Reading the wrong kind is a state error, unlike the checked exception the setters throw.
        if( m_isNumeric )
        { 
            throw new IllegalStateException( "Wrong Data Type" );
        }
        return m_stringValue;
    }

    /**
     * GetNumericValue
     * @return Double
     * @exception IllegalStateException Wrong Data Type
     */
    public double getNumericValue() 
    {
        if( !m_isNumeric )
        { 
            throw new IllegalStateException( "Wrong Data Type" );
        }
        return m_numericValue;
    }

    /**
     * IsNumeric
     * @return boolean
     */
    public boolean isNumeric()
    {
        return m_isNumeric;
    }
}
