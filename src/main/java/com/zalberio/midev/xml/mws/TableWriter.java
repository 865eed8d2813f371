package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.write.IXmlWriter;

/**
 * Implementation of ITableWriter that writes out references to data source definitions 
 * that have already been written out by the mxp writer and are available as a set of 
 * data source definitions.
 */
public final class TableWriter implements ITableWriter
{
    /**
     * The xml stream writer
     */
    private final IXmlWriter m_writer;
    
    /**
     * The set of data source definitions that have been written out by the MXP writer.
     */
    private final DataSourceDefinitionSet m_dataSourceDefinitions;
    
    /**
     * Creates an instance of this implementation from the specified xml stream writer
     * and set of data source definitions.
     * 
     * @param writer The xml stream writer.
     * @param dataSourceDefinitions The set of data source definitions that correlate with any
     *        table that this writer is asked to write in an data source reference.
     * @throws IllegalArgumentException if either of the arguments are null
     */
    public TableWriter(IXmlWriter writer, DataSourceDefinitionSet dataSourceDefinitions)
    {
        ArgumentValidator.assertNotNullReference("writer", writer);
        ArgumentValidator.assertNotNullReference("dataSourceDefinitions", dataSourceDefinitions);
        
        m_writer = writer;
        m_dataSourceDefinitions = dataSourceDefinitions;
    }
    
    /**
     * Writes only an id reference. The table's definition has to be in the set already, or the
     * lookup result has no definition to take the id from.
     */
    @Override
    public void writeTableReference(ITable table)
    {
        DataSourceDefinitionEx dataSourceDefinition = m_dataSourceDefinitions.get(table);
        
        m_writer.writeStartElement("DataSourceRef", "http://www.zalberio.com/mxp");
        m_writer.writeAttributeString("ref", dataSourceDefinition.getID());
        m_writer.writeEndElement();
    }
}
