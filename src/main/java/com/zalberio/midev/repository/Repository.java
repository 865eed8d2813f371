package com.zalberio.midev.repository;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.repository.local.LocalACLManager;
import com.zalberio.midev.repository.local.LocalNodeTypeManager;
import com.zalberio.midev.security.SecurityContextHolder;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.jcr.Credentials;
import javax.jcr.RepositoryException;
import javax.jcr.SimpleCredentials;

import org.apache.commons.lang3.StringUtils;
import org.apache.jackrabbit.api.JackrabbitRepository;
import org.apache.jackrabbit.commons.JcrUtils;

/**
 * Static holder for one shared JCR repository, its admin session and the map from resource type to
 * handler class. All state is static, so a reset through setDefaultURL, setConfigLocation or
 * shutdown affects every caller in the process.
 */
public final class Repository 
{

	/** -D Argument to indicate the location of the repository, or the URL */
	public static final String REPOSITORY_HOME = "org.apache.jackrabbit.repository.home";

	private static final Logger LOG = Logger.getInstance(Repository.class);
	private static javax.jcr.Repository m_repository = null;
	private static Map<String, Class> m_handlers = new HashMap<String, Class>();
	private static javax.jcr.Session m_session = null;
	private static NodeTypeManager m_nodeTypeManager = null;

	private static String m_default_url = null;
	private static File m_configLocation = null;
	private static boolean m_initialized = false;
	private static boolean m_isLocalRepository = false;
	private static boolean m_hideTenantRoot = true;
	
	/* Locker */
	private static final ReentrantReadWriteLock rwLocker = new ReentrantReadWriteLock();
	private static final Lock m_readLock  = rwLocker.readLock();
	private static final Lock m_writeLock = rwLocker.writeLock();
	
	private Repository() {}
	

	/**
	 * Checks if the Repository has been initialized. 
	 * @return boolean
	 */
	public static boolean isInitialized() {
		return m_initialized;
	}
	

	/**
	 * Initializing the Repository. This method need to run before any Repository
	 * client code can be executed.
	 */
	private static synchronized void init() {
		// Only the first call does work; setDefaultURL and setConfigLocation clear m_initialized
		// when the target changes, which makes the next call rebuild.
		if(!m_initialized) {
			try {
				// the repository home may be given as a system property
				String home = System.getProperty(REPOSITORY_HOME);
				
				if(StringUtils.isNotEmpty(home)) {
					// Overriding the URL here also clears any config file set earlier, because the
					// two settings replace each other.
					setDefaultURL(home);
				}
				
				try {
					m_repository = getJcrRepository();
				} catch (RepositoryException rex) {
					// The fallback to ./repository is used only when nothing was configured. An
					// explicit URL or config file that fails is reported instead of being replaced
					// quietly.
					if (m_default_url != null || m_configLocation != null) {
						// Specified repository configuration is not valid
						throw rex;
					}
					// Otherwise use default repository in local directory
					setDefaultURL("./repository");
					m_repository = getJcrRepository();
					LOG.warn("Repository URL or configuration file is not specified. Using repository home: " + getDefaultUrl());
				}
				
				// A JackrabbitRepository counts as local. Only a local repository gets the
				// LocalNodeTypeManager and ACL manager, and it is reused instead of being looked
				// up again on every login.
				m_isLocalRepository = m_repository != null && m_repository instanceof JackrabbitRepository;
				initNodeTypeManager();
				
				// Node types are registered only in a local repository; the SPI handlers are
				// registered for a remote one too.
				if (m_isLocalRepository) {
					checkNamespace();
				}
				registerHandlers();
				m_initialized = true;
			} catch (Exception ex) {
				// Any failure rolls back the partial state so the next call can retry from
				// scratch.
				dispose();
				throw new IllegalStateException(
					"Cannot initialize the Repository.", ex);
			}
			LOG.debug("Repository was initialized.");
		}
	}

	/**
	 * Initialize NodeTypeManager
	 * @throws Exception
	 */
	private static void initNodeTypeManager() throws Exception {
		javax.jcr.Session jcrSession = getSession();
		// A remote repository has to already define mi:resource, because nothing is registered on
		// it.
		if (m_isLocalRepository) {
			m_nodeTypeManager = new LocalNodeTypeManager(jcrSession);
		} else {
			if (!jcrSession.getWorkspace().getNodeTypeManager()
					.hasNodeType("mi:resource")) {
				throw new IllegalStateException(
						"Cannot initialize the Repository - Node types not registered");
			}
		}
	}

