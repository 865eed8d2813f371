package com.zalberio.midev.xml.read;

import com.zalberio.midev.xml.XmlConvert;

import java.io.StringReader;

/**
 * Helpers around {@link IXmlReader}.
 */
public final class XmlReaderUtilities
{
    private XmlReaderUtilities()
    {
    }

    /**
     * @param xml an XML document or fragment, such as {@link IXmlReader#readOuterXml()} returns
     * @return a reader over it
     */
    public static IXmlReader getReader(String xml)
    {
        // This reader never validates. readOuterXml output reads back alone because its root
        // declares the namespaces in scope.
        return new XmlReaderImpl(new StringReader(xml));
    }

    /**
     * Reads a boolean attribute ({@code true}, {@code false}, {@code 1} or {@code 0}) of the current start tag.
     * @return its value, or {@code defaultValue} if it is absent
     */
    public static boolean readBooleanAttribute(IXmlReader reader, String name, boolean defaultValue)
    {
        String value = reader.getAttribute(name);
        // Only an absent attribute gives the default. An empty value is passed to
        // XmlConvert.parseBoolean like any other.
        return value == null ? defaultValue : XmlConvert.parseBoolean(value);
    }

    /**
     * Reads a double attribute of the current start tag.
     * @return its value, or {@code defaultValue} if it is absent
     */
    public static double readDoubleAttribute(IXmlReader reader, String name, double defaultValue)
    {
        String value = reader.getAttribute(name);
        // Only an absent attribute gives the default. An empty value is passed to
        // XmlConvert.parseDouble.
        return value == null ? defaultValue : XmlConvert.parseDouble(value);
    }
}
