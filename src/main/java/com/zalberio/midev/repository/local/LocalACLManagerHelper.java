package com.zalberio.midev.repository.local;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.RepositoryException;
import javax.jcr.security.AccessControlEntry;
import javax.jcr.security.AccessControlList;
import javax.jcr.security.AccessControlManager;
import javax.jcr.security.Privilege;

/**
 * Helper class to convert between JCR privileges and permission bitmasks.
 *
 */
public class LocalACLManagerHelper {
	
	/**
	 * These names are compared without regard to case against privilege names. The PERMISSION_
	 * prefix does not make them permission bits.
	 */
	private static final String PERMISSION_READ  			= "jcr:read";
	private static final String PERMISSION_ADD_CHILD_NODES  = "jcr:addChildNodes";
	private static final String PERMISSION_MODIFY  			= "jcr:modifyProperties";
	private static final String PERMISSION_REMOVE_NODE  	= "jcr:removeNode";
	private static final String PERMISSION_REMOVE_CHILD_NODES = "jcr:removeChildNodes";
	private static final String PERMISSION_ALL  			= "jcr:all";	
	
	private LocalACLManagerHelper() {
		super();
	}
	
	/**
	 * Get permissions from privileges. The permissions are a bitmask.
	 * We only map the permissions which are used on REST-API 
	 *    jcr:read:        1
	 *    jcr:modifyProperties: 2
	 *    jcr:addChildNodes: 4
	 *    jcr:removeNode:  8
	 * @param privileges
	 * @return int representation of privileges
	 */
	public static int getPermissions(Privilege[] privileges) {
		int permissions = 0;
		for(int i=0;i<privileges.length;i++) {
			// Aggregate privileges are expanded recursively, so an aggregate adds the union of the
			// bits of its members.
			if (privileges[i].isAggregate()) {
				Privilege[] aggrPrivileges = privileges[i].getAggregatePrivileges();
				permissions |= getPermissions(aggrPrivileges);
			} else {
				permissions |= convertPrivilegeToPermission(privileges[i]);
			}
		}
		return permissions;
	}
	
	/**
	 * Set permissions, so this method returns a List of matching privileges
	 * @param permissions
	 * @param acm
	 * @return a list of privileges
	 * @throws Exception
	 */
	public static List<Privilege> setPermissions(int permissions, AccessControlManager acm) throws Exception {		
		return convertPermissionToPrivilege(permissions, acm);
	}

	/**
	 * Add permissions, so this method returns a List of matching privileges
	 * @param privileges
	 * @param permissions
	 * @param acm
	 * @return list of privileges
	 * @throws Exception
	 */
	public static List<Privilege> addPermissions(Privilege[] privileges, int permissions, AccessControlManager acm) throws Exception {
		int originalPermissions = getPermissions(privileges);
		int newPermissions = originalPermissions | permissions;
		return convertPermissionToPrivilege(newPermissions,acm);
	}

	/**
	 * Remove permissions, so this method returns a List of matching privileges
	 * or NULL if none of the given permissions were present
	 * @param privileges
	 * @param permissions
	 * @param acm
	 * @return list of privileges or null
	 * @throws Exception
	 */
	public static List<Privilege> removePermissions(Privilege[] privileges, int permissions, AccessControlManager acm) throws Exception {
		// The method returns null rather than an empty list when no requested bit was set, so
		// callers can tell "nothing to change" apart from "remove everything".
		List<Privilege> newPrivileges = null;
		int originalPermissions = getPermissions(privileges);
		// remove permissions only, if permissions are present
		if ((originalPermissions & permissions)!=0) {
			// This clears only the requested bits. For example, original 0b1011 with remove 0b0010
			// gives 0b1001.
			int newPermissions = originalPermissions & ~permissions;
			newPrivileges = convertPermissionToPrivilege(newPermissions,acm); 
		}
		return newPrivileges;
	}
	
	/**
	 * retrieve the AccessContolEntry for "user"
	 * @param acl
	 * @param userId
	 * @return the AccessControlEntry if "user" is element of the ACL, null otherwise
	 * @throws RepositoryException
	 */
    public static AccessControlEntry getUserACE(AccessControlList acl,String userId) throws RepositoryException {
        AccessControlEntry userACE = null;
        AccessControlEntry[] aces = acl.getAccessControlEntries();
        for(AccessControlEntry ace : aces) {
            // The first entry whose principal name matches exactly wins. Later entries for the
            // same principal are ignored.
            if (ace.getPrincipal().getName().equals(userId)) {
                userACE = ace;
                break;
            }
        }
        return userACE;
    }
	

	// -----------------------------------------------------------------------------------------
	// protected
	// -----------------------------------------------------------------------------------------
	/**
	 * This method converts a JCR-Privilege into a permission
	 * @param privilege
	 * @return permission or 0 if no match were found
	 */
	protected static int convertPrivilegeToPermission(Privilege privilege) {
		int permissions = 0;
		if (privilege.getName().equalsIgnoreCase(PERMISSION_ALL)) {
			// jcr:all sets all four bits, 1|2|4|8 = 15.
			permissions |= 0xf;
		} else if (privilege.getName().equalsIgnoreCase(PERMISSION_READ)) {
			permissions |= 1;
		} else if (privilege.getName().equalsIgnoreCase(PERMISSION_REMOVE_NODE) ||
				   privilege.getName().equalsIgnoreCase(PERMISSION_REMOVE_CHILD_NODES)) {
			// Removing a node and removing child nodes both map to bit 8, so the mapping loses
			// information when converting back.
			permissions |= 8;
		} else if (privilege.getName().equalsIgnoreCase(PERMISSION_ADD_CHILD_NODES)) {
			permissions |= 4;
		} else if (privilege.getName().equalsIgnoreCase(PERMISSION_MODIFY)) {
			permissions |= 2;
		}
        return permissions;
	}

	/**
	 * This method converts permissions into a List of JCR Privileges 
	 * @param permissions
	 * @param acm
	 * @return a List of Privileges or an empty List
	 * @throws Exception
	 */
	protected static List<Privilege> convertPermissionToPrivilege(int permissions, AccessControlManager acm) throws Exception {
		List<Privilege> privileges = new ArrayList<Privilege>();
		// All four bits together collapse to the single "all" privilege instead of eight separate
		// ones. Bits above 0xf are ignored.
		if ((permissions & 0xf)==15) {
	    	privileges.add(acm.privilegeFromName("{http://www.jcp.org/jcr/1.0}all"));
		} else {
			// Each bit but modify adds a companion privilege, so converting back and forth can grant
			// more than the bit names alone, for example read also adds readAccessControl.
			if ((permissions & 1)==1) {
				privileges.add(acm.privilegeFromName("{http://www.jcp.org/jcr/1.0}read"));
				privileges.add(acm.privilegeFromName("{http://www.jcp.org/jcr/1.0}readAccessControl"));
			}
			if ((permissions & 2)==2) {
				privileges.add(acm.privilegeFromName("{http://www.jcp.org/jcr/1.0}modifyProperties"));
			}
			if ((permissions & 4)==4) {
				privileges.add(acm.privilegeFromName("{http://www.jcp.org/jcr/1.0}addChildNodes"));
				privileges.add(acm.privilegeFromName("{http://www.jcp.org/jcr/1.0}nodeTypeManagement"));
			}
			if ((permissions & 8)==8) {
				privileges.add(acm.privilegeFromName("{http://www.jcp.org/jcr/1.0}removeNode"));
				privileges.add(acm.privilegeFromName("{http://www.jcp.org/jcr/1.0}removeChildNodes"));
			}
		}
		return privileges;
	}
}
