/*
 * Converts repository paths between tenant-relative and tenant-rooted form: prependTenantRoot adds
 * a tenant root to a path, removeTenantRoot strips it, and both leave paths at or under /PUBLIC
 * untouched. getTenantId reads the session's "organization" attribute. The list overloads apply
 * removeTenantRoot element by element, and the Resource overload writes the stripped path back
 * into the object's m_path field by reflection.
 */
package com.zalberio.midev.repository.utils;

import com.zalberio.midev.logging.Logger;
import com.zalberio.midev.repository.JCRUtilities;
import com.zalberio.midev.repository.Resource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.jcr.Session;

public final class TenantUtilities
{
    private static final Logger LOG = Logger.getInstance(TenantUtilities.class);
    /**
     * Paths equal to or below this root are shared, so they are never prefixed or stripped.
     */
    private static final String PUBLIC_ROOT = "/PUBLIC";

    private TenantUtilities()
    {
    }

    public static String getTenantId(final Session session)
    {
        // An empty attribute is turned into null, so callers only need a null check.
        String tenantId = (String) session.getAttribute("organization");
        if (tenantId != null && tenantId.isEmpty())
        {
            tenantId = null;
        }
        return tenantId;
    }

    public static String getTenantId(final com.zalberio.midev.repository.Session session)
    {
        // Delegates to the JCR session held by the repository Session.
        return getTenantId(session.getJCRSession());
    }

    public static String prependTenantRoot(final String tenantRoot, String path)
    {
        // A root of "/" or shorter is ignored, as are paths already under the tenant root (the root
        // itself or "/t1/...", so root "/t1" still prefixes "/t10/x") or under /PUBLIC, so calling
        // this twice does not prefix twice.
        if (tenantRoot != null && tenantRoot.length() > 1 && path != null
                && !(path.equals(tenantRoot) || JCRUtilities.inDirectoryOrSubdirectory(tenantRoot, path))
                && !(path.equals(PUBLIC_ROOT) || JCRUtilities.inDirectoryOrSubdirectory(PUBLIC_ROOT, path)))
        {
            // The bare root maps to the tenant root itself, because "/t1" + "/" would give a
            // trailing slash "/t1/".
            if ("/".equals(path))
            {
                path = tenantRoot;
            }
            else
            {
                // Example: root "/t1" and path "/maps/a" give "/t1/maps/a".
                path = tenantRoot + path;
            }
        }
        return path;
    }

    public static String removeTenantRoot(final String tenantRoot, String path)
    {
        // Only the root itself or a path below it ("/t1/..."), so root "/t1" leaves "/t10/x" alone.
        if (tenantRoot != null && tenantRoot.length() > 1 && path != null
                && (path.equals(tenantRoot) || JCRUtilities.inDirectoryOrSubdirectory(tenantRoot, path))
                && !(path.equals(PUBLIC_ROOT) || JCRUtilities.inDirectoryOrSubdirectory(PUBLIC_ROOT, path)))
        {
            // Example: root "/t1" turns "/t1/maps/a" into "/maps/a"; the root itself leaves an
            // empty string, which becomes "/" below.
            path = path.substring(tenantRoot.length());
            if (path == null || path.isEmpty())
            {
                path = "/";
            }
        }
        return path;
    }

    /**
     * A new list is built, so the caller's list is not modified; a null or empty list is returned
     * as is.
     */
    public static List<String> removeTenantRoot(final String tenantRoot, List<String> pathList)
    {
        if (pathList != null && !pathList.isEmpty())
        {
            List<String> newList = new ArrayList<String>(pathList.size());
            for (String path : pathList)
            {
                newList.add(removeTenantRoot(tenantRoot, path));
            }
            pathList = newList;
        }
        return pathList;
    }

    public static Resource removeResourceTenantRoot(final String tenantRoot, final Resource resource)
    {
        Field pathField = null;
        Object pathObject = null;
        try
        {
            // Only fields declared on the resource's own class are scanned, and the first match
            // wins. The match is either a ResourceSupport field, whose m_path is then edited, or
            // an m_path field on the resource itself. The type is compared through Class.toString,
            // which has the form "class <name>".
            for (final Field field : resource.getClass().getDeclaredFields())
            {
                if ("class com.zalberio.midev.resource.ResourceSupport".equals(field.getType().toString()))
                {
                    final Field resourceSupportObject = field;
                    resourceSupportObject.setAccessible(true);
                    pathObject = resourceSupportObject.get(resource);
                    // Throws NoSuchFieldException when ResourceSupport has no m_path field; the
                    // exception is caught below.
                    pathField = pathObject.getClass().getDeclaredField("m_path");
                    break;
                }
                else if ("m_path".equals(field.getName()))
                {
                    pathField = field;
                    pathField.setAccessible(true);
                    pathObject = resource;
                    break;
                }
            }

            if (pathField != null && pathObject != null)
            {
                // This call is needed again because the ResourceSupport branch never made m_path
                // accessible.
                pathField.setAccessible(true);  //to make sure we can access the m_path
                String path = (String) pathField.get(pathObject);
                // The resource is changed in place, and the same object is returned.
                pathField.set(pathObject, TenantUtilities.removeTenantRoot(tenantRoot, path));
            }
            return resource;
        }
        catch (Exception ex)
        {
            // Any reflection failure is only logged at debug level, and the resource is returned
            // as is.
            LOG.debug("Cannot remove tenant root from the resource " + resource.getPath() + " because " + ex.getMessage());
        }
        return resource;
    }

    public static List<Resource> removeResourceTenantRoot(final String tenantRoot, List<Resource> resourceList)
    {
        if (resourceList != null && !resourceList.isEmpty())
        {
            // The new list holds the same resource objects, each one changed in place.
            List<Resource> newList = new ArrayList<Resource>(resourceList.size());
            for (Resource resource : resourceList)
            {
                newList.add(removeResourceTenantRoot(tenantRoot, resource));
            }
            resourceList = newList;
        }
        return resourceList;
    }
}
