/*
 * Writes sequential id attributes such as id-1 and id-2, one number per call, using the prefix,
 * local part and namespace of the requested attribute name.
 */
package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.xml.write.IXmlWriter;

import javax.xml.namespace.QName;

public class SequentialIdWriter implements IGmlIdWriter
{
    private static final String PREFIX = "id-";
    /**
     * Next number to issue, held per instance, so each new writer starts again at id-1.
     */
    private long counter;
 
    public SequentialIdWriter()
    {
        counter = 1;
    }
 
    @Override
    public void writeIdAttribute(IXmlWriter writer, QName attributeName)
    {
        // counter++ writes the current value and then advances it, so the first call writes id-1.
        writer.writeAttributeString(
            attributeName.getPrefix(),           
            attributeName.getLocalPart(),
            attributeName.getNamespaceURI(),           
            PREFIX+Long.toString(counter++)
            );
    }
}
