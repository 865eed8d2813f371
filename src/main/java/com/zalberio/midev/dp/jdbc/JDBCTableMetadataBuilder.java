/*
 * Builds the metadata object for a named JDBC table by asking a series of pluggable providers,
 * each falling back to a shared static default when no override is set. create first gathers
 * modify privileges, indices and column hints. It feeds indices and hints into attribute
 * definition creation, then derives the primary key from unique column hints or from the key
 * provider. Last, it computes language capabilities with a read-only flag that a multi-column key
 * can force on. Overrides, the CRUD-synchronized flag and the metadata updater are set through
 * chaining setters and apply to every later create call on the same builder.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.CursorProperties;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.JDBCIndex;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds per-instance overrides only. A null field, including one reset by passing null to a
 * setter, makes the matching helper use the static default, so those defaults are shared by all
 * builders.
 */
public final class JDBCTableMetadataBuilder implements IJDBCMetadataBuilder {
    private static final IModifyPrivilegesProvider DEFAULT_MODIFY_PRIVILEGES_PROVIDER = ModifyPrivilegesProvider.getInstance();
    private static final IIndicesProvider DEFAULT_INDICES_PROVIDER = IndicesProvider.getInstance();
    private static final IAttributeDefinitionProvider DEFAULT_ATTRIBUTE_DEFINITION_PROVIDER = AttributeDefinitionProvider.getInstance();
    /**
     * Assigned in the static block because it wraps a list of two concrete key providers rather
     * than one singleton.
     */
    private static final IPrimaryKeyMetadataProvider DEFAULT_PRIMARY_KEY_DEFINITION_PROVIDER;
    private static final ILanguageCapabilitiesProvider DEFAULT_LANGUAGE_CAPABILITIES_PROVIDER = LanguageCapabilitiesProvider.getInstance();
    private static final ICursorCapabilitiesProvider DEFAULT_CURSOR_CAPABILITIES_PROVIDER = CursorCapabilitiesProvider.getInstance();
    private static final IColumnHintsProvider DEFAULT_COLUMN_HINTS_PROVIDER = ColumnHintsProvider.getInstance();

    private IModifyPrivilegesProvider m_modifyPrivilegesProvider;
    private IIndicesProvider m_indicesProvider;
    private IAttributeDefinitionProvider m_attributeDefinitionProvider;
    private IPrimaryKeyMetadataProvider m_primaryKeyDefinitionProvider;
    private ILanguageCapabilitiesProvider m_languageCapabilitiesProvider;
    private ICursorCapabilitiesProvider m_cursorCapabilitiesProvider;
    private IColumnHintsProvider m_columnHintsProvider;
    /**
     * Copied unchanged into every JDBCTableMetadata this builder creates; false unless
     * setCRUDSynchronized is called.
     */
    private boolean m_isCRUDSynchronized;
    /**
     * Passed through to the created metadata as is; null unless setMetadataUpdater is called.
     */
    private IJDBCMetadataUpdater m_metadataUpdater;

    static {
        // The composite provider receives the JDBC-based key provider first and the MapInfo one
        // second; how it combines them is decided inside PrimaryKeyMetadataProvider.
        final List<IPrimaryKeyMetadataProvider> providers = Arrays.asList(
                new JDBCPrimaryKeyMetadataProvider(),
                new MapInfoPrimaryKeyMetadataProvider());

        DEFAULT_PRIMARY_KEY_DEFINITION_PROVIDER = new PrimaryKeyMetadataProvider(providers);
    }

