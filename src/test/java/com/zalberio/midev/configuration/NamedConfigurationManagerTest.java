/*
 * Stores an XML resource as admin, saves it and closes the session. It then reads the resource
 * back through NamedConfigurationManager by its path (folder plus resource name) and checks that
 * the content is unchanged.
 */
package com.zalberio.midev.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.zalberio.midev.repository.RepositoryTestSupport;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.repository.XMLResourceFactory;
import com.zalberio.midev.repository.spi.IXMLResource;

class NamedConfigurationManagerTest {

    @Test
    void readsTheNamedResourceAsAdmin() throws Exception {
        try (Session s = RepositoryTestSupport.loginAdmin()) {
            s.addResource("/config", XMLResourceFactory.newResource("<settings size='3'/>", "named.xml"));
            s.save();
        }
        IXMLResource config = new NamedConfigurationManager<IXMLResource>("/config/named.xml").getConfig();
        assertEquals("<settings size='3'/>", config.getContent());
    }
}
