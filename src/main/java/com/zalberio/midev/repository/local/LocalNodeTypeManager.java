package com.zalberio.midev.repository.local;

import com.zalberio.midev.repository.JCRUtilities;
import com.zalberio.midev.repository.NodeTypeManager;
import com.zalberio.midev.repository.NodeTypeRegistrationException;

import java.io.StringReader;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.jackrabbit.commons.cnd.CndImporter;

/**
 * Content type management for the local storage, which based on JCR.
 *
 */
public class LocalNodeTypeManager implements NodeTypeManager {
	
	private Session m_jcrSession;
	
	public LocalNodeTypeManager(Session jcrSession) {
		m_jcrSession = jcrSession;
	}

	/**
	 * @see com.zalberio.midev.repository.NodeTypeManager#registerNodeType(String)
	 */
	@Override
	public void registerNodeType(String cnd) {
		// send the content (cnd) to the local jcr engine
		StringReader reader = new StringReader(cnd);
		Session systemAdmin = null;
		try {
			// Registration runs in a separate session built from the admin credentials set in
			// JCRUtilities instead of the caller's session. The finally block always logs that
			// session out.
			systemAdmin = m_jcrSession.getRepository().login(JCRUtilities.getAdminCredentials());
			CndImporter.registerNodeTypes(reader, systemAdmin);
		} catch (Exception exp) {
			// Any failure, whether at login or while parsing the CND, is wrapped with the CND text
			// so the caller can see the input that was rejected.
			throw new NodeTypeRegistrationException("RepositoryEx_NodeTypeRegistration",cnd,exp);
		} finally {
			if (systemAdmin!=null)
				systemAdmin.logout();
		}
	}
	
	@Override
	public boolean hasNodeType(String nodeType) {
		try {
			return m_jcrSession.getWorkspace().getNodeTypeManager().hasNodeType(nodeType);
		} catch (RepositoryException rx) {
			throw new NodeTypeRegistrationException("RepositoryEx_NodeTypeRegistration",nodeType, rx);
		}
	}

}
