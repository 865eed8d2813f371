/*
 * Singleton resolver that rejects every named resource, so any sub-resource reference resolves to
 * null.
 */
package com.zalberio.midev.xml.mws;

public class NoResourceResolver
        implements IResourceResolver {

    public static final NoResourceResolver INSTANCE = new NoResourceResolver();

    private NoResourceResolver() {
    }

    @Override
    public Object resolve(String path) {
        return null;
    }

}
