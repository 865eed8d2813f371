package com.zalberio.midev.repository.spi;

import org.w3c.dom.Document;

/**
 * IXMLResource is an implementation of a resource with a structured XML document inside.
 * One possible usage is ContentFactory which stores Content configuration information in
 * XML documents.
 */
public interface IXMLResource  extends com.zalberio.midev.repository.IXMLResource{

    /**
     * return the resource class name. Optional to the constuctor.
     *
     * @param doc XML document, extract the resource class name from.
     * @return extracted resource class name.
     */
    String getType(final Document doc);

    /**
     * Create a new IXMLResource.
     *
     * @param tenantId The tenant ID.
     * @param name The name of the category this resource should be placed in.
     * @return An IXMLResource.
     */
    com.zalberio.midev.repository.IXMLResource newInstance(final String tenantId, final String name);
}
