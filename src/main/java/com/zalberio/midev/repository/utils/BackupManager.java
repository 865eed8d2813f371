/*
 * Backs up a JCR folder subtree into a ZIP file and restores or migrates it from one. The class is
 * static-only, and its public entry points share static progress counters and the master.xml map,
 * so the entry points that change them are synchronized. A backup counts the items first, writes
 * any custom node type definitions, and exports each folder depth first as numbered system-view
 * entries. It then writes master.xml, which maps each entry name to its repository path. A restore
 * reads that map, removes the existing folders under the backup's top-level segment, and imports
 * the entries in reverse numeric order so that parents exist before their children. main is a
 * command-line driver that backs up or restores one ZIP file per top-level folder.
 */
package com.zalberio.midev.repository.utils;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.repository.JCRUtilities;
import com.zalberio.midev.repository.Repository;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.security.SecurityContext;
import com.zalberio.midev.security.SecurityContextHolder;
import com.zalberio.midev.util.DecimalFormatUtility;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.jcr.NamespaceRegistry;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.SimpleCredentials;
import javax.jcr.nodetype.NodeTypeManager;

import org.apache.commons.io.IOUtils;
import org.apache.jackrabbit.core.nodetype.NodeTypeManagerImpl;
import org.apache.jackrabbit.core.nodetype.NodeTypeRegistry;
import org.apache.jackrabbit.core.nodetype.xml.NodeTypeReader;
import org.apache.jackrabbit.core.nodetype.xml.NodeTypeWriter;
import org.apache.jackrabbit.spi.Name;
import org.apache.jackrabbit.spi.QNodeTypeDefinition;

public class BackupManager {

    private static Logger LOG = Logger.getInstance(BackupManager.class);

    /**
     * Keys that master.xml holds next to the entry mappings. None of them starts with "f", so the
     * restore loops skip them, although they still count toward restore progress.
     */
    private static final String KEY_DESCRIPTION = "description";

    private static final String KEY_CREATED = "created";

    private static final String KEY_VERSION = "version";

    // Backup configuration file
    private static final String MASTER_FILE = "master.xml";

    /**
     * ZIP entry that holds custom node type definitions. It is written only when at least one such
     * type is registered.
     */
    private static final String NODETYPE_FILE = "nodetypes.xml";

    /**
     * Percent complete, from 0 to 100. It is -1 before any run, and every run leaves it at 100 in
     * its finally block, even when the run fails.
     */
    private static int m_progress = -1;

    /**
     * Number of items the current backup expects to export. It is the denominator in
     * setBackupProgress.
     */
    private static int m_totalCount = -1;

    /**
     * Items not yet exported. setBackupProgress decrements it, and it can go below zero when more
     * items are exported than were counted.
     */
    private static int m_fileLeft = -1;

    /**
     * Next serial number for ZIP entry names. It is reset to 0 at the start of each backup, so
     * numbering starts again at f000000.xml.
     */
    private static int m_fileCount  = 0;

    /**
     * Contents of master.xml for the backup in progress. Each exportNode call adds one
     * entry-name-to-path pair, and the description, creation time and version are added at the
     * end.
     */
    private static Properties m_map = new Properties();

    /**
     * Entry names and paths of records whose path contains "/HarvestRequest/". Migration collects
     * them so it can handle them after all other records.
     */
    private static Map<String, String> m_harvestRequests;

    private BackupManager() {
    }

    /**
     * Synchronized with restore and migrateRecords because all three change the same static state.
     * backupFolder counts on that state having been reset first.
     */
    public static synchronized void backup(String sourcePath, String backupFile, Session session, String descr) throws Exception{
        long s_t = System.currentTimeMillis();
        backupToZIP(sourcePath, backupFile, session, descr);

        LOG.debug("Backup TotalTime = " + (System.currentTimeMillis() - s_t)/1000.0 + " seconds");
    }

