/*
 * Oracle result set cursor that reads TIME attributes through getTimestamp and wraps them in
 * MITime, handing every other attribute type to the generic cursor unchanged.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.JDBCPrimaryKeyHandler;
import com.zalberio.midev.dp.jdbc.JDBCResultSetCursor;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandler;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.IFeatureMetadata;
import com.zalberio.midev.feature.util.FeatureAttributeValue;
import com.zalberio.midev.type.MITime;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

/**
 * Provides cursor to page through results of a query.
 */
@SuppressWarnings("nls")
final class OracleResultSetCursor extends JDBCResultSetCursor {
    
    public OracleResultSetCursor(
            Connection connection, ResultSet resultSet, IJDBCDataSource dataSource, IFeatureMetadata fields,
            Map<IAttributeDefinition, IAttributeValueHandler> handlers, JDBCPrimaryKeyHandler primaryKeyHandler) {
        // All arguments go straight to the generic cursor, which owns the connection and result
        // set.
        super(connection, resultSet, dataSource, fields, handlers, primaryKeyHandler);
    }
    
    @Override
    protected void setFeatureAttributeValue(int idx, FeatureAttributeValue featureAttributeValue,
            AttributeType attributeType) throws SQLException {
        // A SQL NULL timestamp leaves the attribute value untouched instead of setting a time.
        if (attributeType.equals(AttributeType.TIME)) {
            Timestamp timestamp = m_rs.getTimestamp(idx);
            if(timestamp != null) {
                featureAttributeValue.setTime(new MITime(timestamp));
            }
        } else {
            super.setFeatureAttributeValue(idx, featureAttributeValue, attributeType);
        }
    }
}
