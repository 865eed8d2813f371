package com.zalberio.midev.dbms.jdbc;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Connection Definition factory
 */
public final class JDBCConnectionDefinitionFactory
{
    /**
     * username property
     */
    public static final String USER = "user";

       
    /**
     * password property
     */
    public static final String PASSWORD = "password";

    /**
     * Only static factory methods are used, so the class is never instantiated.
     */
    private JDBCConnectionDefinitionFactory()
    {
    }
       
    /**
     * Creates a connection defined explicitly by URL.  For file-based databases like SQLite, specify the
     * the full path to the file in the URL like "jdbc:sqlite:///C:/MapInfo/MITAB/WorldCap.db".
     * @param jdbcUri the URL for the connection; for file-based databases it should includes the full file path
     * @return IJDBCConnectionDefinition with the specified properties
     */
    public static IJDBCConnectionDefinition createByUrl(String jdbcUri)
    {
        return createByUrl(jdbcUri, null);
    }

    /**
     * Creates a connection defined explicitly by URL.  For file-based databases like SQLite, specify the
     * the full path to the file in the URL like "jdbc:sqlite:///C:/MapInfo/MITAB/WorldCap.db".
     * @param jdbcUri the URL for the connection; for file-based databases it should includes the full file path
     * @param props the list of properties to be used to configure the connection
     * @return IJDBCConnectionDefinition with the specified properties
     */    
    public static IJDBCConnectionDefinition createByUrl(String jdbcUri, Properties props)
    {
        // Passing null properties gives a definition that connects by URL alone.
        return new DriverManagerConnectionDefinition(jdbcUri, props);
    }
    
    /**
     * Creates a connection defined using a URL, username, and password (for authenticated connections).
     * @param jdbcUri the URL for the connection; for file-based databases it should includes the full file path
     * @param username the username
     * @param password the password
     * @return IJDBCConnectionDefinition with the specified properties
     */        
    public static IJDBCConnectionDefinition createByUrl(String jdbcUri, String username, String password)
    {
        // Properties.setProperty rejects null values, so this overload needs a non-null username
        // and password.
        Properties props = new Properties();
        props.setProperty(USER, username);
        props.setProperty(PASSWORD, password);
        return new DriverManagerConnectionDefinition(jdbcUri, props);
    }

    /**
     * Creates a connection defined by the name of a configured data source. The data source is
     * configured at the J2EE application container level.
     * @param dataSourceName the name of the data source to use
     * @return IJDBCConnectionDefinition with a data source name
     */
    public static IJDBCConnectionDefinition create(String dataSourceName)
    {
        // With no credentials the named data source is asked for a connection without a user name.
        return create(dataSourceName, null, null, null);
    }

    /**
     * Creates a connection defined by the name and authentication info of a configured data source.
     * The data source is configured at the J2EE application container level; it may be defined to
     * automatically log into the database.
     * @param dataSourceName the name of the data source to use
     * @param username the name of the user to connect with or null if no authentication is required
     * @param password the password of the user or null if no authentication is required
     * @return IJDBCConnectionDefinition with a data source name and authentication information
     */
    public static IJDBCConnectionDefinition create(String dataSourceName, String username, String password)
    {
        return create(dataSourceName, username, password, null);
    }

    /**
     * Creates definition for a connection specified by the name of a configured data source.
     * This routing expects the data source to be set up at the servlet container level.
     * @param dataSourceName the string used to locate the data source like "jdbc/misample" for
     * the name "misample".
     * @param env environment properties used to create the InitialContext; used with standalone
     * DataSource providers in other J2SE applications
     * @return IJDBCConnectionDefinition with a data source name and some other custom properties
     */
    public static IJDBCConnectionDefinition create(String dataSourceName, Hashtable<?, ?> env)
    {
        return create(dataSourceName, null, null, env);
    }
   
    /**
     * Creates definition for a connection specified by the name of a configured data source.
     * This routing expects the data source to be set up at the servlet container level.
     * @param dataSourceName the string used to locate the data source like "jdbc/misample" for
     * the name "misample",
     * @param userName the name of the user to connect with or null if no authentication is required
     * @param password the password of the user or null if no authentication is required
     * @param environment environment properties used to create the InitialContext; used with standalone
     * DataSource providers in other J2SE applications
     * @return IJDBCConnectionDefinition with a data source name and some other custom properties
     */
    public static IJDBCConnectionDefinition create(String dataSourceName, String userName, String password, Hashtable<?, ?> environment)
    {
        // The name must not be empty; the environment is later passed to InitialContext, and a
        // null environment means the default context.
        return new NamedConnectionDefinition(dataSourceName, userName, password, environment);
    }
}