    /**
     * Chooses the format by extension: a name ending in ".xml" is one system-view document, and
     * any other name is read as a ZIP. Backups written by main have no extension, so they always
     * take the ZIP path.
     */
    public static synchronized void restore(String backupFile, Session session) throws Exception{
        long s_t = System.currentTimeMillis();
        if(backupFile.endsWith(".xml")){
            restoreFromXML(backupFile, session);
        }else{
            restoreFromZIP(backupFile, session);
        }

        LOG.debug("Restore TotalTime = " + (System.currentTimeMillis() - s_t)/1000.0 + " seconds");
    }

    /**
     * Unlike restore, migration does not import custom node types. Each record is passed to
     * BackwardCompatibilityHelper instead of being imported directly.
     */
    public static synchronized void migrateRecords(String backupFile, Session session, String selectedProfile) throws Exception {

        restoreFromZIP_BackwardCompatible(backupFile, session, selectedProfile);
    }

    /**
     * Opens the ZIP on its own and reads only master.xml, returning "" when no description was
     * stored. Both streams are closed in finally whether or not the read fails.
     */
    public static String getDescription(String backupFile) throws Exception{
        String description = "";
        BufferedInputStream is = null;
        ZipFile zipfile = null;

        try{
            zipfile = new ZipFile(backupFile);
            ZipEntry entry = zipfile.getEntry(MASTER_FILE);
            is = new BufferedInputStream(zipfile.getInputStream(entry));
            Properties map = new Properties();
            map.loadFromXML(is);

            description = map.getProperty(KEY_DESCRIPTION, "");
        }finally{
            IOUtils.closeQuietly(is);
            if(zipfile != null) zipfile.close();
        }

        return description;
    }

    /**
     * Not synchronized, so a caller can read it while backup or restore holds the class lock.
     */
    public static int getProgress(){
        return m_progress;
    }

    //-------------------------- Private functions -------------------------

    private static void backupToZIP(String sourcePath, String backupFile, Session session, String descr) throws Exception{
        // Resets the counters and the master map so that entry numbering and progress start fresh
        // for every backup.
        m_totalCount = -1;
        m_fileLeft = 0;
        m_fileCount = 0;
        m_map.clear();

        // Refuses the repository root. Only a named folder subtree can be backed up.
        if("/".equals(sourcePath)){
            throw new MapInfoRuntimeException("Backup \"/\" is not supported.");
        }

        FileOutputStream dest = new FileOutputStream(backupFile);
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
        out.setMethod(ZipOutputStream.DEFLATED);
        try{
            m_progress = 0;
            // Counted before any export so that setBackupProgress has its denominator from the
            // first item on.
            m_totalCount = getBackupTotalCount(sourcePath, session);
            m_fileLeft = m_totalCount;

            // Custom node types
            exportCustomNodeTypes(session, out);

            backupFolder(sourcePath, session, out);

            // master.xml is written last, after backupFolder has put every entry mapping into
            // m_map.
            ZipEntry entry = new ZipEntry(MASTER_FILE);
            out.putNextEntry(entry);
            if(descr!=null) m_map.put(KEY_DESCRIPTION, descr);
            m_map.put(KEY_CREATED, new Date().toString());
            m_map.put(KEY_VERSION, "BackupManager 1.0.0");
            m_map.storeToXML(out, "MapInfo Manager Backup File - " + m_map.getProperty(KEY_CREATED), "UTF-8");
        }finally{
            out.close();
            dest.close();

            m_progress = 100;
        }
    }

    private static void restoreFromXML(String file, Session session) throws Exception{
        InputStream in = null;

        // Starts at 1 so the final import counts as one step. For example, with 3 folders to
        // remove, total is 4 and progress reports 0, 25 and 50 before the import.
        int total = 1;

        try{
            // -----------------------------------------
            // Remove related nodes first
            // -----------------------------------------
            List<String> needRemoved = searchFolders("PBBI", session);
            if(!needRemoved.isEmpty()){
                if(LOG.isDebugEnabled()) LOG.debug("Removing ... " + needRemoved);
                total += needRemoved.size();
                for(int i=0; i<needRemoved.size(); i++){
                    m_progress = Math.round(1.0f * i/total * 100);
                    m_progress = m_progress > 100?100:m_progress;
                    if(LOG.isDebugEnabled()) LOG.debug("Restore progress ... " + getProgress());

                    removeNode( needRemoved.get(i), session );
                }
            }

            in = new FileInputStream(file);
            // Imported at the root through the workspace; the folders were removed above, and a
            // UUID still found elsewhere fails the import (Session throws on UUID collisions).
            session.importXML(in, "/", true);
        }finally{
            IOUtils.closeQuietly(in);

            m_progress = 100;
        }
    }

