package com.zalberio.midev.repository;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.midev.repository.standin.XMLDocumentResource;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RepositorySessionTest {

    @Test
    void categoriesAddListMoveRemove() throws Exception {
        try (Session s = RepositoryTestSupport.loginAdmin()) {
            assertTrue(s.addCategory("/cat/a/b"));
            s.save();
            assertEquals(Arrays.asList("a"), s.listCategory("/cat"));
            assertTrue(s.moveCategory("/cat/a", "/cat2/a"));
            s.save();
            assertFalse(s.pathExists("/cat/a"));
            assertEquals(Arrays.asList("b"), s.listCategory("/cat2/a"));
            assertTrue(s.removeCategory("/cat2"));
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
            assertEquals("/res", got.getPath());
            assertEquals(Arrays.asList("/res/m1.xml"), s.listResource("/res", XMLDocumentResource.TYPE, true));

            s.updateResource("/res/m1.xml", XMLResourceFactory.newResource("<map name='m2'/>", "m1.xml"));
            s.save();
            assertEquals("<map name='m2'/>", ((IXMLResource) s.getResource("/res/m1.xml", null)).getContent());

            assertTrue(s.moveResource("/res/m1.xml", "/res/sub/m1.xml"));
            s.save();
            assertFalse(s.pathExists("/res/m1.xml"));
            assertTrue(s.removeResource("/res/sub/m1.xml"));
            s.save();
            assertThrows(ResourceNotFoundException.class, () -> s.getResource("/res/sub/m1.xml", null));
        }
    }
}
