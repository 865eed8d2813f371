package com.zalberio.midev.security;

/**
 * The identity a thread works under: a user name and password, the tenant the user belongs to,
 * or ready-made credentials (for example a {@code javax.jcr.Credentials}) that stand for all of
 * them.
 */
public class SecurityContext
{
    private final String m_username;
    private final byte[] m_password;
    private final String m_tenantID;
    private final Object m_credentials;

    public SecurityContext(String username, byte[] password)
    {
        this(username, password, null);
    }

    public SecurityContext(String username, byte[] password, String tenantID)
    {
        m_username = username;
        // The array is cloned so later changes to the caller's array, such as wiping it, do not
        // reach this context. A null password stays null.
        m_password = password == null ? null : password.clone();
        m_tenantID = tenantID;
        m_credentials = null;
    }

    public SecurityContext(Object credentials)
    {
        m_username = null;
        m_password = null;
        m_tenantID = null;
        m_credentials = credentials;
    }

    public String getUsername()
    {
        return m_username;
    }

    public byte[] getPassword()
    {
        // Hands out a clone, so a caller that clears the returned array leaves the stored password
        // intact.
        return m_password == null ? null : m_password.clone();
    }

    public String getTenantID()
    {
        return m_tenantID;
    }

    public Object getCredentials()
    {
        return m_credentials;
    }
}