    private static void restoreFromZIP(String file, Session session) throws Exception{
        BufferedInputStream is = null;
        ZipEntry entry = null;
        ZipFile zipfile = new ZipFile(file);
        try{
            m_progress = 0;

            // Custom node types
            importCustomNodeTypes(session, zipfile);

            entry = zipfile.getEntry(MASTER_FILE);
            is = new BufferedInputStream(zipfile.getInputStream(entry));
            Properties map = new Properties();
            map.loadFromXML(is);
            is.close();

            // Entry names are zero-padded to six digits, so sorting them by string keeps their
            // creation order for up to 1,000,000 entries.
            String[] keys = map.keySet().toArray(new String[]{});
            Arrays.sort(keys);

            // Counts every key in master.xml, including description, created and version, so these
            // also advance restore progress.
            float total = keys.length;

            // -----------------------------------------
            // Remove related nodes first
            // -----------------------------------------
            List<String> needRemoved = getNeedRemovedFolders(keys, map, session);
            if(!needRemoved.isEmpty()){
                if(LOG.isDebugEnabled()) LOG.debug("Removing ... " + needRemoved);

                total += needRemoved.size();
                for(int i=0; i<needRemoved.size(); i++){
                    m_progress = Math.round(1.0f * i/total * 100);
                    m_progress = m_progress > 100?100:m_progress;
                    if(LOG.isDebugEnabled()) LOG.debug("Restore progress ... " + getProgress());
                    removeNode( needRemoved.get(i), session );
                }
            }

            // ----------------------------------------
            // Restoring
            // ----------------------------------------
            LOG.debug("Restoring ... ");
            // Walks the entries from newest to oldest. backupFolder writes each folder after its
            // subfolders and children, so the reverse order creates a folder before its contents.
            // Example: 4 keys after 2 removals gives total 6, so i=4 yields round(3/6*100)=50 and
            // i=1 yields 100.
            for(int i=keys.length; i>0 ; i--){
                m_progress = Math.round((total-i+1.0f)/total * 100);
                m_progress = m_progress > 100?100:m_progress;
                if(LOG.isDebugEnabled()) LOG.debug("Restore progress ... " + getProgress());
                if(keys[i-1].startsWith("f")){ // file entries
                    entry = zipfile.getEntry(keys[i-1]);
                    is = new BufferedInputStream(zipfile.getInputStream(entry));

                    // Each entry holds the node itself, so it is imported under the parent of its
                    // recorded path. The session is saved after each entry before the next one is
                    // read.
                    session.importXML(is, getParentFolder(map.getProperty(keys[i-1])), false) ;
                    session.save();
                    is.close();
                }
            }
        }finally{
            if(zipfile != null) zipfile.close();

            m_progress = 100;
        }
    }


