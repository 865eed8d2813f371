/*
 * Immutable snapshot of connection and database metadata. The constructor normalizes the separator
 * and the quote string so that neither getter returns null. A catalog counts as present only when
 * it is non-null and non-empty, and getCatalog may be called only after usesCatalogs has returned
 * true.
 */
package com.zalberio.midev.dbms.jdbc;

/**
 * Holds the properties of the underlying JDBC connection of interest to us.
 */
final public class JDBCConnectionProperties
{
    private final boolean m_bReadOnly;
    private final String  m_catalog;

    private final String m_userName;
    private final String m_identifierSeparator;
    private final String m_identifierQuoteString;

    private final String  m_productName;
    private final String  m_productVersion;
    private final boolean m_bSupportsStoredProcedures;

    public JDBCConnectionProperties(
            boolean bReadOnly,
            String userName,
            String identifierSeparator,
            String identifierQuoteString,
            String productName,
            String productVersion,
            boolean supportsStoredProcedures,
            String catalog)
    {
        m_bReadOnly = bReadOnly;

        m_userName = userName;
        // A null or empty separator falls back to "."; for example "" becomes ".", while ":" is
        // kept as given.
        m_identifierSeparator = ((identifierSeparator == null) || (identifierSeparator.length() == 0)) ? "." : identifierSeparator;
        // A null quote string becomes "", so an empty value is what signals that quoting is
        // unsupported.
        m_identifierQuoteString = (identifierQuoteString == null) ? "" : identifierQuoteString;

        m_productName = productName;
        m_productVersion = productVersion;
        m_bSupportsStoredProcedures = supportsStoredProcedures;
        m_catalog = catalog;
    }

    public boolean isReadOnly()
    {
        return m_bReadOnly;
    }

    public boolean usesCatalogs()
    {
        // Both null and "" count as having no catalog.
        return (m_catalog != null) && (m_catalog.length() != 0);
    }

    public String getCatalog()
    {
        // Throws IllegalStateException when no catalog is set, so callers must check usesCatalogs
        // first.
        if (usesCatalogs() == false) throw new IllegalStateException();

        return m_catalog;
    }

    public String getUserName()
    {
        return m_userName;
    }

    public String getIdentifierSeparator()
    {
        return m_identifierSeparator;
    }

    public String getIdentifierQuoteString()
    {
        return m_identifierQuoteString;
    }

    public boolean supportsQuotedIdentifiers()
    {
        // After construction this field is never null, so only its length decides the result: "\""
        // gives true and "" gives false.
        return (m_identifierQuoteString != null) && (m_identifierQuoteString.length() != 0);
    }

    public boolean supportsStoredProcedures()
    {
        return m_bSupportsStoredProcedures;
    }

    public String getProductName()
    {
        return m_productName;
    }

    public String getProductVersion()
    {
        return m_productVersion;
    }
}
