/*
 * An IGmlIdWriter that writes nothing, so elements get no id attribute.
 */
package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.xml.write.IXmlWriter;

import javax.xml.namespace.QName;

public class NoIdWriter implements IGmlIdWriter
{
    @Override
    public void writeIdAttribute(IXmlWriter writer, QName attributeName)
    {
        // do nothing
    }
}
