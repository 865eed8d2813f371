package com.zalberio.midev.dbms.jdbc;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.read.XmlReaderException;
import com.zalberio.midev.xml.read.XmlReaderImpl;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Provider of JDBC connections obtained from the DriverManager using the JDBC URL
 * of the provided definition.
 * <br><br>
 * Drivers listed in /JDBCDrivers.xml on the classpath are registered; if that file
 * can't be found, the default driver classes are registered:
 * <br><br>
 * <ul>
 *      <li>MS SQL Server: com.microsoft.sqlserver.jdbc.SQLServerDriver</li>
 *      <li>Oracle: oracle.jdbc.OracleDriver</li>
 *      <li>PostgreSQL: org.postgresql.Driver</li>
 *      <li>SAP HANA: com.sap.db.jdbc.Driver</li>
 *      <li>SQLite: org.sqlite.JDBC</li>
 * </ul>
 */
final public class DriverManagerConnectionProvider
        implements IJDBCConnectionProvider
{
    private static final Logger LOG = Logger.getInstance(DriverManagerConnectionProvider.class);

    /**
     * Only used when /JDBCDrivers.xml is absent from the classpath.
     */
    private static final Set<String> DEFAULT_DRIVER_CLASS_NAMES;

    static {
        // Make the default set unmodifiable
        DEFAULT_DRIVER_CLASS_NAMES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(new String[] {
                "oracle.jdbc.OracleDriver",
                "com.microsoft.sqlserver.jdbc.SQLServerDriver",
                "org.postgresql.Driver",
                "com.sap.db.jdbc.Driver",
                "org.sqlite.JDBC",
        })));

        // Register specified drivers that can be found in the JDBCDrivers.xml file.  If this
        // file can't be found, then use a default list of drivers.
        final String DRIVER_XML = "/JDBCDrivers.xml";
        // This runs once, when the class is first loaded, so drivers are registered before any
        // connection is requested.
        InputStream is = DriverManagerConnectionProvider.class.getResourceAsStream(DRIVER_XML);
        if (is == null) {
            LOG.info("Unable to find " + DRIVER_XML + " on CLASSPATH.");
            // Drivers missing from the classpath are skipped silently by registerDriver.
            for (String driverClass : DEFAULT_DRIVER_CLASS_NAMES) {
                registerDriver(driverClass);
            }
        } else {
            try {
                IXmlReader reader = new XmlReaderImpl(is, false);
                try {
                    reader.readStartElement("Drivers");
                    // Reads every consecutive Driver element, trimming the whitespace around each
                    // class name.
                    while (reader.isStartElement("Driver")) {
                        String driverClass = reader.readElementString("Driver").trim();

                        registerDriver(driverClass);
                    }
                } finally {
                    // The reader is closed even when parsing fails partway through.
                    reader.close();
                }
            }
            catch (XmlReaderException ex) {
                LOG.debug("Error encountered parsing " + DRIVER_XML, ex);
                // A malformed driver file makes class initialisation fail, so later uses of this
                // class fail too.
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Registers a driver with the DriverManager by loading its class; a ClassNotFoundException is suppressed.
     * @param driverClass the name of the driver class
     */
    private static void registerDriver(String driverClass)
    {
        try {
            // Loading the class runs its static initialiser, which is how a JDBC driver registers
            // itself with DriverManager.
            Class.forName(driverClass);
        }
        catch (ClassNotFoundException ex) {
            // driver not available; ignore it
        }
    }

    private final DriverManagerConnectionDefinition m_connectionDefinition;

    public DriverManagerConnectionProvider(DriverManagerConnectionDefinition connectionDefinition)
    {
        ArgumentValidator.assertNotNullReference("connectionDefinition", connectionDefinition);
        m_connectionDefinition = connectionDefinition;
    }

    @Override
    public Connection obtainConnection()
    {
        try {
            Connection connection;
            Properties connectionProperties = m_connectionDefinition.getConnectionProperties();
            if (connectionProperties == null) {
                connection = DriverManager.getConnection(m_connectionDefinition.getJdbcURL());
            } else {
                connection = DriverManager.getConnection(
                        m_connectionDefinition.getJdbcURL(),
                        (Properties) connectionProperties.clone());
            }
            return connection;
        } catch (SQLException sqle) {
            LOG.debug("Error obtaining Connection", sqle);
            String message = sqle.getMessage();
            if (message != null) {
            	/*
            	 * Re-format some of the URL-related driver exceptions.
            	 */
            	if (message.startsWith("invalid database address: ")) {
            		sqle = new SQLException("No suitable driver found for " + m_connectionDefinition.getJdbcURL(),
            				"08001");
            	}
            }
            throw new RuntimeException(sqle.getMessage(),sqle);
        }
    }

   /**
    * Obtain the connection, specifying the driver class to use. A fresh instance of the driver
    * class is obtained directly from the driver class rather than using the driver manager.
    * 
    * @param driverClassName
    *           The driver class used to obtain the connection. Cannot be null.
    * @return The connection.
    */
   public Connection obtainConnection(String driverClassName)
   {
      try
      {
         ArgumentValidator.assertNotNullReference("driver", driverClassName);

         Driver driver;
         try
         {
            // Needs a public no-argument constructor, and this bypasses DriverManager entirely.
            Object instance = Class.forName(driverClassName).newInstance();
            if (!(instance instanceof Driver))
               throw new RuntimeException();
            driver = (Driver) instance;
         }
         catch (Exception exc)
         {
             LOG.debug("Invalid driver class: " + driverClassName);
             throw new RuntimeException("Invalid driver class: " + driverClassName);
         }

         Properties connectionProperties = m_connectionDefinition.getConnectionProperties();
         // Driver.connect takes a properties argument, so an empty set stands in when none was
         // given.
         connectionProperties = (connectionProperties == null) ? new Properties() : connectionProperties;
         // Driver.connect returns null when the driver does not accept this URL, and that null is
         // passed on to the caller.
         Connection connection = driver.connect(m_connectionDefinition.getJdbcURL(),
               (Properties)connectionProperties.clone());
         return connection;
      }
      catch (SQLException sqle)
      {
          LOG.debug("Error obtaining Connection", sqle);
          throw new RuntimeException(sqle.getMessage(),sqle);
      }
   }

    // Defined to cooperate with the IJDBCConnectionProvider interface.
    // There is currently no dispose function required for this connection provider.
    public void dispose()
    {
    }
}
