package com.zalberio.repository.jackrabbit;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.jcr.Credentials;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;

import org.apache.jackrabbit.api.JackrabbitSession;
import org.apache.jackrabbit.api.security.principal.GroupPrincipal;
import org.apache.jackrabbit.api.security.user.Authorizable;
import org.apache.jackrabbit.core.security.authentication.AbstractLoginModule;
import org.apache.jackrabbit.core.security.authentication.Authentication;
import org.apache.jackrabbit.core.security.principal.AdminPrincipal;
import org.apache.jackrabbit.core.security.principal.EveryonePrincipal;
import org.apache.jackrabbit.core.security.principal.PrincipalImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An Login Module that accepts any credential provided it has a user id
 * 
 * This should be used behind a barrier of another service that is already have authenticated
 * or behind an IP firewall.
 * 
 * The module does allow for the optional creation of a missing user prior to retrieving the Principal although
 * this is controlled by a system property: 
 * 
 * com.pb.midev.repository.jackrabbit.enable.user.creation
 * This is defaulted to true
 */
public class TrustTokenLoginModule extends AbstractLoginModule {

	private static Logger LOG = LoggerFactory.getLogger(TrustTokenLoginModule.class);
	private boolean m_tenantIdAsGroup = false; // by default don't add tenant id as a group
	private Session m_systemSession = null;
	
	/**
	 * Read once at class load. Only "true" in any case enables creation, and an absent property
	 * counts as true.
	 */
	private static final boolean ENABLE_USER_CREATION = "true".equalsIgnoreCase(System
			.getProperty("com.pb.midev.repository.jackrabbit.enable.user.creation", String.valueOf(true)));


	@Override
	protected void doInit(final CallbackHandler callbackHandler, final Session session, final Map options)
			throws LoginException {

		// The session given at init is kept for looking up and creating users on later calls.
		m_systemSession = session;
		
		LOG.debug("init: TrustTokenLoginModule. Done.");
	}

	@Override
	protected boolean impersonate(final Principal principal, final Credentials credentials)
			throws RepositoryException, LoginException {
		
		// Group principals are never impersonated.
		if (principal instanceof GroupPrincipal) {
			return false;
		}
		
		// Impersonation is allowed whenever an impersonator subject is found in the credentials.
		// No further check is made here.
		final Subject impersSubject = getImpersonatorSubject(credentials);
		return (impersSubject != null);
	}

	@Override
	protected Authentication getAuthentication(final Principal principal, final Credentials creds)
			throws RepositoryException {
		// Returns null for group principals, so no Authentication is offered for them.
		if (principal instanceof GroupPrincipal) {
			return null;
		}
		
		// Every credential is accepted without inspection, so identity rests only on the user ID
		// in the credentials.
		return new Authentication() {
			@Override
			public boolean canHandle(Credentials credentials) {
				return true; 
			}

			@Override
			public boolean authenticate(Credentials credentials) throws RepositoryException {
				return true; 
			}
		};
	}

	@Override
	protected Principal getPrincipal(final Credentials credentials) {

		Principal userPrincipal = null;
		// Credentials without a user ID give a null principal.
		String userId = getUserID(credentials);

		if (userId != null) {
			userPrincipal = getPrincipal(userId);
		}

		return userPrincipal;
	}

	private Principal getPrincipal(String userId) {

		Object result = null;

		if (ENABLE_USER_CREATION) {
			try {
				// If the ID names a group, no principal is taken from it here, and the fallback
				// below builds a plain one.
				final Authorizable auth = ((JackrabbitSession) m_systemSession).getUserManager()
						.getAuthorizable(userId);

				if (auth == null) {
					// New users get a random password, which this module never checks.
					result = ((JackrabbitSession) m_systemSession).getUserManager().createUser(userId, UUID.randomUUID().toString())
							.getPrincipal();
				} else if (!auth.isGroup()) {
					result = auth.getPrincipal();
				}
			} catch (Exception ex) {
				// Lookup or creation errors are logged at debug only and fall through to the
				// fallback principal.
				LOG.debug("Failed to create Authorizable '" + userId + "' - " + ex.getMessage());
			}
		}

		// The fallback is also used when creation is disabled. userId must be non-null here, and
		// the admin ID maps to AdminPrincipal.
		if (result == null) {
			if (userId.equals(getAdminId())) {
				result = new AdminPrincipal(userId);
			} else {
				result = new PrincipalImpl(userId);
			}
		}

		return (Principal) result;
	}

	/**
	 * Returns the principals for the current login - this includes the following: <br>
	 * <ul> <li>This principal</li> <li>A group for each entry of the Credentials
	 * 'groups' attribute, if present</li> <li>A group for the 'organization' attribute, if present in the credentials
	 * AND setTenantIdAsGroup() was called with a <b>true</b> value</li> <li>The 'everyone' principal of the
	 * Jackrabbit 'Everyone' group</li> </ul>
	 *
	 * @return a set of all the principals implied by the Credentials
	 */
	@Override
	protected Set<Principal> getPrincipals() {
		// LinkedHashSet keeps the user first, groups in credential order and Everyone last, and it
		// drops duplicates.
		Set<Principal> principals = new LinkedHashSet<>();
		principals.add(principal);

		principals.addAll(getGroups());
		principals.add(EveryonePrincipal.getInstance());

		return principals;
	}

	private List<Principal> getGroups() {

		List<Principal> groups = new ArrayList<>();
		Credentials cred = getCredentials();

		if (cred instanceof SimpleCredentials) {

			SimpleCredentials simpleCred = (SimpleCredentials) cred;
			if (simpleCred.getAttribute("groups") != null) {
				// The attribute must be a Collection of Strings. Any other type throws
				// ClassCastException.
				Collection groupList = (Collection) simpleCred.getAttribute("groups");
				if (LOG.isDebugEnabled()) {
					LOG.debug("Found 'groups' attribute in Credentials: " + simpleCred.getAttribute(("groups")));
				}

				for (Object group : groupList) {
					// Group names use the same lookup. With creation on, a missing name is created
					// as a user, and an existing group yields a plain PrincipalImpl.
					Principal groupPrincipal = getPrincipal((String) group);
					groups.add(groupPrincipal);
				}
			}

			if (getTenantIdAsGroup()) {

				// A non-String organization throws ClassCastException. A null or empty value adds
				// nothing.
				String tenantId = (String) simpleCred.getAttribute("organization");

				// add the tenant id as a group
				if ((tenantId != null) && (!tenantId.isEmpty())) {
					Principal groupPrincipal = getPrincipal(tenantId);
					groups.add(groupPrincipal);
					if (LOG.isDebugEnabled()) {
						LOG.debug("Added [" + tenantId + "] as a group.");
					}
				}
			}
		}

		return groups;
	}

	/**
	 * @param isTrue whether the 'organization' credentials attribute is added as a group
	 */
	public void setTenantIdAsGroup(boolean isTrue) {
		m_tenantIdAsGroup = isTrue;
	}

	/**
	 * @return whether the 'organization' credentials attribute is added as a group
	 */
	public boolean getTenantIdAsGroup() {
		return m_tenantIdAsGroup;
	}
}
