package com.zalberio.midev.xml.mws;

import com.zalberio.midev.data.ITable;

/**
 * This interface is used to write tables to a persistent store. Implementations of this interface
 * would be expected to store a reference to a table plus the information needed to construct that 
 * reference later.
 */
public interface ITableWriter 
{
	/**
	 * Write out a reference for this table.
	 * @param table the table for this reference. Not allowed to be null.
	 */
	void writeTableReference(ITable table);
	
}
