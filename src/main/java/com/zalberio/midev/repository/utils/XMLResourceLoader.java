package com.zalberio.midev.repository.utils;

import com.zalberio.midev.repository.IXMLResource;
import com.zalberio.midev.repository.JCRUtilities;
import com.zalberio.midev.repository.Repository;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.repository.XMLResourceFactory;
import com.zalberio.midev.security.SecurityContext;
import com.zalberio.midev.security.SecurityContextHolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * This is a stand alone tool for local developers to load/export resources in bulk for a jcr repository
 *
 */
public final class XMLResourceLoader
{
    /** These constants are drawn from how jackrabbit stores mi:resource types */
    private static final String PATH_PROPERTY = "/{http://www.jcp.org/jcr/1.0}content/{http://www.jcp.org/jcr/1.0}data";
    /**
     * Matches every node of type mi:resource below wherever it is appended; on its own it searches
     * the whole repository.
     */
    private static final String XPATH_ALL_RESOURCE = "//element(*, mi:resource)";

    /**
     * private constructor because this is a utility class
     */
    private XMLResourceLoader()
    {
    }

    /**
     * main method that's the entry point for the utility
     *
     * @param args command line args
     *
     * @throws Exception
     */
    public static void main(String... args) throws Exception
    {
        CommandLineParser parser = new BasicParser();
        CommandLine cmd = parser.parse(getOptions(), args);

        String folder = cmd.getOptionValue("f");
        boolean addOnly = cmd.hasOption("a");
        boolean verbose = cmd.hasOption("v");

        // -h wins over everything; -e and -i need an existing local folder from -f; with neither,
        // -U is required.
        boolean displayHelp = false;
        if (cmd.hasOption("h"))
        {
            displayHelp = true;
        }
        else if (cmd.hasOption("e") || cmd.hasOption("i"))
        {
            if (!cmd.hasOption("f"))
            {
                System.out.println("Missing option -f.");
                displayHelp = true;
            }
            else if (!new File(folder).exists())
            {
                System.out.println("Local folder is not found - " + folder);
                displayHelp = true;
            }
        }
        else if (!cmd.hasOption("U"))
        {
            System.out.println("Missing option [U|e|i].");
            displayHelp = true;
        }

        if (displayHelp)
        {
            HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp("XMLResourceLoader", getOptions());
            return;
        }

        String url = "http://localhost:8080/RepositoryService/rmi";
        if (cmd.hasOption("u"))
        {
            url = cmd.getOptionValue("u");
        }

        String path = "/";
        if (cmd.hasOption("p"))
        {
            path = cmd.getOptionValue("p");
        }

        Session session = null;
        try
        {
            Repository.setDefaultURL(url);
            // Hard-coded admin credentials are registered in the global security context before
            // login.
            SecurityContext sc = new SecurityContext("admin", "admin".getBytes());
            SecurityContextHolder.getSecurityContexts().add(sc);
            System.out.println("Connect to repository " + Repository.getDefaultUrl());
            session = Repository.login();

            if (cmd.hasOption("U"))
            {
                System.out.printf("%nUpgrade...%n");
                long start_time = System.currentTimeMillis();
                long count = upgradeResources(session, verbose);
                long end_time = System.currentTimeMillis();
                System.out.println("Total " + count + " resources were upgraded in " + ((end_time - start_time) / 1000) + " seconds.");
            }

            if (cmd.hasOption("e"))
            {
                if (!session.pathExists(path))
                {
                    System.out.println("Repository path is not found - " + path);
                    // Exits right away; the finally block below does not run, so no logout or
                    // shutdown happens.
                    Runtime.getRuntime().exit(1);
                }

                System.out.printf("%nExport...%n");
                System.out.println("Write to " + folder);
                long start_time = System.currentTimeMillis();
                long count = exportResources(session, folder, path, verbose);
                long end_time = System.currentTimeMillis();
                System.out.println("Total " + count + " resources were written in " + ((end_time - start_time) / 1000) + " seconds.");
            }

            if (cmd.hasOption("i"))
            {
                if (!session.pathExists(path))
                {
                    System.out.println("Repository path is not found - " + path + ". It will be created.");
                }

                System.out.printf("%nImport...%n");
                System.out.println("Read from " + folder);
                long start_time = System.currentTimeMillis();
                long count = importResources(session, new File(folder), path, !addOnly, verbose);
                long end_time = System.currentTimeMillis();
                System.out.println("Total " + count + " resources were loaded in " + ((end_time - start_time) / 1000) + " seconds.");
            }

            System.out.printf("%nDone.%n");
        }
        finally
        {
            // Runs even when login failed and session is still null.
            Repository.logout(session);
            Repository.shutdown();
        }
    }

    /**
     * Upgrades all resources in the repository to use the XMLResourceFactory.
     *
     * @param session A repository session.
     * @param verbose If true, outputs to the console.
     *
     * @return the total resources upgraded
     */
    public static long upgradeResources(Session session, boolean verbose)
    {
        long count = 0;
        List<String> resources = session.searchResourceName(XPATH_ALL_RESOURCE);
        // Sorted so console output and processing order are predictable.
        Collections.sort(resources);
        for (String resourcePath : resources)
        {
            try
            {
                byte[] data = IOUtils.toByteArray(session.getJCRSession().getProperty(resourcePath + PATH_PROPERTY).getBinary().getStream());
                String content = new String(data, StandardCharsets.UTF_8);
                // The UTF-8 BOM bytes decode to the one character U+FEFF.
                if (content.startsWith("\uFEFF"))
                {
                    content = content.substring(1); // removes the UTF-8 BOM
                }

                if (!content.startsWith("<?xml"))
                {
                    // Content with no XML declaration gets one for UTF-8 before being handed to
                    // the factory.
                    content = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + content;
                }
                IXMLResource resource = XMLResourceFactory.newResource(content, JCRUtilities.getName(resourcePath));
                session.updateResource(resourcePath, resource);
                // Each resource is saved on its own, so one failure is logged and skipped while
                // earlier upgrades stay saved.
                session.save();
                count++;
                if (verbose == true)
                {
                    System.out.println("Upgrade " + resourcePath);
                }
            }
            catch (Exception exp)
            {
                System.out.println("Error " + resourcePath + " :: " + exp.getMessage());
            }
        }
        return count;
    }

