package com.zalberio.midev.repository.webdav;

import javax.jcr.Repository;

/**
 * Class to generate "tag" used by WebDAV to be stored as the "user data" in the session. The value
 * will be <code>WebDAV:&lt;cluster_id&gt;</code> as long as the cluster ID is defined, otherwise
 * <code>WebDAV</code>.
 */
public final class WebDAVSupport {
    private static final String WEBDAV_TAG_PREFIX = "WebDAV";

    /**
     * Provides the tag. Can be used e.g., when session is referenced via RMI or WebDAV
     */
    public static String generateWebDAVTag(Repository repository) {
        String tag = WEBDAV_TAG_PREFIX;
        if (repository != null) {
            // This is null when no cluster ID is defined. Example: cluster ID "node1" gives
            // "WebDAV:node1", none gives "WebDAV".
            final String clusterId = repository.getDescriptor("jackrabbit.cluster.id");
            if (clusterId != null) {
                tag = tag + ":" + clusterId;
            }
        }
        return tag;
    }

    public static boolean isWebDAV(final String userData, final String clusterId) {
        if (userData != null) {
            if (clusterId != null) {
                // This is a prefix match. isWebDAV("WebDAV:node1", null) is true, and
                // isWebDAV("WebDAV", "node1") is false.
                return userData.startsWith(WEBDAV_TAG_PREFIX + ':' + clusterId);
            } else {
                return userData.startsWith(WEBDAV_TAG_PREFIX);
            }
        }
        return false;
    }
}
