package com.zalberio.midev.repository.utils;

import com.zalberio.midev.repository.JCRUtilities;
import com.zalberio.midev.repository.Repository;
import com.zalberio.midev.repository.Session;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.jcr.Node;

/**
 * Brings the records of a backup made before profiles existed into the repository: each record is
 * imported into its parent category as BackupManager's restore does, and its content node is
 * marked with the selected profile and the migration time.
 */
final class BackwardCompatibilityHelper {

    /** Name of the property on the jcr:content node that holds the record's profile. */
    static final String PROFILE_PROPERTY = "profile";

    private BackwardCompatibilityHelper() {
    }

    /**
     * Imports one record entry (a system view of the node at path) and sets its profile.
     */
    static void addProfileToRecord(InputStream is, String path, String key, ZipFile zipfile, Session session,
                                   String profile, Calendar calendar) throws Exception {
        try {
            // The entry is a system view of the record node itself, so it is imported under the
            // parent path.
            session.importXML(is, JCRUtilities.getParentPath(path), false);
            Node node = session.getNode(path);
            // Records without a jcr:content node are imported but not marked with a profile or a
            // time.
            if (node.hasNode("{http://www.jcp.org/jcr/1.0}content")) {
                JCRUtilities.setStringPropertyOnContentNode(node, PROFILE_PROPERTY, profile);
                node.getNode("{http://www.jcp.org/jcr/1.0}content")
                        .setProperty("{http://www.jcp.org/jcr/1.0}lastModified", calendar);
            }
            // Saving per record means each import persists on its own, even if a later one fails.
            session.save();
        } finally {
            // This method owns the stream and closes it even when the import fails.
            is.close();
        }
    }

    /**
     * Imports the harvest request entries (entry name to repository path) held back until all
     * records are in, in a session of the current security context.
     */
    static void addProfileToHarvest(ZipFile zipfile, String profile, Map<String, String> harvestRequests) throws Exception {
        // With nothing held back, this returns without logging in.
        if (harvestRequests.isEmpty()) {
            return;
        }
        // One Calendar is shared by all records, so they carry the same migration time.
        Calendar calendar = Calendar.getInstance();
        Session session = Repository.login();
        try {
            for (Map.Entry<String, String> request : harvestRequests.entrySet()) {
                ZipEntry entry = zipfile.getEntry(request.getKey());
                // Entry names not found in the archive are skipped without error.
                if (entry != null) {
                    addProfileToRecord(new BufferedInputStream(zipfile.getInputStream(entry)), request.getValue(),
                            request.getKey(), zipfile, session, profile, calendar);
                }
            }
        } finally {
            // The session is released even if an import throws. Records saved before the failure
            // remain.
            Repository.logout(session);
        }
    }
}