    /**
     * Exports resources from the repository
     *
     * @param session the JCR session
     * @param folderPath the folder path to which exported files will be stored
     * @param repositoryPath the path in the repository that's to be exported
     * @param verbose directs verbosity
     *
     * @return the number of resource files exported
     *
     * @throws Exception
     */
    public static long exportResources(Session session, String folderPath, String repositoryPath, boolean verbose) throws Exception
    {
        if ("/".equals(repositoryPath))
        {
            // The root is written as an empty string so the query starts "/jcr:root//element", not
            // "/jcr:root///element".
            repositoryPath = "";
        }
        List<String> resources = session.searchResourceName(RepositoryUtilities.jcrSearchPathEscaping("/jcr:root" + repositoryPath) + XPATH_ALL_RESOURCE);
        Collections.sort(resources);
        for (String resource : resources)
        {
            byte[] data = IOUtils.toByteArray(session.getJCRSession().getProperty(resource + PATH_PROPERTY).getBinary().getStream());
            // Repository paths are used as relative paths under the folder, so the repository tree
            // is rebuilt as directories.
            File file = new File(folderPath, resource);
            FileUtils.writeByteArrayToFile(file, data);
            if (verbose == true)
            {
                System.out.println("Export " + resource + " --> " + file.getPath());
            }
        }
        // Returns the number found; any write error throws out of the loop, so the count is only
        // reached when all succeeded.
        return resources.size();
    }

    /**
     * Imports resources from pre-existing files
     *
     * @param session The JCR session
     * @param folderPath The folder path from which resource files will be read
     * @param repositoryPath The path in the repository to which the resources will be loaded
     * @param update Specifies if resources will be updated if they already exist in the repostory
     * @param verbose Directs verbosity
     *
     * @return The number of resources imported
     *
     * @throws Exception
     */
    public static long importResources(Session session, File folderPath, String repositoryPath, boolean update, boolean verbose) throws Exception
    {
        long count = 0;
        // listFiles returns null when the path is not a readable directory, which makes the loop
        // throw NullPointerException.
        File[] resourceFiles = folderPath.listFiles();
        for (File resourceFile : resourceFiles)
        {
            // Avoids "//" when importing to the root: "/" + "a.xml" gives "/a.xml".
            String subRepositoryPath = repositoryPath.equals("/") ? repositoryPath + resourceFile.getName() : repositoryPath + "/" + resourceFile.getName();
            if (resourceFile.isDirectory())
            {
                count += importResources(session, resourceFile, subRepositoryPath, update, verbose);
            }
            else if (!resourceFile.getName().startsWith("."))  // skip hidden files
            {
                if (importResource(session, subRepositoryPath, resourceFile, update, verbose))
                {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Imports a single resource file
     *
     * @param session The JCR session
     * @param repositoryPath The path in the repository to which the resource will be stored
     * @param resourceFile The file holding the resource content
     * @param update Specifies if resources will be updated if they already exist in the repostory
     * @param verbose Directs verbosity
     *
     * @return true if new resource added or updated, false if resource was skipped
     */
    private static boolean importResource(Session session, String repositoryPath, File resourceFile, boolean update, boolean verbose)
    {
        try
        {
            String xmlContent;
            xmlContent = FileUtils.readFileToString(resourceFile, StandardCharsets.UTF_8);
            String name = JCRUtilities.getName(repositoryPath);
            // Parsing happens before the existence check, so malformed files are reported as
            // errors even in add-only mode.
            IXMLResource resource = XMLResourceFactory.newResource(xmlContent, name);
            if (session.pathExists(repositoryPath))
            {
                if (!update)
                {
                    System.out.println("Error " + repositoryPath + " <-- " + resourceFile.getPath() + " :: Path already exists in repository");
                    return false;
                }
                session.updateResource(repositoryPath, resource);
                if (verbose == true)
                {
                    System.out.println("Update " + repositoryPath + " <-- " + resourceFile.getPath());
                }
            }
            else
            {
                // New resources are added under the parent path, with the name taken from the file
                // name.
                String path = JCRUtilities.getParentPath(repositoryPath);
                session.addResource(path, resource);
                if (verbose == true)
                {
                    System.out.println("Add " + repositoryPath + " <-- " + resourceFile.getPath());
                }
            }
            session.save();
        }
        catch (Exception exp)
        {
            System.out.println("Error " + repositoryPath + " <-- " + resourceFile.getPath() + " :: " + exp.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Returns the command line options
     *
     * @return the options object
     */
    private static Options getOptions()
    {
        Options options = new Options();
        options.addOption("h", "help", false, "print this message");
        options.addOption("u", "url", true, "repository URL");
        options.addOption("f", "folder", true, "a path to a local folder that holds resources");
        options.addOption("p", "path", true, "a resource path in repository to be exported");
        options.addOption("e", "export", false, "export resources to files");
        options.addOption("i", "import", false, "import resources to repository");
        options.addOption("U", "upgrade", false, "upgrade all resources in repository");
        options.addOption("a", "add-only", false, "add-only mode, no updating, used with import (-i)");
        options.addOption("v", "verbose", false, "verbose");
        return options;
    }
}
