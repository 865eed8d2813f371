package com.zalberio.midev.repository;

/**
 * Represents a change to permissions action.
 */
public final class ChangePermissionAction {
    /**
     * The fields are private and have no setters; a change of path produces a new object instead
     * of altering this one.
     */
    private String m_userName;
    private String m_resourcePath;
    private int m_permission;
    private boolean m_recursive;
    private ActionType m_action;

    public ChangePermissionAction(ActionType action,
                                  String userName,
                                  String resourcePath,
                                  int permission,
                                  boolean recursive) {

        this.m_action = action;
        this.m_userName = userName;
        this.m_resourcePath = resourcePath;
        this.m_permission = permission;
        this.m_recursive = recursive;
    }

    /**
     * Returns the action type for this change permission action.
     * @return {@link ActionType}
     */
    public ActionType getType() {
        return m_action;
    }

    /**
     * Returns the resource path for this change permission action.
     * @return The resource path.
     */
    public String getResourcePath() {
        return m_resourcePath;
    }

    /**
     * Returns the permissions for this change permission action.
     * @return The permissions.
     */
    public int getPermissions() {
        return m_permission;
    }

    /**
     * Returns the name of the user associated with this change permission action.
     * @return The name of user.
     */
    public String getUserName() {
        return m_userName;
    }

    /**
     * Indicates whether this operation should be applied to all sub resources.
     * @return Boolean indicate whether this operation should be applied recursively to all resources under the specified resource path.
     */
    public boolean isRecursive() {
        return m_recursive;
    }

    /**
     * Replace the resource path of this object with a new one. This is needed when an action on a resource is recursive
     * and split into multiple actions for the sub resources.
     * @param newResourcePath The resource path of the object.
     * @return {@link ChangePermissionAction}
     */
    public ChangePermissionAction replaceResourcePath(String newResourcePath) {
        // Every field except the path is copied, including the recursive flag. Because the class
        // does not override equals or hashCode, the copy is a different key in a map such as the
        // failed actions of ChangePermissionsResult.
        return new ChangePermissionAction(m_action, m_userName, newResourcePath, m_permission, m_recursive);
    }
}
