/*
 * Tests for the ACL manager, run through repository sessions. An admin session creates a path and
 * changes users' permissions, and then a separate session for that user, or a later admin session,
 * checks the effect. Each session is closed by try-with-resources, so the test relies on changes
 * made in one session being visible in the next. The expected values show that READ comes with
 * granted rights, and that a path left without explicit rights reads as READ.
 */
package com.zalberio.midev.repository;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class LocalACLManagerTest {

    /**
     * Logs in with the user name as the password and returns whether adding and saving a category
     * succeeded. Only a RepositoryRuntimeException counts as a refusal; any other exception fails
     * the test. The session is closed in both cases.
     */
    private static boolean canAddCategory(String user, String path) throws Exception {
        try (Session s = RepositoryTestSupport.login(user, user, null)) {
            s.addCategory(path);
            s.save();
            return true;
        } catch (RepositoryRuntimeException ex) {
            return false;
        }
    }

    @Test
    void grantedPermissionIsSeenByTheUsersSessionUntilRevoked() throws Exception {
        try (Session admin = RepositoryTestSupport.loginAdmin()) {
            admin.addCategory("/acl/granted");
            admin.save();
            ACLManager acl = admin.getACLManager();
            assertTrue(acl.createUser("erin", "erin"));
            // Only ADD and MODIFY are passed, yet the next line expects READ as well, so the grant
            // is expected to include READ.
            assertTrue(acl.addPermissions("erin", "/acl/granted", Session.ADD | Session.MODIFY, false));
            assertEquals(Session.READ | Session.ADD | Session.MODIFY, acl.getPermissions("erin", "/acl/granted"));
        }
        // Runs in a fresh session for erin, so the grant has to persist after the admin session
        // closes; no grant covers /acl/other.
        assertTrue(canAddCategory("erin", "/acl/granted/mine"));
        assertFalse(canAddCategory("erin", "/acl/other"));

        try (Session admin = RepositoryTestSupport.loginAdmin()) {
            // Takes back only ADD, which is enough to stop erin adding a child below the path.
            assertTrue(admin.getACLManager().removePermissions("erin", "/acl/granted", Session.ADD, false));
        }
        assertFalse(canAddCategory("erin", "/acl/granted/again"));

        try (Session admin = RepositoryTestSupport.loginAdmin()) {
            // Dropping the explicit entry leaves READ, not zero.
            assertTrue(admin.getACLManager().inheritPermissions("erin", "/acl/granted", false));
            assertEquals(Session.READ, admin.getACLManager().getPermissions("erin", "/acl/granted"));
        }
    }

    /**
     * Holding MODIFY on a path does not let a user edit its ACL; the call must throw, and an admin
     * then confirms the rights are unchanged.
     */
    @Test
    void aUserWhoMayModifyCannotChangeTheAccessControl() throws Exception {
        try (Session admin = RepositoryTestSupport.loginAdmin()) {
            admin.addCategory("/acl/modify");
            admin.save();
            ACLManager acl = admin.getACLManager();
            assertTrue(acl.createUser("mona", "mona"));
            assertTrue(acl.setPermissions("mona", "/acl/modify", Session.READ | Session.MODIFY, false));
        }
        try (Session mona = RepositoryTestSupport.login("mona", "mona", null)) {
            assertThrows(RepositoryRuntimeException.class,
                    () -> mona.getACLManager().addPermissions("mona", "/acl/modify", Session.ALL, false));
        }
        try (Session admin = RepositoryTestSupport.loginAdmin()) {
            assertEquals(Session.READ | Session.MODIFY, admin.getACLManager().getPermissions("mona", "/acl/modify"));
        }
    }

    @Test
    void aUserMadeForAPermissionDoesNotGetItsNameAsPassword() throws Exception {
        try (Session admin = RepositoryTestSupport.loginAdmin()) {
            admin.addCategory("/acl/made");
            admin.save();
            // kim was never created, yet adding a permission succeeds; the login below must then
            // reject kim's name as a password.
            assertTrue(admin.getACLManager().addPermissions("kim", "/acl/made", Session.ADD, false));
        }
        assertThrows(javax.jcr.LoginException.class, () -> RepositoryTestSupport.login("kim", "kim", null));
    }

    @Test
    void bulkChangeIsListedAndReset() throws Exception {
        try (Session admin = RepositoryTestSupport.loginAdmin()) {
            admin.addCategory("/acl/bulk");
            admin.save();
            ACLManager acl = admin.getACLManager();
            List<ChangePermissionAction> actions = Arrays.asList(
                    new ChangePermissionAction(ActionType.SET, "gina", "/acl/bulk", Session.ALL, false),
                    new ChangePermissionAction(ActionType.ADD, "hank", "/acl/bulk", Session.ADD, false));
            // An empty failed-action list means both actions were applied: SET gives gina ALL,
            // while ADD gives hank READ|ADD.
            assertTrue(acl.changePermissions(actions, false).getFailedActions().isEmpty());

            // The map holds one path with a false flag, so the first listed entry is expected to
            // be that path.
            List<ResourceACL> listed = acl.listPermissions(Collections.singletonMap("/acl/bulk", false));
            assertEquals("/acl/bulk", listed.get(0).getPath());
            assertEquals(Integer.valueOf(Session.ALL), listed.get(0).getPermissions().get("gina"));
            assertEquals(Integer.valueOf(Session.READ | Session.ADD), listed.get(0).getPermissions().get("hank"));

            // After a reset, gina's ALL falls back to the READ-only result.
            assertTrue(acl.resetPermissions(Collections.singletonList("/acl/bulk"), false));
            assertEquals(Session.READ, acl.getPermissions("gina", "/acl/bulk"));
        }
    }

    @Test
    void recursivePermissionsOnATenantPathReachTheResourcesBelow() throws Exception {
        // Here the last argument of setPermissions is true, and the rights reach a resource two
        // levels below /tacl.
        try (Session tenant = RepositoryTestSupport.login("admin", "admin", "8")) {
            tenant.addResource("/tacl/sub", XMLResourceFactory.newResource("<map/>", "r.xml"));
            tenant.save();
            ACLManager acl = tenant.getACLManager();
            assertTrue(acl.setPermissions("lena", "/tacl", Session.READ | Session.MODIFY, true));
            assertEquals(Session.READ | Session.MODIFY, acl.getPermissions("lena", "/tacl/sub/r.xml"));
            assertTrue(acl.removeAllPermissions("lena", "/tacl", true));
            // Unlike inheritPermissions, removing all permissions leaves zero rather than READ.
            assertEquals(0, acl.getPermissions("lena", "/tacl/sub/r.xml"));
        }
    }

    @Test
    void usersCreateListDelete() throws Exception {
        try (Session admin = RepositoryTestSupport.loginAdmin()) {
            ACLManager acl = admin.getACLManager();
            assertTrue(acl.createUser("ivan", "secret"));
            // A second create with the same name must return false.
            assertFalse(acl.createUser("ivan", "secret"));
            assertTrue(acl.listUsers().contains("ivan"));
            assertTrue(acl.deleteUser("ivan"));
            assertFalse(acl.listUsers().contains("ivan"));
        }
    }
}
