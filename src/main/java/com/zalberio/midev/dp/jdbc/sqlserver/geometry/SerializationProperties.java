package com.zalberio.midev.dp.jdbc.sqlserver.geometry;

/**
 * Serialization properties for an SQLServer Geometry object.
 */
enum SerializationProperties
{
    /** No Serialization Properties set */
    None(0x00),

    /** Whether Z is present in this serialized geometry */
    Z(0x01),

    /** Whether M is present in this serialized geometry */
    M(0x02),

    /** Whether this serialized instance stores a valid geometry instance */
    Valid(0x04),

    /** Whether this serialized instance is a single point geometry */
    SinglePoint(0x08),

    /** Whether this serialized instance is a single line segment geometry */
    SingleLineSegment(0x10),

    /** Whether this serialized instance is the whole global geography */
    WholeGlobe(0x20);

    /**
     * Each constant holds one bit of the one-byte properties field; values above 0x7F would not
     * fit a byte.
     */
    private final int m_Value;

    SerializationProperties(final int intValue)
    {
        m_Value = intValue;
    }

    /** Return true if the probed value also has a none value, otherwise false.
     * 
     * @param value value to check
     * @return true if the probed value also has a none value, otherwise false.
     */
    static boolean isNone(byte value) {
        // None is 0, so value AND 0 always equals 0 and this returns true for every input.
        return ((value & SerializationProperties.None.m_Value) == SerializationProperties.None.m_Value);
    }

    /** Return true if the probed value also has a Z value, otherwise false.
     * 
     * @param value value to check
     * @return true if the probed value also has a Z value, otherwise false.
     */
    static boolean hasZ(byte value)
    {
        return ((value & SerializationProperties.Z.m_Value) == SerializationProperties.Z.m_Value);
    }

    /** Return true if the probed value also has a M value, otherwise false.
     * 
     * @param value value to check
     * @return true if the probed value also has a M value, otherwise false.
     */
    static boolean hasM(byte value)
    {
        return ((value & SerializationProperties.M.m_Value) == SerializationProperties.M.m_Value);
    }

    /** Return true if the probed value also has a valid geometry, otherwise false.
     * 
     * @param value value to check
     * @return true if the probed value also has a valid geometry, otherwise false.
     */
    static boolean isValid(byte value)
    {
        return ((value & SerializationProperties.Valid.m_Value) == SerializationProperties.Valid.m_Value);
    }

    /** Return true if this is a single point geometry, otherwise false.
     * 
     * @param value value to check
     * @return true if this is a single point geometry, otherwise false.
     */
    static boolean isSinglePoint(byte value)
    {
        return ((value & SerializationProperties.SinglePoint.m_Value) == SerializationProperties.SinglePoint.m_Value);
    }

    /** Return true if the probed value also has a single line segment, otherwise false.
     * 
     * @param value value to check
     * @return true if the probed value also has a single line segment, otherwise false.
     */
    static boolean isSingleLineSegment(int value)
    {
        // Takes an int, unlike the other checks; byte arguments widen, and only bit 0x10 is
        // tested.
        return ((value & SerializationProperties.SingleLineSegment.m_Value) == SerializationProperties.SingleLineSegment.m_Value);
    }

    /** Return true if this is a whole globe, otherwise false.
     * 
     * @param value value to check
     * @return true if this is a whole globe, otherwise false.
     */
    static boolean isWholeGlobe(byte value)
    {
        return ((value & SerializationProperties.WholeGlobe.m_Value) == SerializationProperties.WholeGlobe.m_Value);
    }
    
    /** Creates a composite value based on the allowed bits
     * 
     * @param hasNone true if the composite has none
     * @param hasZ true if the composite has z
     * @param hasM true if the composite has m
     * @param isValid true if the composite is valid
     * @param isSinglePoint true if the composite is a single point
     * @param isSingleLineSegment true if the composite is a single line segment
     * @param isWholeGlobe true if the composite is a whole globe
     * @return the composite value
     */
    static byte create(boolean hasNone, boolean hasZ, boolean hasM, boolean isValid, boolean isSinglePoint,
                          boolean isSingleLineSegment, boolean isWholeGlobe)
    {
        // Bits are ORed together, so flags combine; e.g. Z with Valid and SinglePoint gives
        // 0x01|0x04|0x08 = 0x0D.
        byte result = 0;

        if (hasNone)
        {
            // ORing None adds no bit, so hasNone never changes the result.
            result |= SerializationProperties.None.m_Value;
        }
        if (hasZ)
        {
            result |= SerializationProperties.Z.m_Value;
        }
        if (hasM)
        {
            result |= SerializationProperties.M.m_Value;
        }
        if (isValid)
        {
            result |= SerializationProperties.Valid.m_Value;
        }
        if (isSinglePoint)
        {
            result |= SerializationProperties.SinglePoint.m_Value;
        }
        if (isSingleLineSegment)
        {
            result |= SerializationProperties.SingleLineSegment.m_Value;
        }
        if (isWholeGlobe)
        {
            result |= SerializationProperties.WholeGlobe.m_Value;
        }

        return result;
    }
    
    /** Gets the serialization properties value
     * 
     * @return the serialization properties value
     */
    int getValue(){
        return m_Value;
    }
}