	/**
	 * Discovering and handling all the internal and registered resource types
	 * @throws Exception
	 */
	private static void registerHandlers() throws Exception {

		for (com.zalberio.midev.repository.spi.Resource handler : ServiceLoader.load(com.zalberio.midev.repository.spi.Resource.class)) {
			try {
				// A handler whose type or registration throws is skipped, so one bad SPI entry
				// does not stop the others. A handler that returns an existing type replaces the
				// earlier class.
				registerType(handler);
				m_handlers.put(handler.getType(), handler.getClass());
				LOG.debug("Registered handler from SPI: {" + handler.getType() + "} implement " + handler.getClass());
			} catch (Throwable e) {
				LOG.debug("Unable to register handler: " + e.getMessage());
			}
		}

		LOG.debug("Total registered resource handlers: " + m_handlers.size());
	}

	/**
	 * Register the "mi:resource" node type if it is not yet known.
	 * @throws Exception
	 */
	private static void checkNamespace() throws Exception {
		try {
			// Checked before the SPI handlers are registered, because their node types can extend
			// nt:file-based mi:resource.
			if (m_nodeTypeManager.hasNodeType("mi:resource")) {
				LOG.debug("Found 'mi:resource' in the default workspace.");
				return;
			}
			LOG.debug("Registering 'mi:resource'");
			String cnd = "<mi='http://www.zalberio.com/jcr/resource/1.0'>"
					+ "<nt='http://www.jcp.org/jcr/nt/1.0'>"
					+ "<jcr='http://www.jcp.org/jcr/1.0'>"
					+ "[mi:resource]>nt:file";

			m_nodeTypeManager.registerNodeType(cnd);
		} catch (Exception exp) {
			LOG.debug("Exception while checking 'mi' namespace - "
					+ exp.getMessage());
			throw exp;
		}
	}

	/**
	 * Register the Node type definition
	 * 
	 * @param resource
	 */
	private static void registerType(com.zalberio.midev.repository.spi.Resource resource) {
		try {
			// Failures are only logged, for example when the type already exists, so the handler
			// is still added to m_handlers. A remote repository must already hold the type.
			if (m_isLocalRepository) m_nodeTypeManager.registerNodeType(resource.getTypeCND());
		} catch (Exception exp) {
			LOG.debug("Warning while registering the NodeType - "
					+ resource.getId() + ", " + exp.getMessage());
		}
	}

	/**
	 * Get default JCR session
	 * 
	 * @return JCR Session
	 * @throws RepositoryException
	 */
	private static javax.jcr.Session getSession() throws RepositoryException {
		// Opens one shared login with no credentials to the default workspace. It is kept open
		// until dispose or until the repository changes.
		if (m_session != null && m_session.getRepository() != m_repository) {
			m_session.logout();
			m_session = null;
		}
		if (m_session == null) {
			//Explicitly login to the default workspace
			m_session = m_repository.login();
		}
		return m_session;
	}

	/**
	 * Obtain the registered resource handlers
	 * @param type
	 * @return
	 */
	protected static Class getHandler(String type) {
		return m_handlers.get(type);
	}
	
	/**
	 * Add additional resource handlers dynamically.
	 * @throws Exception
	 */
	public static void registerHandler(com.zalberio.midev.repository.spi.Resource resource) throws Exception {
		// Fills m_handlers through init first, so that this handler is not wiped out by a later
		// first-time init.
		if (!m_initialized) init();
		registerType(resource);
		m_handlers.put(resource.getType(), resource.getClass());
	}
	

	/**
	 * Set the jcr repository's default URL 
	 * @param url
	 */
	public static void setDefaultURL(String url)
	{
		url = standardizeUrl(url);
		boolean isConfigured = (m_default_url != null || m_configLocation != null);
		// Nothing changes when the URL equals the current one, or when both are null and nothing
		// is configured. Any other change drops initialization and the config file.
		if ((url != null || isConfigured) && !StringUtils.equals(m_default_url, url)) {
			m_initialized = false;
			m_default_url = url;
			m_configLocation = null;
		}
	}

