/*
 * Entry point for GeoPackage access: it builds data source definitions from a file name and
 * optional directory, then opens data sources through a cache keyed by definition. The same
 * definition keeps returning one GeoPackageDataSource until removeDataSource invalidates it. New
 * files are made by copying a bundled template and then opened through the same path. Tables are
 * opened through a data source, and the native extension library is found under the directory
 * named by a system property.
 */
package com.zalberio.midev.dp.geopackage;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.zalberio.midev.data.IDataSourceDefinition;
import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dbms.jdbc.IJDBCConnectionDefinition;
import com.zalberio.midev.dp.common.ColumnHint;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.file.IFileDataProvider;
import com.zalberio.midev.dp.geopackage.exception.GeoPackageSpatialExtensionException;
import com.zalberio.midev.dp.jdbc.IJDBCDataProvider;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.JDBCNamedTableDefinition;
import com.zalberio.midev.dp.jdbc.core.IAttributeValueHandlerFactory;
import com.zalberio.midev.io.FileUtilities;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.metadata.Metadata;
import com.zalberio.midev.util.ArgumentValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.SystemUtils;

public final class GeoPackageDataProvider implements IJDBCDataProvider, IFileDataProvider {

    private static final Logger LOG = Logger.getInstance(GeoPackageDataProvider.class);
    /**
     * Platform library file name, e.g. "libgpkg.so" on Linux and "gpkg.dll" on Windows.
     */
    private static String SPATIAL_LITE_LIB_NAME = System.mapLibraryName("gpkg");

    /**
     * Names the directory holding the native extension; read by getSpatialExtensionLibPath and
     * isUnsupportedOnServerOs.
     */
    static final String GPKG_LIB_DIR_SYSTEM_PROPERTY = "com.pb.midev.dp.gpkg.native.dir";

    /**
     * True only for amd64 running Windows or Linux, e.g. amd64 macOS or aarch64 Linux gives false.
     */
    private static boolean isSupported() {
        boolean enabled = "amd64".equals(SystemUtils.OS_ARCH);
        if (enabled) {
            enabled = SystemUtils.IS_OS_WINDOWS || SystemUtils.IS_OS_LINUX;
        }
        return enabled;
    }

    private static final GeoPackageDataProvider INSTANCE = new GeoPackageDataProvider();

    /**
     * Has no size or expiry limit, so an entry stays until invalidated; lookups use the
     * definition's equals and hashCode.
     */
    private static final LoadingCache<GeoPackageDataSourceDefinition, GeoPackageDataSource> DATA_SOURCE_CACHE = CacheBuilder.newBuilder()
            .build(new CacheLoader<GeoPackageDataSourceDefinition, GeoPackageDataSource>() {

                @Override public GeoPackageDataSource load(GeoPackageDataSourceDefinition geoPackageDataSourceDefinition) throws Exception {
                    return new GeoPackageDataSource(geoPackageDataSourceDefinition);
                }
            });

    private static final GeoPackageAttributeValueHandlerFactory DEFAULT_ATTRIBUTE_VALUE_HANDLER_FACTORY = GeoPackageAttributeValueHandlerFactory
            .getInstance();

    /**
     * Evaluated once when the class loads.
     */
    private static final boolean m_unsupportedOnServerOs = FileUtilities.isNonAMD64AndUnixServer();

    private GeoPackageDataProvider() {

    }

    public static GeoPackageDataProvider getInstance() {
        return INSTANCE;
    }

    public static boolean isUnsupportedOnServerOs() {
        // Only the native extension is bound to the server OS; without it the SQL functions run in Java.
        return m_unsupportedOnServerOs && System.getProperty(GPKG_LIB_DIR_SYSTEM_PROPERTY) != null;
    }