    @Override
    public IJDBCTableMetadata create(final IJDBCTableDefinition tableDefinition,
                                       final IJDBCDataSource dataSource,
                                       boolean isReadOnly,
                                       final Connection connection) {
        // Only named table definitions are supported. The helper methods below cast to
        // JDBCNamedTableDefinition without checking, so this guard is what keeps those casts from
        // failing.
        if (!(tableDefinition instanceof JDBCNamedTableDefinition)) {
            throw new IllegalStateException("Unsupported IJDBCTableDefinition: " + tableDefinition);
        }

        final JDBCNamedTableDefinition namedTableDefinition = (JDBCNamedTableDefinition)tableDefinition;

        try {
            // First, gather simple provided data.
            final Set<JDBCTableMetadata.ModifyPrivilege> privileges = createModifyPriviledges(connection, tableDefinition);
            final List<JDBCIndex> indices = createIndicies(connection, tableDefinition);
            // The hints are read twice: by the attribute definition provider, and by
            // createPrimaryKeyMetadata, where any hint marked unique becomes a key attribute.
            final List<ColumnHint> columnHints = createColumnHints(connection, namedTableDefinition);

            // Next create attribute definitions based on some of the above information
            // including whether any ColumnHints were set explicitly.
            final AttributeDefinitionCollection attributeDefinitions =
                    createAttributeDefinitions(isReadOnly,
                                               namedTableDefinition,
                                               connection,
                                               indices,
                                               columnHints,
                                               dataSource.getAttributeValueHandlerFactory());
            // An empty collection counts as failure, so no keys or capabilities are built for a
            // table without usable columns; this exception is not wrapped by the SQLException
            // handler below.
            if (attributeDefinitions.isEmpty()) {
                throw new MapInfoRuntimeException("Unable to create metadata.");
            }

            // Finally, use some of the the above information to create keys and language capabilities.
            // NOTE: Keys may depend on ColumnHints!
            final PrimaryKeyMetadata primaryKeyMetadata = createPrimaryKeyMetadata(connection,
                                                                                   namedTableDefinition,
                                                                                   indices,
                                                                                   attributeDefinitions,
                                                                                   columnHints);
            // A key that exists (type other than NONE) and spans more than one attribute forces
            // read-only. For example, a key on ORDER_ID and LINE_NO makes the table read-only even
            // when the caller passed false. The attribute definitions above were already built
            // with the caller's flag; only the language capabilities and the returned metadata see
            // the new value.
            isReadOnly = isReadOnly ||
                (primaryKeyMetadata != null &&
                 primaryKeyMetadata.getKeyType() != KeyType.NONE &&
                 primaryKeyMetadata.getAttributes().size() > 1);
            final Map<ILanguage, ILanguageCapabilities> languageCapabilities =
                    createLanguageCapabilities(namedTableDefinition,
                                               connection,
                                               attributeDefinitions,
                                               isReadOnly);
            // Cursor properties do not depend on the table; the provider is called with no
            // arguments.
            final Map<CursorProperties, Object> cursorProperties = createCursorCapabilities();

            return new JDBCTableMetadata(isReadOnly,
                                         privileges,
                                         indices,
                                         attributeDefinitions,
                                         languageCapabilities,
                                         primaryKeyMetadata,
                                         cursorProperties,
                                         columnHints,
                                         m_isCRUDSynchronized,
                                         m_metadataUpdater);
        }
        catch (final SQLException e) {
            // Checked SQL errors, which createIndicies declares, are rethrown unchecked with the
            // same message as the empty-attributes case, keeping the cause.
            throw new MapInfoRuntimeException("Unable to create metadata.", e);
        }
    }

    private Map<ILanguage,ILanguageCapabilities> createLanguageCapabilities(final IJDBCTableDefinition tableDefinition,
                                                                            final Connection connection,
                                                                            final AttributeDefinitionCollection attributeDefinitions,
                                                                            boolean isReadOnly) {
        // Receives the read-only flag as create recomputed it, so a composite key changes the
        // capabilities reported.
        final ILanguageCapabilitiesProvider provider = m_languageCapabilitiesProvider == null ? DEFAULT_LANGUAGE_CAPABILITIES_PROVIDER : m_languageCapabilitiesProvider;
        return provider.create(connection, tableDefinition, attributeDefinitions, isReadOnly);
    }

    private Map<CursorProperties, Object> createCursorCapabilities() {
        final ICursorCapabilitiesProvider provider = m_cursorCapabilitiesProvider == null ? DEFAULT_CURSOR_CAPABILITIES_PROVIDER : m_cursorCapabilitiesProvider;
        return provider.create();
    }

    /**
     * Column hints take precedence over the key provider. Every hint whose unique flag is TRUE
     * contributes the attribute of that name, in hint order, and the result is an EXPLICIT key; a
     * null or FALSE flag is ignored. The configured or default provider decides only when no hint
     * is unique. For example, hints A and B both marked unique give an EXPLICIT two-attribute key,
     * which create then turns into read-only.
     */
    private PrimaryKeyMetadata createPrimaryKeyMetadata(final Connection connection,
                                                        final JDBCNamedTableDefinition tableDefinition,
                                                        final List<JDBCIndex> indices,
                                                        final AttributeDefinitionCollection attributeDefinitions,
                                                        final List<ColumnHint> columnHints) {
        final List<IAttributeDefinition> keyDefs = new ArrayList<IAttributeDefinition>();

        for (final ColumnHint columnHint : columnHints) {
            if (Boolean.TRUE.equals(columnHint.getUnique())) {
                keyDefs.add(attributeDefinitions.get(columnHint.getName()));
            }
        }

        if (!keyDefs.isEmpty()) {
            return PrimaryKeyMetadata.create(KeyType.EXPLICIT, keyDefs);
        }

        final IPrimaryKeyMetadataProvider provider = m_primaryKeyDefinitionProvider == null? DEFAULT_PRIMARY_KEY_DEFINITION_PROVIDER : m_primaryKeyDefinitionProvider;
        return provider.create(connection, tableDefinition, attributeDefinitions, indices);
    }

