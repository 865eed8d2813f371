/*
 * Describes a JDBC data source: data provider, connection definition, client metadata, catalog,
 * SQL syntax definition and attribute value handler factory, all held in final fields. The shorter
 * constructors chain down to the six-argument one, passing null for what they omit. That one
 * rejects a null provider or connection definition and replaces every other null with a default,
 * so each getter returns non-null. equals and hashCode cover all six fields, so equal definitions
 * can serve as the same map key.
 */
package com.zalberio.midev.dp.jdbc;

import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;
import com.zalberio.midev.dp.jdbc.core.AttributeValueHandlerFactory;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.ArgumentValidator;

import org.apache.commons.lang3.ObjectUtils;

public final class JDBCDataSourceDefinition implements IDataSourceDefinition {
    /**
     * Syntax definition used when the caller gives none; public so callers can compare against or
     * reuse the same default.
     */
    public static final JDBCSyntaxDefinition DEFAULT_QUOTED_IDENTIFIER_SUPPORT =
            JDBCSyntaxDefinition.getInstance("<>", false, "AS");
    /**
     * One instance shared by all definitions built without a factory, so that field compares equal
     * between such definitions.
     */
    private static final IAttributeValueHandlerFactory DEFAULT_ATTRIBUTE_VALUE_HANDLER_FACTORY =
            new AttributeValueHandlerFactory();
    private final IJDBCDataProvider m_dataProvider;
    private final Metadata m_customMetadata;
    private final IJDBCConnectionDefinition m_connectionDefinition;
    private final String m_catalog;
    private final JDBCSyntaxDefinition m_syntaxDefinition;
    private final IAttributeValueHandlerFactory m_attributeValueHandlerFactory;

    /**
     * Shortest form: metadata, catalog, syntax definition and handler factory all take their
     * defaults.
     */
    public JDBCDataSourceDefinition(IJDBCDataProvider dataProvider, IJDBCConnectionDefinition connectionDefinition) {
        this(dataProvider, connectionDefinition, null);
    }

    public JDBCDataSourceDefinition(IJDBCDataProvider dataProvider, IJDBCConnectionDefinition connectionDefinition,
                                    Metadata clientMetadata) {
        this(dataProvider, connectionDefinition, clientMetadata, null);
    }

    public JDBCDataSourceDefinition(IJDBCDataProvider dataProvider, IJDBCConnectionDefinition connectionDefinition,
                                    Metadata clientMetadata, String catalog) {
        this(dataProvider, connectionDefinition, clientMetadata, catalog, null);
    }

    public JDBCDataSourceDefinition(IJDBCDataProvider dataProvider, IJDBCConnectionDefinition connectionDefinition,
                                    Metadata clientMetadata, String catalog, JDBCSyntaxDefinition syntaxDefinition) {
        this(dataProvider, connectionDefinition, clientMetadata, catalog, syntaxDefinition, null);
    }

    public JDBCDataSourceDefinition(IJDBCDataProvider dataProvider, IJDBCConnectionDefinition connectionDefinition,
                                    Metadata clientMetadata, String catalog, JDBCSyntaxDefinition syntaxDefinition,
                                    IAttributeValueHandlerFactory attributeValueHandlerFactory) {
        // The connection definition is checked first, so when both arguments are null the error
        // names connectionDefinition.
        ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);
        ArgumentValidator.assertNotNullReference("dataProvider", dataProvider);

        m_dataProvider = dataProvider;
        // Java evaluates the arguments eagerly, so a new Metadata is built on every call even when
        // clientMetadata is given, and is then discarded.
        m_customMetadata = ObjectUtils.defaultIfNull(clientMetadata, new Metadata());
        m_connectionDefinition = connectionDefinition;
        // A null catalog becomes the empty string, which JDBCDataSourceSupport.obtainConnection
        // treats as a request to use the catalog from the connection properties.
        m_catalog = ObjectUtils.defaultIfNull(catalog, "");
        m_syntaxDefinition = ObjectUtils.defaultIfNull(syntaxDefinition,
                DEFAULT_QUOTED_IDENTIFIER_SUPPORT);
        m_attributeValueHandlerFactory = ObjectUtils.defaultIfNull(
                attributeValueHandlerFactory, DEFAULT_ATTRIBUTE_VALUE_HANDLER_FACTORY);
    }

    public IJDBCConnectionDefinition getConnectionDefinition() {
        return m_connectionDefinition;
    }

    public String getCatalog() {
        return m_catalog;
    }

    public IJDBCDataProvider getDataProvider() {
        return m_dataProvider;
    }

    public Metadata getCustomMetadata() {
        return m_customMetadata;
    }

    public JDBCSyntaxDefinition getSyntaxDefinition() {
        return m_syntaxDefinition;
    }

    public IAttributeValueHandlerFactory getAttributeValueHandlerFactory() {
        return m_attributeValueHandlerFactory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        JDBCDataSourceDefinition that = (JDBCDataSourceDefinition) o;

        // Every field is non-null after construction, which is why most fields are compared
        // directly without null guards.
        if (!m_attributeValueHandlerFactory.equals(that.m_attributeValueHandlerFactory))
            return false;
        if (m_catalog != null ? !m_catalog.equals(that.m_catalog) : that.m_catalog != null)
            return false;
        if (!m_connectionDefinition.equals(that.m_connectionDefinition))
            return false;
        if (!m_dataProvider.equals(that.m_dataProvider))
            return false;
        if (!m_customMetadata.equals(that.m_customMetadata))
            return false;
        if (!m_syntaxDefinition.equals(that.m_syntaxDefinition))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same six fields that equals compares, with the usual multiplier of 31, so
        // equal definitions always get equal hashes.
        int result = m_dataProvider.hashCode();
        result = 31 * result + m_customMetadata.hashCode();
        result = 31 * result + m_connectionDefinition.hashCode();
        result = 31 * result + (m_catalog != null ? m_catalog.hashCode() : 0);
        result = 31 * result + m_syntaxDefinition.hashCode();
        result = 31 * result + m_attributeValueHandlerFactory.hashCode();
        return result;
    }
}
