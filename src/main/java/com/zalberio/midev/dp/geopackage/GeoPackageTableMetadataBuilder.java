/*
 * Builds the table metadata for a GeoPackage table. It first configures a JDBCTableMetadataBuilder
 * with GeoPackage-specific providers, a shared metadata updater and a primary key provider, then
 * runs it against the given connection. The generic result is then post-processed: the attribute
 * matching the first primary key attribute is recreated through AttributeDefinitionFactory with
 * fixed flags, and an explicit single-attribute primary key is built from it. The generic
 * metadata, the rebuilt attribute collection and the new primary key are wrapped together in a
 * GeoPackageTableMetadata.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.dp.jdbc.IJDBCDataSource;
import com.zalberio.midev.dp.jdbc.IJDBCMetadataBuilder;
import com.zalberio.midev.dp.jdbc.IJDBCTableDefinition;
import com.zalberio.midev.dp.jdbc.IJDBCTableMetadata;
import com.zalberio.midev.dp.jdbc.JDBCTableMetadataBuilder;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.impl.AttributeDefinitionFactory;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

final class GeoPackageTableMetadataBuilder
        implements IJDBCMetadataBuilder {

    /**
     * Both fields are static, so one provider instance and one updater instance serve every table
     * metadata this class builds.
     */
    private final static GeoPackagePrimaryKeyProvider PRIMARY_KEY_DEFINITION_PROVIDER = new GeoPackagePrimaryKeyProvider();

    private final static GeoPackageMetadataUpdater METADATA_UPDATER = new GeoPackageMetadataUpdater();

    @Override
    public IJDBCTableMetadata create(IJDBCTableDefinition tableDefinition, IJDBCDataSource dataSource, boolean isReadOnly, Connection connection) {
        // CRUD synchronization is switched on for every GeoPackage table; the returned metadata
        // still carries the generic attribute list, which the loop below replaces.
        IJDBCTableMetadata jdbcTableMetadata =
                new JDBCTableMetadataBuilder()
                        .setIndicesProvider(GeoPackageIndicesProvider.getInstance())
                        .setLanguageCapabilitiesProvider(GeoPackageLanguageCapabilitiesProvider.getInstance())
                        .setAttributeDefinitionProvider(GeoPackageAttributeDefinitionProvider.getInstance())
                        .setCursorCapabilitiesProvider(GeoPackageCursorCapabilitiesProvider.getInstance())
                        .setColumnHintsProvider(GeoPackageColumnHintsProvider.getInstance())
                        .setCRUDSynchronized(true)
                        .setMetadataUpdater(METADATA_UPDATER)
                        .setPrimaryKeyMetadataProvider(PRIMARY_KEY_DEFINITION_PROVIDER)
                        .create(tableDefinition, dataSource, isReadOnly, connection);

        // Rebuild the definition of the first primary key attribute and use it as the explicit primary key.
        PrimaryKeyMetadata primaryKeyMetadata = null;
        // Only the first key attribute is used, so a composite key is reduced to its leading
        // column; the code assumes the key lists at least one attribute.
        String primaryKeyAttributeName = jdbcTableMetadata.getPrimaryKeyMetadata().getAttributes().get(0).getName();
        AttributeDefinitionCollection attributeDefinitions = jdbcTableMetadata.getAttributeDefinitions();
        List<IAttributeDefinition> newAttributeDefinitions = new ArrayList<>(attributeDefinitions.size());
        for (IAttributeDefinition attributeDefinition : attributeDefinitions) {
            String attributeName = attributeDefinition.getName();
            // The match ignores case, so a key named FID finds the column fid; if nothing matches,
            // primaryKeyMetadata stays null when handed on.
            if (attributeName.equalsIgnoreCase(primaryKeyAttributeName)) {
                attributeDefinition = AttributeDefinitionFactory.createAttributeDefinition(
                        attributeName,
                        attributeDefinition.getDataType(),
                        false,
                        true,
                        attributeDefinition.getWidth(),
                        attributeDefinition.getDecimals(),
                        true,
                        attributeDefinition.getDataSourceAttributeMetadata());
                primaryKeyMetadata = PrimaryKeyMetadata.create(KeyType.EXPLICIT, attributeDefinition);
            }
            // Every attribute, rebuilt or not, is added at its original position, so the new
            // collection keeps the column order.
            newAttributeDefinitions.add(attributeDefinition);
        }
        return new GeoPackageTableMetadata(jdbcTableMetadata, new AttributeDefinitionCollection(newAttributeDefinitions), primaryKeyMetadata);
    }
}
