package com.zalberio.midev.repository;

import com.zalberio.midev.repository.utils.RepositoryUtilities;
import com.zalberio.midev.repository.utils.TenantUtilities;
import com.zalberio.midev.style.CompositeStyle;
import com.zalberio.midev.style.ICompositeStyle;
import com.zalberio.midev.style.IStyle;
import com.zalberio.midev.util.ArgumentValidator;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.jcr.Binary;
import javax.jcr.Credentials;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.SimpleCredentials;
import javax.jcr.Value;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;

import org.apache.commons.io.IOUtils;

/**
 * Helper class for querying the repository for some properties and for searching the repository.
 */
public final class JCRUtilities {

    private JCRUtilities() {
        //
        // Empty private constructor
        //
    }
    private static final String ENCODING_TYPE = "UTF-8";
    private static final String MIME_TYPE = "application/xml";
    private static final String PATH_JCR_LAST_MODIFIED = "/{http://www.jcp.org/jcr/1.0}content/{http://www.jcp.org/jcr/1.0}lastModified";

    /**
     * Asserts that given path is absolute
     *
     * @param path path to test
     */
    public static void assertAbsolutePath(String path) {
        if (path == null || !path.startsWith("/")) {
            throw new IllegalArgumentException("Resource is not specified with absolute path - " + path);
        }
    }

    private static String adminUsername = "admin";
    private static String adminPassword = "admin";


    public static void setAdminUsername(String adminUsername) {
        JCRUtilities.adminUsername = adminUsername;
    }

    public static void setAdminPassword(String adminPassword) {
        JCRUtilities.adminPassword = adminPassword;
    }

    /**
     * Get admin credentials
     *
     * @return Credentials for admin session
     */
    public static Credentials getAdminCredentials() {
        // Credentials are built again on every call, so values set through the setters apply to
        // later logins.
        return new SimpleCredentials(adminUsername, adminPassword.toCharArray());

    }

    public static Session impersonateAdmin(final javax.jcr.Session session) {
        return impersonateAdmin(new Session(session));
    }

    public static Session impersonateAdmin(final Session session) {
        // The cast holds because getAdminCredentials always builds a SimpleCredentials.
        return impersonate(session, (SimpleCredentials) getAdminCredentials());
    }

