package com.zalberio.midev.repository;

import com.zalberio.midev.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;

/**
 * This class returns an instance of the IXMLResource to the caller depending on whether
 * it is able to handle the content.
 *
 */
public class XMLResourceFactory {

	private static final Logger LOG = Logger.getInstance(XMLResourceFactory.class);

	private static List<com.zalberio.midev.repository.spi.IXMLResource> m_resources = new ArrayList<com.zalberio.midev.repository.spi.IXMLResource>();
	private static DocumentBuilderFactory m_factory;

	static {
		init();
	}

	private XMLResourceFactory(){}

	/**
	 * Initialize XML resource handlers
	 */
	private static void init() {
		// One factory is shared by all threads, and each call builds its own DocumentBuilder from
		// it.
		m_factory = DocumentBuilderFactory.newInstance();
		m_factory.setNamespaceAware(true);
		// Do not resolve external entities or DTDs
		try {
			m_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			m_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			m_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException exp) {
			LOG.debug("XMLResourceFactory: Cannot disable external entities - " + exp.getMessage());
		}
		// Handlers are loaded once at class load, in ServiceLoader order. That order decides which
		// handler wins when more than one matches.
		for (com.zalberio.midev.repository.spi.IXMLResource handler : ServiceLoader.load(com.zalberio.midev.repository.spi.IXMLResource.class)) {
			m_resources.add(handler);
		}
		LOG.debug("Total registered IXMLResource handlers: " + m_resources.size());
	}

	/**
	 * Obtain a new instance corresponding to the xml content. This method will match
	 * the resource handler to the document received and return a new instance to the caller.
	 * @param content
	 * @param name
	 */
	public static IXMLResource newResource(String content, String name) {
		IXMLResource resource = null;
		try {
			// Content is encoded as UTF-8 bytes so the parser decodes it as UTF-8. A null content
			// fails with a RepositoryRuntimeException.
			DocumentBuilder builder = m_factory.newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(content
					.getBytes(StandardCharsets.UTF_8)));

			for (com.zalberio.midev.repository.spi.IXMLResource handler : m_resources) {
				// A non-null getType(doc) means the handler accepts the document, and the first
				// one that accepts it wins.
				if (handler.getType(doc) != null) {
					resource = handler.newInstance(content, name);
					break;
				}
			}
		} catch (Exception exp) {
			// The message text is passed as the key itself, and there are no message arguments.
			throw new RepositoryRuntimeException("Cannot handle the XML content - " + exp.getMessage());
		}

		if (resource == null) {
			throw new RepositoryRuntimeException("Cannot recognize the XML content.");
		}
		return resource;
	}

	/**
	 * Return the resource type
	 * @param in
	 */
	public static String getResourceType(InputStream in) {
		try {
			DocumentBuilder builder = m_factory.newDocumentBuilder();
			Document doc = builder.parse(in);
			for (com.zalberio.midev.repository.spi.IXMLResource handler : m_resources) {
				if(handler.getType(doc) != null) {
					return handler.getType();
				}
			}
		} catch (Exception exp) {
			LOG.debug("XMLResourceFactory: Cannot handle this content - " + exp.getMessage());
		} finally {
			IOUtils.closeQuietly(in);
		}

		return null;
	}
}
