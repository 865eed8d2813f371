/*
 * Declares the syntax operations a SQL dialect supplies: mapping entity descriptions to reference
 * strings and back, quoting and unquoting identifiers, and the not-equals, alias and BETWEEN
 * handling choices.
 */
package com.zalberio.midev.dp.jdbc.core;

import com.zalberio.midev.data.DataSourceEntityDescription;

public interface ISyntaxSupport
{
    public String getEntityReferenceFromDescription(DataSourceEntityDescription entityDescription);
    
    public DataSourceEntityDescription getEntityDescriptionFromReference(
                final String entityReference, String fullEntityClassification);
    
    public String unquoteIdentifier(String identifier);
    
    public String quoteIdentifier(String identifier);
    
    public boolean expandBetween();

    public String getNotEqualsString();

    public String getAliasTerm();
}
