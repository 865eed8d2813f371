/*
 * Adapts the generic SyntaxSupport by changing only how an entity reference is built, reducing the
 * namespace to its schema before delegating. Every other operation is forwarded unchanged to a
 * SyntaxSupport built from the same connection properties and syntax definition.
 */
package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.data.DataSourceEntityDescription;
import com.zalberio.midev.data.DataSourceNamespace;
import com.zalberio.midev.dbms.jdbc.JDBCConnectionProperties;
import com.zalberio.midev.dp.jdbc.JDBCSyntaxDefinition;

public final class MySQLSyntaxSupport implements ISyntaxSupport
{
    private final ISyntaxSupport m_syntaxSupport;
    
    public MySQLSyntaxSupport(final JDBCConnectionProperties connProps
            , final JDBCSyntaxDefinition syntaxDefinition)
    {
        m_syntaxSupport = new SyntaxSupport(connProps, syntaxDefinition);
    }

    @Override
    public String getEntityReferenceFromDescription(final DataSourceEntityDescription entityDescription)
    {
        // Only the schema is carried into a new namespace, so any other namespace parts are left
        // out of the reference; a null namespace stays null.
        DataSourceNamespace namespace = entityDescription.getNamespace();
        if(namespace!=null)
        {
            namespace = new DataSourceNamespace(namespace.getSchema());
        }
        // A fresh description is built so the caller's object is not changed; name and type carry
        // over as they are.
        DataSourceEntityDescription entity = new DataSourceEntityDescription(namespace
                , entityDescription.getEntityName(), entityDescription.getEntityType());
        
        return m_syntaxSupport.getEntityReferenceFromDescription(entity);
    }

    @Override
    public DataSourceEntityDescription getEntityDescriptionFromReference(
            final String entityReference, final String fullEntityClassification)
    {
        // Parsing is not adjusted, so references are read back with the general rules.
        return m_syntaxSupport.getEntityDescriptionFromReference(entityReference, fullEntityClassification);
    }

    @Override
    public String unquoteIdentifier(String identifier)
    {
        return m_syntaxSupport.unquoteIdentifier(identifier);
    }

    @Override
    public String quoteIdentifier(String identifier)
    {
        return m_syntaxSupport.quoteIdentifier(identifier);
    }

    @Override
    public boolean expandBetween()
    {
        return m_syntaxSupport.expandBetween();
    }

    @Override
    public String getNotEqualsString()
    {
        return m_syntaxSupport.getNotEqualsString();
    }

    @Override
    public String getAliasTerm()
    {
        return m_syntaxSupport.getAliasTerm();
    }
}
