package com.zalberio.midev.repository;

import com.zalberio.midev.io.FileNotFoundRuntimeException;
import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.repository.cache.ResourceCache;
import com.zalberio.midev.repository.utils.RepositoryUtilities;
import com.zalberio.midev.repository.utils.TenantUtilities;
import com.zalberio.midev.tabledepot.TableDepot;
import com.zalberio.midev.util.AbstractMapInfoRuntimeException;
import com.zalberio.midev.util.MapInfoRuntimeException;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.jcr.ImportUUIDBehavior;
import javax.jcr.Item;
import javax.jcr.ItemExistsException;
import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;
import javax.jcr.query.Row;
import javax.jcr.query.RowIterator;

/**
 * The resource repository session.
 */
public final class Session implements AutoCloseable {
  //
  // CONSTANTS
  //
  /** Permission constant */
  public static final int NONE = 0x0000;
  /** Permission constant */
  public static final int READ = 0x0001;
  /** Permission constant */
  public static final int MODIFY = 0x0002;
  /** Permission constant */
  public static final int ADD = 0x0004;
  /** Permission constant */
  public static final int REMOVE = 0x0008;
  /** All permissions */
  public static final int ALL = 0x000F;

  //
  // VARIABLES
  //
  private static final Logger LOG =
      Logger.getInstance(Session.class);
  /** The Category Node Type */
  public static final String CATEGORY_TYPE = "nt:folder";
  /** The Resource Node Type */
  public static final String RESOURCE_TYPE = "mi:resource";
  /**
   * A cache for resources. A resource is put into the cache when it is
   * retrieved.
   */
  private static final ResourceCache CACHE = new ResourceCache();
  private javax.jcr.Session m_session;
  private ACLManager m_aclManager;

  /**
   * The tenant root, or the token for root if there is no tenant.
   */

  private String m_tenantRoot = "/";
  /**
   * When this flag is set to true, the tenant root is hidden from the path
   * names and queries. i.e. the tenant root is replaced by '/'. When this
   * flag is set to false, such path manipulation will not be done, and the
   * tenant root is returned as part of the path name.
   */
  private boolean m_hideTenantRoot = true;

  /**
   * Protected constructor.
   * @param session the JCR session
   */
  protected Session(final javax.jcr.Session session) {
    m_session = session;

    // When there is no tenant id, the root stays "/" and paths are passed through unchanged.
    String tenantID = TenantUtilities.getTenantId(m_session);
    if (tenantID != null) {
      // Tenant ids starting with a digit get a "T" prefix.
      if (Character.isDigit(tenantID.charAt(0))) {
        tenantID = "T" + tenantID;
      }
      m_tenantRoot = '/' + tenantID;
    }
    LOG.debug("Tenant Root: " + m_tenantRoot);
  }

