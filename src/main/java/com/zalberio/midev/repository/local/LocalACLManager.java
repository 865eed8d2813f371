/*
 * Manages JCR access control entries on repository resources for named users, and creates, deletes
 * and lists those users through the Jackrabbit UserManager. Most public operations validate their
 * arguments and map the session-visible path to a real path with realPath. They then make sure the
 * user exists and edit the first applicable or already bound AccessControlList on each affected
 * path, calling updateTimestamp to set lastModified on mi:resource nodes. Recursive variants
 * collect nt:folder descendants plus the session's resource listing and repeat the per-path step
 * for each. List variants loop over users into a result map, and failures become module exceptions
 * through convertException.
 */
package com.zalberio.midev.repository.local;

import com.zalberio.midev.repository.ACLManager;
import com.zalberio.midev.repository.ChangePermissionAction;
import com.zalberio.midev.repository.ChangePermissionsResult;
import com.zalberio.midev.repository.JCRUtilities;
import com.zalberio.midev.repository.RepositoryRuntimeException;
import com.zalberio.midev.repository.ResourceACL;
import com.zalberio.midev.repository.Session;
import com.zalberio.midev.repository.utils.TenantUtilities;
import com.zalberio.midev.util.ArgumentValidator;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.jcr.AccessDeniedException;
import javax.jcr.LoginException;
import javax.jcr.Node;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.SimpleCredentials;
import javax.jcr.Value;
import javax.jcr.lock.LockException;
import javax.jcr.security.AccessControlEntry;
import javax.jcr.security.AccessControlList;
import javax.jcr.security.AccessControlManager;
import javax.jcr.security.AccessControlPolicy;
import javax.jcr.security.AccessControlPolicyIterator;
import javax.jcr.security.Privilege;

import org.apache.commons.lang3.StringUtils;
import org.apache.jackrabbit.api.JackrabbitSession;
import org.apache.jackrabbit.api.security.JackrabbitAccessControlList;
import org.apache.jackrabbit.api.security.user.Authorizable;
import org.apache.jackrabbit.api.security.user.AuthorizableExistsException;
import org.apache.jackrabbit.api.security.user.User;
import org.apache.jackrabbit.api.security.user.UserManager;
import org.apache.jackrabbit.core.security.principal.EveryonePrincipal;
import org.apache.jackrabbit.core.security.principal.PrincipalImpl;

/**
 * This class is for managing local repository access control list. It implements ACLManager API.
 * @see com.zalberio.midev.repository.ACLManager
 */
public class LocalACLManager implements ACLManager {

    private final static com.zalberio.midev.logging.Logger LOG = com.zalberio.midev.logging.Logger.getInstance(LocalACLManager.class);
    /**
     * Principal name matched case-insensitively by isEveryone; also the key under which
     * getPermissions(String) reports the everyone mask.
     */
    private final static String EVERYONE = "everyone";
    /**
     * Name that createUser refuses to create as a user, compared case-insensitively.
     */
    private final static String ADMINISTRATORS = "administrators";
    /**
     * Single session through which every ACL edit, user change and timestamp update passes;
     * nothing is persisted until one of its save calls runs.
     */
    private Session m_session;

    /**
     * Read once when the class loads; defaults to true, and any property value other than "true"
     * (ignoring case) turns implicit user creation off, making createUser return false without
     * touching the UserManager.
     */
    private final static boolean ENABLE_USER_CREATION =
            "true".equalsIgnoreCase(System.getProperty("com.pb.midev.repository.jackrabbit.enable.user.creation",
                    String.valueOf(true)));

    /**
     * Constructor used to attach the session (logged in user) of the Repository while creating new ACLManager instance.
     * @param session the repository session
     */
    public LocalACLManager(Session session) {
        // Rejects a null session up front, since every later operation dereferences m_session.
        ArgumentValidator.assertNotNullReference("session", session);
        m_session = session;
        LOG.debug(" Enable Jackrabbit User Creation: " + ENABLE_USER_CREATION);
    }

    /**
     * Delegates to addPermissionsInternal and saves once at the end; any exception raised inside
     * the try, including argument validation, is mapped by convertException.
     */
    @Override
    public boolean addPermissions(String userId, String resourcePath, int permission, boolean recursive) {
        try {
            boolean result = addPermissionsInternal(userId, resourcePath, permission, recursive);
            m_session.save();
            return result;
        } catch(Exception e) {
            throw convertException(e, "addPermissions", userId, resourcePath);
        }
    }

    /**
     * All users are processed before a single save; if one user throws, the loop stops, no save
     * runs for the batch, and the whole call fails with the joined user list in the message.
     */
    @Override
    public Map<String, Boolean> addPermissions(List<String> users, String resourcePath, int permission, boolean recursive) {

        ArgumentValidator.assertNotNullReference("users", users);
        // Keyed by user name, so a name given twice keeps only the result of its last run.
        Map<String, Boolean> permissionsMap = new HashMap<String, Boolean>(users.size());

        try {
            for (String user : users) {
                boolean addedPermission = addPermissionsInternal(user, resourcePath, permission, recursive);
                permissionsMap.put(user, addedPermission);
            }
            m_session.save();

            return permissionsMap;
        } catch(Exception e) {
            throw convertException(e, "addPermissions", StringUtils.join(users, ","), resourcePath);
        }
    }

    /**
     * Merges the requested bits into the user's existing privileges on the path, and on every
     * descendant when recursive; does not save. The returned flag is that of the last
     * managePermissions call, so with recursion it reflects the last descendant processed rather
     * than the top path.
     */
    private boolean addPermissionsInternal(String userId, String resourcePath, int permission, boolean recursive) throws Exception {

        ArgumentValidator.assertNotEmptyString("userId", userId);
        ArgumentValidator.assertNotEmptyString("resourcePath", resourcePath);
        ArgumentValidator.assertNotNullReference("permissions", permission);
        resourcePath = realPath(resourcePath);

        // The user must exist before an entry naming it is written; the generated password is
        // discarded and the boolean result ignored, since an existing user is fine too.
        createUser(userId, newPassword());

        // The following operation is to re-login the session after creating the user.
        JCRUtilities.attachUserIdToSession(userId, m_session.getJCRSession());

        // Fetched after the session is reattached so the manager belongs to the current session
        // state.
        AccessControlManager acm = getAccessControlManager(m_session);
        boolean addedPermission = managePermissions(userId, resourcePath, permission, true, acm);
        // Descendants are only touched when the top path actually had a list policy and a non-zero
        // permission was applied.
        if(recursive && addedPermission) {
            // Folder nodes found by the JCR search come first, then the session's recursive
            // resource listing; each entry goes through managePermissions, which applies realPath
            // itself.
            List<String> nodesList = JCRUtilities.searchNodeNames(m_session.getJCRSession(), resourcePath, "nt:folder");
            List<String> miResourcesList = m_session.listResource(resourcePath, null, true);
            nodesList.addAll(miResourcesList);
            for (String resource : nodesList) {
                addedPermission = managePermissions(userId, resource, permission, true, acm);
            }
        }
        // Example: top path succeeds, but the last descendant has no list policy, so the method
        // returns false even though earlier paths were changed.
        return addedPermission;
    }