    /**
     * Collects harvest-request records first and keeps them out of the record loop. One Calendar
     * instance is shared by every record. Any failure is rethrown as MapInfoRuntimeException, and
     * progress ends at 100 in every case.
     */
    private static void restoreFromZIP_BackwardCompatible(String file, Session session, String selectedProfile) throws Exception{
        m_harvestRequests = new HashMap<>();
        BufferedInputStream is = null;
        ZipEntry entry = null;

        Calendar calendar = Calendar.getInstance();

        ZipFile zipfile = new ZipFile(file);
        try{
            m_progress = 0;
            entry = zipfile.getEntry(MASTER_FILE);
            is = new BufferedInputStream(zipfile.getInputStream(entry));
            Properties map = new Properties();
            map.loadFromXML(is);
            is.close();
            Iterator itr = map.entrySet().iterator();
            String hReqKey = null;

            // Collect harvest requests, they are added after the records
            while (itr.hasNext()) {
                Map.Entry<String, String> ent = (Map.Entry<String, String>) itr.next();
                hReqKey = ent.getKey();
                String value = ent.getValue();

                if (value.contains("/HarvestRequest/")) {
                    m_harvestRequests.put(hReqKey, value);
                }
            }

            String[] keys = map.keySet().toArray(new String[]{});
            Arrays.sort(keys);

            float total = keys.length;

            // -----------------------------------------
            // Remove related nodes first
            // -----------------------------------------
            List<String> needRemoved = getNeedRemovedFolders(keys, map, session);
            if(!needRemoved.isEmpty()){
                if(LOG.isDebugEnabled()) LOG.debug("Removing ... " + needRemoved);

                total += needRemoved.size();
                for(int i=0; i<needRemoved.size(); i++){
                    m_progress = Math.round(1.0f * i/total * 100);
                    m_progress = m_progress > 100?100:m_progress;
                    if(LOG.isDebugEnabled()) LOG.debug("Restore progress ... " + getProgress());
                    removeNode( needRemoved.get(i), session );
                }
            }

            // ----------------------------------------
            // Restoring
            // ----------------------------------------
            LOG.debug("Restoring ... ");
            for(int i=keys.length; i>0 ; i--){
                m_progress = Math.round((total-i+1.0f)/total * 100);
                m_progress = m_progress > 100?100:m_progress;
                if(LOG.isDebugEnabled()) LOG.debug("Restore progress ... " + getProgress());
                if(keys[i-1].startsWith("f") && !m_harvestRequests.containsKey(keys[i-1])) { // file entries
                    entry = zipfile.getEntry(keys[i-1]);
                    is = new BufferedInputStream(zipfile.getInputStream(entry));

                    BackwardCompatibilityHelper.addProfileToRecord(is, map.getProperty(keys[i-1]), keys[i-1], zipfile, session, selectedProfile, calendar);
                }
            }

            // Harvest requests are handled only after every other record has been processed.
            BackwardCompatibilityHelper.addProfileToHarvest(zipfile, selectedProfile, m_harvestRequests);

        }
        catch (Exception e) {
            throw new MapInfoRuntimeException(e.getMessage(), e);
        }
        finally{
            if(zipfile != null) zipfile.close();

            m_progress = 100;
        }
    }

    /**
     * Runs an XPath query for every nt:folder below the given folder. Each match adds its direct
     * non-folder children plus one for the folder itself, which matches the one tick per export in
     * backupFolder.
     */
    private static int getBackupTotalCount(String folder, Session session) throws Exception{
        int total = 0;
        List<String> folders = JCRUtilities.searchNodeNames(session.getJCRSession(), RepositoryUtilities.jcrSearchPathEscaping("/jcr:root/" + folder) + "//element(*, nt:folder)");

        for(String folderPath: folders){
            NodeIterator iter = session.getNode(folderPath).getNodes();
            while(iter.hasNext()){
                if(!iter.nextNode().isNodeType("nt:folder")){
                    total ++;
                }
            }

            total ++; //add folder itself to count
        }

        return total;
    }

    /**
     * Recurses into the subfolders first, then exports each non-folder child together with its
     * whole subtree, and finally exports the folder alone, without its descendants. This order
     * gives a folder a higher entry number than its contents, which the reverse-order restore
     * relies on.
     */
    private static void backupFolder(String folder, Session session, ZipOutputStream out) throws Exception{
        List<String> subfolders = session.listCategory(folder);
        for(String subfolder : subfolders){
            backupFolder(folder + "/" + subfolder, session, out);
        }

        NodeIterator iter = session.getNode(folder).getNodes();
        while(iter.hasNext()){
            Node node = iter.nextNode();
            if(!node.isNodeType("nt:folder")){
                exportNode(node.getPath(), session, out, true);
                setBackupProgress(1);
            }
        }

        exportNode(folder, session, out, false);
        setBackupProgress(1);

        if(LOG.isDebugEnabled()) LOG.debug("Backup progress ... " + getProgress());
    }

