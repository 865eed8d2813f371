/*
 * Declares operations for repository users and for the int permissions they hold on resource
 * paths. Most operations come in pairs: a single-user form returning a boolean or int, and a list
 * form returning a map from String to the same kind of value. changePermissions instead takes a
 * batch of ChangePermissionAction objects with an atomic flag. It reports failures through a
 * ChangePermissionsResult, which keeps each failed action with its exception in insertion order.
 */
package com.zalberio.midev.repository;

import java.util.List;
import java.util.Map;

public interface ACLManager {
    /**
     * The recursive flag carries the same meaning as ChangePermissionAction.isRecursive, which
     * covers resources under resourcePath.
     */
    boolean addPermissions(String userName, String resourcePath, int permissions, boolean recursive);
    Map<String, Boolean> addPermissions(List<String> userNames, String resourcePath, int permissions, boolean recursive);
    boolean setPermissions(String userName, String resourcePath, int permissions, boolean recursive);
    Map<String, Boolean> setPermissions(List<String> userNames, String resourcePath, int permissions, boolean recursive);
    boolean inheritPermissions(String userName, String resourcePath, boolean inheritDeny);
    Map<String, Boolean> inheritPermissions(List<String> userNames, String resourcePath, boolean deny);
    /**
     * Unlike the other two overloads, this form names no user.
     */
    boolean inheritPermissions(String resourcePath, boolean deny);
    int getPermissions(String userName, String resourcePath);
    Map<String, Integer> getPermissions(List<String> userNames, String resourcePath);
    boolean removePermissions(String userName, String resourcePath, int permissions, boolean recursive);
    Map<String, Boolean> removePermissions(List<String> userNames, String resourcePath, int permissions, boolean recursive);
    boolean removeAllPermissions(String userName, String resourcePath, boolean recursive);
    Map<String, Boolean> removeAllPermissions(List<String> userNames, String resourcePath, boolean recursive);
    boolean createUser(String userName, String password);
    /**
     * Takes a map from String to String, as does deleteUsers, while createUser takes a separate
     * name and password.
     */
    Map<String, Boolean> createUsers(Map<String, String> userLogin);
    boolean deleteUser(String userName);
    Map<String, Boolean> deleteUsers(Map<String, String> userLogin);
    List<String> listUsers();
    /**
     * A failed action is recorded against the action object itself, so getCause needs that same
     * instance to look it up.
     */
    ChangePermissionsResult changePermissions(List<ChangePermissionAction> actions, boolean atomic);
    List<ResourceACL> listPermissions(Map<String, Boolean> authorizations);
    /**
     * Shares the authorizations map type with the overload without a path.
     */
    List<ResourceACL> listPermissions(String path, Map<String, Boolean> authorizations);
    boolean resetPermissions(List<String> paths, boolean recursive);
}
