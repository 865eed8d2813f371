/*
 * Builds the table metadata for a JDBC table that is defined by a query. Column hints are obtained
 * first, and the attribute definitions are then built from them. A unique hint, if present, picks
 * a one-column primary key, and language capabilities are derived from the finished attribute
 * definitions. Each of the three providers can be replaced through a fluent setter; any left unset
 * falls back to a shared default instance at each call.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.feature.IAttributeDefinition;
import com.zalberio.midev.feature.KeyType;
import com.zalberio.midev.feature.PrimaryKeyMetadata;
import com.zalberio.midev.feature.util.AttributeDefinitionCollection;
import com.zalberio.midev.language.ILanguage;
import com.zalberio.midev.language.ILanguageCapabilities;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class JDBCQueryTableMetadataBuilder implements IJDBCMetadataBuilder
  {

    /**
     * Shared defaults, used whenever the matching instance field is null.
     */
    private static final ILanguageCapabilitiesProvider DEFAULT_LANGUAGE_CAPABILITIES_PROVIDER = QueryLanguageCapabilitiesProvider.getInstance();
    private static final IAttributeDefinitionProvider DEFAULT_ATTRIBUTE_DEFINITION_PROVIDER = AttributeDefinitionProvider.getInstance();
    private static final IColumnHintsProvider DEFAULT_COLUMN_HINTS_PROVIDER = ColumnHintsProvider.getInstance();

    private ILanguageCapabilitiesProvider m_languageCapabilitiesProvider;
    private IAttributeDefinitionProvider m_attributeDefinitionProvider;
    private IColumnHintsProvider m_columnHintsProvider;

    /**
     * Returns this so setters can be chained; passing null brings back the default provider.
     */
    public JDBCQueryTableMetadataBuilder setLanguageCapabilitiesProvider(ILanguageCapabilitiesProvider languageCapabilitiesProvider)
      {
        m_languageCapabilitiesProvider = languageCapabilitiesProvider;
        return this;
      }

    public JDBCQueryTableMetadataBuilder setAttributeDefinitionProvider(IAttributeDefinitionProvider attributeDefinitionProvider)
      {
        m_attributeDefinitionProvider = attributeDefinitionProvider;
        return this;
      }

    public JDBCQueryTableMetadataBuilder setColumnHintsProvider(IColumnHintsProvider columnHintsProvider)
      {
        m_columnHintsProvider = columnHintsProvider;
        return this;
      }

    @Override
    public IJDBCTableMetadata create(IJDBCTableDefinition tableDefinition, IJDBCDataSource dataSource, boolean isReadOnly, Connection connection)

      {
        //precondition
        if (!(tableDefinition instanceof JDBCNamedQueryTableDefinition))
          {
            // Only JDBCNamedQueryTableDefinition is handled; any other definition type is rejected
            // before any provider is called.
            throw new IllegalStateException("Unsupported IJDBCTableDefinition: " + tableDefinition);
          }

        final JDBCNamedQueryTableDefinition queryTableDefinition = (JDBCNamedQueryTableDefinition) tableDefinition;

        // Hints come first because both the attribute definitions and the key choice depend on
        // them.
        final List<ColumnHint> columnHints = createColumnHints(connection, queryTableDefinition);
        final AttributeDefinitionCollection attributeDefinitions = createAttributeDefinitions(tableDefinition, connection, columnHints, dataSource, isReadOnly);

        //a unique column hint, if any, serves as the primary key
        ColumnHint primaryHint = columnHints.stream().filter(columnHint -> columnHint.getUnique()).
                findAny().orElse(null);
        // Only one unique hint becomes the key even when several are marked, and findAny does not
        // promise which one; with no unique hint the metadata has no key.
        final PrimaryKeyMetadata primaryKeyMetadata;
        if (primaryHint != null)
          {
            primaryKeyMetadata = createPrimarykeyMetadata(attributeDefinitions, primaryHint);
          }
        else
          {
            primaryKeyMetadata = PrimaryKeyMetadata.NONE;
          }
        // Capabilities are created after the attribute definitions because the provider receives
        // them.
        final Map<ILanguage, ILanguageCapabilities> languageCapabilities = createLanguageCapabilities(tableDefinition, connection, attributeDefinitions, isReadOnly);

        return new JDBCTableMetadata(isReadOnly, null, Collections.emptyList(),
                                     attributeDefinitions, languageCapabilities, primaryKeyMetadata,
                                     null, columnHints, false, null);
      }

    /**
     * Turns the hint into a one-column EXPLICIT key. A hint named ID resolves to the definition
     * found under ID, and a name with no definition throws IllegalStateException.
     */
    private PrimaryKeyMetadata createPrimarykeyMetadata(AttributeDefinitionCollection attributeDefinitions, ColumnHint primaryHint)
      {
        final List<IAttributeDefinition> defs = new ArrayList<>();
        final String column_name = primaryHint.getName();
        final IAttributeDefinition attributeDefinition = attributeDefinitions.get(column_name);
        if (attributeDefinition == null)
          {
            throw new IllegalStateException("Primary key column does not exist in the table: " + column_name);
          }
        defs.add(attributeDefinition);

        return PrimaryKeyMetadata.create(KeyType.EXPLICIT, defs);
      }

    private Map<ILanguage, ILanguageCapabilities> createLanguageCapabilities(IJDBCTableDefinition tableDefinition, Connection connection,
                                                                             AttributeDefinitionCollection attributeDefinitions, boolean isReadOnly)

      {
        // The field is read at each call, so a provider set after an earlier create takes effect
        // on the next one.
        final ILanguageCapabilitiesProvider provider = m_languageCapabilitiesProvider == null ? DEFAULT_LANGUAGE_CAPABILITIES_PROVIDER : m_languageCapabilitiesProvider;

        return provider.create(connection, tableDefinition, attributeDefinitions, isReadOnly);
      }

    private List<ColumnHint> createColumnHints(Connection connection, JDBCNamedQueryTableDefinition queryTableDefinition)

      {
        final IColumnHintsProvider provider = m_columnHintsProvider == null ? DEFAULT_COLUMN_HINTS_PROVIDER : m_columnHintsProvider;

        return provider.create(connection, queryTableDefinition);
      }

    private AttributeDefinitionCollection createAttributeDefinitions(IJDBCTableDefinition tableDefinition, Connection connection, List<ColumnHint> columnHints,
                                                                     IJDBCDataSource dataSource, boolean isReadOnly)

      {
        final IAttributeDefinitionProvider provider = m_attributeDefinitionProvider == null ? DEFAULT_ATTRIBUTE_DEFINITION_PROVIDER : m_attributeDefinitionProvider;

        // The data source's value handler factory is passed to the provider along with the hints.
        return provider.create(tableDefinition, connection, columnHints, null, dataSource.getAttributeValueHandlerFactory(), isReadOnly);
      }

  }