    /**
     * Example: with 10 expected items and 3 exported, m_fileLeft is 7 and progress is
     * round(3/10*100)=30. The clamps keep the result between 0 and 100 when more items are
     * exported than were counted, and when the total is 0, because the float division then yields
     * infinity.
     */
    private static void setBackupProgress(int size){
        m_fileLeft -= size;

        m_progress = Math.round(1.0f * (m_totalCount - m_fileLeft)/m_totalCount * 100);
        m_progress = m_progress < 0?0:m_progress;
        m_progress = m_progress > 100?100:m_progress;
    }

    /**
     * Takes the next serial name, such as f000000.xml, and records its path with backslashes
     * turned into slashes. It then writes the system view with binaries included; when recurse is
     * false, only the node itself is written and its descendants are left out.
     */
    private static void exportNode(String folder, Session session, ZipOutputStream out, boolean recurse) throws Exception{
        String fn = getFileSerialNumber();
        m_map.put("f" + fn + ".xml", folder.replaceAll("\\\\", "/"));

        ZipEntry entry = new ZipEntry( "f" + fn + ".xml" );
        out.putNextEntry(entry);

        session.getJCRSession().exportSystemView( folder, out , false, !recurse);
    }

    /**
     * Casts to Jackrabbit's NodeTypeManagerImpl and keeps only types whose namespace starts with
     * neither "internal" nor the JCR namespace. Any failure is logged as a warning, and the backup
     * continues without nodetypes.xml.
     */
    private static void exportCustomNodeTypes(Session session, ZipOutputStream out) {
        try {
            NodeTypeManagerImpl ntmgr =
                (NodeTypeManagerImpl) session.getJCRSession().getWorkspace().getNodeTypeManager();
            NodeTypeRegistry ntr = ntmgr.getNodeTypeRegistry();
            List<QNodeTypeDefinition> ntlist = new ArrayList<QNodeTypeDefinition>();
            for (Name name : ntr.getRegisteredNodeTypes()) {
                if (!name.getNamespaceURI().startsWith("internal") &&
                    !name.getNamespaceURI().startsWith("http://www.jcp.org/jcr")) {
                    ntlist.add(ntr.getNodeTypeDef(name));
                }
            }
            if (!ntlist.isEmpty()) {
                ZipEntry entry = new ZipEntry(NODETYPE_FILE);
                out.putNextEntry(entry);
                NamespaceRegistry nsr = session.getJCRSession().getWorkspace().getNamespaceRegistry();
                NodeTypeWriter.write(out, ntlist.toArray(new QNodeTypeDefinition[]{}), nsr);
            }
        } catch (Exception exp) {
            LOG.warn("Cannot export node types: " + exp.getMessage());
        }
    }

    /**
     * Works only against a local Jackrabbit NodeTypeManagerImpl. It registers only the types that
     * are not already registered, so importing the same backup again changes nothing, and failures
     * are only logged as warnings.
     */
    private static void importCustomNodeTypes(Session session, ZipFile zipfile){
        try {
            NodeTypeManager ntm = session.getJCRSession().getWorkspace().getNodeTypeManager();
            if (ntm instanceof NodeTypeManagerImpl) {
                NodeTypeManagerImpl ntmgr =
                    (NodeTypeManagerImpl) session.getJCRSession().getWorkspace().getNodeTypeManager();
                NodeTypeRegistry ntr = ntmgr.getNodeTypeRegistry();
                ZipEntry entry = zipfile.getEntry(NODETYPE_FILE);
                if (entry != null) {
                    InputStream is = new BufferedInputStream(zipfile.getInputStream(entry));
                    QNodeTypeDefinition[] qntds = NodeTypeReader.read(is);
                    is.close();
                    for (QNodeTypeDefinition qntd : qntds) {
                        Name name = qntd.getName();
                        if (!ntr.isRegistered(name)) {
                            ntr.registerNodeType(qntd);
                            LOG.info("Imported node type: {" + name.getNamespaceURI() + "}" + name.getLocalName());
                        }
                    }
                }
            } else {
                LOG.warn("Cannot import node types from remote, ignored.");
            }
        } catch (Exception exp) {
            LOG.warn("Cannot import node types: " + exp.getMessage());
        }
    }