    /**
     * Same flow as addPermissions, but the user's existing privileges are replaced rather than
     * merged.
     */
    @Override
    public boolean setPermissions(String userId, String resourcePath, int permissions, boolean recursive) {
        try {
            boolean result = setPermissionsInternal(userId, resourcePath, permissions, recursive);
            m_session.save();
            return result;
        } catch(Exception e) {
            throw convertException(e, "setPermissions", userId, resourcePath);
        }
    }

    /**
     * One save after all users; the first failing user aborts the loop and the batch save.
     */
    @Override
    public Map<String, Boolean> setPermissions(List<String> users, String resourcePath, int permissions, boolean recursive) {

        ArgumentValidator.assertNotNullReference("users", users);
        Map<String, Boolean> permissionsMap = new HashMap<String, Boolean>(users.size());
        try {
            for (String user : users) {
                boolean setPermission = setPermissionsInternal(user, resourcePath, permissions, recursive);
                permissionsMap.put(user, setPermission);
            }
            m_session.save();

            return permissionsMap;
        } catch(Exception e) {
            throw convertException(e, "setPermissions", StringUtils.join(users, ","), resourcePath);
        }
    }

    /**
     * Same sequence as addPermissionsInternal, but with addPermission false, so an existing entry
     * is rebuilt from the requested bits alone.
     */
    private boolean setPermissionsInternal(String userId, String resourcePath, int permissions, boolean recursive) throws Exception {
        ArgumentValidator.assertNotEmptyString("userId", userId);
        ArgumentValidator.assertNotEmptyString("resourcePath", resourcePath);
        ArgumentValidator.assertNotNullReference("permissions", permissions);
        resourcePath = realPath(resourcePath);

        boolean setPermission;
        createUser(userId, newPassword());

        // The following operation is to re-login the session after creating the user.
        JCRUtilities.attachUserIdToSession(userId, m_session.getJCRSession());
        AccessControlManager acm = getAccessControlManager(m_session);

        // With addPermission false, an existing entry is discarded and replaced by exactly the
        // privileges for the given bits.
        setPermission = managePermissions(userId, resourcePath, permissions, false, acm);
        if(recursive && setPermission) {
            List<String> nodesList = JCRUtilities.searchNodeNames(m_session.getJCRSession(), resourcePath, "nt:folder");
            List<String> miResourcesList = m_session.listResource(resourcePath, null, true);
            nodesList.addAll(miResourcesList);
            for (String resource : nodesList) {
                setPermission = managePermissions(userId, resource, permissions, false, acm);
            }
        }
        return setPermission;
    }

    /**
     * Removes the user's own entries on the path so that the user falls back to entries inherited
     * from ancestors. Unlike the add, set and remove paths, each path is saved immediately, and
     * the recursion calls this same method with recursive false for every descendant.
     */
    @Override
    public boolean inheritPermissions(String userId, String resourcePath, boolean recursive) {
        ArgumentValidator.assertNotEmptyString("userId", userId);
        ArgumentValidator.assertNotEmptyString("resourcePath", resourcePath);
        resourcePath = realPath(resourcePath);
        boolean setPermission = false;

        try {
            // Ensures the user exists; this path does not reattach the session to the user.
            createUser(userId, newPassword());
            AccessControlManager acm = getAccessControlManager(m_session);
            AccessControlPolicy policy = getAccessControlPolicy(acm, resourcePath);
            if(policy != null && policy instanceof AccessControlList) {
                AccessControlList acl = (AccessControlList) policy;
                AccessControlEntry[] aces = acl.getAccessControlEntries();
                // Principal names are compared case-sensitively here, unlike isEveryone; every
                // matching entry is removed, so duplicates for the same user are all dropped.
                for (AccessControlEntry ace : aces) {
                    if(ace.getPrincipal().getName().equals(userId)) {
                        acl.removeAccessControlEntry(ace);
                    }
                }
                // Binding the edited list back with setPolicy is what makes the removals take
                // effect before the save.
                acm.setPolicy(resourcePath, acl);
                m_session.save();
                setPermission = true;
            }

            // Children are only visited when the top path had a list policy.
            if(recursive && setPermission) {
                List<String> nodesList = JCRUtilities.searchNodeNames(m_session.getJCRSession(), resourcePath, "nt:folder");
                List<String> miResourcesList = m_session.listResource(resourcePath, null, true);
                nodesList.addAll(miResourcesList);
                for (String resource : nodesList) {
                    // Each child is handled and saved on its own; the returned flag is that of the
                    // last child.
                    setPermission = inheritPermissions(userId, resource, false);
                }
            }
        } catch(Exception e) {
            throw convertException(e, "inheritPermissions", userId, resourcePath);
        }

        // Only a path whose ACL was rewritten gets its lastModified updated.
        if(setPermission) {
            if(LOG.isDebugEnabled()) {
                LOG.debug("Inherited permissions - userId:" + userId + ", resourcePath:" + resourcePath);
            }
            updateTimestamp(resourcePath);
        }

        return setPermission;
    }

    /**
     * Calls the saving single-user variant per user, so a failure for one user leaves the earlier
     * users' changes already persisted.
     */
    @Override
    public Map<String,Boolean> inheritPermissions(List<String> users, String resourcePath, boolean recursive) {
        ArgumentValidator.assertNotNullReference("users", users);
        Map<String, Boolean> permissionsMap = new HashMap<String, Boolean>(users.size());

        for (String user : users) {
            boolean setPermission = inheritPermissions(user, resourcePath, recursive);
            permissionsMap.put(user, setPermission);
        }
        return permissionsMap;
    }

