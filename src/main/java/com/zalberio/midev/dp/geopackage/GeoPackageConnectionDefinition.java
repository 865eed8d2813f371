/*
 * Defines how to reach a GeoPackage file over JDBC: each constructor builds an absolute
 * "jdbc:sqlite:" URL from a file name, optionally inside a directory. It pairs that URL with
 * SQLite driver properties that allow extension loading, open the file read-write without creating
 * it, and use WAL journaling. The directory and the file name as given are kept for later lookup.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.dbms.jdbc.DriverManagerConnectionDefinition;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.File;
import java.util.Properties;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteOpenMode;

/**
 * A JDBC connection definition for a GeoPackage file, opened through the SQLite driver
 * with extension loading enabled, read-write (no create) mode and WAL journaling.
 */
final class GeoPackageConnectionDefinition extends DriverManagerConnectionDefinition {

    private static final String SQLITE_JDBC_SCHEME = "jdbc:sqlite:";

    private final File m_fileDir;

    private final String m_gpkgFileName;

    GeoPackageConnectionDefinition(String gpkgFileName) {
        this(gpkgFileName, null);
    }

    GeoPackageConnectionDefinition(String gpkgFileName, Properties connectionProperties) {
        // A relative name resolves against the working directory, e.g. "data.gpkg" with working
        // directory /work gives "jdbc:sqlite:/work/data.gpkg"; the directory is recorded as null.
        super(SQLITE_JDBC_SCHEME + new File(gpkgFileName).getAbsolutePath(), addSpatialExtentionInConnectionDef(connectionProperties));
        this.m_fileDir = null;
        this.m_gpkgFileName = gpkgFileName;
    }

    GeoPackageConnectionDefinition(File fileDir, String gpkgFileName) {
        this(fileDir, gpkgFileName, null);
    }

    GeoPackageConnectionDefinition(File fileDir, String gpkgFileName, Properties connectionProperties) {
        super(createJDBCUrl(fileDir, gpkgFileName), addSpatialExtentionInConnectionDef(connectionProperties));
        this.m_fileDir = fileDir;
        this.m_gpkgFileName = gpkgFileName;
    }

    File getDirectory() {
        return this.m_fileDir;
    }

    String getFileName() {
        return this.m_gpkgFileName;
    }

    /**
     * Rejects an empty file name before building the URL. A null fileDir makes File(parent, child)
     * use the name alone, so the result matches the one-argument constructor.
     */
    private static String createJDBCUrl(File fileDir, String gpkgFileName) {
        ArgumentValidator.assertNotEmptyString("gpkgFileName", gpkgFileName);
        return SQLITE_JDBC_SCHEME + new File(fileDir, gpkgFileName).getAbsolutePath();
    }

    /**
     * When the caller supplies Properties, that same object is modified and returned. The driver
     * settings are copied over it, so they win on any key both define.
     */
    private static Properties addSpatialExtentionInConnectionDef(Properties connectionProperties) {
        final SQLiteConfig sqLiteConfig = new SQLiteConfig();
        sqLiteConfig.enableLoadExtension(true);
        sqLiteConfig.setOpenMode(SQLiteOpenMode.READWRITE);
        // Clearing the CREATE flag means SQLite opens only a file that already exists instead of
        // creating an empty one at the path.
        sqLiteConfig.resetOpenMode(SQLiteOpenMode.CREATE);
        sqLiteConfig.setJournalMode(SQLiteConfig.JournalMode.WAL);
        Properties cstmProperties = sqLiteConfig.toProperties();
        if (connectionProperties != null) {
            connectionProperties.putAll(cstmProperties);
        } else {
            connectionProperties = cstmProperties;
        }
        return connectionProperties;
    }
}
