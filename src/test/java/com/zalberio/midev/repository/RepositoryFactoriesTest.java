/*
 * Checks how JCR repositories are located by URL or parameter map through the RepositoryFactory
 * implementations registered for ServiceLoader, which JcrUtils.getRepository tries in turn. The
 * tests share static state held in Repository (default URL, config location) and in
 * PreconfiguredRepositoryFactory, so each test restores or shuts it down in a finally block.
 * Repositories opened on the per-test temporary folder are closed before the test ends. The last
 * test runs one repository in-process with RMI export, then as a separate server reached only
 * through an rmi: URL.
 */
package com.zalberio.midev.repository;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import javax.jcr.RepositoryFactory;
import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.api.JackrabbitRepository;
import org.apache.jackrabbit.commons.JcrUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepositoryFactoriesTest {

    /**
     * JUnit creates a fresh folder for each test and deletes it afterwards, so repositories opened
     * here must be shut down inside the test.
     */
    @TempDir
    Path m_dir;

    @Test
    void factoriesAreFoundThroughTheServiceFile() {
        List<String> names = new ArrayList<>();
        // ServiceLoader reads the META-INF/services entries for javax.jcr.RepositoryFactory on the
        // test classpath, so a factory missing from that file is absent from this list.
        for (RepositoryFactory factory : ServiceLoader.load(RepositoryFactory.class)) {
            names.add(factory.getClass().getName());
        }
        // The message lists every factory found, which shows what was registered when the
        // assertion fails.
        assertTrue(names.contains(BootstrapRepositoryFactory.class.getName()), names.toString());
        assertTrue(names.contains(PreconfiguredRepositoryFactory.class.getName()), names.toString());
    }

    @Test
    void preconfiguredRepositoryIsHandedOutForAnyParameters() throws Exception {
        // The file URI of the shared test folder is handed to the registered factories, which open
        // the in-process repository on it.
        javax.jcr.Repository repository = JcrUtils.getRepository(RepositoryTestSupport.home().toURI().toString());
        PreconfiguredRepositoryFactory.setRepository(repository);
        try {
            // JcrUtils returns the first non-null answer, so getting the same instance for a
            // parameter no other factory knows shows the preconfigured factory answers regardless
            // of the parameters.
            assertSame(repository, JcrUtils.getRepository("any:thing"));
        } finally {
            // Cleared in finally so the static repository is not handed to lookups in later tests.
            PreconfiguredRepositoryFactory.setRepository(null);
        }
    }

    @Test
    void aNewDefaultUrlGetsTheResourceNodeTypesInItsOwnRepository() throws Exception {
        // Logging in once and closing starts the shared repository, so the next line switches away
        // from a running one.
        RepositoryTestSupport.loginAdmin().close();
        // The new default URL is a plain folder path, so the next login opens a second in-process
        // repository there; storing an XML resource in it needs the resource node types registered
        // in that repository too.
        Repository.setDefaultURL(new File(m_dir.toFile(), "second").getPath());
        try (Session second = RepositoryTestSupport.loginAs("admin", "admin")) {
            second.addResource("/second", XMLResourceFactory.newResource("<map/>", "r.xml"));
            second.save();
            assertEquals("<map/>", ((IXMLResource) second.getResource("/second/r.xml", null)).getContent());
        } finally {
            // Closes the repository on the temporary folder before JUnit deletes it.
            Repository.shutdown();
        }
    }

    @Test
    void bootstrapRepositoryIsReachedOverRmiOnLoopback() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port; the socket is closed right away so RMI can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty("repository.home", new File(m_dir.toFile(), "boot").getPath());
        props.setProperty("rmi.enabled", "true");
        props.setProperty("rmi.port", String.valueOf(port));
        props.setProperty("rmi.name", "boot");
        // Writes bootstrap.properties in the temp folder and makes it the repository
        // configuration, so the next login starts a repository that is also exported over RMI.
        RepositoryTestSupport.useBootstrapProperties(m_dir.toFile(), props);
        JackrabbitRepository server = null;
        try {
            try (Session local = RepositoryTestSupport.loginAs("admin", "admin")) {
                local.addCategory("/overRmi");
                local.save();
            }
            javax.jcr.Repository remote = JcrUtils.getRepository("rmi://localhost:" + port + "/boot");
            // A plain JCR login on the remote repository, bypassing the Session wrapper, shows the
            // category saved locally is visible over RMI.
            javax.jcr.Session session = remote.login(new SimpleCredentials("admin", "admin".toCharArray()));
            try {
                assertTrue(session.getRootNode().hasNode("overRmi"));
            } finally {
                session.logout();
            }
            // the server on its own, and a client on the rmi: URL that stores, reads and searches
            Repository.shutdown();
            // Starts the repository from the same bootstrap file directly through the factory; the
            // cast gives access to shutdown, which the finally block needs.
            server = (JackrabbitRepository) JcrUtils.getRepository(Map.of(
                    BootstrapRepositoryFactory.CONFIG_FILE_PROPERTY, Repository.getConfigLocation().getPath()));
            // From here every Session login goes through the rmi: client, so add, read and search
            // below cross RMI.
            Repository.setDefaultURL("rmi://localhost:" + port + "/boot");
            try (Session client = RepositoryTestSupport.loginAs("admin", "admin")) {
                client.addResource("/overRmi", XMLResourceFactory.newResource("<layer/>", "r.xml"));
                client.save();
                assertEquals("<layer/>", ((IXMLResource) client.getResource("/overRmi/r.xml", null)).getContent());
                assertEquals(1, client.searchResource("/jcr:root/overRmi//element(*, mi:xmlDocument)", null).size());
            }
        } finally {
            // The client side is shut down before the server it talks to.
            Repository.shutdown();
            if (server != null) {
                server.shutdown();
            }
        }
    }
}