    /**
     * Clears every entry, for all principals, on the path and optionally on all descendants, then
     * saves once.
     */
    @Override
    public boolean inheritPermissions(String resourcePath, boolean recursive) {
        ArgumentValidator.assertNotEmptyString("resourcePath", resourcePath);
        resourcePath = realPath(resourcePath);

        boolean setPermission = inheritPermissionsInternal(resourcePath);
        if(recursive && setPermission) {
            List<String> nodesList = JCRUtilities.searchNodeNames(m_session.getJCRSession(), resourcePath, "nt:folder");
            List<String> miResourcesList = m_session.listResource(resourcePath, null, true);
            nodesList.addAll(miResourcesList);
            for (String resource : nodesList) {
                setPermission = inheritPermissionsInternal(resource);
                // A child with no list policy makes the method return false before the save,
                // leaving the edits so far unsaved.
                if (setPermission == false) {
                    // Stop at the first child whose ACL could not be reset, without saving.
                    return false;
                }
            }
        }

        // Only reached when the top path and every child succeeded, or when the top path itself
        // yielded false.
        try {
            m_session.save();
            return setPermission;
        } catch (Exception e) {
            throw convertException(e, "inheritPermissions", "", resourcePath);
        }
    }

    /**
     * Removes all entries from the path's list policy and binds it back, without saving. Returns
     * false when the path has no list policy.
     */
    private boolean inheritPermissionsInternal(String resourcePath) {
        resourcePath = realPath(resourcePath);

        boolean setPermission = false;
        try {
            AccessControlManager acm = getAccessControlManager(m_session);
            AccessControlPolicy policy = getAccessControlPolicy(acm, resourcePath);
            if (policy != null && policy instanceof AccessControlList) {
                AccessControlList acl = (AccessControlList) policy;
                // The entry array is fetched once, so removing entries while looping over it is
                // unaffected by the removals.
                AccessControlEntry[] aces = acl.getAccessControlEntries();
                for (AccessControlEntry ace : aces) {
                    acl.removeAccessControlEntry(ace);
                }
                acm.setPolicy(resourcePath, acl);
                setPermission = true;
            }
        } catch (Exception e) {
            throw convertException(e, "inheritPermissions", "", resourcePath);
        }

        if (setPermission) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Inherited permissions - resourcePath:" + resourcePath);
            }
            // Touches lastModified only after the list was actually rebound.
            updateTimestamp(resourcePath);
        }
        return setPermission;
    }

    /**
     * Gets the permission value (int) provided for the user on the resourcePath
     * @param userId the user
     * @param resourcePath the resource
     * @return the permission bit mask, 0 if the user cannot log in
     */
    @Override
    public int getPermissions(String userId, String resourcePath) {

        ArgumentValidator.assertNotEmptyString("userId", userId);
        ArgumentValidator.assertNotEmptyString("resourcePath", resourcePath);
        resourcePath = realPath(resourcePath);
        int supportedPermissions = 0;
        javax.jcr.Session userSession = null;

        try {
            // The everyone name is looked up under a separate user name so that an ordinary
            // session can be impersonated for it.
            String username = userId;
            if(isEveryone(userId)) {
                username = "EVERY_ONE";
            }

            AccessControlManager acm;
            // When the caller is asking about itself, its own access control manager already
            // reports its effective privileges; otherwise a session for the target user is needed.
            if (m_session.getJCRSession().getUserID().equals(username)) {
                acm = getAccessControlManager(m_session);
            } else {
                // The admin session only lives long enough to create the user if enabled and to
                // impersonate it; try-with-resources closes it, while the impersonated session
                // stays open until the finally block.
                try (Session adminSession = JCRUtilities.impersonateAdmin(m_session)) {
                    if (ENABLE_USER_CREATION) {
                        createUser(adminSession, username, newPassword());
                    }
                    // Impersonation with an empty password relies on the admin session's rights;
                    // the resulting session sees exactly what the target user would see.
                    userSession = adminSession.getJCRSession().impersonate(new SimpleCredentials(username, new char[0]));
                }
                acm = getAccessControlManager(userSession);
            }
            // getPrivileges returns the privileges held by that session at the path, including
            // those inherited from ancestors; the helper turns them into the bit mask.
            Privilege[] privileges = acm.getPrivileges(resourcePath);
            supportedPermissions = LocalACLManagerHelper.getPermissions(privileges);
        } catch (LoginException loginException) {
            // The user could be anonymous, so we should not log the exception
            supportedPermissions = 0;
        } catch (Exception e) {
            throw convertException(e, "getPermissions", userId, resourcePath);
        } finally {
            // Logged out on every path, including errors, because this method opened it.
            if (userSession != null) {
                userSession.logout();
            }
        }
        return supportedPermissions;
    }

    /**
     * Calls the single-user lookup per user; duplicates collapse to one map entry.
     */
    @Override
    public Map<String, Integer> getPermissions(List<String> users, String resourcePath) {
        ArgumentValidator.assertNotNullReference("users", users);
        Map<String, Integer> permissionsMap = new HashMap<String, Integer>(users.size());

        for (String user : users) {
            int getPermission = getPermissions(user, resourcePath);
            permissionsMap.put(user, getPermission);
        }
        return permissionsMap;
    }

    /**
     * Same flow as addPermissions, but removing bits; a single save follows the removal.
     */
    @Override
    public boolean removePermissions(String userId, String resourcePath, int permissions, boolean recursive) {

        try {
            boolean result = removePermissionsInternal(userId, resourcePath, permissions, recursive);
            m_session.save();
            return result;
        } catch(Exception e) {
            throw convertException(e, "removePermissions", userId, resourcePath);
        }
    }

    @Override
    public Map<String, Boolean> removePermissions(List<String> users, String resourcePath, int permissions, boolean recursive) {

        ArgumentValidator.assertNotNullReference("users", users);
        Map<String, Boolean> permissionsMap = new HashMap<String, Boolean>(users.size());
        try {
            for (String user : users) {
                boolean removedPermissions = removePermissionsInternal(user, resourcePath, permissions, recursive);
                permissionsMap.put(user, removedPermissions);
            }
            m_session.save();

            return permissionsMap;
        } catch(Exception e) {
            throw convertException(e, "removePermissions", StringUtils.join(users, ","), resourcePath);
        }
    }

    /**
     * Strips the given bits from the user's entry on the path and optionally on descendants,
     * without saving; the returned flag is that of the last path processed.
     */
    private boolean removePermissionsInternal(String userId, String resourcePath, int permissions, boolean recursive) throws Exception {
        ArgumentValidator.assertNotEmptyString("userId", userId);
        ArgumentValidator.assertNotEmptyString("resourcePath", resourcePath);
        ArgumentValidator.assertNotNullReference("permissions", permissions);
        resourcePath = realPath(resourcePath);

        createUser(userId, newPassword());

        // The following operation is to re-login the session after creating the user.
        JCRUtilities.attachUserIdToSession(userId, m_session.getJCRSession());
        AccessControlManager acm = getAccessControlManager(m_session);

        // Resolves to the private four-argument removePermissions, not the public overload.
        boolean removedPermissions = removePermissions(userId, resourcePath, permissions, acm);
        if(recursive && removedPermissions) {
            List<String> nodesList = JCRUtilities.searchNodeNames(m_session.getJCRSession(), resourcePath, "nt:folder");
            List<String> miResourcesList = m_session.listResource(resourcePath, null, true);
            nodesList.addAll(miResourcesList);
            for (String resource : nodesList) {
                removedPermissions = removePermissions(userId, resource, permissions, acm);
            }
        }
        return removedPermissions;
    }

    /**
     * Removes the user's entry and adds a read-deny entry on the path and optionally on its
     * descendants, then saves once. Failures are wrapped directly in RepositoryRuntimeException,
     * so they do not pass through convertException's access-denied or path-not-found mapping.
     */
    @Override
    public boolean removeAllPermissions(String userId, String resourcePath, boolean recursive) {

        ArgumentValidator.assertNotEmptyString("userId", userId);
        ArgumentValidator.assertNotEmptyString("resourcePath", resourcePath);
        boolean removedAllPermission = false;

        try {
            createUser(userId, newPassword());
            AccessControlManager acm = getAccessControlManager(m_session);
            removedAllPermission = removeAllPermissions(userId, resourcePath, acm);
            if(recursive && removedAllPermission) {
                // The resource listing takes the path as given, while the folder search takes the
                // real path; each result is resolved again by the private removeAllPermissions.
                List<String> allResources = m_session.listResource(resourcePath, null, true);
                allResources.addAll(JCRUtilities.searchNodeNames(m_session.getJCRSession(), realPath(resourcePath), "nt:folder"));
                for (String resource : allResources) {
                    removedAllPermission = removeAllPermissions(userId, resource, acm);
                }
            }
            m_session.save();

            return removedAllPermission;
        } catch(Exception e) {
            throw new RepositoryRuntimeException("RepositoryEx_RemoveAllPermissions", userId, resourcePath, e.getMessage(), e);
        }
    }

    /**
     * Each user goes through the saving single-user variant, so earlier users stay persisted if a
     * later one fails.
     */
    @Override
    public Map<String, Boolean> removeAllPermissions(List<String> users, String resourcePath, boolean recursive) {
        ArgumentValidator.assertNotNullReference("users", users);
        Map<String, Boolean> permissionsMap = new HashMap<String, Boolean>(users.size());

        for (String user : users) {
            boolean removedAllPermission = removeAllPermissions(user, resourcePath, recursive);
            permissionsMap.put(user, removedAllPermission);
        }
        return permissionsMap;
    }

    /**
     * Creates the user through the manager's own session; see the private overload for the rules.
     */
    @Override
    public boolean createUser(String userName, String password) {
        return createUser(m_session, userName, password);
    }

    /**
     * Creates the user only when creation is enabled, no authorizable with that name exists, and
     * the name is neither everyone nor administrators. The given session is saved right away.
     * Returns true only when an account was actually created, so an existing user or group yields
     * false.
     */
    private boolean createUser(Session session, String userName, String password) {
        boolean userCreated = false;

        if (ENABLE_USER_CREATION) {
            UserManager userManager = getUserManager(session);
            try {
                Authorizable user = userManager.getAuthorizable(userName);
                if(user == null) {
                    if((!isEveryone(userName)) && (!isAdministrators(userName))) {
                        userManager.createUser(userName, password);
                        session.save();
                        userCreated = true;
                    }
                }
            } catch (AuthorizableExistsException e) {
                // the user already exists; nothing to create
            } catch (RepositoryException e) {
                throw convertException(e, "create user " + userName);
            }
        }
        return userCreated;
    }

    /**
     * Iterates in the given map's own order; each key is a user name and each value its password,
     * and every creation is saved individually.
     */
    @Override
    public Map<String, Boolean> createUsers(Map<String, String> users) {
        ArgumentValidator.assertNotNullReference("users", users);
        Map<String, Boolean> createUsersMap = new HashMap<String, Boolean>(users.size());

        for (Map.Entry<String,String> entry : users.entrySet()) {
            boolean userCreated = createUser(entry.getKey(), entry.getValue());
            createUsersMap.put(entry.getKey(), userCreated);
        }
        return createUsersMap;
    }

    /**
     * Returns false when no authorizable has that name; a name belonging to a group fails the User
     * cast and is reported through convertException.
     */
    @Override
    public boolean deleteUser(String userName) {

        boolean userDeleted = false;
        try {
            User user = (User) getUserManager(m_session).getAuthorizable(userName);
            if(user != null) {
                user.remove();
                m_session.save();
                userDeleted = true;
            }
        } catch(Exception e) {
            throw convertException(e, "delete user " + userName);
        }
        return userDeleted;
    }

    /**
     * Only the keys are used; the password values are ignored.
     */
    @Override
    public Map<String, Boolean> deleteUsers(Map<String, String> users) {
        ArgumentValidator.assertNotNullReference("users", users);
        Map<String, Boolean> deleteUsersMap = new HashMap<String, Boolean>(users.size());
        Set<String> userNames = users.keySet();

        for (String userName : userNames) {
            boolean userDeleted = deleteUser(userName);
            deleteUsersMap.put(userName, userDeleted);
        }

        return deleteUsersMap;
    }

    /**
     * Searches user authorizables by the rep:principalName property and returns the ids of all
     * non-admin users; an empty search result yields an empty list.
     */
    @Override
    public List<String> listUsers() {
        List<String> listOfUsers = new ArrayList<String>();
        try {
            Iterator<Authorizable> authorizables = getUserManager(m_session).findAuthorizables("rep:principalName", null, UserManager.SEARCH_TYPE_USER);
            if(authorizables.hasNext()) {
                listOfUsers = new ArrayList<String>();
                while(authorizables.hasNext()) {
                    // The search is restricted to users, so each result can be cast to User.
                    User authorizable = (User) authorizables.next();

                    if(!(authorizable.isAdmin())) {
                        listOfUsers.add(authorizable.getID());
                    }
                }
            }
        } catch(Exception e) {
            throw new RepositoryRuntimeException("RepositoryEx_ListAllUsers", e.getMessage(), e);
        }
        return listOfUsers;
    }

    /**
     * Requires the JCR session to be a JackrabbitSession; a failing cast or lookup is logged and
     * turned into RepositoryRuntimeException, so callers never receive null.
     */
    private static UserManager getUserManager(Session session) {

        UserManager userManager = null;
        try {
            userManager = ((JackrabbitSession) session.getJCRSession()).getUserManager();
        } catch (Exception ex) {
            LOG.warn("No UserManager available.", ex);
        }

        if (userManager == null) {
            throw new RepositoryRuntimeException("RepositoryEx_UserManagerNotAvilable");
        }
        return userManager;
    }

    /**
     * Works on one path without saving. When bit 1 is set in the mask, the request is treated as
     * removing everything; example: 5 (binary 101) has bit 1 set and goes to removeAllPermissions,
     * while 6 (binary 110) only strips the matching privileges.
     */
    private boolean removePermissions(String userId, String resourcePath, int permissions, AccessControlManager acm) throws Exception {
        resourcePath = realPath(resourcePath);

        boolean removePermissions = false;
        if((permissions & 1) == 1) {
            return removeAllPermissions(userId, resourcePath, acm);
        }
        AccessControlPolicy policy = getAccessControlPolicy(acm, resourcePath);
        if(policy != null && policy instanceof AccessControlList) {
            AccessControlList acl = (AccessControlList) policy;

            AccessControlEntry ace = LocalACLManagerHelper.getUserACE(acl, userId);
            if (ace != null) {
                Privilege[] acePrivileges = ace.getPrivileges();
                // A null result means nothing changed, so the ACL is left as it was and the method
                // returns false.
                List<Privilege> newPrivileges = LocalACLManagerHelper.removePermissions(acePrivileges, permissions, acm);
                if (newPrivileges != null) {
                    // The old entry is always dropped; it is only re-added when some privileges
                    // remain, so removing the last ones leaves the user without an entry.
                    acl.removeAccessControlEntry(ace);
                    if (newPrivileges.size() > 0) {
                        Privilege[] privileges = new Privilege[newPrivileges.size()];
                        privileges = newPrivileges.toArray(privileges);
                        acl.addAccessControlEntry(createPrincipal(userId), privileges);
                    }
                    acm.setPolicy(resourcePath, acl);
                    removePermissions = true;
                }
            }
        }

        if(removePermissions) {
            if(LOG.isDebugEnabled()) {
                LOG.debug("Removing permissions - userId:" + userId + ", resourcePath:" + resourcePath + ", permission:" + permissions);
            }
            updateTimestamp(resourcePath);
        }

        return removePermissions;
    }

    /**
     * Drops the user's entry if present and then adds a read-deny entry for the user, without
     * saving. Returns true whenever the path has a list policy, even if the user had no entry.
     */
    private boolean removeAllPermissions(String userId, String resourcePath, AccessControlManager acm) throws Exception {
        resourcePath = realPath(resourcePath);
        boolean removedAllPermission = false;

        // The following operation is to re-login the session after creating the user.
        JCRUtilities.attachUserIdToSession(userId, m_session.getJCRSession());

        // The session is reattached first so the access control manager state matches the
        // user-bound session.
        AccessControlPolicy policy = getAccessControlPolicy(acm, resourcePath);
        if(policy != null && policy instanceof AccessControlList) {
            AccessControlList acl = (AccessControlList) policy;
            AccessControlEntry ace = LocalACLManagerHelper.getUserACE(acl, userId);
            if (ace != null) {
                acl.removeAccessControlEntry(ace);
            }

            // The list is bound with the entry removed before removeReadPermission adds the deny
            // entry to the same list object and binds it again.
            acm.setPolicy(resourcePath, acl);
            removeReadPermission(acm, policy, resourcePath, userId);

            removedAllPermission = true;
        }
        if(removedAllPermission) {
            if(LOG.isDebugEnabled()) {
                LOG.debug("Removing all permission - userId:" + userId + ", resourcePath:" + resourcePath);
            }
            updateTimestamp(resourcePath);
        }
        return removedAllPermission;
    }

    /**
     * Applies the permission bits for the user on one path, merging them when addPermission is
     * true or replacing them otherwise, without saving. A mask of 0 changes nothing and returns
     * false, as does a path without a list policy.
     */
    private boolean managePermissions(String userId, String resourcePath, int permission, boolean addPermission, AccessControlManager acm) throws Exception {
        resourcePath = realPath(resourcePath);
        boolean permissionSet = false;
        if(permission != 0) {
            AccessControlPolicy policy = getAccessControlPolicy(acm, resourcePath);
            if(policy != null && policy instanceof AccessControlList) {
                AccessControlList acl = (AccessControlList) policy;
                AccessControlEntry ace = LocalACLManagerHelper.getUserACE(acl, userId);
                List<Privilege> newPermissions;
                if (ace != null) {
                    if (addPermission) {
                        newPermissions = LocalACLManagerHelper.addPermissions(ace.getPrivileges(), permission, acm);
                    } else {
                        // Set all multiple permissions
                        newPermissions = LocalACLManagerHelper.setPermissions(permission, acm);
                    }
                    // The old entry is removed before the rebuilt one is added, so the user's
                    // privileges end up in a single freshly built entry.
                    acl.removeAccessControlEntry(ace);
                } else {
                    newPermissions = LocalACLManagerHelper.setPermissions(permission, acm);
                }

                // An empty or null privilege list leaves the user with no entry on this path; the
                // method still reports success.
                if (newPermissions != null && newPermissions.size() > 0) {
                    acl.addAccessControlEntry(createPrincipal(userId), newPermissions.toArray(new Privilege[0]));
                }
                acm.setPolicy(resourcePath, acl);

                permissionSet = true;
            }
        }

        if(permissionSet) {
            if(LOG.isDebugEnabled()) {
                LOG.debug("Modifying permissions - userId:" + userId + ", resourcePath:" + resourcePath + ", permission:" + permission + ", isAdd:" + addPermission);
            }
            updateTimestamp(resourcePath);
        }
        return permissionSet;
    }

    /**
     * Returns an empty restriction map, so the deny entry written by removeReadPermission carries
     * no restrictions.
     */
    private Map<String, Value> getRestrictions(Session s, String path) {
        return Collections.emptyMap();
    }

    private AccessControlManager getAccessControlManager(Session miSession) throws RepositoryException {
        return getAccessControlManager(miSession.getJCRSession());
    }

    /**
     * Converts a failure into RepositoryRuntimeException with only the message, so callers need
     * not handle the checked exception from this call.
     */
    private AccessControlManager getAccessControlManager(javax.jcr.Session jcrSession) throws RepositoryException {

        try {
            return jcrSession.getAccessControlManager();
        } catch (RepositoryException e) {
            throw new RepositoryRuntimeException("RepositoryEx_AccessControlManager", e.getMessage());
        }
    }

    // Prefers the first applicable policy, otherwise the first policy already set on the path.
    private AccessControlPolicy getAccessControlPolicy(AccessControlManager acm, String resourcePath) throws Exception {
        AccessControlPolicy policy = null;

        // In JCR an applicable policy is one not yet bound to the node, so a path that already has
        // a list gets it from getPolicies instead.
        AccessControlPolicyIterator applicablePolicies = acm.getApplicablePolicies(resourcePath);
        if(applicablePolicies.hasNext()) {
            policy = applicablePolicies.nextAccessControlPolicy();
        }

        if (policy == null) {
            AccessControlPolicy[] policies = acm.getPolicies(resourcePath);
            // Takes only the first bound policy; an empty array leaves the result null, which
            // callers treat as nothing to change.
            for (AccessControlPolicy pol : policies) {
                policy = pol;
                break;
            }
        }
        return policy;
    }

    /**
     * Adds a deny entry for jcr:read for the user, which works only on Jackrabbit lists because
     * the plain JCR list API has no deny entries; other list types get nothing added.
     */
    private void removeReadPermission(AccessControlManager acm, AccessControlPolicy policy, String resourcePath, String userId) throws Exception {

        // Add an entry denying read access for the user
        Privilege[] privileges = new Privilege[1];
        privileges[0] = acm.privilegeFromName(Privilege.JCR_READ);

        if(policy instanceof JackrabbitAccessControlList) {
            JackrabbitAccessControlList jacl = (JackrabbitAccessControlList) policy;
            jacl.addEntry(createPrincipal(userId), privileges, false, getRestrictions(m_session, resourcePath));
            // Bound under the list's own path, which for a policy from getAccessControlPolicy is
            // the real path given to it.
            acm.setPolicy(jacl.getPath(), jacl);
        }

        if(LOG.isDebugEnabled()) {
            LOG.debug("Removing read permission - userId:" + userId + ", resourcePath:" + resourcePath);
        }
    }

    /**
     * Maps the everyone name, in any case, to Jackrabbit's built-in everyone principal, and every
     * other name to a plain principal with that name.
     */
    private Principal createPrincipal(String userId) {
        Principal user = null;
        if(isEveryone(userId)) {
            user = EveryonePrincipal.getInstance();
        } else {
            user = new PrincipalImpl(userId);
        }
        return user;
    }

    /**
     * Sets jcr:content/jcr:lastModified to the current time, written in expanded-name form, but
     * only for nodes whose primary type is mi:resource; other nodes are left alone. Nothing is
     * saved here, and a missing node or content child becomes RepositoryRuntimeException.
     */
    private void updateTimestamp(String resource) {
        try {
            Node node = m_session.getNode(resource);
            if(node.getPrimaryNodeType().isNodeType("mi:resource")) {
                Node content = node.getNode("{http://www.jcp.org/jcr/1.0}content");
                Calendar calendar = Calendar.getInstance();
                content.setProperty("{http://www.jcp.org/jcr/1.0}lastModified", calendar);
                if(LOG.isDebugEnabled()) {
                    LOG.debug("UpdateTimestamp" + " - " + resource);
                }
            }
        } catch(Exception ex) {
            throw new RepositoryRuntimeException("RepositoryEx_Timestamp", ex.getMessage(), ex);
        }
    }

    /**
     * Optionally resets the ACLs of every action's resource first, then applies each action in
     * order and saves once. A failing action is recorded in the result and does not stop the rest;
     * a failing reset or a failing save aborts the whole call.
     */
    @Override
    public ChangePermissionsResult changePermissions(List<ChangePermissionAction> actions, boolean resetAll) {

        // try to reset permissions for all the resources only if necessary
        if (resetAll) {
            List<String> resources = new ArrayList<String>();
            List<String> resources_recursive = new ArrayList<String>();

            // Actions are grouped by their recursive flag, so each group can be reset with a
            // single call.
            for (ChangePermissionAction action : actions) {
                if (action.isRecursive()) {
                    resources_recursive.add(action.getResourcePath());
                }
                else {
                    resources.add(action.getResourcePath());
                }
            }
            try {
                resetPermissionsInternal(resources, false);
                resetPermissionsInternal(resources_recursive, true);
            }catch (Exception e) {
                throw convertException(e, "resetPermissions");
            }
        }

        ChangePermissionsResult result = new ChangePermissionsResult();

        // perform the actions
        for (ChangePermissionAction action : actions) {
            try {
                switch (action.getType()) {
                    case ADD:
                        addPermissionsInternal(action.getUserName(), action.getResourcePath(), action.getPermissions(), action.isRecursive());
                        break;
                    case REMOVE:
                        removePermissionsInternal(action.getUserName(), action.getResourcePath(), action.getPermissions(), action.isRecursive());
                        break;
                    case SET:
                        setPermissionsInternal(action.getUserName(), action.getResourcePath(), action.getPermissions(), action.isRecursive());
                        break;
                    // Action types other than ADD, REMOVE and SET are skipped without being
                    // reported.
                    default:
                        break;
                }
            }
            catch (Exception x) {
                // Changes an action made before it failed remain in the session and are included
                // in the final save.
                result.addFailedAction(action, convertException(x,""));
            }
        }

        try {
            m_session.save();
        }
        catch (Exception x) {
            throw convertException(x, "perform operation changePermissions");
        }

        return result;
    }

    /**
     * Builds a description naming the operation, the user or users, and the path for the log and
     * the exception.
     */
    private RuntimeException convertException(Exception x, String operation, String userId, String path) {
        return convertException(x, "perform operation " + operation + " for user " + userId + " on resource path " + path);
    }

    /**
     * Falls back to toString when the message is empty. Lock errors are logged at error level,
     * everything else at debug. JCR access-denied and path-not-found exceptions are mapped to the
     * module's own types, and all others become RepositoryRuntimeException.
     */
    private RuntimeException convertException(Exception x, String description) {
        String msg = x.getMessage();
        if((msg == null) || (msg.isEmpty())) {
            msg = x.toString();
        }

        if(x instanceof LockException) {
            LOG.error("LocalACLManager" + " - " + description, x);
        } else {
            LOG.debug("LocalACLManager" + " - " + msg, x);
        }

        if((x instanceof AccessDeniedException)) {
            return new com.zalberio.midev.repository.AccessDeniedException(x.getMessage(), x);
        } else if((x instanceof PathNotFoundException)) {
            // The literal prefix "No such node " is 13 characters long, so "No such node /a/b"
            // becomes "/a/b".
            if(msg.startsWith("No such node")) {
                msg = msg.substring(13);
            }
            return new com.zalberio.midev.repository.PathNotFoundException("RepositoryEx_PathNotFound", msg);
        }

        return new RepositoryRuntimeException("RepositoryEx_RepoError", description, msg, x);
    }

    /**
     * Each map entry pairs a path with a recursive flag; every resulting path gets the full
     * principal-to-mask map from getPermissions(String).
     */
    @Override
    public List<ResourceACL> listPermissions(Map<String, Boolean> paths) {

        List<ResourceACL> result = new ArrayList<ResourceACL>();
        Set<Map.Entry<String, Boolean>> entries = paths.entrySet();
        for (Map.Entry<String, Boolean> entry : entries) {
            Collection<String> all = listAll(entry.getKey(), entry.getValue());
            for (String path : all) {
                ResourceACL resource = new ResourceACL();
                resource.setPath(path);
                resource.setPermissions(getPermissions(realPath(path)));
                result.add(resource);
            }
        }
        return result;
    }

    /**
     * Same expansion of paths, but each path reports only the given user's mask; the capacity is
     * just an initial size, since recursion can add more entries.
     */
    @Override
    public List<ResourceACL> listPermissions(String user, Map<String, Boolean> paths) {
        List<ResourceACL> result = new ArrayList<ResourceACL>(paths.size());

        Set<Map.Entry<String, Boolean>> entries = paths.entrySet();
        for (Map.Entry<String, Boolean> entry : entries) {
            Collection<String> all = listAll(entry.getKey(), entry.getValue());
            for (String path : all) {
                ResourceACL resource = new ResourceACL();
                resource.setPath(path);
                Map<String, Integer> permissions = Collections.singletonMap(user, getPermissions(user, path));
                resource.setPermissions(permissions);
                result.add(resource);
            }
        }

        return result;
    }

    /**
     * With recursion, the session's listing filtered to mi:resource nodes; otherwise only the path
     * itself.
     */
    private Collection<String> listAll(String path, boolean recursive) {

        if(recursive) {
            return m_session.listResource(path, "mi:resource", true);
        }
        return Collections.singleton(path);
    }

    /**
     * Collects the principal names from the ACL on the path and on every ancestor up to the root,
     * then computes each principal's effective mask at the path by impersonation. When everyone is
     * among them, only principals whose mask differs from everyone's are kept, along with everyone
     * itself.
     */
    public Map<String, Integer> getPermissions(String resourcePath) {
        AccessControlManager acm;
        try {
            JCRUtilities.attachUserIdToSession(null, m_session.getJCRSession());
            acm = m_session.getJCRSession().getAccessControlManager();
        } catch (Exception ex) {
            throw new RepositoryRuntimeException(ex.getMessage(), ex);
        }

        Set<String> users = new HashSet<String>();
        String path = resourcePath;
        // Walk example: "/a/b" reads "/a/b", then "/a", then "/", and stops after the root.
        while(true) {
            try {
                AccessControlPolicy policy = getAccessControlPolicy(acm, path);
                AccessControlList acl = (AccessControlList) policy;
                users.addAll(listPrincipalNames(acl));

            } catch (AccessDeniedException exp) {
                // without access to the root ACL, fall back to everyone
                if (!"/".equals(path)) {
                    // Being denied the ACL of any path other than the root is an error; at the
                    // root, everyone is assumed instead.
                    throw new com.zalberio.midev.repository.AccessDeniedException("RepositoryEx_AccessDenied", path);
                }
                users.add(EVERYONE);
            } catch (Exception ex) {
                throw new RepositoryRuntimeException(ex.getMessage(), ex);
            }
            if (path.length() > 1) {
                int indx = path.lastIndexOf('/');
                // A last slash at index 0, as in "/a", means the parent is the root.
                if (indx > 0) {
                    path = path.substring(0, indx);
                } else {
                    path = "/";
                }
            } else {
                break;
            }
        }

        // Each collected name goes through the per-user lookup, which may impersonate it and, if
        // enabled, create a user for it.
        Map<String, Integer> permissions = getPermissions(new ArrayList<String>(users), resourcePath);
        // Keep the everyone entry and only the users whose permissions differ from it.
        if (permissions.containsKey(EVERYONE)) {
            Map<String, Integer> perms = new HashMap<String, Integer>();
            // Example: everyone 1, alice 1, bob 15 gives {bob: 15, everyone: 1}; the values are
            // compared numerically after unboxing.
            int perm_everyone = permissions.get(EVERYONE);
            for (Map.Entry<String, Integer> stringIntegerEntry : permissions.entrySet()) {
                if (!isEveryone(stringIntegerEntry.getKey())
                        && (stringIntegerEntry.getValue() != perm_everyone)) {
                    perms.put(stringIntegerEntry.getKey(), stringIntegerEntry.getValue());
                }
            }
            perms.put(EVERYONE, perm_everyone);
            permissions = perms;
        }
        return permissions;
    }

    /**
     * Returns one name per entry, so a principal with several entries appears several times; the
     * caller's set removes the duplicates.
     */
    private List<String> listPrincipalNames(AccessControlList acl) throws Exception {
        List<String> names = new ArrayList<String>();

        AccessControlEntry[] aces = acl.getAccessControlEntries();
        for (AccessControlEntry ace : aces) {
            names.add(ace.getPrincipal().getName());
        }
        return names;
    }

    /**
     * Resets the ACLs and saves; returns true whenever no exception occurs.
     */
    @Override
    public boolean resetPermissions(List<String> resources, boolean recursive) {

        try {
            resetPermissionsInternal(resources, recursive);
            m_session.save();
            return true;
        }
        catch (Exception e) {
            throw convertException(e, "resetPermissions");
        }
    }

    /**
     * The tenant is derived from the first resource only and then used for every resource in the
     * list. If no tenant or tenant admin is found, the tenant id becomes "" and the principal with
     * mask 15 on the root is used instead. An empty list returns at once.
     */
    private void resetPermissionsInternal(List<String> resources, boolean recursive) throws Exception {
        if (resources.isEmpty())
            return;

        String tenantId = getTenantRoot(realPath(resources.get(0)));
        Principal tenantAdmin = null;
        if (tenantId != null) {
            tenantAdmin = findTenantAdmin(tenantId);
        }
        if ((tenantId == null) || (tenantAdmin == null)) {
            tenantId = "";
            tenantAdmin = findAdminGroup();
        }

        AccessControlManager acm = m_session.getJCRSession().getAccessControlManager();
        // The read privilege is used both for the deny entry and for the admin's allow entry.
        Privilege read = acm.privilegeFromName("jcr:read");

        List<String> allResources = null;
        for (String resourcePath : resources) {
            resourcePath = realPath(resourcePath);
            Node node = m_session.getJCRSession().getNode(resourcePath);
            boolean isFolder = node.isNodeType("nt:folder");
            // For folders, the entries on the folder, and with recursion on every nt:folder below
            // it, are cleared first; a folder without a list policy stops the reset with the
            // folder path as the exception message.
            if (isFolder) {
                List<String> nodesList;
                if (recursive) {
                    nodesList = JCRUtilities.searchNodeNames(m_session.getJCRSession(), resourcePath, "nt:folder");
                    nodesList.add(resourcePath);
                    // allResources is only assigned for recursive folders, from the session
                    // listing, and for non-folders, as the path itself.
                    allResources = m_session.listResource(resourcePath, null, true);
                }
                else {
                    nodesList = Collections.singletonList(resourcePath);
                }

                for (String folder : nodesList) {
                    boolean resetACEs = inheritPermissionsInternal(folder);
                    if (!resetACEs) {
                       throw new RepositoryRuntimeException(folder);
                    }
                }
            }
            else {
                allResources = Collections.singletonList(resourcePath);
            }

            if (allResources != null) {
                for (String resource : allResources) {
                    resource = realPath(resource);
                    // Each resource's ACL is rebuilt from scratch by resetACL and bound back;
                    // nothing is saved here.
                    AccessControlList acl = (AccessControlList)getAccessControlPolicy(acm, resource);
                    boolean resetCase = resetACL(acl, tenantId, tenantAdmin, read);
                    if (!resetCase) {
                        throw new RepositoryRuntimeException(resource);
                    }
                    acm.setPolicy(resource, acl);
                }
            }
        }
    }

    /**
     * Removes every entry, then adds a read-deny entry for everyone, or for the tenant principal
     * when a tenant id is set, but only on Jackrabbit lists. It then allows read to the admin
     * principal if one was found.
     */
    private boolean resetACL(AccessControlList acl, String tenantId, Principal tenantAdmin, Privilege read) throws Exception {
        AccessControlEntry[] aces = acl.getAccessControlEntries();
        for (AccessControlEntry ace : aces) {
            acl.removeAccessControlEntry(ace);
        }
        if (acl instanceof JackrabbitAccessControlList) {
            // deny read to everyone, or to the tenant principal inside a tenant
            if (tenantId.isEmpty()) {
                ((JackrabbitAccessControlList)acl).addEntry(EveryonePrincipal.getInstance(),
                        Collections.singletonList(read).toArray(new Privilege[0]),
                        false);
            }
            else {
                ((JackrabbitAccessControlList)acl).addEntry(new PrincipalImpl(tenantId),
                        Collections.singletonList(read).toArray(new Privilege[0]),
                        false);
            }
        }
        if (tenantAdmin != null) {
            acl.addAccessControlEntry(tenantAdmin, Collections.singletonList(read).toArray(new Privilege[0]));
        }
        return true;
    }

    private Principal findTenantAdmin(String tenantId) throws Exception {

        // Reads the principal masks for the tenant's top-level node, for example "/t1" for tenant
        // "t1".
        Map<String, Integer> perms = getPermissions((tenantId == null) ? "/" : "/" + tenantId);

        //This will be the Admin ACE of Tenant Root node.
        if (isTenantRoot(perms, tenantId)) {
            // Returns the first principal with mask 15 in the map's iteration order, and only when
            // the map has the tenant-root shape; otherwise null.
            for (Map.Entry<String, Integer> entry : perms.entrySet()) {
                if (entry.getValue() == 15) {
                    return new PrincipalImpl(entry.getKey());
                }
            }
        }
        return null;
    }

    /**
     * Example of a matching map: {t1: 1, everyone: 0, someone: 15}; exactly three entries, the
     * tenant principal at 1, everyone at 0, and some principal at 15.
     */
    private boolean isTenantRoot(Map<String, Integer> perms, String tenantId) {
        boolean isTenantRoot = false;
        //This will be the Admin ACE of Tenant Root node.
        if (perms.size() == 3 && perms.containsValue(15)
                && perms.get(tenantId) != null && perms.get(tenantId) == 1
                && perms.get(EVERYONE) != null && perms.get(EVERYONE) == 0) {
            isTenantRoot = true;
        }
        return isTenantRoot;
    }

    /**
     * The principal with mask 15 on the root, taken in the map's iteration order; null when none
     * has it.
     */
    private Principal findAdminGroup() throws Exception {
        Map<String, Integer> perms = getPermissions("/");
        for (Map.Entry<String, Integer> entry : perms.entrySet()) {
            if (entry.getValue() == 15) {
                return new PrincipalImpl(entry.getKey());
            }
        }
        return null;
    }

    /**
     * Takes the first path segment as the tenant id: "/t1/docs/a" and "/t1" both give "t1", while
     * "/" or null gives null.
     */
    private String getTenantRoot(String resourcePath) {

        if (resourcePath != null && (resourcePath.length() > 1)) {
            // resourcePath starts by /
            if (resourcePath.indexOf('/', 1) > 1 ) {
                return resourcePath.substring(1, resourcePath.indexOf('/',1));
            }
            else {
                return resourcePath.substring(1);
            }
        }
        return null;
    }

    // Paths are given as the session shows them (tenant root hidden); the access control manager
    // and the JCR search take the real path.
    private String realPath(String path) {
        // Prefixes the session's tenant root onto the given path.
        return TenantUtilities.prependTenantRoot(m_session.getTenantRoot(), path);
    }

    /**
     * Returns if the given userId is  "everyone".
     * @return boolean
     */
    private boolean isEveryone(String userId) {
        // Case-insensitive, so "Everyone" and "EVERYONE" also count.
        return EVERYONE.equalsIgnoreCase(userId);
    }

    /**
     * Returns if the given userId is  "administrators".
     * @return boolean
     */
    private boolean isAdministrators(String userId) {
        // Case-insensitive match, used only to block creating a user with this name.
        return ADMINISTRATORS.equalsIgnoreCase(userId);
    }

    private static String newPassword() {
        // A random UUID string serves as the password for implicitly created users; it is returned
        // nowhere else.
        return UUID.randomUUID().toString();
    }

}
