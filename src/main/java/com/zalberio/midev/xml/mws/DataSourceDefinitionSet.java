package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.ITable;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.read.IXmlReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a list of <code>DataSourceDefinitionEx</code> instances.
 */

public final class DataSourceDefinitionSet implements Iterable<DataSourceDefinitionEx>
{

    /**
     * Copied on construction so later changes to the caller's list do not affect the set.
     */
    private final List<DataSourceDefinitionEx> m_dataSourceDefinitions;

    /**
     * Constructs empty <code>DataSourceDefinitionSet</code> set.
     */
    public DataSourceDefinitionSet()
    {
        m_dataSourceDefinitions = new ArrayList<DataSourceDefinitionEx>();
    }

    /**
     * Construct a set using supplied definitions.
     * 
     * @param dataSourceDefinitions
     *            the definitions to copy into the set
     */
    public DataSourceDefinitionSet(List<DataSourceDefinitionEx> dataSourceDefinitions)
    {

        m_dataSourceDefinitions = new ArrayList<DataSourceDefinitionEx>(dataSourceDefinitions);

    }

    /**
     * Returns read-only iterator for the set.
     */
    @Override
    public Iterator<DataSourceDefinitionEx> iterator()
    {
        // Wrapped so that remove on the iterator throws instead of changing the set.
        return Collections.unmodifiableList(m_dataSourceDefinitions).iterator();
    }

    /**
     * Reads in a reference to a <code>DataSourceDefinition</code> from the XML.
     * 
     * @param r
     *            XML stream reader
     * @return the <code>ITable</code> referred to.
     */
    public ITable parseDataSourceRef(IXmlReader r)
    {
        ArgumentValidator.assertNotNullReference("r", r);

        String ref = r.getAttribute("ref");
        // The referencing element is expected to be empty; it is read through its end so the
        // reader ends after it.
        r.readStartElement();
        r.readEndElement();

        // Returns null when no definition has the id; a missing ref attribute fails the null check
        // in getTableByID.
        return getTableByID(ref);
    }

    /**
     * Gets the <code>ITable</code> with the ref id.
     */
    public ITable getTableByID(String id)
    {
        ArgumentValidator.assertNotNullReference("id", id);

        for (DataSourceDefinitionEx dataSourceDefinition : m_dataSourceDefinitions)
        {
            // Ids are compared ignoring case and the first match wins when ids repeat.
            if (id.equalsIgnoreCase(dataSourceDefinition.getID()))
            {
                return dataSourceDefinition.getTable();
            }
        }

        return null;
    }

    /**
     * Gets the DataSourceDefinition corresponding to the given <code>ITable</code>.
     * @param table the table to look up
     * @return the DataSourceDefinition, or null if none found with a matching table
     */
    public DataSourceDefinitionEx get(ITable table)
    {
        return Utilities.findDataSourceDefinitionForTable(this, table);
    }
}
