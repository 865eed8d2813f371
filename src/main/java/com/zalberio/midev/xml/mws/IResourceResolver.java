package com.zalberio.midev.xml.mws;

/**
 * Resolves a sub-resource reference within an MWS.
 */
public interface IResourceResolver {

    /**
     * Resolves the given named resource to an object that corresponds to the content of that named resource.
     * If the resource could not be resolved then null is returned.
     * <p/>If the resolver wishes to always reject a named resource, then it may always return null.
     *
     * @param namedResource the name of the named resource as written in the document. This can be used as a file
     *                      name or URI, or for any other purpose.
     * @return the object representing the named resource, or null if it could not be resolved.
     */
    Object resolve(String namedResource);

}
