package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;

import java.sql.Connection;

/**
 * Adapts values of different MIDI attribute types to the typed attribute values and 
 * vice versa.
 * 
 * <p>The type E defines the type that the DBMS understands (e.g. a string type that 
 * represents a style or a geometry in text form).</br>
 * The getAttributeType() method of this interface defines the MIDI attribute type 
 * handled by the implementation.</p>
 * 
 * @param <E> represents the internal target type that is required by the JDBC driver 
 * implementation.
 */
public interface IAttributeValueHandler<E>
{
    /**
     * Returns the attribute type that this handler supports.
     * 
     * @return A valid attribute type that is supported by this handler.
     */
    public AttributeType getAttributeType();
    
    /**
     * Converts the attribute value into a extrinsic value needed by the DBMS for this 
     * attribute value type. 
     * 
     * @param a The value of the intrinsic attribute to be converted.
     * @param con The JDBC connection to be used for the conversion.
     * @return The external value as required by the JDBC driver.  
     */
    public E toExternalRepresentation(IAttributeValue a, Connection con);
    
    /**
     * Converts the external value given by the DBMS for this attribute value type into an 
     * intrinsic attribute value and puts this into a given attribute value.
     * 
     * @param externalValue The external value that has been retrieved from JDBC (may be null).
     * @param attribute The MIDI attribute that has been retrieved from JDBC.
     * @param attributeDef The attributes definition for the attribute to retrieve.
     */
    public void fromExternalRepresentation(E externalValue
            , IAttributeValue attribute
            , IAttributeDefinition attributeDef);

}
