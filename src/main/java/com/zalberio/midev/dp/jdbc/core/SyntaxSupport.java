/*
 * Converts between textual entity references and catalog/schema/entity descriptions, and quotes or
 * unquotes identifiers, using the separator and quote string of the connection properties. Parsing
 * splits a reference at its last separators and unquotes each part. Building quotes each part and
 * joins the non-empty ones with the separator. The alias term, the not-equals operator and the
 * expand-between choice are passed straight through from the syntax definition.
 */
package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionProperties;
import com.zalberio.midev.dp.jdbc.JDBCSyntaxDefinition;
import com.zalberio.midev.util.ArgumentValidator;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements common facilities for syntax support.
 * 
 */
public final class SyntaxSupport implements ISyntaxSupport
{
    /**
     * Supplies the identifier separator, the quote string and whether quoted identifiers are
     * supported.
     */
    private final JDBCConnectionProperties m_connProps;
    /**
     * Answers only the dialect questions at the end of the class.
     */
    private final JDBCSyntaxDefinition m_syntaxDefinition;
    
    /**
     * Constructs a syntax support from {@link JDBCConnectionProperties}.
     * 
     * @param connProps The connection properties providing quoting and separator information.
     * @param syntaxDefinition The syntax definition of the database.
     * @throws IllegalArgumentException if <code>connProps</code> or <code>syntaxDefinition</code> is null.
     */
    public SyntaxSupport(JDBCConnectionProperties connProps, JDBCSyntaxDefinition syntaxDefinition)      
    {
        ArgumentValidator.assertNotNullReference("connProps", connProps);
        ArgumentValidator.assertNotNullReference("syntaxDefinition", syntaxDefinition);
        m_syntaxDefinition = syntaxDefinition;
        m_connProps = connProps;
    }

    @Override
    public DataSourceEntityDescription getEntityDescriptionFromReference(String entityReference, String entityType)
    {
        // Splits from the right, so the last part is always the entity. With separator "." and
        // quote "\"", "\"c\".\"s\".\"t\"" yields entity t, schema s and catalog c. "s.t" yields
        // catalog null and schema s. A bare "t" has no separator and is rejected below.
        ArgumentValidator.assertNotNullReference("entityReference", entityReference);
        
        int separatorIndex = entityReference.lastIndexOf(m_connProps.getIdentifierSeparator());
        if (separatorIndex == -1)
            throw new IllegalArgumentException();
        // Skips the whole separator, not just one character, so separators longer than one
        // character also work.
        String entity = unquoteIdentifier(entityReference.substring(separatorIndex + m_connProps.getIdentifierSeparator().length()));

        entityReference = entityReference.substring(0, separatorIndex);
        separatorIndex = entityReference.lastIndexOf(m_connProps.getIdentifierSeparator());
        String catalog = null, schema;
        if (separatorIndex != -1)
        {
            // Everything before the remaining last separator becomes the catalog, so "a.b.c.d"
            // gives catalog "a.b".
            catalog = unquoteIdentifier(entityReference.substring(0, separatorIndex));
            schema = unquoteIdentifier(entityReference.substring(separatorIndex + m_connProps.getIdentifierSeparator().length()));
        }
        else
            schema = unquoteIdentifier(entityReference);

        DataSourceNamespace dsnd = new DataSourceNamespace(catalog, schema);
        return new DataSourceEntityDescription(dsnd, entity, entityType);
    }
    
    @Override
    public String getEntityReferenceFromDescription(DataSourceEntityDescription entityDescription)
    {
        DataSourceNamespace namespace = entityDescription.getNamespace();
        // A description without a namespace cannot be turned into a reference.
        if (namespace == null)
            throw new IllegalStateException();

        StringBuilder entityReference = new StringBuilder();
        String entityCatalog = namespace.getCatalog();
        // Empty or null parts are left out together with their separator. Catalog null, schema "s"
        // and entity "t" give "\"s\".\"t\"".
        if (StringUtils.isNotEmpty(entityCatalog))
           entityReference.append(quoteIdentifier(entityCatalog)).append(m_connProps.getIdentifierSeparator());
        String schema = namespace.getSchema();
        if (StringUtils.isNotEmpty(schema))
           entityReference.append(quoteIdentifier(schema)).append(m_connProps.getIdentifierSeparator());
        entityReference.append(quoteIdentifier(entityDescription.getEntityName()));
        
        return entityReference.toString();
    }

    @Override
    public String unquoteIdentifier(String identifier)
    {
        // When the connection does not support quoted identifiers, no quote characters are
        // stripped.
        if (!m_connProps.supportsQuotedIdentifiers())
            return identifier;
        
        // Exactly one quote string is removed from each end, and only if it is at both ends. Inner
        // characters are kept as they are.
        if (identifier.startsWith(m_connProps.getIdentifierQuoteString()) && identifier.endsWith(m_connProps.getIdentifierQuoteString()))
        {
            int quoteStringLen = m_connProps.getIdentifierQuoteString().length();
            return identifier.substring(quoteStringLen, identifier.length() - quoteStringLen);
        }
        return identifier;
    }
    
    @Override
    public String quoteIdentifier(String identifier)
    {
        // The wildcard is never quoted, so a select of "*" stays a wildcard and is not read as a
        // column name.
        if (identifier.equals("*"))
            return identifier;

        if (!m_connProps.supportsQuotedIdentifiers())
            return identifier;
        
        // A name that is already quoted at both ends is returned unchanged, so quoting twice does
        // not double the quotes.
        if (identifier.startsWith(m_connProps.getIdentifierQuoteString()) && identifier.endsWith(m_connProps.getIdentifierQuoteString()))
            return identifier;
        return m_connProps.getIdentifierQuoteString() + identifier + m_connProps.getIdentifierQuoteString();
    }

    @Override
    public boolean expandBetween()
    {
        return m_syntaxDefinition.expandBetween();
    }

    @Override
    public String getNotEqualsString()
    {
        return m_syntaxDefinition.getNotEqualsString();
    }

    @Override
    public String getAliasTerm()
    {
        return m_syntaxDefinition.getAliasTerm();
    }
    
}