    private AttributeDefinitionCollection createAttributeDefinitions(final boolean readOnly,
                                                                     final JDBCNamedTableDefinition tableDefinition,
                                                                     final Connection connection,
                                                                     final List<JDBCIndex> indices,
                                                                     final List<ColumnHint> columnHints,
                                                                     final IAttributeValueHandlerFactory attributeValueHandlerFactory) {
        // The attributes depend on both hints and indices, which is why create builds those first.
        final IAttributeDefinitionProvider provider = m_attributeDefinitionProvider == null ? DEFAULT_ATTRIBUTE_DEFINITION_PROVIDER : m_attributeDefinitionProvider;
        return provider.create(tableDefinition, connection, columnHints, indices, attributeValueHandlerFactory, readOnly);
    }

    private List<JDBCIndex> createIndicies(final Connection connection, final IJDBCTableDefinition tableDefinition) throws SQLException {
        final IIndicesProvider provider = m_indicesProvider == null? DEFAULT_INDICES_PROVIDER : m_indicesProvider;
        // The only helper declaring SQLException; the cast relies on the type check in create.
        return provider.create(connection, (JDBCNamedTableDefinition)tableDefinition);
    }

    private Set<JDBCTableMetadata.ModifyPrivilege> createModifyPriviledges(final Connection connection, final IJDBCTableDefinition tableDefintion) {
        final IModifyPrivilegesProvider provider = m_modifyPrivilegesProvider == null ? DEFAULT_MODIFY_PRIVILEGES_PROVIDER : m_modifyPrivilegesProvider;
        return provider.create(connection, (JDBCNamedTableDefinition)tableDefintion);
    }

    private List<ColumnHint> createColumnHints(final Connection connection, final IJDBCTableDefinition tableDefintion) {
        final IColumnHintsProvider provider = m_columnHintsProvider == null ? DEFAULT_COLUMN_HINTS_PROVIDER : m_columnHintsProvider;
        return provider.create(connection, (JDBCNamedTableDefinition)tableDefintion);
    }

    /**
     * Each setter stores its override and returns this so calls can be chained. Passing null
     * restores the default for that step, and a change affects only later create calls.
     */
    public JDBCTableMetadataBuilder setModifyPrivilegesProvider(final IModifyPrivilegesProvider modifyPrivilegesProvider) {
        m_modifyPrivilegesProvider = modifyPrivilegesProvider;
        return this;
    }

    public JDBCTableMetadataBuilder setIndicesProvider(final IIndicesProvider indicesProvider) {
        m_indicesProvider = indicesProvider;
        return this;
    }

    public JDBCTableMetadataBuilder setAttributeDefinitionProvider(final IAttributeDefinitionProvider attributeDefinitionProvider) {
        m_attributeDefinitionProvider = attributeDefinitionProvider;
        return this;
    }

    public JDBCTableMetadataBuilder setPrimaryKeyMetadataProvider(final IPrimaryKeyMetadataProvider primaryKeyDefinitionProvider) {
        m_primaryKeyDefinitionProvider = primaryKeyDefinitionProvider;
        return this;
    }

    public JDBCTableMetadataBuilder setLanguageCapabilitiesProvider(final ILanguageCapabilitiesProvider languageCapabilitiesProvider) {
        m_languageCapabilitiesProvider = languageCapabilitiesProvider;
        return this;
    }

    public JDBCTableMetadataBuilder setCursorCapabilitiesProvider(final ICursorCapabilitiesProvider cursorCapabilitiesProvider) {
        m_cursorCapabilitiesProvider = cursorCapabilitiesProvider;
        return this;
    }

    public JDBCTableMetadataBuilder setColumnHintsProvider(final IColumnHintsProvider columnHintsProvider) {
        m_columnHintsProvider = columnHintsProvider;
        return this;
    }

    public JDBCTableMetadataBuilder setCRUDSynchronized(boolean isCRUDSynchronized) {
        m_isCRUDSynchronized = isCRUDSynchronized;
        return this;
    }

    public JDBCTableMetadataBuilder setMetadataUpdater(IJDBCMetadataUpdater metadataUpdater){
        m_metadataUpdater = metadataUpdater;
        return this;
    }
}