	/**
	 * Enforce consistent URL representation between absolute file paths,
	 * repository:// and file:// Supports relative paths as well, though
	 * relative paths will convert to absolute file paths.
	 *
	 * @param url
	 * @return
	 */
	private static String standardizeUrl(String url) {
		// Safeguard null values
		if (StringUtils.isEmpty(url))
		{
			url = null;
		}

		// Check for expected schemes implementations or no scheme provided
		if (url != null) {
			URI uri = null;
			try {
				uri = URI.create(url);
			} catch (Exception ignored) {}

			// No scheme is the same as a file, however, starting with a scheme
			// of one character is also invalid (i.e. c:\data\...) treat as a file
			if (uri == null || !uri.isAbsolute() || uri.isAbsolute() && uri.getScheme().length() == 1) {

				// No scheme provided, create file scheme pattern
				try {
					uri = new File(url).toURI();
				} catch (Exception ignored) {}
			}

			// Text that still has no absolute URI is kept as given.
			if (uri != null && uri.isAbsolute()) {
				url = uri.toASCIIString();
			}
		}
		return url;
	}

	/**
	 * Set the JCR configuration location.
	 */
	public static void setConfigLocation(File configLocation) {
		try {
			boolean isConfigured = (m_default_url != null || m_configLocation != null);
			// Files.isSameFile compares the actual file, so two different paths to one file do not
			// cause a reset. It can throw IOException when the files are missing, which is
			// rethrown unchecked.
			if ((configLocation != null || isConfigured)
					&& (m_configLocation == null || configLocation == null
							|| !Files.isSameFile(m_configLocation.toPath(), configLocation.toPath()))) {
				m_initialized = false;
				m_configLocation = configLocation;
				m_default_url = null;
			}
		} catch (IOException e) {
			throw new RuntimeException("Error setting config location", e);
		}
	}

	public static String getDefaultUrl() {			
		return m_default_url;
	}
	
	public static File getConfigLocation() {
		return m_configLocation;
	}
	
	/**
	 * Login to the Repository.
	 * @return resource session
	 * @throws Exception
	 */
	public static Session login() throws Exception {
		LOG.debug("Logging into the Repository");
		
		Credentials jcrCredentials = null;
		
		// Credentials from the security context take priority. Otherwise SimpleCredentials are
		// built from username and password, with "guest" as the default user and an empty password
		// as the default.
		jcrCredentials = (Credentials) SecurityContextHolder.getCredentials();
		if(jcrCredentials == null) {
			String username = SecurityContextHolder.getUsername();
			if(username == null || username.isEmpty()) {
				LOG.debug("Username not found using 'guest'.");
				username = "guest";
			}

			String password = "";
			final byte[] pwd = SecurityContextHolder.getPassword();
			if (pwd != null) {
				LOG.debug("Password found.");
				password = new String(pwd);
			}
			if (LOG.isDebugEnabled()) {
				// The password is masked when present. Only an empty one is printed, which shows
				// as blank.
				LOG.debug("User Credentials: [" + username + "/" + (password.length() > 0 ? "****" : password) + "]");
			}
			jcrCredentials = new SimpleCredentials(username,
					password.toCharArray());
			
			// Save multi-tenant details
			if(SecurityContextHolder.getTenantID() != null) {
				((SimpleCredentials) jcrCredentials).setAttribute("organization", SecurityContextHolder.getTenantID());
			}
		}

		return login(jcrCredentials);
	}
	
	/**
	 * Login to the Repository using Credentials provided
	 * 
	 * @return session
	 * @throws Exception
	 */
	static Session login(Credentials jcrCredentials) throws Exception {
	
		javax.jcr.Session jcrSession = null;
		try {
			if(LOG.isDebugEnabled()) {
				if (jcrCredentials instanceof SimpleCredentials) {
					LOG.debug("UserID: " + ((SimpleCredentials) jcrCredentials).getUserID());
					LOG.debug("TenantId: " + ((SimpleCredentials) jcrCredentials).getAttribute("organization"));
					LOG.debug("Groups: "+ ((SimpleCredentials) jcrCredentials).getAttribute("groups"));
				}
			}
			
			jcrSession = getRepository().login(jcrCredentials);
		} catch (Exception exp) {
			// A failed first login is tried exactly once more, and a second failure goes to the
			// caller.
			jcrSession = getRepository().login(jcrCredentials);
		}
		
		/**
		 * Changes reflect instantly on the session.
		 */
		jcrSession.refresh(false);
		
		Session session = new Session(jcrSession);
		if (m_isLocalRepository) {
			session.setACLManager(new LocalACLManager(session));
		}
		// Uses the setting at login time; a later hideTenantRoot call does not change open
		// sessions.
		session.hideTenantRoot(m_hideTenantRoot);
		return session;
	}
	
