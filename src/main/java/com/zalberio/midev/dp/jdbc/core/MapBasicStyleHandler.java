/*
 * Converts style attributes to and from MapBasic style strings and carries them between JDBC
 * statements and attribute values. bind sets the converted string as a parameter or binds SQL
 * NULL; load reads the column as a string and hands it to fromExternalRepresentation, which stores
 * the parsed style or null. MapBasicStyleConvertor does the string work; this class picks its
 * overload and handles nulls.
 */
package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.dp.common.IStyleHandler;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IAttributeValue;
import com.zalberio.midev.style.IAreaStyle;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.ILineStyle;
import com.zalberio.midev.style.IPointStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.style.mapbasic.MapBasicStyleConvertor;
import com.zalberio.midev.util.ArgumentValidator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * This class handles objects of type Style. It translates the style 
 * object into a corresponding MapBasic-Style string and vice versa.
 */
public final class MapBasicStyleHandler implements IJDBCCustomTypeHandler<String>
        , IStyleHandler<String>
{
    /**
     * SQL type given to setNull, matching the setString used for non-null styles.
     */
    private static final int SQLTYPE = Types.VARCHAR;

    private static MapBasicStyleHandler m_singleton = null;
    
    private MapBasicStyleHandler()
    {
    }

    /**
     * Created on first call; the class has no instance state, so every caller can use the same
     * object.
     */
    public static MapBasicStyleHandler getInstance()
    {
        if(m_singleton==null)
        {
            m_singleton = new MapBasicStyleHandler();
        }
        return m_singleton;
    }
    
    @Override
    public AttributeType getAttributeType() 
    {
        return AttributeType.STYLE;
    }

    @Override
    public String toExternalRepresentation(IAttributeValue attribute
            , Connection con)
    {
        if(attribute==null)
        {
            return null;
        }
        
        // A non-null attribute of any type other than STYLE is rejected with IllegalStateException
        // rather than converted.
        if(attribute.getDataType()!=getAttributeType())
        {
            throw new IllegalStateException();
        }
        
        return toExternalRepresentation(attribute.getStyle());
    }

    @Override
    public void fromExternalRepresentation(String externalValue
            , IAttributeValue attribute
            , IAttributeDefinition attributeDefinition)
    {
        ArgumentValidator.assertNotNullReference("attribute", attribute);
        
        // A null externalValue yields a null style, which is stored as a null attribute rather
        // than passed to setStyle.
        IStyle style = fromExternalRepresentation(externalValue);

        if(style==null)
        {
            attribute.setNull();
        }
        else
        {
            attribute.setStyle(style);
        }
    }

    @Override
    public void bind(IAttributeValue attribute
            , PreparedStatement preparedStatement, int paramIdx
            , Connection con)
    {
        ArgumentValidator.assertNotNullReference("preparedStatement", preparedStatement);
        
        try
        {
            // Null attributes, whether a null reference or a value reporting isNull, are bound as
            // SQL NULL of type VARCHAR.
            if((attribute==null) || (attribute.isNull()==true))
            {
                preparedStatement.setNull(paramIdx,SQLTYPE);
            }
            else
            {
                preparedStatement.setString(paramIdx,toExternalRepresentation(attribute,con));
            }
        }
        catch(Exception e)
        {
            // Any failure, a SQLException or a rejected style type or kind alike, is rethrown as
            // UnsupportedOperationException with the cause kept.
            throw new UnsupportedOperationException(e);
        }
    }

    @Override
    public void load(ResultSet jdbcResultSet, int index, IAttributeValue destination, IAttributeDefinition dstAttribDef)
    {
        try
        {
            String mb_style=jdbcResultSet.getString(index);
            fromExternalRepresentation(mb_style,destination,dstAttribDef);
        }
        catch(SQLException se)
        {
            // A read failure leaves the destination null instead of propagating the SQLException.
            destination.setNull();
        }
    }

    @Override
    public String toExternalRepresentation(IStyle style)
    {
        if(style==null)
        {
            return null;
        }
        
        // Checks run in this order, so a style implementing several of these interfaces is
        // converted by the first match: line, then area, then point, then composite.
        if(style instanceof ILineStyle)
        {
            return MapBasicStyleConvertor.getString((ILineStyle)style);
        }
        
        if(style instanceof IAreaStyle)
        {
            return MapBasicStyleConvertor.getString((IAreaStyle)style);
        }

        if(style instanceof IPointStyle)
        {
            return MapBasicStyleConvertor.getString((IPointStyle)style);
        }

        if(style instanceof ICompositeStyle)
        {
            return MapBasicStyleConvertor.getString((ICompositeStyle)style);
        }
        
        // Styles of any other kind cannot be written.
        throw new UnsupportedOperationException();
    }

    @Override
    public IStyle fromExternalRepresentation(String externalValue)
    {
        if(externalValue==null)
        {
            return null;
        }
        // Parsing of the text, including any malformed input, is left to MapBasicStyleConvertor.
        return MapBasicStyleConvertor.getStyle(externalValue);
      
    }

}