    /**
     * Uses java.io.File to drop the last path segment and normalises the separators. For example,
     * "/T/maps/a" becomes "/T/maps", including on Windows, where File returns "\T\maps".
     */
    private static String getParentFolder(String path){
        return new File(path).getParent().replaceAll("\\\\", "/");
    }

    /**
     * Returns the current counter value and then increments it, so the first call gives "000000"
     * and the next gives "000001".
     */
    private static String getFileSerialNumber(){
        DecimalFormat format = DecimalFormatUtility.toDecimalFormat("000000");
        return format.format(new Integer(m_fileCount++));
    }

    /**
     * Finds the first "f" entry whose path is not "/" and takes its first segment; token[0] is
     * empty because of the leading slash. For example, "/T1/maps/x" gives "T1", and every folder
     * under "/T1" plus "/T1" itself is returned.
     */
    private static List<String> getNeedRemovedFolders(String[] keys, Properties map, Session session){
        String path = null;
        for(int i=0; i<keys.length; i++){
            if(keys[i].startsWith("f")){
                path = map.getProperty(keys[i]);

                if(!"/".equals(path)){
                    String[] token = path.split("/");
                    if(token.length > 1){
                        path = token[1];
                        break;
                    }
                }
            }
        }

        return searchFolders(path, session);
    }

    /**
     * Adds the folder itself to its descendant folders, then sorts and reverses the list. Because
     * a path sorts before any path that extends it, reversing puts children first: "/T", "/T/a",
     * "/T/a/b" becomes "/T/a/b", "/T/a", "/T". Query failures are rethrown unchecked.
     */
    private static List<String> searchFolders(String path, Session session){
        List<String> folders = new ArrayList<>();
        try {
            folders = JCRUtilities.searchNodeNames(session.getJCRSession(), RepositoryUtilities.jcrSearchPathEscaping("/jcr:root/" + path) + "//element(*, nt:folder)");
            folders.add("/" + path);

            // sort folder path
            Collections.sort(folders);
            Collections.reverse(folders);

        } catch (Exception ex) {
            throw new MapInfoRuntimeException(ex.getMessage(), ex);
        }
        return folders;
    }

