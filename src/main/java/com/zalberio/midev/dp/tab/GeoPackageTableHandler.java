package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.geopackage.GeoPackageDataProvider;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.metadata.Metadata;

import org.apache.commons.lang3.StringUtils;

/**
 * Entry point to handle GeoPackage tables.
 * The class is able to:
 * - open GeoPackage data table
*/
public final class GeoPackageTableHandler implements ITableHandler {
	
	private static final Logger LOG = Logger.getInstance(GeoPackageTableHandler.class);
	private static final String DB_PATH_METADATA_KEY = "Geopackage\\DatabasePath";
	private static final String TABLE_NAME_METADATA_KEY = "Geopackage\\TableName";

	/**
	 * Open the GeoPackage table referenced by the TAB file as a data source table
	 * @param dataSource the data source object that holds the table
	 * @param tableDefinition the object that contains the geopackage table definition
	 * @param fileTAB the file to use to open/load the table
	 * @return an IDataSourceTable Object, or null if the TAB file is not of GeoPackage type
	 */
	public IDataSourceTable openTable(final NativeDataSource dataSource,
			                          final NativeTableDefinition tableDefinition,
			                          final TABFile fileTAB) {
		
		// Only GeoPackage-backed TAB files are handled here; returning null rather than throwing
		// lets the caller move on to another handler for other types.
		if (fileTAB.getTabType() != NativeType.GPKG) {
			return null;
		}
		
		String geopackageFileName = null;
		String tableName = null;

		Metadata fileTABmetadata = fileTAB.getMetadata();
		Metadata geopackageDBPathMetadata = fileTABmetadata.get(DB_PATH_METADATA_KEY);
		Metadata geopackageTableMetadata = fileTABmetadata.get(TABLE_NAME_METADATA_KEY);
		
		// Both keys must be present before either value is read, so a missing key raises
		// MetadataPropertyNotFoundException, while a present key with an empty value is reported
		// separately as InvalidMetadataPropertyException.
		if (geopackageDBPathMetadata == null) {
			throw new MetadataPropertyNotFoundException(DB_PATH_METADATA_KEY);
		}
		if (geopackageTableMetadata == null) {
			throw new MetadataPropertyNotFoundException(TABLE_NAME_METADATA_KEY);
		}
		
		geopackageFileName = geopackageDBPathMetadata.getValue();
		tableName = geopackageTableMetadata.getValue();

		// StringUtils.isEmpty treats both null and "" as empty, so either case rejects the table
		// before the provider is called.
		if (StringUtils.isEmpty(geopackageFileName)) {
			throw new InvalidMetadataPropertyException(DB_PATH_METADATA_KEY);
		}
		if (StringUtils.isEmpty(tableName)) {
			throw new InvalidMetadataPropertyException(TABLE_NAME_METADATA_KEY);
		}		
		
		// The guard avoids building the concatenated message when debug logging is off.
		if (LOG.isDebugEnabled()) {
			LOG.debug("Open GeoPackage table [" + tableName + "], dbFile [" + geopackageFileName + "]");
		}
		
		// The directory of the table definition is passed along with the database path, and the
		// volatile flag carries over from the definition.
		return GeoPackageDataProvider.getInstance().openTable(tableDefinition.getDirectory(), geopackageFileName, null, tableName, true, tableDefinition.isVolatile());
	}
}
