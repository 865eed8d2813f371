package com.zalberio.midev.repository;

import com.zalberio.midev.security.SecurityContext;
import com.zalberio.midev.security.SecurityContextHolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.io.FileUtils;

/**
 * One folder repository (in-process Jackrabbit with its default configuration) shared by the
 * repository tests of a test run; it is deleted when the JVM ends.
 */
public final class RepositoryTestSupport {

    /**
     * Created on first use and shared by every repository test in the JVM.
     */
    private static File s_home;

    static {
        // Derby (Jackrabbit's default persistence) writes its log beside the build, not in the working folder.
        System.setProperty("derby.stream.error.file", new File("target", "derby.log").getAbsolutePath());
    }

    private RepositoryTestSupport() {
    }

    /**
     * Synchronized so that only one folder and one shutdown hook are made.
     */
    public static synchronized File home() {
        if (s_home == null) {
            try {
                s_home = Files.createTempDirectory("repo-test").toFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            final File home = s_home;
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                // The repository is stopped before its folder is deleted, since a running
                // repository still has files open in it.
                Repository.shutdown();
                FileUtils.deleteQuietly(home);
            }));
        }
        return s_home;
    }

    /** Points the repository at the shared folder and logs in as the given user. */
    public static Session login(String user, String password, String tenant) throws Exception {
        // With no default URL set, whatever repository is running is stopped before the shared
        // folder is set as the URL.
        if (Repository.getDefaultUrl() == null) {
            Repository.shutdown();
        }
        Repository.setDefaultURL(home().getPath());
        return loginAs(user, password, tenant);
    }

    /** Logs in to the repository as it is set, as the given user. */
    public static Session loginAs(String user, String password, String tenant) throws Exception {
        // Cleared first so that the holder has exactly one context, the one Repository.login uses.
        // The password bytes are in the platform charset.
        SecurityContextHolder.getSecurityContexts().clear();
        SecurityContextHolder.getSecurityContexts().add(new SecurityContext(user, password.getBytes(), tenant));
        return Repository.login();
    }

    public static Session loginAs(String user, String password) throws Exception {
        return loginAs(user, password, null);
    }

    public static Session loginAdmin() throws Exception {
        return login("admin", "admin", null);
    }

    /** Points the repository at a bootstrap properties file written in dir. */
    public static void useBootstrapProperties(File dir, Properties props) throws IOException {
        File config = new File(dir, "bootstrap.properties");
        try (Writer out = new FileWriter(config)) {
            props.store(out, null);
        }
        // Stopped so that the next login starts from the new file.
        Repository.shutdown();
        // a config file of an earlier test may be gone, and setConfigLocation compares with it
        Repository.setConfigLocation(null);
        Repository.setConfigLocation(config);
    }
}
