package com.zalberio.midev.xml.mws;

import com.zalberio.midev.xml.write.IXmlWriter;

/**
 * This interface is implemented by classes that write named resources to an Xml writer.
 */
public interface INamedResourceWriter<T>
{
	/**
	 * Write the object to an XML document.
	 * @param obj the object being written.
	 * @param w the <code>IXmlWriter</code> representing an XML document object is being written to.
	 */
	public void write(T obj, IXmlWriter w);

}