    /**
     * Organization and groups are copied from the caller's session so the new login keeps the same
     * tenant context.
     */
    private static Session impersonate(final Session session,
            final SimpleCredentials creds) {
        try {
            // Setting up attributes required for repository login.
            creds.setAttribute("organization",
                    session.getJCRSession().getAttribute("organization"));
            creds.setAttribute("groups",
                    session.getJCRSession().getAttribute("groups"));

            // Switch to the system session.
            return Repository.login(creds);
        } catch (final Exception ex) {
            throw new RepositoryRuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Return the path of the node
     *
     * @param node node to get the path for.
     * @return path of the node
     */
    public static String getPath(Node node) {
        ArgumentValidator.assertNotNullReference("node", node);
        try {
            return node.getPath();
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     *
     * @param directory
     * @param path
     * @return true if the path being tested exists inside the directory
     */
    public static boolean inDirectoryOrSubdirectory(String directory, String path) {
        // The separator is appended so "/ab" is not counted as inside "/a"; with it, "/a/" only
        // matches real children.
        if (!directory.endsWith("/")) {
            directory += "/";
        }
        return (path.startsWith(directory));
    }

    /**
     * Get the parent path for the path passed. <p>e.g. If you pass <b>/a/b/c</b> the parent path will be <b>/a/b</b></p> <p>The path MUST be absolute </p>
     *
     * @param path for which you want to get the parent path
     * @return parent path
     */
    public static String getParentPath(String path) {
        assertAbsolutePath(path);
        // The root has no parent, so null is returned rather than an empty string.
        if ("/".equals(path)) {
            return null;
        }
        // A trailing slash is dropped first so "/a/b/" yields "/a" like "/a/b" does, not "/a/b".
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String parent = path.substring(0, path.lastIndexOf('/'));
        // A top-level path such as "/a" leaves an empty parent, which is mapped to the root "/".
        if (parent.isEmpty()) {
            parent = "/";
        }
        return parent;
    }

    /**
     * Gets the absolute path, whether an absolute or partial path was supplied.
     *
     * @param path A path that might be absolute or not, to return in a normalized format
     * @return A normalized path, always starting with a leading slash
     */
    public static String getAbsolutePath(String path) {
        String result = null;
        if (path != null) {
            result = path.startsWith("/") ? path : "/" + path;
        }
        return result;
    }

    /**
     * Return the name of the node
     *
     * @param node node for which you want the name
     * @return name of the node
     */
    public static String getName(Node node) {
        ArgumentValidator.assertNotNullReference("node", node);
        try {
            return node.getName();
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Return the last segment of a path
     *
     * @param path for which you want the name
     * @return name
     */
    public static String getName(String path) {
        ArgumentValidator.assertNotNullReference("path", path);
        String name = null;
        // A path ending in "/" yields an empty name; a path without any slash is its own name, and
        // an empty path gives null.
        if (path.lastIndexOf('/') > -1) {
            name = path.substring(path.lastIndexOf('/') + 1);
        } else if (!path.isEmpty()) {
            name = path;
        }
        return name;
    }

    /**
     * return the property 'name' on the node
     *
     * @param name property name
     * @param node node to search for the property
     * @return Property 'name' found on the node
     */
    public static Property getProperty(String name, Node node) {
        ArgumentValidator.assertNotNullReference("name", name);
        try {
            return node.getProperty(name);
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * get date property
     *
     * @param name name of the property
     * @param node node to search for property
     * @return date
     */
    public static Calendar getDateProperty(String name, Node node) {
        try {
            return getProperty(name, node).getDate();
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * get stream of a property
     *
     * @param name name of the property
     * @param node node to search for property
     * @return Input stream
     */
    public static InputStream getStreamProperty(String name, Node node) {
        try {
            // The caller owns the returned stream and must close it.
            return new BinaryInputStream(getProperty(name, node).getBinary());
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Holds the Binary alongside its stream so the Binary stays referenced for as long as the
     * returned stream is in use.
     */
    private static final class BinaryInputStream extends FilterInputStream {

        private final Binary binaryReference;

        protected BinaryInputStream(final Binary binary) throws RepositoryException {
            super(binary.getStream());
            binaryReference = binary;
        }
    }

    /**
     * Returns an optional single valued string property value, or null if not present
     *
     * @param name name of the property
     * @param node node to search for property
     * @return property single value String, or null if not present
     */
    public static String getOptionalStringProperty(String name, Node node) {
        ArgumentValidator.assertNotEmptyString("name", name);
        ArgumentValidator.assertNotNullReference("node", node);
        try {
            String result = null;
            if (node.hasProperty(name)) {
                result = node.getProperty(name).getString();
            }
            return result;
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns an optional multi valued string property value, or empty list if not present
     *
     * @param name name of the property
     * @param node node to search for property
     * @return property multi values as List<String>, or empty list if property not present
     */
    public static List<String> getOptionalMultiValuedProperty(String name, Node node) {
        ArgumentValidator.assertNotEmptyString("name", name);
        ArgumentValidator.assertNotNullReference("node", node);
        try {
            List<String> result = new ArrayList<String>();
            if (node.hasProperty(name)) {
                Value[] values = node.getProperty(name).getValues();
                for (Value value : values) {
                    result.add(value.getString());
                }
            }
            return result;
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * get the content data of the node
     *
     * @param node node to use
     * @return data of the content property
     */
    public static String getContentData(Node node) {
        byte[] data = getBinaryProperty("{http://www.jcp.org/jcr/1.0}content/"
                + "{http://www.jcp.org/jcr/1.0}data", node);
        // Content is stored as UTF-8 bytes by setBinaryProperty, so it is decoded with the same
        // charset here.
        return new String(data, StandardCharsets.UTF_8);
    }

    public static InputStream getContentDataAsStream(Node node) {
        return getStreamProperty("{http://www.jcp.org/jcr/1.0}content/{http://www.jcp.org/jcr/1.0}data", node);
    }
    /**
     * Returns the property binary value
     *
     * @param name name of the property
     * @param node node to search for property
     * @return byte[] containing binary content
     */
    public static byte[] getBinaryProperty(String name, Node node) {
        InputStream in = null;
        try {
            in = getProperty(name, node).getBinary().getStream();
            return IOUtils.toByteArray(in);
        } catch (Exception e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Sets a property value on a node
     *
     * @param name property name
     * @param node node to set the property
     * @param value value to set
     */
    public static void setBinaryProperty(String name, Node node, String value) {
        try {
            // The string is encoded as UTF-8, matching the decoding in getContentData and the
            // encoding declared on content nodes.
            final Binary data = node.getSession().getValueFactory().createBinary(new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)));
            node.setProperty(name, data);
        } catch (Exception e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Helper method to quickly retrieve a property from the {http://www.jcp.org/jcr/1.0}content/ node
     *
     * @param node Node to get the content node from
     * @param propertyName Name of property to find on content node
     * @return Property
     */
    private static Property getPropertyFromContentNode(Node node, String propertyName) {
        ArgumentValidator.assertNotNullReference("node", node);
        ArgumentValidator.assertNotNullReference("name", propertyName);
        try {
            propertyName = "{http://www.jcp.org/jcr/1.0}content/" + propertyName;
            // A missing property gives null instead of an exception, which the String, Calendar
            // and array getters below pass on as null.
            if (!node.hasProperty(propertyName)) {
                return null;
            }
            return node.getProperty(propertyName);
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Return value of property on the jcr:content node as a String.
     *
     * @param node
     * @param propertyName
     * @return
     */
    public static String getStringPropertyFromContentNode(final Node node, final String propertyName) {
        final Property result = JCRUtilities.getPropertyFromContentNode(node, propertyName);
        try {
            return result == null ? null : result.getString();
        } catch (final RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Return value of property on the jcr:content node as a Calendar.
     *
     * @param node
     * @param propertyName
     * @return
     */
    public static Calendar getDatePropertyFromContentNode(final Node node, final String propertyName) {
        final Property result = JCRUtilities.getPropertyFromContentNode(node, propertyName);
        try {
            return result == null ? null : result.getDate();
        } catch (final RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Return value of property on the jcr:content node as a String array
     *
     * @param node
     * @param propertyName
     * @return
     */
    public static String[] getStringArrayPropertyFromContentNode(final Node node, final String propertyName) {
        final Property prop = getPropertyFromContentNode(node, propertyName);
        try {
            // Null means the property is absent; a present property with no values gives an empty
            // array.
            if (prop == null) {
                return null;
            }

            final Value[] values = prop.getValues();
            String[] result = new String[values.length];
            for (int i = 0; i < values.length; i++) {
                result[i] = values[i].getString();
            }
            return result;
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Set a property on the jcr:content node from a given node
     *
     * @param node
     * @param propertyName
     * @param value
     */
    public static void setStringPropertyOnContentNode(final Node node, final String propertyName, final String value) {
        ArgumentValidator.assertNotNullReference("node", node);
        ArgumentValidator.assertNotNullReference("propertyName", propertyName);

        try {
            // The content node must already exist; getNode throws and is rewrapped if it does not.
            Node content = node.getNode("{http://www.jcp.org/jcr/1.0}content");
            content.setProperty(propertyName, value);
        } catch (final RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Set a property on the jcr:content node from a given node
     *
     * @param node
     * @param propertyName
     * @param value
     */
    public static void setStringArrayPropertyOnContentNode(final Node node, final String propertyName, final String[] value) {
        ArgumentValidator.assertNotNullReference("node", node);
        ArgumentValidator.assertNotNullReference("propertyName", propertyName);

        try {
            Node content = node.getNode("{http://www.jcp.org/jcr/1.0}content");
            content.setProperty(propertyName, value);
        } catch (final RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Add the content node to the resource
     *
     * @param resourceNode node to use
     * @param content content of the content node
     * @return last modified date
     * @throws RepositoryException
     */
    public static Calendar addContentNode(final Node resourceNode, final String content) throws RepositoryException {
        // Throws if a content node already exists; use updateContentNode for an existing resource.
        Node contentNode = resourceNode.addNode("{http://www.jcp.org/jcr/1.0}content",
                "{http://www.jcp.org/jcr/nt/1.0}unstructured");

        contentNode.setProperty("{http://www.jcp.org/jcr/1.0}encoding", ENCODING_TYPE);

        contentNode.setProperty("{http://www.jcp.org/jcr/1.0}mimeType", MIME_TYPE);

        JCRUtilities.setBinaryProperty("{http://www.jcp.org/jcr/1.0}data", contentNode, content);

        // The returned Calendar is the same value stored as lastModified, so callers can later
        // compare it with isModified.
        Calendar lastModified = Calendar.getInstance();

        contentNode.setProperty("{http://www.jcp.org/jcr/1.0}lastModified", lastModified);
        return lastModified;
    }

    /**
     * Update the node content and change the modification date
     *
     * @param resourceNode node to use
     * @param content new data for content
     * @return last modification date
     * @throws RepositoryException
     */
    public static Calendar updateContentNode(final Node resourceNode, final String content) throws RepositoryException {
        Node contentNode = resourceNode.getNode("{http://www.jcp.org/jcr/1.0}content");

        contentNode.setProperty("{http://www.jcp.org/jcr/1.0}mimeType", MIME_TYPE);

        JCRUtilities.setBinaryProperty("{http://www.jcp.org/jcr/1.0}data", contentNode, content);

        // One millisecond is added so an update made within the same millisecond as the previous
        // write still stores a different timestamp.
        Calendar lastModified = Calendar.getInstance();
        // Bump the last modified time stamp so we can be sure it has changed.
        lastModified.add(Calendar.MILLISECOND, 1);
        contentNode.setProperty("{http://www.jcp.org/jcr/1.0}lastModified", lastModified);
        return lastModified;
    }

    /**
     * return true if node is of type given as parameter
     *
     * @param node
     * @param nodeType
     * @return true if node is of type nodeType
     */
    public static boolean isNodeType(Node node, String nodeType) {
        try {
            return node.isNodeType(nodeType);
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * return the child node with the given name
     *
     * @param node
     * @param childName name of the child
     * @return the child node
     */
    public static Node getChildNode(Node node, String childName) {
        try {
            return node.getNode(childName);
        } catch (RepositoryException e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * return true if the node is a collection in JCR (a folder basically)
     *
     * @param node
     * @return true if the node passed as parameter is of type nt:folder
     */
    public static boolean isCategory(Node node) {
        return isNodeType(node, "nt:folder");
    }

    public static void removeLargeFolder(javax.jcr.Session session, String path) {
        try {
            // Relative paths are made absolute; the root and paths that do not exist are rejected
            // so the whole tree is never removed.
            if (path != null && !path.startsWith("/")) {
                path = "/" + path;
            }
            if (path == null || "/".equals(path) || !session.nodeExists(path)) {
                throw new MapInfoRuntimeException("invalid path: " + path);
            }
            // Collects every descendant folder path, then the folder itself, so all of them can be
            // removed one at a time.
            List<String> folders = searchNodeNames(session, RepositoryUtilities.jcrSearchPathEscaping("/jcr:root" + path) + "//element(*, nt:folder)");
            folders.add(path);
            // Deepest folders first so each removal stays small
            Collections.sort(folders);
            Collections.reverse(folders);
            for (String folder : folders) {
                session.getNode(folder).remove();
                // Saving after each removal commits the work folder by folder instead of in one
                // large transaction.
                session.save();
            }
        } catch (MapInfoRuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new MapInfoRuntimeException(ex.getMessage(), ex);
        }
    }

    public static List<String> searchNodeNames(javax.jcr.Session session, String startPath, String nodeType) {
        return extractNames(searchNodes(session, startPath, nodeType));
    }

    public static List<String> searchNodeNames(javax.jcr.Session session, String xpath) {
        return extractNames(searchNodes(session, xpath));
    }

    private static List<String> extractNames(NodeIterator iterator) {
        List<String> resourceList = new ArrayList<String>();
        try {
            while (iterator.hasNext()) {
                Node node = iterator.nextNode();
                resourceList.add(node.getPath());
            }
            return resourceList;
        } catch (MapInfoRuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new MapInfoRuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * Performs a search (using XPath) on the properties of the supplied Node type.
     *
     * @param session JCR session to use for the search
     * @param resourceType JCR node type to search for (must include namespace prefix)
     * @param propertyName JCR property to search on (must include namespace prefix and be within the {http://www.jcp.org/jcr/1.0}content node)
     * @param propertyValue the value of the property to base the search on
     * @return a list of paths of the records found
     * @throws RepositoryRuntimeException
     */
    public static List<String> getRecordsWithProperty(javax.jcr.Session session, String resourceType, String propertyName, String propertyValue) {
        try {
            // escape the text so its usable as an XPath string
            String escapedPath = RepositoryUtilities.escapeXPathLiteral(propertyValue);

            // set up the JCR query
            String xpath = "//element(*, "
                    + resourceType
                    + ")[jcr:content/"
                    + propertyName
                    + "='"
                    + escapedPath
                    + "']";

            return searchNodeNames(session, xpath);
        } catch (RepositoryRuntimeException ex) {
            throw ex;
        } catch (Exception exp) {
            throw new RepositoryRuntimeException(exp.getMessage(), exp);
        }
    }

    public static NodeIterator searchNodes(javax.jcr.Session session, String startPath, String nodeType) {

        assertAbsolutePath(startPath);
        // The root becomes an empty string so the query starts at "/jcr:root" rather than
        // "/jcr:root/".
        if ("/".equals(startPath)) {
            startPath = "";
        }
        // For folder searches a trailing slash is cut off so the path joins cleanly with the
        // "//element" step that follows.
        if (nodeType.equals("nt:folder")) {
            startPath = startPath.endsWith("/") ? startPath.substring(0, startPath.lastIndexOf('/')) : startPath;
        }

        String xpath = RepositoryUtilities.jcrSearchPathEscaping("/jcr:root" + startPath) + "//element(*, " + nodeType + ")";

        return searchNodes(session, xpath);
    }

    /**
     * The iterator is returned lazily, so it must be consumed while the session is still open.
     */
    public static NodeIterator searchNodes(javax.jcr.Session session, String xpath) {
        //
        // Execute query (any exception that occurs is re thrown - no requirement to handle the
        // exception)
        //
        try {
            QueryManager qm = session.getWorkspace().getQueryManager();
            Query query = qm.createQuery(xpath, Query.XPATH);
            QueryResult result = query.execute();
            NodeIterator iterator = result.getNodes();
            return iterator;
        } catch (Exception ex) {
            throw new MapInfoRuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * return the CND definition of a node type deriving from mi:resource
     *
     * @param typeName name of the node type to define
     * @return CND string for the node type
     */
    public static String getCNDString(String typeName) {
        // Add mi:resource supertype
        return new StringBuilder().append("<mi='http://www.zalberio.com/jcr/resource/1.0'>").append("<nt='http://www.jcp.org/jcr/nt/1.0'>").append("<jcr='http://www.jcp.org/jcr/1.0'>").append("[").append(typeName).append("] > ").append("mi:resource").toString();
    }

    public static boolean isModified(String path, Calendar lastModified) {
        return isModified(null, path, lastModified);
    }

    /**
     * A null session opens a temporary login that is closed once the date has been read.
     */
    public static boolean isModified(Session session, String path, Calendar lastModified) {
        try {
            Calendar c_lastModified;
            if (session == null) {
                try (Session newSession = Repository.login()) {
                    // The given path is relative to the tenant, so the tenant root is prepended
                    // before reading the property.
                    String realPath = TenantUtilities.prependTenantRoot(newSession.getTenantRoot(), path);
                    c_lastModified = newSession.getJCRSession().getProperty(realPath + PATH_JCR_LAST_MODIFIED).getDate();
                }
            } else {
                String realPath = TenantUtilities.prependTenantRoot(session.getTenantRoot(), path);
                c_lastModified = session.getJCRSession().getProperty(realPath + PATH_JCR_LAST_MODIFIED).getDate();
            }

            // Any difference, earlier or later, counts as modified; only an exact match of the
            // timestamp returns false.
            if (c_lastModified.compareTo(lastModified) == 0) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            throw new MapInfoRuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * A null style, or one that is neither cacheable nor composite, is reported as not modified.
     */
    public static boolean isModified(Session session, IStyle style) {
        if (style != null) {
            if (style instanceof ICacheableResource) {
                if (((ICacheableResource) style).isModified(session)) {
                    return true;
                }
            } else if (style instanceof ICompositeStyle) {
                // This cast assumes every ICompositeStyle is a CompositeStyle; any other
                // implementation throws ClassCastException.
                CompositeStyle compositeStyle = (CompositeStyle) style;
                // Each sub-style is checked recursively and the first modified one returns true;
                // null sub-styles count as unmodified.
                if (isModified(session, compositeStyle.getLineStyle())) {
                    return true;
                }
                if (isModified(session, compositeStyle.getAreaStyle())) {
                    return true;
                }
                if (isModified(session, compositeStyle.getGridStyle())) {
                    return true;
                }
                if (isModified(session, compositeStyle.getPointStyle())) {
                    return true;
                }
                if (isModified(session, compositeStyle.getRasterStyle())) {
                    return true;
                }
                if (isModified(session, compositeStyle.getTextStyle())) {
                    return true;
                }
            }
        }
        return false;
    }
    private static final String USER_ID_NAMESPACE = "http://www.zalberio.com/midev/acl/userid/";
    private static final String USER_ID_PREFIX = "midevacluserid";

    public static void attachUserIdToSession(String userId, javax.jcr.Session jcrSession) {
        try {
            // A null user id is stored as an empty string, which getUserIdFromSession reads back
            // as null.
            if (userId == null) {
                userId = "";
            }
            // URL encoding keeps the id usable as part of a namespace URI.
            userId = URLEncoder.encode(userId, ENCODING_TYPE);
            // Namespace prefixes are session scoped, so the user id is stored in one and read back in later calls.
            jcrSession.setNamespacePrefix(USER_ID_PREFIX, USER_ID_NAMESPACE + userId);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when no id was attached, when it was empty, or when reading it fails, because
     * all exceptions are swallowed.
     */
    public static String getUserIdFromSession(javax.jcr.Session jcrSession) {
        String userId = null;
        try {

            userId = jcrSession.getNamespaceURI(USER_ID_PREFIX);
            // The fixed namespace prefix is stripped off, which leaves only the encoded user id.
            userId = userId.substring(USER_ID_NAMESPACE.length());
            userId = URLDecoder.decode(userId, ENCODING_TYPE);
            userId = userId.isEmpty() ? null : userId;
        } catch (Exception e) {
        }
        return userId;
    }
}
