/*
 * Captures standard output while each program's main method runs, and checks the printed messages
 * alongside the repository content before and after. Helpers open a short admin session for every
 * add and read, so what a program run changes is saved and visible to the next check. Each test
 * uses its own top-level path in the shared repository, and files go to a JUnit temporary folder.
 */
package com.zalberio.midev.repository.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.zalberio.midev.repository.IXMLResource;
import com.zalberio.midev.repository.RepositoryTestSupport;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.repository.XMLResourceFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The two command-line programs, run through their main methods against the shared folder
 * repository.
 */
class ProgramsTest {

    /**
     * Per-test folder for backup files and exported XML, deleted by JUnit after the test.
     */
    @TempDir
    Path m_dir;

    /**
     * The folder path serves as the -u repository URL of both programs.
     */
    private static String home() {
        return RepositoryTestSupport.home().getPath();
    }

    private static void add(String category, String name, String xml) throws Exception {
        try (Session s = RepositoryTestSupport.loginAdmin()) {
            s.addResource(category, XMLResourceFactory.newResource(xml, name));
            s.save();
        }
    }

    private static String content(String path) throws Exception {
        try (Session s = RepositoryTestSupport.loginAdmin()) {
            // Returns null for an absent path instead of letting getResource throw
            // ResourceNotFoundException, so a removal can be checked with assertNull.
            return s.pathExists(path) ? ((IXMLResource) s.getResource(path, null)).getContent() : null;
        }
    }

    /** Runs the code and returns what it printed. */
    private static String printed(ThrowingRunnable code) throws Exception {
        // The original stream is kept so it can be put back whatever the code does.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Auto-flush, and the same UTF-8 used to decode the buffer below, keep the captured text
        // complete and readable.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            code.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }

    /**
     * Runnable cannot throw checked exceptions, which the main methods declare.
     */
    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    void backupThenRestoreBringsBackARemovedResource() throws Exception {
        add("/bk/sub", "doc.xml", "<doc id='1'/>");
        // The nested folder does not exist yet; the backup creates it and writes a file named
        // after -t, which the next assertions check.
        String dir = m_dir.resolve("a/b/c").toString();
        String out = printed(() -> BackupManager.main(new String[] {"-u", home(), "-a", "backup", "-d", dir, "-t", "bk"}));
        assertTrue(out.contains("Done"), out);
        assertTrue(new File(dir, "bk").isFile());
        // The progress is read through a static method after main returns, and is 100 once the
        // backup completed.
        assertEquals(100, BackupManager.getProgress());

        try (Session s = RepositoryTestSupport.loginAdmin()) {
            s.removeResource("/bk/sub/doc.xml");
            s.save();
        }
        assertNull(content("/bk/sub/doc.xml"));

        // Restoring from the same folder and -t name brings back the resource removed after the
        // backup.
        BackupManager.main(new String[] {"-u", home(), "-a", "restore", "-d", dir, "-t", "bk"});
        assertEquals("<doc id='1'/>", content("/bk/sub/doc.xml"));
    }

    @Test
    void backupManagerUsageAndMissingOptions() throws Exception {
        assertTrue(printed(() -> BackupManager.main(new String[0])).startsWith("Usage: -u url -a [backup | restore] -d dir"));
        // An -a value other than backup or restore is reported as a missing -a.
        assertEquals("missing -a, use '-h' for details.",
                printed(() -> BackupManager.main(new String[] {"-a", "copy", "-u", "x"})).trim());
        assertEquals("missing -u, use '-h' for details.",
                printed(() -> BackupManager.main(new String[] {"-a", "backup", "-d", "x"})).trim());
        // trim drops the line ending println adds.
        assertEquals("missing -d, use '-h' for details.",
                printed(() -> BackupManager.main(new String[] {"-a", "restore", "-u", "x"})).trim());
    }

    @Test
    void exportThenImportOfTwoXmlFiles() throws Exception {
        add("/xl", "a.xml", "<a/>");
        add("/xl", "b.xml", "<b/>");
        File folder = m_dir.toFile();
        // Export writes the resources below -p into the folder, mirroring their repository path,
        // so /xl/b.xml becomes xl/b.xml.
        String exported = printed(() -> XMLResourceLoader.main("-u", home(), "-e", "-f", folder.getPath(), "-p", "/xl"));
        assertTrue(exported.contains("Total 2 resources were written"), exported);
        assertEquals("<b/>", FileUtils.readFileToString(new File(folder, "xl/b.xml"), StandardCharsets.UTF_8));

        // Import loads the folder's tree under -p, so the xl subfolder becomes /copy/xl.
        String imported = printed(() -> XMLResourceLoader.main("-u", home(), "-i", "-f", folder.getPath(), "-p", "/copy"));
        assertTrue(imported.contains("Total 2 resources were loaded"), imported);
        assertEquals("<a/>", content("/copy/xl/a.xml"));
        assertEquals("<b/>", content("/copy/xl/b.xml"));

        // add-only leaves what is there
        FileUtils.writeStringToFile(new File(folder, "xl/a.xml"), "<a v='2'/>", StandardCharsets.UTF_8);
        // With -a an existing resource is kept, so the changed a.xml file is not loaded.
        XMLResourceLoader.main("-u", home(), "-i", "-a", "-f", folder.getPath(), "-p", "/copy");
        assertEquals("<a/>", content("/copy/xl/a.xml"));
    }

    @Test
    void upgradeStripsAByteOrderMarkBeforeReparsing() throws Exception {
        // The stored content starts with the byte-order mark character U+FEFF.
        add("/up", "bom.xml", "\uFEFF<doc/>");
        String out = printed(() -> XMLResourceLoader.main("-u", home(), "-U"));
        assertFalse(out.contains("Error /up/bom.xml"), out);
        // After the upgrade the mark is gone and the document is written back with an XML
        // declaration.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><doc/>", content("/up/bom.xml"));
    }

    @Test
    void xmlResourceLoaderHelpAndMissingOptions() throws Exception {
        assertTrue(printed(() -> XMLResourceLoader.main("-h")).startsWith("usage: XMLResourceLoader"));
        assertTrue(printed(() -> XMLResourceLoader.main()).startsWith("Missing option [U|e|i]."));
        assertTrue(printed(() -> XMLResourceLoader.main("-e")).startsWith("Missing option -f."));
        // A folder that does not exist is reported with its path before anything is imported.
        assertTrue(printed(() -> XMLResourceLoader.main("-i", "-f", "/no/such/folder"))
                .startsWith("Local folder is not found - /no/such/folder"));
    }
}
