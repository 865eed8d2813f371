/*
 * Loads a configuration through four readers: a file, a classpath resource, a byte array and an
 * input stream. Each goes through FileBasedConfigurationManager with a Properties factory, and the
 * test reads the source key back. Further tests check that the manager keeps the loaded object
 * until reload, and that a missing file, resource or stream fails with a message naming it. The
 * last test checks that ConfigurationReaders iterates its list in reverse.
 */
package com.zalberio.midev.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigurationTest
{
    /**
     * JUnit supplies a fresh, empty temporary directory, so none.properties below never exists.
     */
    @TempDir
    Path m_dir;

    // Reads the configuration as properties, as an application's factory would.
    private static final IConfigurationFactory<Properties> PROPERTIES_FACTORY = reader -> {
        // try-with-resources closes the stream, and a read failure becomes an
        // UncheckedIOException.
        try (InputStream in = reader.openInputStream())
        {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    };

    /**
     * A new manager on each call, so no cached configuration carries over from one reader to the
     * next.
     */
    private static String source(IConfigurationReader reader)
    {
        return new FileBasedConfigurationManager<>(reader, PROPERTIES_FACTORY).getConfig().getProperty("source");
    }

    @Test
    void suppliesConfigurationThroughEachReader() throws IOException
    {
        File file = Files.writeString(m_dir.resolve("app.properties"), "source=file\n").toFile();
        assertEquals("file", source(new FileBasedConfigReader(file.getPath())));
        assertEquals("classpath", source(new ClasspathBasedConfigReader("com/zalberio/midev/configuration/test-config.properties")));
        // ISO 8859-1 bytes match what Properties.load(InputStream) decodes.
        assertEquals("bytes", source(new InputStreamConfigReader("source=bytes".getBytes(StandardCharsets.ISO_8859_1))));
        assertEquals("stream", source(new InputStreamConfigReader(new ByteArrayInputStream("source=stream".getBytes(StandardCharsets.ISO_8859_1)))));

        // the manager keeps its configuration until reload
        FileBasedConfigurationManager<Properties> manager =
                new FileBasedConfigurationManager<>(new FileBasedConfigReader(file.getPath()), PROPERTIES_FACTORY);
        Properties first = manager.getConfig();
        Files.writeString(file.toPath(), "source=changed\n");
        // Rewriting the file does not change getConfig: the same instance comes back until reload
        // reads the file again.
        assertSame(first, manager.getConfig());
        manager.reload();
        assertEquals("changed", manager.getConfig().getProperty("source"));
    }

    @Test
    void missingConfigurationGivesResolvedMessages()
    {
        String path = new File(m_dir.toFile(), "none.properties").getPath();
        FileBasedConfigurationManager<Properties> manager =
                new FileBasedConfigurationManager<>(new FileBasedConfigReader(path), PROPERTIES_FACTORY);
        ConfigurationRuntimeException e = assertThrows(ConfigurationRuntimeException.class, manager::getConfig);
        // The message carries the path exactly as it was given to the reader.
        assertEquals("The configuration file " + path + " could not be opened.", e.getMessage());

        e = assertThrows(ConfigurationRuntimeException.class,
                () -> new ClasspathBasedConfigReader("no/such.properties").openInputStream());
        assertEquals("The configuration file no/such.properties could not be opened.", e.getMessage());

        // The cast selects the byte-array constructor, and the failure comes from openInputStream,
        // not from construction.
        e = assertThrows(ConfigurationRuntimeException.class,
                () -> new InputStreamConfigReader((byte[]) null).openInputStream());
        assertEquals("No input stream is available for the configuration.", e.getMessage());
    }

    @Test
    void readersAreIteratedLastFirst()
    {
        // The contents are empty because only the order is checked: b, added last, comes first.
        IConfigurationReader a = new InputStreamConfigReader(new byte[0]);
        IConfigurationReader b = new InputStreamConfigReader(new byte[0]);
        List<IConfigurationReader> order = new ArrayList<>();
        new ConfigurationReaders(new ArrayList<>(List.of(a, b))).forEach(order::add);
        assertEquals(List.of(b, a), order);
    }
}
