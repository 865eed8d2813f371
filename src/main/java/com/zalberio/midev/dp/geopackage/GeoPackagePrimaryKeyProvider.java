/*
 * Builds primary key metadata for a GeoPackage table by letting the SQLite key provider find the
 * key and then accepting only keys that suit a GeoPackage table. The result is returned unchanged
 * if it passes. Otherwise a NotAGeoPackageTableException is thrown, carrying the table name and a
 * reason, so a table without a usable key is refused instead of opened.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.dp.geopackage.exception.NotAGeoPackageTableException;
import com.zalberio.midev.dp.jdbc.IPrimaryKeyMetadataProvider;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.feature.AttributeType;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.sql.Connection;
import java.util.List;

final class GeoPackagePrimaryKeyProvider implements IPrimaryKeyMetadataProvider {
    
    @Override
    public PrimaryKeyMetadata create(final Connection connection, final JDBCNamedTableDefinition tableDefinition,
                                     final AttributeDefinitionCollection attributeDefinitions,
                                     final List<JDBCIndex> indices) {
        
        // The table name is read up front only to label the exceptions below.
        final DataSourceEntityDescription entityDescription = tableDefinition.getEntityDescription();
        final String tableName = entityDescription.getEntityName();
        
        final SQLitePrimaryKeyProvider sqliteKeyProvider = new SQLitePrimaryKeyProvider();
        final PrimaryKeyMetadata primaryKeyMetadata = sqliteKeyProvider.create(connection, tableDefinition,
                                                                               attributeDefinitions, indices);
        // Compared by identity with the NONE constant, which stands for no key found at all.
        if(primaryKeyMetadata == PrimaryKeyMetadata.NONE) {
            throw new NotAGeoPackageTableException(tableName, "Primary key not found.");
        }
        // A key the SQLite provider reports as IMPLICIT is rejected; only a declared key passes.
        if(primaryKeyMetadata.getKeyType() == KeyType.IMPLICIT) {
            throw new NotAGeoPackageTableException(tableName, "IMPLICIT Primary key found.");
        }
        final List<IAttributeDefinition> primaryKeyAttributes = primaryKeyMetadata.getAttributes();
        // Exactly one key column is required; this check also runs before get(0), so an empty list
        // never reaches it. A key on (a, b) has size 2 and fails here.
        if(primaryKeyAttributes.size() != 1) {
            throw new NotAGeoPackageTableException(tableName, "Compound primary key found.");
        }
        final IAttributeDefinition attributeDefinition = primaryKeyAttributes.get(0);
        final AttributeType dataType = attributeDefinition.getDataType();
        // The single key column must have a whole-number type, so a text key is refused with its
        // column name in the message.
        if(!dataType.isWholeNumber()) {
            throw new NotAGeoPackageTableException(tableName, "Primary key is not an integer: " + attributeDefinition.getName());
        }
        return primaryKeyMetadata;
    }
    
}