  //
  // DIRECT REPOSITORY BEHAVIORS
  //
  /**
   * Lists all categories of the given path
   * NOTE: If tenant is registered, returned list has tenant stripped off.
   *
   * @param absolutePath the absolute path
   * @return the list of category names in the specified category
   */
  public List<String> listCategory(final String absolutePath) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Listing category " + absolutePath);
    }
    return listNodes(absolutePath, CATEGORY_TYPE);
  }

  /**
   * Add a category.
   * NOTE: if tenant is registered, propend the parameter "absolutePath" by tenant id.
   * @param absolutePath absolute path of the category to be added
   * @return true if category is added
   */
  public boolean addCategory(String absolutePath) {
    JCRUtilities.assertAbsolutePath(absolutePath);
    try {
      absolutePath = prependTenantRoot(absolutePath);

      if (LOG.isDebugEnabled()) {
        LOG.debug("Adding category " + absolutePath);
      }

      addFullCategory(absolutePath);

      return true;

    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
  }

  //
  // Helper method to add all missing categories in the path.
  //
  private void addFullCategory(final String absolutePath)
      throws RepositoryException {

    // Recursion stops at "/". The parent test below also treats an empty or one-character parent
    // as the root node.
    if ("/".equals(absolutePath)) {
      return;
    }

    // If an existing item on the path is not a category, the add stops with NotACategory rather
    // than nesting under a resource.
    if (m_session.itemExists(absolutePath)) {
      // The existence check above accepts properties too; this cast assumes the item at the path
      // is a node.
      Node node = m_session.getNode(absolutePath);
      if (!node.isNodeType(CATEGORY_TYPE)) {
        throw new RepositoryRuntimeException(
            "RepositoryEx_NotACategory", removeTenantRoot(node.getPath()));
      }

    } else {
      String parent = JCRUtilities.getParentPath(absolutePath);
      try {
        Node node;
        if ((parent == null) || (parent.length() <= 1)) {
          node = m_session.getRootNode();
        } else {
          // Ancestors are created top-down, so "/a/b/c" ensures "/a" and then "/a/b" before adding
          // "c".
          addFullCategory(parent);
          node = m_session.getNode(parent);
        }
        node.addNode(getName(absolutePath), CATEGORY_TYPE);

      } catch (javax.jcr.AccessDeniedException exp) {
        throw new RepositoryRuntimeException("RepositoryEx_AccessDenied", exp,
                new Object[] {removeTenantRoot(absolutePath)});
      }
    }
  }

  //
  // Helper method to get the name of a category/resource from the path.
  //
  private String getName(String absolutePath) {
    // One trailing slash is dropped first, so "/a/b/" and "/a/b" both give "b".
    if (absolutePath.endsWith("/")) {
      absolutePath =
          absolutePath.substring(0, absolutePath.lastIndexOf('/'));
    }
    return absolutePath.substring(
                     absolutePath.lastIndexOf('/') + 1, absolutePath.length());
  }

  /**
   * Remove a category.
   * NOTE: If tenant is registered, remove tenant name from path/query.
   * @param absolutePath absolute path of the category to be removed
   * @return true if category is removed
   */
  public boolean removeCategory(final String absolutePath) {
    JCRUtilities.assertAbsolutePath(absolutePath);
    try {
      String realpath = prependTenantRoot(absolutePath);
      if (LOG.isDebugEnabled()) {
        LOG.debug("Removing category " + realpath);
      }

      if (!m_session.nodeExists(realpath)) {
        throw new CategoryNotFoundException(absolutePath);
      }

      Node node = m_session.getNode(realpath);
      if (!node.isNodeType(CATEGORY_TYPE)) {
        throw new RepositoryRuntimeException(
            "RepositoryEx_NotACategory", absolutePath);
      }

      node.remove();

    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
    return true;
  }

  /**
   * Lists all resources in the given category
   * @param absolutePath the absolute path
   * @param resourceType the resource type, or null for any
   * @param recursive whether to list resources in subcategories
   * NOTE: If tenant is registered, remove tenant name from returned path list.
   * @return a list of paths to the resources
   */
  public List<String> listResource(String absolutePath,
    String resourceType, final boolean recursive) {

    JCRUtilities.assertAbsolutePath(absolutePath);

    List<String> resourceList;
    try {
      String realpath = prependTenantRoot(absolutePath);

      if (LOG.isDebugEnabled()) {
        LOG.debug("Listing resources " + realpath);
      }

      if (resourceType != null) {
        if (!(m_session.getWorkspace().getNodeTypeManager().hasNodeType(
            resourceType))) {
          throw new RepositoryRuntimeException(
              "RepositoryEx_InvalidResourceType", resourceType);
        }
      } else {
        resourceType = RESOURCE_TYPE;
      }

      if (!m_session.nodeExists(realpath)) {
        throw new CategoryNotFoundException(absolutePath);
      }

      Node node = m_session.getNode(realpath);
      resourceList = new ArrayList<String>();

      NodeIterator iterator = node.getNodes();
      while (iterator.hasNext()) {
        Node childNode = iterator.nextNode();
        try {
          if (childNode.isNodeType(resourceType)
                  && ((resourceType == null)
                          || (childNode.isNodeType(resourceType)))) {
            resourceList.add(childNode.getPath());
          }
          // Subcategories are searched only when recursive is set; their resources are added
          // depth-first after the category's own children.
          if (recursive && (childNode.isNodeType(CATEGORY_TYPE))) {
            listNode(childNode, resourceType, resourceList);
          }
        } catch (Exception ex) {
          LOG.debug("Unsupported node" + ex);
        }
      }
    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
    // The paths are collected with the tenant root and are only stripped here, after the full
    // walk.
    return removeTenantRoot(resourceList);
  }

  /**
   * Helper method to list all resources in the given category
   *
   * @param node the node
   * @param resourceType the resource type
   * @param resourceList the resource list
   */
  private void listNode(Node node, final String resourceType,
                               final List<String> resourceList) {
    NodeIterator iterator = null;
    try {
      iterator = node.getNodes();

    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
    while (iterator.hasNext()) {
      Node subnode = iterator.nextNode();
      try {
        if (subnode.isNodeType(resourceType)) {
          resourceList.add(subnode.getPath());
        }
        if (subnode.isNodeType(CATEGORY_TYPE)) {
          listNode(subnode, resourceType, resourceList);
        }
        } catch (Exception ex) {
          LOG.debug("Unsupported node", ex);
        }

    } // End of while(iterator.hasNext())
  }

  /**
   * Get a resource.
   * NOTE: If tenant is registered, remove tenant name from path/query.
   * @param absolutePath the absolute path
   * @param tableDepot the table depot
   * @return the resource
   */
  public Resource getResource(final String absolutePath,
                                     final TableDepot tableDepot) {
    JCRUtilities.assertAbsolutePath(absolutePath);
    Resource resource = null;
    try {
      String realPath = prependTenantRoot(absolutePath);

      if (LOG.isDebugEnabled()) {
        LOG.debug("Getting resource " + realPath);
      }

      if (!m_session.nodeExists(realPath)) {
        throw new ResourceNotFoundException(absolutePath);
      }

      //
      // Try from the cache first
      //
      resource = CACHE.get(realPath, this);
      if (resource == null) {
        //
        // Not in the cache, need to retrieve it from the repository
        //
        Node node = m_session.getNode(realPath);
        String type = node.getPrimaryNodeType().getName();
        try {
          // An unregistered type on a folder is reported as ResourceNotFound. Any other
          // unregistered type rethrows the original error.
          Repository.assertResourceTypeRegistered(type);
        } catch (Exception ex) {
          //
          // If it is a folder, it should throw ResourceNotFound instead
          //
          if (node.isNodeType(CATEGORY_TYPE)) {
            throw new ResourceNotFoundException(absolutePath);
          }
          throw ex;
        }

        Class handler = com.zalberio.midev.repository
              .Repository.getHandler(type);

        resource = (com.zalberio.midev.repository.spi.Resource) handler.newInstance();
        ((com.zalberio.midev.repository.spi.Resource) resource).loadFrom(node, tableDepot);

        // Only resources that implement ICacheableResource are cached. The rest are loaded again
        // on every call.
        if (resource instanceof ICacheableResource) {
          CACHE.put(realPath, (ICacheableResource) resource);
        }
      }
    } catch (FileNotFoundRuntimeException ex) {
      throw new RepositoryRuntimeException("RepositoryEx_FileNotFound",
          ex, new Object[] {
              removeTenantRoot(absolutePath), ex.getFile().getPath()
          });
    } catch (MapInfoRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
    return removeTenantRoot(resource);
  }

  /**
   * Add a resource.
   * NOTE: if tenant is registered, propend the parameter "absolutePath" by tenant id.
   *
   * @param absolutePath the absolute path
   * @param resource the resource
   * @return true if resource is added successfully
   */
  public boolean addResource(String absolutePath, final Resource resource) {
    JCRUtilities.assertAbsolutePath(absolutePath);

    try {
      // A resource with a null or empty id cannot form a child path, so the add is refused before
      // anything is touched.
      if ((resource.getId() == null) || (resource.getId().isEmpty())) {
        throw new PathNotFoundException("Cannot create a resource path from "
                + absolutePath + " - Resource name is missing.");
      }

      String realpath = prependTenantRoot(absolutePath);

      // A trailing slash is tolerated, so "/a/" and "/a" both give "/a/<id>".
      String fullpath = realpath.endsWith("/")
          ? realpath + resource.getId()
              : realpath + "/" + resource.getId();

      if (m_session.nodeExists(fullpath)) {
        // The exception reports the caller's path without the tenant root, built the same way as
        // fullpath.
        absolutePath = absolutePath.endsWith("/")
            ? absolutePath + resource.getId()
                : absolutePath + "/" + resource.getId();
        throw new PathAlreadyExistsException(absolutePath);
      }

      if (LOG.isDebugEnabled()) {
        LOG.debug("Adding resource " + fullpath + " ["
            + resource.getType() + "]");
      }

      // Missing parent categories are created before saveTo writes the resource under the parent
      // node.
      addFullCategory(realpath);

      Item item = m_session.getItem(realpath);
      ((com.zalberio.midev.repository.spi.Resource) resource).saveTo((Node) item);
    } catch (ItemExistsException ex) {
      throw new RepositoryRuntimeException("RepositoryEx_PathAlreadyExists",
          removeTenantRootFromMessage(ex.getMessage()), ex);
    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (AbstractMapInfoRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
    return true;
  }

  /**
   * Update a resource.
   * NOTE: If tenant is registered, remove tenant name from path/query.
   * @param absolutePath the absolute path
   * @param resource the resource
   * @return true is resource is updated successfully
   */
  public boolean updateResource(String absolutePath, final Resource resource) {
    JCRUtilities.assertAbsolutePath(absolutePath);
    String realpath = prependTenantRoot(absolutePath);

    if (LOG.isDebugEnabled()) {
      LOG.debug("Updating resource " + realpath + " ["
      + resource.getType() + "]");
    }

    try {
      if (!m_session.nodeExists(realpath)) {
        throw new ResourceNotFoundException(absolutePath);
      }
      Node node = (Node) m_session.getItem(realpath);

      if (!node.isNodeType(RESOURCE_TYPE)) {
        throw new RepositoryRuntimeException(
            "RepositoryEx_NotAResource", absolutePath);
      }

      // The stored node must already have the incoming resource's type. A resource cannot change
      // type through an update.
      if (!node.isNodeType(resource.getType())) {
        throw new RepositoryRuntimeException(
            "RepositoryEx_InvalidResourceType", absolutePath);
      }
      if (resource instanceof IUpdateableResource) {
        ((IUpdateableResource) resource).updateTo(node);
      } else {
        // Resources that cannot update in place are replaced: the node is removed and the resource
        // is saved again under the same parent.
        Node parent = node.getParent();
        node.remove();
        ((com.zalberio.midev.repository.spi.Resource) resource).saveTo(parent);
      }
    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (AbstractMapInfoRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
    return true;
  }

  /**
   * Remove a resource.
   * NOTE: if tenant is registered, remove tenant name from path.
   * @param absolutePath the absolute path
   * @return true if resource is removed successfully
   */
  public boolean removeResource(final String absolutePath) {
    JCRUtilities.assertAbsolutePath(absolutePath);
    try {
      String realpath = prependTenantRoot(absolutePath);
      if (LOG.isDebugEnabled()) {
        LOG.debug("Removing resource " + realpath);
      }

      if (!m_session.nodeExists(realpath)) {
        throw new ResourceNotFoundException(absolutePath);
      }

      Node node = m_session.getNode(realpath);
      // Here anything that is not a category may be removed, not only mi:resource nodes.
      if (node.isNodeType(CATEGORY_TYPE)) {
        throw new RepositoryRuntimeException(
            "RepositoryEx_NotAResource", absolutePath);
      }

      node.remove();
    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
    return true;
  }

  /**
   * Move a resource.
   * NOTE: If tenant is registered, remove tenant name from path/query.
   * @param currentPath the current absolute path
   * @param newPath the new absolute path
   * @return true if resource is moved successfully
   */
  public boolean moveResource(final String currentPath,
                                     final String newPath) {
    JCRUtilities.assertAbsolutePath(currentPath);
    JCRUtilities.assertAbsolutePath(newPath);

    try {
      String realCurrentPath = prependTenantRoot(currentPath);
      if (LOG.isDebugEnabled()) {
        LOG.debug("Moving resource " + realCurrentPath);
      }

      if (!m_session.nodeExists(realCurrentPath)) {
        throw new ResourceNotFoundException(currentPath);
      }

      Node node = m_session.getNode(realCurrentPath);
      if (node.isNodeType(CATEGORY_TYPE)) {
        throw new RepositoryRuntimeException(
            "RepositoryEx_NotAResource", currentPath);
      }

      String realNewPath = prependTenantRoot(newPath);
      if (m_session.nodeExists(realNewPath)) {
        throw new PathAlreadyExistsException(newPath);
      }

      // get the category from the path.
      String category = JCRUtilities.getParentPath(realNewPath);
      // realNewPath already carries the tenant root, and addCategory's prefix skips a path under
      // it, so the parent is built under the root once.
      addCategory(category);
      m_session.move(realCurrentPath, realNewPath);

    } catch (ItemExistsException ex) {
      throw new RepositoryRuntimeException("RepositoryEx_PathAlreadyExists",
              removeTenantRootFromMessage(ex.getMessage()), ex);
    } catch (javax.jcr.AccessDeniedException exp) {
      throw new RepositoryRuntimeException(
          removeTenantRootFromMessage(exp.getMessage()), exp);
    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
    return true;
  }

  /**
   * Move a category.
   * NOTE: If tenant is registered, remove tenant name from path/query.
   * @param currentPath the current absolute path
   * @param newPath the new absolute path
   * @return true if category is moved successfully
   */
  public boolean moveCategory(final String currentPath,
                                     final String newPath) {
    JCRUtilities.assertAbsolutePath(currentPath);
    JCRUtilities.assertAbsolutePath(newPath);

    try {
      String realCurrentPath = prependTenantRoot(currentPath);
      if (LOG.isDebugEnabled()) {
        LOG.debug("Moving category " + realCurrentPath);
      }

      if (!m_session.nodeExists(realCurrentPath)) {
        throw new CategoryNotFoundException(currentPath);
      }

      Node node = m_session.getNode(realCurrentPath);
      if (!node.isNodeType(CATEGORY_TYPE)) {
        throw new RepositoryRuntimeException(
                "RepositoryEx_NotACategory", currentPath);
      }
      String realNewPath = prependTenantRoot(newPath);
      if (m_session.nodeExists(realNewPath)) {
        throw new PathAlreadyExistsException(newPath);
      }

      // get the category from the path.
      String category = JCRUtilities.getParentPath(realNewPath);
      // As in moveResource, the parent path already includes the tenant root, which addCategory
      // does not prepend again.
      addCategory(category);
      m_session.move(realCurrentPath, realNewPath);

    } catch (ItemExistsException ex) {
      throw new RepositoryRuntimeException("RepositoryEx_PathAlreadyExists",
          removeTenantRootFromMessage(ex.getMessage()), ex);
    } catch (javax.jcr.AccessDeniedException exp) {
      throw new RepositoryRuntimeException(
          removeTenantRootFromMessage(exp.getMessage()), exp);
    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
    return true;
  }

  /**
   * Refresh a resource from the repository
   * NOTE: If tenant is registered, remove tenant name from path/query.
   * @param resource the resource to refresh
   * @param tableDepot the table depot
   * @return the refreshed resource
   */
  public Resource refreshResource(final Resource resource,
                                         final TableDepot tableDepot) {
    String path = RepositoryUtilities.combinePaths(resource.getPath(), resource.getId());
    JCRUtilities.assertAbsolutePath(path);
    try {
      String realpath = prependTenantRoot(path);
      if (LOG.isDebugEnabled()) {
        LOG.debug("Refreshing resource " + realpath);
      }

      if (!m_session.nodeExists(realpath)) {
        throw new ResourceNotFoundException(path);
      }

      Node node = m_session.getNode(realpath);
      if (node.isNodeType(CATEGORY_TYPE)) {
        throw new RepositoryRuntimeException(
            "RepositoryEx_NotAResource", path);
      }
      // refresh the node, discarding pending changes.
      node.refresh(false);
    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
    // returned a newly loaded resource object.
    return getResource(path, tableDepot);
  }

  /**
   * Search for resources matching the specified XPath query or SQL query
   *
   * @param sqlQuery the SQL query
   * @param tableDepot the table depot
   * @return the list of resources that where found
   */
  public List<Resource> searchResource(final String sqlQuery, final TableDepot tableDepot) {
    List<Resource> resourceList = null;
    try {
      QueryManager qm = m_session.getWorkspace().getQueryManager();
      String queryType = Query.XPATH;

      //
      // A query starting with SELECT is treated as SQL, otherwise as XPath.
      //
      if ((sqlQuery != null) && sqlQuery.startsWith("SELECT")) {
        queryType = Query.SQL;
      }
      //
      // Execute the query.
      //
      Query query = qm.createQuery(sqlQuery, queryType);
      if (LOG.isDebugEnabled()) {
        LOG.debug("Searching resource " + sqlQuery);
      }
      QueryResult result = query.execute();
      NodeIterator iterator = result.getNodes();
      resourceList = new ArrayList<Resource>();
      while (iterator.hasNext()) {
        Node node = iterator.nextNode();
        // Query results outside this session's tenant are dropped before any handler is created.
        if (!isInTenantRoot(node.getPath())) {
          continue;
        }
        String type = node.getPrimaryNodeType().getName();
        try {
          Repository.assertResourceTypeRegistered(type);
          Class handler = com.zalberio.midev.repository
             .Repository.getHandler(type);
          com.zalberio.midev.repository.spi.Resource resource =
              (com.zalberio.midev.repository.spi.Resource) handler.newInstance();
          resource.loadFrom(node, tableDepot);
          resourceList.add(resource);
          } catch (Exception ex) {
            LOG.debug("Not recognized node type [" + type + "], ignored", ex);
          }
      } // End of while(iterator.hasNext())
    } catch (RepositoryRuntimeException ex) {
        throw ex;

    } catch (Exception ex) {
        throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
    return removeResourceTenantRoot(resourceList);
  }

  /**
   * Search for resources matching the specified XPath query or SQL query and
   * returns only the path and name of the resources.
   *
   * @param sqlQuery the SQL query
   * @return the list of resources that where found
   */
  public List<String> searchResourceName(final String sqlQuery) {
    List<String> resourceList = null;
    try {
      QueryManager qm = m_session.getWorkspace().getQueryManager();
      String queryType = Query.XPATH;

      // If the query is in SQL syntax, use Query.SQL
      if ((sqlQuery != null) && sqlQuery.startsWith("SELECT")) {
        queryType = Query.SQL;
      }

      // Execute the query
      Query query = qm.createQuery(sqlQuery, queryType);
      if (LOG.isDebugEnabled()) {
        LOG.debug("Searching resource " + sqlQuery);
      }
      QueryResult result = query.execute();
      // With unsaved changes the node iterator is used and each node's type is checked. Otherwise
      // only row paths are read, so the type is not checked on that branch.
      if (m_session.hasPendingChanges()) {
        NodeIterator iterator = result.getNodes();
        resourceList = new ArrayList<String>();
        while (iterator.hasNext()) {
          Node node = iterator.nextNode();
          if (!isInTenantRoot(node.getPath())) {
            continue;
          }
          String type = node.getPrimaryNodeType().getName();
          try {
            // Categories are listed as well as registered resource types; any other node type is
            // skipped and logged at debug level.
            if (!CATEGORY_TYPE.equals(type)) {
              Repository.assertResourceTypeRegistered(type);
            }
            resourceList.add(node.getPath());
          } catch (Exception ex) {
              LOG.debug("Not recognized node type [" + type + "], ignored", ex);
          }
        }
      } else {
        RowIterator iterator = result.getRows();
        resourceList = new ArrayList<String>();
        while (iterator.hasNext()) {
          Row row = iterator.nextRow();
          try {
            String resourcePath = row.getPath();
            if (isInTenantRoot(resourcePath)) {
              resourceList.add(resourcePath);
            }
          } catch (ItemNotFoundException ex) {
            throw new RepositoryRuntimeException(
                "A resource in the search results no longer exists.", ex);
          }
        }
      }
    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
    return removeTenantRoot(resourceList);
  }

  /**
   * Save changes made in the session
   */
  public void save() {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Saving changes made in the session");
    }
    try {
      m_session.save();
    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
  }

  /**
   * Export the contents for the repository into the output stream specified
   *
   * @param os the output stream to save the contents
   */
  public void exportXML(final OutputStream os) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Exporting /");
    }
    try {
      exportXML(os, "/");
    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
  }

  /**
   * Export the contents for the repository node specified into the output
   * stream specified
   *
   * @param os the output stream to save the contents
   * @param absolutePath the absolute path of the Node in the repository
   */
  public void exportXML(final OutputStream os, String absolutePath) {
    //
    // If absolute path is not specified, send back the entire repository
    //
    if (null == absolutePath) {
      absolutePath = "/";
    }
    if (LOG.isDebugEnabled()) {
      LOG.debug("Exporting " + absolutePath);
    }
    try {
      // The export starts at the tenant's view of the path, so "/" exports only the tenant root
      // subtree.
      m_session.exportSystemView(prependTenantRoot(absolutePath), os,
          false, false);
    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
  }

  /**
   * Import the contents from the input stream to the repository
   *
   * @param is the input stream to load the contents for
   * @param useWorkspace whether to use workspace to import repository
   */
  public void importXML(final InputStream is, final boolean useWorkspace) {
    if (LOG.isDebugEnabled()) {
      LOG.debug("Importing to /");
    }
    try {
      importXML(is, "/", useWorkspace);
    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
  }
    /**
     * Import the contents from the input stream to the repository
     *
     * @param is the input stream to load the contents for
     * @param absolutePath to where the XML will be imported
     * @param useWorkspace whether to use workspace to import repository
     */
    public void importXML(final InputStream is, String absolutePath,
                                 final boolean useWorkspace) {
      //
      // If absolute path is not specified, load the entire repository
      //
      if (null == absolutePath) {
        absolutePath = "/";
      }
      if (LOG.isDebugEnabled()) {
        LOG.debug("Importing to " + absolutePath);
      }

      try {
        String realPath = prependTenantRoot(absolutePath);
        if (useWorkspace) {
          // The workspace import writes straight to the workspace. The session import needs a
          // save() afterwards. A UUID collision fails the import in both cases.
          m_session.getWorkspace().importXML(realPath, is,
            ImportUUIDBehavior.IMPORT_UUID_COLLISION_THROW);
        } else {
          m_session.importXML(realPath, is,
              ImportUUIDBehavior.IMPORT_UUID_COLLISION_THROW);
        }
      } catch (RepositoryRuntimeException ex) {
        throw ex;
      } catch (Exception ex) {
        throw new RepositoryRuntimeException(ex.getMessage(), ex);
      }
    }

  /**
   * Log out from the Session
   */
  @Override
  public void close() {
    // Logout goes through Repository, which keeps the session lifecycle in one place.
    Repository.logout(this);
  }

  /**
   * Get the node at the specified location
   * NOTE: If Tenant is registered, remove tenant name from path.
   * @param absolutePath the path of the node
   *
   * @return the node
   * @throws PathNotFoundException if no nodes exist at the specified path
   */
  public Node getNode(final String absolutePath)
      throws PathNotFoundException {
    Node node = null;
    JCRUtilities.assertAbsolutePath(absolutePath);
    try {
      String realPath = prependTenantRoot(absolutePath);
      if (LOG.isDebugEnabled()) {
        LOG.debug("Getting node " + realPath);
      }
      node = m_session.getNode(realPath);
      return node;
    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (javax.jcr.PathNotFoundException pnfx) {
      throw new PathNotFoundException("RepositoryEx_PathNotFound",
          absolutePath, pnfx);
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
  }

  /**
   * Returns true if an item exists at the passed absolute path,
   * otherwise false.
   * @param absolutePath absolute path to the node or resource
   * @return true if path exists, false otherwise
   */
  public boolean pathExists(final String absolutePath) {
    // Unlike the other methods, the path is not checked for being absolute. itemExists matches
    // properties as well as nodes.
    String path = prependTenantRoot(absolutePath);
    try {
      return m_session.itemExists(path);
    } catch (RepositoryException e) {
      throw new RepositoryRuntimeException(e.getMessage(), e);
    }
  }

  /**
   * Get the raw JCR session
   *
   * @return the raw JCR session
   */
  public javax.jcr.Session getJCRSession() {
    return m_session;
  }

  /**
   * Check if a user of the session has sufficient privileges to perform an
   * operation on a node or resource at the specified absolute path.
   *
   * @param absolutePath the absolute path of the node or resource
   * @param permissions the operation to perform (e.g. Session.READ |
   *  Session.ADD)
   * @throws Exception when the user does not have general permissions to
   *  perform the operation on the node or resource
   */
  public void checkPermissions(String absolutePath, final int permissions)
      throws Exception {
    // The check runs on the tenant-prefixed path. An empty actions string is passed straight
    // through for NONE.
    absolutePath = prependTenantRoot(absolutePath);
    m_session.checkPermission(absolutePath,
        getActionsFromPermissions(permissions));
  }

  /**
   * Check if a user of the session has sufficient privileges to perform an
   * operation on a node or resource at the specified absolute path.
   *
   * @param absolutePath the absolute path of the node or resource
   * @param permissions the operation to perform (e.g. Session.READ |
   *  Session.ADD)
   * @return true when the user has the specified privileges; otherwise, false
   * @throws Exception when the privileges of the user on the node or
   * resource at the specified path cannot be checked
   */
  public boolean hasPermissions(String absolutePath, final int permissions)
      throws Exception {
    absolutePath = prependTenantRoot(absolutePath);
    return m_session.hasPermission(absolutePath,
        getActionsFromPermissions(permissions));
  }

  /**
   * Get the access control list manager to manage the access control lists of
   * the repository.
   * @return the instance of the access control list manager
   */
  public ACLManager getACLManager() {
    // The ACL manager is set by setACLManager. Until then, getting it throws.
    if (m_aclManager == null) {
      throw new RepositoryRuntimeException(
          "RepositoryEx_ACLManagerNotSet");
    }
    return m_aclManager;
  }

  /**
   * Set the access control list manager to which the ACL can be added or
   * modified or removed.
   * @param aclManager the access control manager
   */
  protected void setACLManager(final ACLManager aclManager) {
    m_aclManager = aclManager;
  }
  //
  // Helper methods
  //
  private String getActionsFromPermissions(final int permissions) {
    // Actions are comma-separated, for example READ|ADD gives "read,add_node". NONE gives an empty
    // string.
    StringBuffer actions = new StringBuffer();
    if ((permissions & READ) == READ) {
      actions.append("read").append(",");
    }
    if ((permissions & ADD) == ADD) {
      actions.append("add_node").append(",");
    }
    if ((permissions & MODIFY) == MODIFY) {
      actions.append("set_property").append(",");
    }
    if ((permissions & REMOVE) == REMOVE) {
      actions.append("remove").append(",");
    }
    // Drops the trailing comma left by the last appended action.
    if (actions.length() > 0) {
      actions = actions.deleteCharAt(actions.length() - 1);
    }
    return actions.toString();
  }
  private List<String> listNodes(
      final String categoryPath, final String nodeType) {
    JCRUtilities.assertAbsolutePath(categoryPath);
    String realpath = prependTenantRoot(categoryPath);

    List<String> categories = new ArrayList<String>();
    try {
      Node node = m_session.getNode(realpath);
      NodeIterator nodeIterator = node.getNodes();
      while (nodeIterator.hasNext()) {
        Node childNode = nodeIterator.nextNode();
        // A null node type lists every child. Only names are returned, not paths.
        if ((nodeType != null) && (!childNode.isNodeType(nodeType))) {
          continue;
        }
        categories.add(childNode.getName());
      }
    } catch (RepositoryRuntimeException ex) {
      throw ex;
    } catch (javax.jcr.PathNotFoundException ex) {
        throw new PathNotFoundException("RepositoryEx_PathNotFound",
            categoryPath, ex);
    } catch (Exception ex) {
      throw new RepositoryRuntimeException(ex.getMessage(), ex);
    }
    return removeTenantRoot(categories);
  }

  /**
    * Clear the resource cache.
    */
  public static void clearCache() {
    // The cache is static, so this clears entries for every session and tenant.
    CACHE.clear();
  }

  /**
   * Get the tenant root name.
   * NOTE: Return a root token "/" if the session does not have a tenant name.
   * @return the tenant root
   */
  public String getTenantRoot() {
    return m_tenantRoot;
  }

  /**
   * Enable or disable the hidding of tenant root.
   *
   * @param enable the flag
   */
  protected void hideTenantRoot(final boolean enable) {
    m_hideTenantRoot = enable;
  }
  //
  // Methods for adding tenant root as part of the path name or query,
  // and removing the tenant root if it exists.
  //
  private String prependTenantRoot(final String name) {
    // When hiding is off, paths are used exactly as given and the tenant root is not applied.
    return m_hideTenantRoot
        ? TenantUtilities.prependTenantRoot(m_tenantRoot, name) : name;
  }
  private boolean isInTenantRoot(final String path) {
    // With hiding off, or with no tenant (root is "/"), every path counts as inside, so search
    // results are not filtered.
    if (!m_hideTenantRoot || "/".equals(m_tenantRoot)) {
      return true;
    }
    // The "/" suffix in the prefix test keeps "/T1" from matching "/T10/x"; an exact match covers
    // the tenant root node itself.
    return (path != null) && (path.equals(m_tenantRoot)
        || path.startsWith(m_tenantRoot + "/"));
  }
  private String removeTenantRoot(final String name) {
    return m_hideTenantRoot
        ? TenantUtilities.removeTenantRoot(m_tenantRoot, name) : name;
  }
  private Resource removeTenantRoot(final Resource name) {
    return m_hideTenantRoot
        ? TenantUtilities.removeResourceTenantRoot(m_tenantRoot, name) : name;
  }
  private List<String> removeTenantRoot(final List<String> name) {
    return m_hideTenantRoot
        ? TenantUtilities.removeTenantRoot(m_tenantRoot, name) : name;
  }
  private List<Resource> removeResourceTenantRoot(
      final List<Resource> name) {
    return m_hideTenantRoot
        ? TenantUtilities.removeResourceTenantRoot(m_tenantRoot, name)
            : name;
  }
  private String removeTenantRootFromMessage(final String name) {
    if (m_hideTenantRoot) {
      if ((name != null) && (!name.isEmpty())) {
        // The tenant root is used as a regular expression here, and every occurrence of "<root>/"
        // in the message is replaced, not only the leading one.
        return name.replaceAll(getTenantRoot() + "/", "/");
      }
    }
    return name;
  }
}
