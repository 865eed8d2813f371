/*
 * Describes where a GeoPackage file lives and builds the JDBC definition that GeoPackageDataSource
 * opens. The constructor normalises the file name against the directory and wraps a
 * GeoPackageConnectionDefinition in a JDBCDataSourceDefinition tied to the GeoPackage provider and
 * its attribute value handler factory. Equality and hashing combine the base definition, the
 * stored name and the JDBC definition.
 */
package com.zalberio.midev.dp.geopackage;

import com.zalberio.midev.data.IDataProvider;
import com.zalberio.midev.dp.file.FileConnectionDefinition;
import com.zalberio.midev.dp.file.FileDataSourceDefinition;
import com.zalberio.midev.dp.jdbc.JDBCDataSourceDefinition;
import com.zalberio.midev.metadata.Metadata;

import java.io.File;

/**
* The definition for reading and writing data to and from a GeoPackageDataSource.
*/
public final class GeoPackageDataSourceDefinition extends FileDataSourceDefinition {

	private final String m_fileName;
	private final JDBCDataSourceDefinition m_jdbcDataSourceDefinition;

	/**
	* Constructor.
	*
	* @param fileName The name of the GeoPackage file
	* @param connectionDefinition The location of the file.
	* @param metadata The metadata of the data source.
	*/
	GeoPackageDataSourceDefinition(String fileName, FileConnectionDefinition connectionDefinition, Metadata metadata) {
		super(connectionDefinition);

		// With no connection definition, the directory is null and the file name is used as given.
		final File directory = connectionDefinition == null ? null : connectionDefinition.getDirectory();
		final File file = new File(fileName);
		// Example: with a directory set, "/x/y/a.gpkg" is stored as "a.gpkg", while a relative
		// "sub/a.gpkg" stays as it is. Without a directory, an absolute path stays whole.
		if (directory != null && file.isAbsolute()) {
			fileName = file.getName(); //Only the file name is kept when a directory is given.
		}
		final GeoPackageConnectionDefinition gpkgConnectionDef = new GeoPackageConnectionDefinition(directory, fileName);

		// This possibly shortened name is what GeoPackageDataSource passes to every table
		// definition.
		m_fileName = fileName;

		m_jdbcDataSourceDefinition = new JDBCDataSourceDefinition( GeoPackageDataProvider.getInstance(),
		gpkgConnectionDef,
		metadata,
		null,
		null,
		GeoPackageDataProvider.getAttributeValueHandlerFactory() );
	}

	JDBCDataSourceDefinition getJDBCDataSourceDefinition() {
		return m_jdbcDataSourceDefinition;
	}

	public IDataProvider getDataProvider() {
		return m_jdbcDataSourceDefinition.getDataProvider();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			if (!super.equals(o)) return false;

			GeoPackageDataSourceDefinition that = (GeoPackageDataSourceDefinition) o;

			if (m_fileName != null ? !m_fileName.equals(that.m_fileName) : that.m_fileName != null) return false;
			return m_jdbcDataSourceDefinition != null ? m_jdbcDataSourceDefinition.equals(that.m_jdbcDataSourceDefinition) : that.m_jdbcDataSourceDefinition == null;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (m_fileName != null ? m_fileName.hashCode() : 0);
		result = 31 * result + (m_jdbcDataSourceDefinition != null ? m_jdbcDataSourceDefinition.hashCode() : 0);
		return result;
	}

	String getFileName() {
		return m_fileName;
	}
}
