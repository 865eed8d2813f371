package com.zalberio.midev.repository.standin;

import com.zalberio.midev.repository.JCRUtilities;
import com.zalberio.midev.tabledepot.TableDepot;

import java.util.Calendar;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.w3c.dom.Document;

/**
 * Stand-in resource type: the SDK's real resource types are plug-ins that an application hands in
 * and none ships with it. This one keeps any XML document as it is, as node type
 * {@code mi:xmlDocument} (a kind of {@code mi:resource}) whose jcr:content holds the text, so the
 * repository's XML import, export and upgrade run. It is registered through the ServiceLoader files
 * of spi.Resource and spi.IXMLResource, and accepts every well-formed document.
 */
public class XMLDocumentResource implements com.zalberio.midev.repository.spi.IXMLResource,
        com.zalberio.midev.repository.spi.Resource {

    public static final String TYPE = MI_NAMESPACE_PREFIX + ":xmlDocument";

    private String m_id;
    private String m_path;
    private String m_content;
    private Calendar m_lastModified;

    public XMLDocumentResource() {
    }

    public XMLDocumentResource(String content, String id) {
        m_content = content;
        m_id = id;
    }

    @Override
    public String getId() {
        return m_id;
    }

    @Override
    public String getPath() {
        return m_path;
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public Calendar getLastModified() {
        return m_lastModified;
    }

    @Override
    public String getContent() {
        return m_content;
    }

    @Override
    public String getType(Document doc) {
        return doc != null && doc.getDocumentElement() != null ? TYPE : null;
    }

    @Override
    public com.zalberio.midev.repository.IXMLResource newInstance(String content, String name) {
        return new XMLDocumentResource(content, name);
    }

    @Override
    public String getTypeCND() {
        return "<" + MI_NAMESPACE_PREFIX + "='" + MI_NAMESPACE + "'>\n[" + TYPE + "] > " + MI_RESOURCE;
    }

    @Override
    public void loadFrom(Node resNode, TableDepot tableDepot) {
        try {
            m_id = resNode.getName();
            m_path = resNode.getParent().getPath();
            m_content = JCRUtilities.getContentData(resNode);
            m_lastModified = JCRUtilities.getDatePropertyFromContentNode(resNode, "{http://www.jcp.org/jcr/1.0}lastModified");
        } catch (RepositoryException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void saveTo(Node resNode) {
        try {
            Node node = resNode.addNode(m_id, TYPE);
            m_lastModified = JCRUtilities.addContentNode(node, m_content);
            m_path = resNode.getPath();
        } catch (RepositoryException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
