package com.zalberio.midev.dp.jdbc.postgis;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The PostGIS server of the tests, set by the system properties or environment variables
 * midev.postgis.url / MIDEV_POSTGIS_URL, midev.postgis.user / MIDEV_POSTGIS_USER and
 * midev.postgis.password / MIDEV_POSTGIS_PASSWORD; by default the database and role that .ci/run
 * creates on localhost:5432. Tests are skipped when no server answers.
 */
public final class PostGISTestServer
{
    public static final String URL = setting("midev.postgis.url", "jdbc:postgresql://localhost:5432/midev_test");
    public static final String USER = setting("midev.postgis.user", "midev");
    public static final String PASSWORD = setting("midev.postgis.password", "midev");

    private PostGISTestServer()
    {
    }

    private static String setting(final String property, final String defaultValue)
    {
        // A system property wins. The environment variable, e.g. midev.postgis.url ->
        // MIDEV_POSTGIS_URL, is only its default, and the given default applies when both are
        // absent.
        final String value = System.getProperty(property, System.getenv(property.toUpperCase().replace('.', '_')));
        return value == null ? defaultValue : value;
    }

    /** Runs the statements on the server, skipping the test when it does not answer. */
    public static void execute(final String... statements)
    {
        final Connection connection;
        try
        {
            // Without a server, a connection attempt fails within 5 seconds rather than hanging.
            // This timeout applies to every DriverManager connection.
            DriverManager.setLoginTimeout(5);
            connection = DriverManager.getConnection(URL, USER, PASSWORD);
        }
        catch (SQLException e)
        {
            // assumeTrue(false) aborts the test as skipped. The return is never reached but
            // satisfies Java's definite assignment of connection.
            assumeTrue(false, "no PostGIS server at " + URL + ": " + e.getMessage());
            return;
        }
        // The existing connection is closed together with the statement, even if a statement
        // fails.
        try (connection; Statement statement = connection.createStatement())
        {
            for (String sql : statements)
            {
                statement.execute(sql);
            }
        }
        catch (SQLException e)
        {
            // Once connected, a failing statement is a test error, not a skip.
            throw new IllegalStateException(e);
        }
    }
}
