package com.zalberio.midev.repository;

import java.util.Map;

/**
 * The permissions (bit masks of Session.READ, MODIFY, ADD, REMOVE) that users hold on one
 * repository path, keyed by user name.
 */
public class ResourceACL {
    private String m_path;
    /**
     * This holds null until setPermissions is called. The map is stored as passed, so the caller
     * and this object share it.
     */
    private Map<String, Integer> m_permissions;

    public String getPath() {
        return m_path;
    }

    public void setPath(String path) {
        m_path = path;
    }

    public Map<String, Integer> getPermissions() {
        return m_permissions;
    }

    public void setPermissions(Map<String, Integer> permissions) {
        m_permissions = permissions;
    }
}
