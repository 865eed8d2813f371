package com.zalberio.midev.xml.mws;

import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.io.File;
import java.util.Map;

/**
 * Interface for reading/writing datasources/connections.
 */
public interface IMWSDataProviderHandler
{
    /**
     * Read a datasource definition.
     * @param reader the xml reader.
     * @param mwsFile the file.
     * @param stringToConnectionLookup lookup table.
     * @param tableDepot the table depot
     * @return the datasource definition.
     */
    DataSourceDefinition readDataSourceDefinition(final IXmlReader reader, final File mwsFile, final Map<String, Connection> stringToConnectionLookup, final TableDepot tableDepot);

    /**
     * Writes a datasource definition.
     * @param writer the xmlwriter.
     * @param dsd the datasourcedefinition
     * @param mwsFileToSaveTo the file to save to.
     * @return true if successful.
     */
    boolean writeDataSourceDefinition(final IXmlWriter writer, final DataSourceDefinition dsd, final File mwsFileToSaveTo);

    /**
     * Read a connection
     * @param reader the reader.
     * @return the connection
     */
    Connection readConnection(final IXmlReader reader);

    /**
     * Write a connection
     * @param writer the writer.
     * @param connection the connection
     * @return true if successful.
     */
    boolean writeConnection(final IXmlWriter writer, final Connection connection);
}