    /**
     * The existence check lets a path that was already deleted, together with an ancestor's
     * subcategories, be skipped. Each direct subcategory is removed and saved one by one before
     * the node itself is removed and saved.
     */
    private static void removeNode(String path, Session session){
        try {
            if(session.getJCRSession().nodeExists(path)){
                List<String> sub_folders = session.listCategory(path);
                for(String sub_folder : sub_folders){
                    sub_folder = path + "/" + sub_folder;
                    session.removeCategory(sub_folder);
                    session.save();
                }

                session.getNode(path).remove();
                session.save();
            }
        } catch (Exception ex) {
            throw new MapInfoRuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * With no arguments or "-h", prints usage and returns. Otherwise it requires -a, -u and -d,
     * logs in, makes sure the folder exists, and then backs up or restores each selected folder or
     * file.
     */
    public static void main(String[] args){
        if (args.length == 0 || (args.length > 0 && "-h".equals(args[0]))){
            System.out.println ("Usage: -u url -a [backup | restore] -d dir [-n user]");
            System.out.println ("\t -a\t action [backup | restore]");
            System.out.println ("\t -u\t url of the repository");
            System.out.println ("\t -d\t backup storage folder");
            System.out.println ("\t -t\t the tenant ID to be backup, optional");
            System.out.println ("\t -n\t user name for the repository, the password is read from the console, optional (default: admin/admin)");
            System.out.println("\nExample: BackupManager -u http://localhost:8080/RepositoryService/rmi -a backup -d ./backup -t M213297c2f765l -n user");
            System.out.println ("\n");
            return;
        }

        Session session = null;
        try{
            String action = getOption("-a", args);
            if(action == null || !("backup".equalsIgnoreCase(action) || "restore".equalsIgnoreCase(action))){
                System.out.println("missing -a, use '-h' for details.");
                return;
            }

            if(getOption("-u", args) == null){
                System.out.println("missing -u, use '-h' for details.");
                return;
            }

            if(getOption("-d", args) == null){
                System.out.println("missing -d, use '-h' for details.");
                return;
            }

            // Without -n the built-in admin account, JCRUtilities' admin credentials, is used.
            String user = getOption("-n", args);
            char[] password;
            if(user == null){
                SimpleCredentials admin = (SimpleCredentials) JCRUtilities.getAdminCredentials();
                user = admin.getUserID();
                password = admin.getPassword();
            }else{
                java.io.Console console = System.console();
                if(console == null){
                    System.out.println("no console available to read the password.");
                    return;
                }
                password = console.readPassword("Password for %s: ", user);
                if(password == null){
                    System.out.println("no password given.");
                    return;
                }
            }

            System.out.print("Connecting to repository " + getOption("-u", args) + " ...");
            Repository.setDefaultURL(getOption("-u", args));
            // Logs in with the given user name and the password read from the console, or as admin.
            SecurityContextHolder.getSecurityContexts().add(new SecurityContext(user, new String(password).getBytes()));
            // Blanks the password characters once they have been copied into the security context.
            Arrays.fill(password, ' ');
            session = Repository.login();

            String dir = getOption("-d", args);
            System.out.print("Verify backup folder " + dir + " ...");
            if(new File(dir).exists()){
                System.out.println("done");
            }else{
                new File(dir).mkdirs();
                System.out.println("created");
            }

            List<String> folders = null;
            String tenantId = getOption("-t", args);
            if("backup".equalsIgnoreCase(action)){
                System.out.println("Backup ...");
                if(tenantId != null){
                    // With -t, only that tenant's top-level folder is backed up.
                    folders = java.util.Collections.singletonList("/" + tenantId);
                }else{
                    folders = session.listCategory("/");
                }

                for(String folder: folders){
                    // listCategory returns names without a leading slash, so one is added. new
                    // File(dir, "/T") resolves to dir/T, which gives a backup file with no
                    // extension.
                    folder = folder.startsWith("/")?folder:"/"+folder;
                    System.out.print("\t" + folder + " ...");
                    backup(folder, new File(dir, folder).getAbsolutePath(), session, new Date().toString());
                    System.out.println("done");
                }
            }else{
                System.out.println("Restore ...");
                if(tenantId != null){
                    // Restoring a tenant expects a file named exactly as the tenant ID in the
                    // backup folder, which is the name backup gives it.
                    folders = java.util.Collections.singletonList(new File(dir, tenantId).getAbsolutePath());
                }else{
                    folders = new ArrayList<String>();
                    // Without -t, every entry in the folder is restored, each one as XML or ZIP
                    // according to its extension.
                    for(String folder : Arrays.asList(new File(dir).list())){
                        folders.add(new File(dir, folder).getAbsolutePath());
                    }
                }

                for(String folder : folders){
                    System.out.print("\t" + folder + " ...");
                    restore(folder, session);
                    System.out.println("done");
                }
            }

            System.out.println("Done");
        }catch(Exception ex){
            // Any failure is only printed; the finally block still logs out and shuts the
            // repository down.
            ex.printStackTrace();
        }finally{
            Repository.logout(session);
            Repository.shutdown();
        }
    }

    /**
     * Returns the trimmed argument after the first match, or null if the option is absent. An
     * option given as the last argument makes opts[i + 1] throw ArrayIndexOutOfBoundsException,
     * which main catches and prints.
     */
    private static String getOption(String opt, String[] opts){
        String optValue = null;
        for (int i = 0; i < opts.length; i++) {
            if (opts[i].equals(opt)) {
                optValue = opts[i + 1].trim();
                break;
            }
        }
        return optValue;
    }
}
