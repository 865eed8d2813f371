package com.zalberio.midev.persistence.gml;

import com.zalberio.midev.xml.write.IXmlWriter;

import javax.xml.namespace.QName;

/**
 * This class implements a object writing the GML id to the XML document. <br> 
 * When an user has to write a GML ID for a specified object, this interface can be use to 
 * write GML id with his/her own way to generate ID. The "GML id" will be written as a GML 
 * attribute (attribute id or attribute fid) in the geometry node. <br>
 * <p>
 * The "object reference" is actually a reference used for generate the GML id.
 */
public interface IGmlIdWriter
{

    /**
     * Writing a GML attribute for the current GML element (the StartTag makes sure 
     * that it is working on a GML node start tag.) <br> 
     * The attribute name should be one of "id" or "fid". While other "id-like" attribute
     * (such as "tid" and "gid") could be ignored. 
     */
    public void writeIdAttribute(IXmlWriter writer, QName objectRef) ; 

}