    /**
     * Fails unless given a GeoPackageDataSourceDefinition. The catch unwraps the cache's
     * UncheckedExecutionException so callers see the loader's own RuntimeException; a checked
     * cause is wrapped in a plain RuntimeException.
     */
    @Override public GeoPackageDataSource openDataSource(IDataSourceDefinition dataSourceDefinition) {
        ArgumentValidator.assertExpectedType("dataSourceDefinition", dataSourceDefinition, GeoPackageDataSourceDefinition.class);

        GeoPackageDataSourceDefinition geoPackageDataSourceDefinition = (GeoPackageDataSourceDefinition) dataSourceDefinition;
        try {
            return DATA_SOURCE_CACHE.getUnchecked(geoPackageDataSourceDefinition);
        } catch (UncheckedExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    /**
     * With a null directory the file name resolves relative to the working directory.
     */
    public GeoPackageDataSource openDataSource(String fileName) {
        return openDataSource(null, fileName);
    }

    public GeoPackageDataSource openDataSource(File directory, String fileName) {
        GeoPackageDataSourceDefinition dataSourceDefinition = createDataSourceDefinition(directory, fileName);
        return openDataSource(dataSourceDefinition);
    }

    /**
     * Both generic-definition overloads always throw; definitions come only from the file-name
     * overloads below.
     */
    public JDBCDataSourceDefinition createDataSourceDefinition(IJDBCConnectionDefinition jdbcConnectionDefinition) {
        throw new UnsupportedOperationException();
    }

    public FileDataSourceDefinition createDataSourceDefinition(FileConnectionDefinition connectionDefinition) {
        throw new UnsupportedOperationException();
    }

    public GeoPackageDataSourceDefinition createDataSourceDefinition(String fileName) {
        return createDataSourceDefinition(null, fileName);
    }

    /**
     * A null directory leaves the connection definition null rather than creating one.
     */
    public GeoPackageDataSourceDefinition createDataSourceDefinition(File directory, String fileName) {
        FileConnectionDefinition connectionDefinition = null;
        if (directory != null) {
            connectionDefinition = new FileConnectionDefinition(directory);
        }
        return createDataSourceDefinition(fileName, connectionDefinition);
    }

    public GeoPackageDataSourceDefinition createDataSourceDefinition(String fileName, FileConnectionDefinition connectionDefinition) {
        FileDataSourceDefinition dataSourceDefinition = new FileDataSourceDefinition(connectionDefinition);
        return createDataSourceDefinition(fileName, dataSourceDefinition, null);
    }

    public GeoPackageDataSourceDefinition createDataSourceDefinition(String fileName, FileDataSourceDefinition dataSourceDefinition) {
        return createDataSourceDefinition(fileName, dataSourceDefinition, null);
    }

    /**
     * Only fileName must be non-null; a null data source definition yields a null connection
     * definition, and metadata may be null.
     */
    public GeoPackageDataSourceDefinition createDataSourceDefinition(String fileName, FileDataSourceDefinition dataSourceDefinition, Metadata metadata) {
        ArgumentValidator.assertNotNullReference("fileName", fileName);

        FileConnectionDefinition connectionDefinition = null;
        if (dataSourceDefinition != null) {
            connectionDefinition = dataSourceDefinition.getConnectionDefinition();
        }

        return new GeoPackageDataSourceDefinition(fileName, connectionDefinition, metadata);
    }

    public IDataSourceTable openTable(String fileName, String schemaName, String tableName) {
        return openTable(null, fileName, schemaName, tableName);
    }

    public IDataSourceTable openTable(File directory, String fileName, String schemaName, String tableName) {
        // Defaults to a writable, volatile table.
        return openTable(directory, fileName, schemaName, tableName, false, true);
    }

    public IDataSourceTable openTable(File directory, String fileName, String schemaName, String tableName, boolean readOnly, boolean isVolatile) {
        GeoPackageDataSource dataSource = openDataSource(directory, fileName);
        // Passes no column hints, so column handling is left to the data source.
        JDBCNamedTableDefinition namedTableDefinition = dataSource.createNamedTableDefinition(schemaName, tableName, Collections.<ColumnHint>emptyList(), readOnly, isVolatile);
        return dataSource.openTable(namedTableDefinition);
    }

    /**
     * Creates a new .gpkg file from the bundled empty template resource and opens it as a data source.
     */
    public GeoPackageDataSource createDataSource(GeoPackageDataSourceDefinition dataSourceDefinition) {

        // The directory is taken from the connection definition. When it is null, the file name
        // resolves against the working directory.
        FileConnectionDefinition connectionDefinition = dataSourceDefinition.getConnectionDefinition();
        File directory = connectionDefinition.getDirectory();
        File destinationGpkgFile;
        if (directory == null) {
                destinationGpkgFile = new File(dataSourceDefinition.getFileName());
        } else {
                destinationGpkgFile = new File(directory, dataSourceDefinition.getFileName());
        }

        try {
            // Reads the "empty.gpkg" template through the context class loader. FileOutputStream
            // replaces any file already at the destination, and both streams are closed before the
            // data source is opened.
            try (InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream("empty.gpkg")) {
                try (OutputStream outputStream = new FileOutputStream(destinationGpkgFile)) {
                    IOUtils.copy(inputStream, outputStream);
                }
            }
        } catch (IOException e) {
            // IOException is rethrown unchecked, so no data source is opened after a failed copy.
            throw new RuntimeException(e);
        }

        // Now open the data source.
        return openDataSource(dataSourceDefinition);

    }

    /**
     * Removes the cached data source for the given definition.
     *
     * @param definitionKey
     *            The definition the data source is cached under.
     */
    static void removeDataSource(GeoPackageDataSourceDefinition definitionKey) {
        // After this, the next openDataSource for an equal definition builds a fresh
        // GeoPackageDataSource.
        DATA_SOURCE_CACHE.invalidate(definitionKey);
    }

    static IAttributeValueHandlerFactory getAttributeValueHandlerFactory() {
        return DEFAULT_ATTRIBUTE_VALUE_HANDLER_FACTORY;
    }

    static String getSpatialExtensionLibPath() {

        String libraryDir = System.getProperty(GPKG_LIB_DIR_SYSTEM_PROPERTY);

        // A missing property is reported as IllegalStateException rather than returning a path.
        if (libraryDir == null) {
            throw new IllegalStateException("Unable to retrieve gpkg extension directory. Make sure the \"" + GPKG_LIB_DIR_SYSTEM_PROPERTY + "\" system property is set.");
        }

        File dir = new File(libraryDir);

        // A relative directory is resolved against the working directory and canonicalized, e.g.
        // "native" with working directory /app becomes /app/native. A canonicalization failure
        // surfaces as GeoPackageSpatialExtensionException.
        if (!dir.isAbsolute()) {
            final String currentDir = new File(".").getAbsolutePath();

            try {
                dir = new File(currentDir, libraryDir).getCanonicalFile();
            } catch (IOException e) {
                throw new GeoPackageSpatialExtensionException(e);
            }
        }

        // Joins with '/' rather than File.separator, e.g. /app/native/libgpkg.so.
        return (dir.getPath() + '/' + SPATIAL_LITE_LIB_NAME);
    }

}
