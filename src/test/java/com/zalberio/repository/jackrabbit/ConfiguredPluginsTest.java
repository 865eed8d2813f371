/*
 * Starts a Jackrabbit repository from the shipped repository.xml in a fresh temporary home and
 * checks the plug-ins it configures. One test logs in a user with an unchecked password, finds
 * indexed words in an attribute and in Japanese text, and imports an export without losing
 * jcr:created. The other checks the stored credentials of a user created at such a login. Each
 * test bootstraps its own home and shuts the repository down in finally.
 */
package com.zalberio.repository.jackrabbit;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.midev.repository.JCRUtilities;
import com.zalberio.midev.repository.Repository;
import com.zalberio.midev.repository.RepositoryTestSupport;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.repository.XMLResourceFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.api.JackrabbitSession;
import org.apache.jackrabbit.api.security.user.User;
import org.apache.jackrabbit.core.security.authentication.CryptedSimpleCredentials;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The plug-ins at work in a repository made from the shipped repository.xml.
 */
class ConfiguredPluginsTest {

    /**
     * JUnit supplies a new temporary directory for each test.
     */
    @TempDir
    Path m_dir;

    @Test
    void shippedConfigurationRunsThePlugins() throws Exception {
        Properties props = new Properties();
        // Each test uses its own home below the temporary directory, "plug" or "trust".
        props.setProperty("repository.home", new File(m_dir.toFile(), "plug").getPath());
        props.setProperty("repository.config", "classpath:com/zalberio/repository/jackrabbit/repository.xml");
        RepositoryTestSupport.useBootstrapProperties(m_dir.toFile(), props);
        try {
            // TrustTokenLoginModule: a user id is enough, and the user is created
            try (Session zed = RepositoryTestSupport.loginAs("zed", "not checked")) {
                assertEquals("zed", zed.getJCRSession().getUserID());
            }
            try (Session admin = RepositoryTestSupport.loginAs("admin", "admin")) {
                // The admin's user manager now finds zed, so the trusted login created the user.
                assertNotNull(((JackrabbitSession) admin.getJCRSession()).getUserManager().getAuthorizable("zed"));

                // FullXMLParser: a word that stands only in an attribute is found (indexed in the
                // background, so wait up to 30 s for it on a slow machine)
                admin.addResource("/plug", XMLResourceFactory.newResource("<layer title='Zanzibar'>東京タワー</layer>", "z.xml"));
                admin.save();
                List<String> found = List.of();
                // Polls every 100 ms and stops as soon as the query returns a match.
                for (int i = 0; i < 300 && found.isEmpty(); i++) {
                    Thread.sleep(100);
                    // The query asks for 'zanzibar' in lower case although the attribute holds
                    // 'Zanzibar'.
                    found = JCRUtilities.searchNodeNames(admin.getJCRSession(), "/jcr:root/plug//*[jcr:contains(., 'zanzibar')]");
                }
                // The match is the jcr:content node under the file node, not the file node itself.
                assertEquals(List.of("/plug/z.xml/jcr:content"), found);
                // CombineCJAnalyzer: a run of Japanese text is one token, found whole but not by a part
                assertEquals(found, JCRUtilities.searchNodeNames(admin.getJCRSession(), "/jcr:root/plug//*[jcr:contains(., '東京タワー')]"));
                assertEquals(List.of(), JCRUtilities.searchNodeNames(admin.getJCRSession(), "/jcr:root/plug//*[jcr:contains(., '東京')]"));

                // ProtectedPropertyImporter: an import keeps the original jcr:created
                Calendar created = admin.getNode("/plug").getProperty("jcr:created").getDate();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                admin.exportXML(out, "/plug");
                admin.removeCategory("/plug");
                admin.save();
                // The short pause means that a node re-created on import would get a later
                // creation time and fail the comparison.
                Thread.sleep(20);
                // The export is imported back at the root, recreating /plug with its original
                // properties.
                admin.importXML(new ByteArrayInputStream(out.toByteArray()), "/", false);
                admin.save();
                assertEquals(created.getTimeInMillis(), admin.getNode("/plug").getProperty("jcr:created").getDate().getTimeInMillis());
            }
        } finally {
            // Shutting down in finally lets the next test bootstrap a new repository even after a
            // failure.
            Repository.shutdown();
        }
    }

    @Test
    void aUserMadeAtATrustedLoginDoesNotGetItsIdAsPassword() throws Exception {
        Properties props = new Properties();
        props.setProperty("repository.home", new File(m_dir.toFile(), "trust").getPath());
        props.setProperty("repository.config", "classpath:com/zalberio/repository/jackrabbit/repository.xml");
        RepositoryTestSupport.useBootstrapProperties(m_dir.toFile(), props);
        try {
            // Logging in once is enough to create yan; the session is closed at once.
            RepositoryTestSupport.loginAs("yan", "not checked").close();
            try (Session admin = RepositoryTestSupport.loginAs("admin", "admin")) {
                User yan = (User) ((JackrabbitSession) admin.getJCRSession()).getUserManager().getAuthorizable("yan");
                // The stored credentials must not accept the user id as the password.
                assertFalse(((CryptedSimpleCredentials) yan.getCredentials()).matches(new SimpleCredentials("yan", "yan".toCharArray())));
            }
        } finally {
            Repository.shutdown();
        }
    }
}