	/**
	 * Obtain the repository
	 * 
	 * @return jcr repository
	 * @throws Exception
	 */
	private static javax.jcr.Repository getRepository() throws Exception {
		if(!m_initialized) {
			init();
			return m_repository;
		}
		// A remote repository is looked up again on every login, for example through JcrUtils.
		if (!m_isLocalRepository) {
			// Access configured repository
			return getJcrRepository();
		}
		// Otherwise use default repository successfully accessed during initialization
		return m_repository;
	}

	/**
	 * Access JCR repository based on default configuration
	 * @return
	 * @throws RepositoryException
	 */
	private static javax.jcr.Repository getJcrRepository() throws RepositoryException {
		if (m_configLocation != null) {
			// The config file path is handed to the repository factory as "repository.properties",
			// and it takes priority over the URL.
			Map<String, String> parameters = Collections.singletonMap("repository.properties",
					m_configLocation.getAbsolutePath());
			return JcrUtils.getRepository(parameters);
		} else {
			return JcrUtils.getRepository(StringUtils.defaultString(m_default_url));
		}
	}

	/**
	 * Obtain registered resource types
	 * @return
	 */
	public static String[] getResourceTypes() {
		if(!m_initialized) {
			init();
		}
		return m_handlers.keySet().toArray(new String[m_handlers.size()]);
	}

	/**
	 * Get the resource implementation class corresponding to the resourceType
	 * @param resourceType
	 * @return
	 */
	public static Class getResourceHandlerClass(String resourceType) {
		// This call initializes first and throws IllegalArgumentException for an unknown type, so
		// the result is never null.
		assertResourceTypeRegistered(resourceType);
		
		if(!m_initialized) {
			init();
		}
		
		return m_handlers.get(resourceType);
	}
	
	/**
	 * Ensures a resource type is registered
	 * 
	 * @param type
	 * @return true if it is registered
	 * 
	 * @throws IllegalArgumentException
	 *             if not registered
	 */
	public static boolean assertResourceTypeRegistered(final String type) {
		if(!m_initialized) {
			init();
		}
		
		if (!m_handlers.containsKey(type)) {
			throw new IllegalArgumentException("Resource type not recognized - '"
					+ type + "'.");
		}
		return true;
	}
	
	/**
	 * Close the JCR session. This will release all JCR resources.
	 * @param session
	 */
	public static void logout(Session session) {
		if(session != null) {
			// The read lock lets many logouts run at once while keeping them from overlapping with
			// shutdown, which holds the write lock.
			m_readLock.lock();
			try {
				if(LOG.isDebugEnabled()) {
					LOG.debug("Closing session");
				}
				session.getJCRSession().logout();
			} finally {
				m_readLock.unlock();
			}
		}
	}
	
	/**
	 * Shutdown the Repository.
	 */
	public synchronized static void shutdown() {
		m_writeLock.lock();
		try {
			dispose();
			LOG.debug("Repository was shutdown.");
		} finally {
			m_writeLock.unlock();
		}
	}

	public static void hideTenantRoot(boolean hide) {
		m_hideTenantRoot = hide;
	}
	
	/**
	 * Destroy all resources (NOT THREAD SAFE)
	 */
	private static void dispose() {
		if (m_session != null) {
			m_session.logout();
			m_session = null;
		}
				
		// Only a local Jackrabbit repository is shut down, and remote ones are just dropped.
		// Configured URL and config location survive, so a later init reconnects to the same
		// target.
		if(m_repository instanceof JackrabbitRepository) {
			((JackrabbitRepository)m_repository).shutdown();
		}
		m_repository = null;

		m_handlers.clear();
		
		m_initialized = false;
	}

}
