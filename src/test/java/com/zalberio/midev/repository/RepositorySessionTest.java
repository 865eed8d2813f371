/*
 * Exercises the Session wrapper against the one folder repository that RepositoryTestSupport
 * shares across all repository tests. Since that content outlives each test, every test works
 * under its own top-level path. Changes are saved before they are checked, and each test closes
 * its sessions with try-with-resources. Beyond the session calls, the tests cover tenant paths,
 * permissions of a newly created user, node type registration from CND, XML resource type
 * detection, exception messages and the resource cache's copy and invalidation rules.
 */
package com.zalberio.midev.repository;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.midev.repository.cache.ResourceCache;
import com.zalberio.midev.repository.local.LocalNodeTypeManager;
import com.zalberio.midev.repository.standin.XMLDocumentResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class RepositorySessionTest {

    @Test
    void categoriesAddListMoveRemove() throws Exception {
        try (Session s = RepositoryTestSupport.loginAdmin()) {
            // Intermediate categories are created as needed: after adding /cat/a/b, listing /cat
            // yields "a".
            assertTrue(s.addCategory("/cat/a/b"));
            s.save();
            // listCategory returns child names, whereas listResource below returns full paths.
            assertEquals(Arrays.asList("a"), s.listCategory("/cat"));
            // The target parent /cat2 does not exist yet and is created by the move.
            assertTrue(s.moveCategory("/cat/a", "/cat2/a"));
            s.save();
            assertFalse(s.pathExists("/cat/a"));
            assertEquals(Arrays.asList("b"), s.listCategory("/cat2/a"));
            assertTrue(s.removeCategory("/cat2"));
            // /cat still exists, now empty, after its child was moved away, so removing it also
            // reports true.
            assertTrue(s.removeCategory("/cat"));
            s.save();
            assertFalse(s.pathExists("/cat2"));
        }
    }

    @Test
    void resourcesAddGetUpdateMoveRemove() throws Exception {
        try (Session s = RepositoryTestSupport.loginAdmin()) {
            IXMLResource doc = XMLResourceFactory.newResource("<map name='m1'/>", "m1.xml");
            assertTrue(s.addResource("/res", doc));
            s.save();
            IXMLResource got = (IXMLResource) s.getResource("/res/m1.xml", null);
            assertEquals("<map name='m1'/>", got.getContent());
            // A stored resource's path is its category, while its id is the name given at
            // creation, so the full path is path + "/" + id.
            assertEquals("/res", got.getPath());
            assertEquals(Arrays.asList("/res/m1.xml"), s.listResource("/res", XMLDocumentResource.TYPE, true));
            // Adding an id that already exists under the category throws instead of returning
            // false.
            assertThrows(PathAlreadyExistsException.class, () -> s.addResource("/res", doc));

            // The replacement carries the same name as the stored resource, so the content changes
            // in place at /res/m1.xml.
            s.updateResource("/res/m1.xml", XMLResourceFactory.newResource("<map name='m2'/>", "m1.xml"));
            s.save();
            assertEquals("<map name='m2'/>", ((IXMLResource) s.getResource("/res/m1.xml", null)).getContent());

            // The target category /res/sub is created by the move.
            assertTrue(s.moveResource("/res/m1.xml", "/res/sub/m1.xml"));
            s.save();
            assertFalse(s.pathExists("/res/m1.xml"));
            assertTrue(s.removeResource("/res/sub/m1.xml"));
            s.save();
            ResourceNotFoundException missing = assertThrows(ResourceNotFoundException.class,
                    () -> s.getResource("/res/sub/m1.xml", null));
            // The message is "Resource not found - " followed by the requested path.
            assertEquals("Resource not found - /res/sub/m1.xml", missing.getMessage());
        }
    }

    @Test
    void refreshedResourceComesBackWithItsStoredContent() throws Exception {
        try (Session s = RepositoryTestSupport.loginAdmin()) {
            s.addResource("/refresh", XMLResourceFactory.newResource("<map/>", "r.xml"));
            s.save();
            Resource stored = s.getResource("/refresh/r.xml", null);
            assertEquals("<map/>", ((IXMLResource) s.refreshResource(stored, null)).getContent());
        }
    }

    @Test
    void searchByXPathAndSql() throws Exception {
        try (Session s = RepositoryTestSupport.loginAdmin()) {
            s.addResource("/search", XMLResourceFactory.newResource("<layer/>", "found.xml"));
            s.save();
            // The XPath is rooted at /jcr:root and matches any node of type mi:xmlDocument below
            // /search; the result's id is the node name.
            List<Resource> byXPath = s.searchResource("/jcr:root/search//element(*, mi:xmlDocument)", null);
            assertEquals(1, byXPath.size());
            assertEquals("found.xml", byXPath.get(0).getId());
            // The SQL query matches the same type by path prefix and returns full paths rather
            // than resources.
            assertEquals(Arrays.asList("/search/found.xml"),
                    s.searchResourceName("SELECT * FROM mi:xmlDocument WHERE jcr:path LIKE '/search/%'"));
        }
    }

    @Test
    void exportThenImportSubtreeAsSystemView() throws Exception {
        try (Session s = RepositoryTestSupport.loginAdmin()) {
            s.addResource("/exp/in", XMLResourceFactory.newResource("<a/>", "kept.xml"));
            s.save();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The system view holds the /exp node itself, so importing it under "/" after removing
            // /exp recreates /exp with its subtree.
            s.exportXML(out, "/exp");
            s.removeCategory("/exp");
            s.save();
            s.importXML(new ByteArrayInputStream(out.toByteArray()), "/", false);
            s.save();
            assertEquals("<a/>", ((IXMLResource) s.getResource("/exp/in/kept.xml", null)).getContent());
        }
    }

    @Test
    void tenantSessionWorksUnderItsRootAndImpersonatesAdmin() throws Exception {
        // Tenant "7" gets the root "/T7"; paths given to this session are taken below it, so
        // /shared/maps is stored at /T7/shared/maps, as the admin login without tenant confirms
        // after the block.
        try (Session tenant = RepositoryTestSupport.login("admin", "admin", "7")) {
            assertEquals("/T7", tenant.getTenantRoot());
            tenant.addCategory("/shared/maps");
            tenant.save();
            assertEquals(Arrays.asList("maps"), tenant.listCategory("/shared"));
            // The impersonated session logs in as admin but keeps the tenant root of the session
            // it came from.
            try (Session admin = JCRUtilities.impersonateAdmin(tenant)) {
                assertEquals("admin", admin.getJCRSession().getUserID());
                assertEquals("/T7", admin.getTenantRoot());
            }
        }
        try (Session s = RepositoryTestSupport.loginAdmin()) {
            assertTrue(s.pathExists("/T7/shared/maps"));
        }
    }

    @Test
    void permissionChecksOfTheSessionUser() throws Exception {
        try (Session s = RepositoryTestSupport.loginAdmin()) {
            s.addCategory("/perm");
            s.save();
            assertTrue(s.hasPermissions("/perm", Session.ALL));
            s.checkPermissions("/perm", Session.READ | Session.ADD);
            // The new user is created in this admin session and used by the second login below.
            s.getACLManager().createUser("reader", "reader");
        }
        try (Session s = RepositoryTestSupport.login("reader", "reader", null)) {
            assertTrue(s.hasPermissions("/perm", Session.READ));
            // The new user can read the category admin created but not add to it, and
            // checkPermissions reports a missing right by throwing rather than returning false.
            assertFalse(s.hasPermissions("/perm", Session.ADD));
            assertThrows(java.security.AccessControlException.class, () -> s.checkPermissions("/perm", Session.REMOVE));
        }
    }

    @Test
    void nodeTypeRegistrationFromCnd() throws Exception {
        try (Session s = RepositoryTestSupport.loginAdmin()) {
            LocalNodeTypeManager types = new LocalNodeTypeManager(s.getJCRSession());
            // A CND text declaring the namespace prefix first, then a node type that extends
            // mi:resource.
            types.registerNodeType("<mi='http://www.zalberio.com/jcr/resource/1.0'>\n[mi:testStyle] > mi:resource");
            assertTrue(types.hasNodeType("mi:testStyle"));
            NodeTypeRegistrationException bad = assertThrows(NodeTypeRegistrationException.class,
                    () -> types.registerNodeType("[broken"));
            assertNotNull(bad.getCause());
        }
    }

    @Test
    void xmlFactoryRejectsWhatNoResourceTypeReads() {
        // Content that is not XML is rejected when creating the resource, and getResourceType
        // detects the resource type from the stream content.
        assertThrows(RepositoryRuntimeException.class, () -> XMLResourceFactory.newResource("not xml", "x.xml"));
        assertEquals(XMLDocumentResource.TYPE,
                XMLResourceFactory.getResourceType(new ByteArrayInputStream("<doc/>".getBytes())));
    }

    @Test
    void exceptionKeepsCauseGivenAfterMessageArguments() {
        Exception cause = new Exception("underlying");
        // The last argument is taken as the cause, while the path fills the message "Path already
        // exists - /p".
        assertSame(cause, new PathAlreadyExistsException("/p", cause).getCause());
        assertEquals("Path already exists - /p", new PathAlreadyExistsException("/p", cause).getMessage());
    }

    @Test
    void cacheHandsOutCopiesUntilTheStoredResourceChanges() throws Exception {
        try (Session s = RepositoryTestSupport.loginAdmin()) {
            s.addResource("/cache", XMLResourceFactory.newResource("<c/>", "c.xml"));
            s.save();
            // A fresh cache, so its contents depend only on this test.
            ResourceCache cache = new ResourceCache();
            Cached cached = new Cached("/cache/c.xml", s.getResource("/cache/c.xml", null).getLastModified());
            cache.put(cached.getId(), cached);
            // While the stored resource is unchanged, get hands out a copy rather than the cached
            // object.
            assertNotSame(cached, cache.get(cached.getId(), s));
            s.updateResource("/cache/c.xml", XMLResourceFactory.newResource("<c v='2'/>", "c.xml"));
            s.save();
            // After the update the node's last-modified time differs from the one captured in the
            // cached entry, so it counts as modified and get returns null.
            assertNull(cache.get(cached.getId(), s));
        }
    }

    /** A cacheable resource known by its path and the time stamp it was read at. */
    private static final class Cached implements ICacheableResource {
        private final String m_path;
        private final Calendar m_lastModified;

        Cached(String path, Calendar lastModified) {
            m_path = path;
            m_lastModified = lastModified;
        }

        public ICacheableResource getCopy() {
            return new Cached(m_path, m_lastModified);
        }

        /**
         * Compares the time stamp taken at read time with the stored node's, through JCRUtilities.
         */
        public boolean isModified(Session session) {
            return JCRUtilities.isModified(session, m_path, m_lastModified);
        }

        public boolean isModified() {
            // Holds no local edits, so this check always reports false.
            return false;
        }

        public String getId() {
            return m_path;
        }

        public String getPath() {
            // The parent of the full path, for example "/cache" for "/cache/c.xml", matching how
            // stored resources report their path.
            return JCRUtilities.getParentPath(m_path);
        }

        public String getType() {
            // The same node type name that the searches in this class query for.
            return "mi:xmlDocument";
        }

        public Calendar getLastModified() {
            return m_lastModified;
        }
    }
}
