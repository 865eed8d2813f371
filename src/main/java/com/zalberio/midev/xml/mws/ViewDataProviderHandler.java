/*
 * Reads and writes SQL view data sources in the workspace XML, where each view is stored as its
 * query text. Writing emits one named reference for each table in the query's FROM clause, then a
 * MapinfoSQLDataSourceDefinition element holding the name and query. Reading turns that element
 * back into an MWSDataSourceDefinition whose view is bound to a new TableDepot.
 * loadDataFromDefinitions must run afterwards to rebind the view to the caller's depot and attach
 * a view connection.
 */
package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.IConnection;
import com.zalberio.midev.data.ITableDefinition;
import com.zalberio.midev.dp.viewdatasource.ViewDataSourceDefinition;
import com.zalberio.midev.dp.viewdatasource.ViewTableDefinition;
import com.zalberio.midev.language.misql.TableSpecification;
import com.zalberio.midev.language.misql.TableSpecificationList;
import com.zalberio.midev.language.misql.parser.MISqlParser;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.xml.read.IXmlReader;
import com.zalberio.midev.xml.write.IXmlWriter;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Data provider handler that reads and writes sql view definitions.
 */
public final class ViewDataProviderHandler implements IMWSDataProviderDefinitionHandler
{
	@Override
	public boolean writeConnection(IXmlWriter w, Connection connection)
	{
		boolean result;
		// Nothing is written here; the result only says whether the connection's data source is a
		// view.
		if (connection.getDataSourceDefinition() instanceof ViewDataSourceDefinition)
		{
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}

	@Override
	public boolean writeDataSourceDefinition(final IXmlWriter w, final DataSourceDefinition mwsDataSourceDefinition, File file)
	{
		boolean result;

        ITableDefinition tableDef = mwsDataSourceDefinition.getTableDefinition();
        // Any table definition that is not a view returns false and writes nothing.
        if (!(tableDef instanceof ViewTableDefinition))
		{
            result = false;

        }
		else
		{
            ViewTableDefinition viewTableDefinition = (ViewTableDefinition) tableDef;

            // The SQL is parsed only to find the tables the view reads from.
            MISqlParser parsedQuery = MISqlParser.parseQuery(viewTableDefinition.getSql());
            TableSpecificationList tableSpecificationsList = parsedQuery.getFromClause();
            int i = 1;
            // one reference per table in the query's FROM clause
            for (TableSpecification tableSpecification : tableSpecificationsList)
			{
                w.writeStartElement("NamedDataSourceDefinitionRef", "http://www.zalberio.com/mxp");
                // The id is the definition's ID with a running count appended, so ID "ds" over two
                // FROM tables gives "ds1" and then "ds2".
                w.writeAttributeString("id", mwsDataSourceDefinition.getID() + i++);
                w.writeAttributeString("resourceID", tableSpecification.getTable());
                w.writeEndElement();
            }
            // The definition element comes after all the references and is always marked
            // read-only.
            w.writeStartElement("MapinfoSQLDataSourceDefinition", "http://www.zalberio.com/mxp");
            w.writeAttributeString("id", mwsDataSourceDefinition.getID());
            w.writeAttributeString("readOnly", "true");
            w.writeElementString("DataSourceName", "http://www.zalberio.com/mxp", mwsDataSourceDefinition.getName());
            w.writeStartElement("MapinfoSQLQuery", "http://www.zalberio.com/mxp");
            w.writeElementString("Query", "http://www.zalberio.com/mxp", viewTableDefinition.getSql());
            w.writeEndElement();
            w.writeEndElement();
            result = true;
        }
        return result;
	}

	@Override
	public MWSConnectionDefinition readConnectionDefinition(IXmlReader xmlReader)
	{
		// Always returns null and leaves the reader where it is.
		final MWSConnectionDefinition result = null;
		return result;
	}

	@Override
	public MWSDataSourceDefinition readDataSourceDefinition(IXmlReader xmlReader, final List<MWSConnectionDefinition> connectionSet)
	{
		ArgumentValidator.assertNotNullReference("xmlReader", xmlReader);
		ArgumentValidator.assertNotNullReference("connectionSet", connectionSet);

		MWSDataSourceDefinition result = null;

		// If the reader is not on this element, null is returned and nothing is consumed.
		if (xmlReader.isStartElement("MapinfoSQLDataSourceDefinition", "http://www.zalberio.com/mxp"))
		{
			final MWSDataSourceDefinition definition = new MWSDataSourceDefinition();

			// The id attribute must be taken before readStartElement moves past the start tag.
			final String id = xmlReader.getAttribute("id");
			xmlReader.readStartElement("MapinfoSQLDataSourceDefinition", "http://www.zalberio.com/mxp");

			final String dataSourceName = xmlReader.readElementString("DataSourceName", "http://www.zalberio.com/mxp");

			// Unlike the outer elements, these two reads pass no namespace.
			xmlReader.readStartElement("MapinfoSQLQuery");
			final String query = xmlReader.readElementString("Query");

			// An optional BindGeometryList is skipped, so its contents are dropped.
			if (xmlReader.isStartElement("BindGeometryList"))
			{
				xmlReader.skip();
			}

			// The new TableDepot is replaced by the caller's depot in loadDataFromDefinitions.
			final ViewTableDefinition viewTableDefinition = new ViewTableDefinition(query, dataSourceName, new TableDepot());

			definition.setId(id);
			definition.setDataSourceName(dataSourceName);
			definition.setTableDefinition(viewTableDefinition);

			// The first call closes MapinfoSQLQuery and the second closes
			// MapinfoSQLDataSourceDefinition.
			xmlReader.readEndElement();
			xmlReader.readEndElement();
			result = definition;
		}
		return result;
	}

	@Override
	public DataSourceDefinition loadDataFromDefinitions(MWSDataSourceDefinition definition, Map<String, IConnection> connectionSet, TableDepot tableDepot, String parentDir)
	{
		ArgumentValidator.assertNotNullReference("definition", definition);
		DataSourceDefinition result = null;
		// Definitions that are not views give null.
		if (definition.getTableDefinition() instanceof ViewTableDefinition)
		{
            String query = ((ViewTableDefinition) definition.getTableDefinition()).getSql();
			// A ViewDataSourceDefinition makes writeConnection return true for this connection.
			Connection conn = new Connection(null, new ViewDataSourceDefinition());
			// rebuild the view against the supplied table depot
			definition.setTableDefinition(new ViewTableDefinition(query, definition.getDataSourceName(), tableDepot));
			// The passed-in definition is changed in place, so later reads of it see the rebuilt
			// view.
			result = new DataSourceDefinition(definition.getDataSourceName(), definition.getTableDefinition(), conn, definition.getId());
		}
		return result;
	}

}
