package com.zalberio.midev.xml.mws;

import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.xml.read.IXmlReader;

/**
 * This interface is implemented by classes that read named resources from an Xml reader.
 */
public interface INamedResourceReader<T> 
{
	/**
	 * Read the object from an xml reader.
	 * @param r the <code>IXmlReader</code> representing an XML document object is being read from.
	 * @param tableDepot the table depot used while reading.
	 * @return the object read from the reader.
	 */
	public T read(IXmlReader r, TableDepot tableDepot);

}
