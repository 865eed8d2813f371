/*
 * Checks that adding and removing a tenant root match whole path segments, not text prefixes, and
 * that a path under the public root is left as it is.
 */
package com.zalberio.midev.repository.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TenantUtilitiesTest {

    @Test
    void removeTenantRootStripsOnlyItsOwnRoot() {
        assertEquals("/x", TenantUtilities.removeTenantRoot("/T1", "/T1/x"));
        assertEquals("/", TenantUtilities.removeTenantRoot("/T1", "/T1"));
        // "/T10" only begins with the text "/T1", so the path is returned unchanged.
        assertEquals("/T10/x", TenantUtilities.removeTenantRoot("/T1", "/T10/x"));
    }

    @Test
    void prependTenantRootSkipsOnlyItsOwnRoot() {
        assertEquals("/T1/x", TenantUtilities.prependTenantRoot("/T1", "/T1/x"));
        assertEquals("/T1", TenantUtilities.prependTenantRoot("/T1", "/"));
        // The path is not under "/T1", so the root is put in front of it.
        assertEquals("/T1/T10/x", TenantUtilities.prependTenantRoot("/T1", "/T10/x"));
    }

    @Test
    void aFolderThatOnlyBeginsLikeThePublicRootIsNotPublic() {
        assertEquals("/T1/PUBLICATIONS/x", TenantUtilities.prependTenantRoot("/T1", "/PUBLICATIONS/x"));
        // A path under "/PUBLIC" is returned as it stands, while "/PUBLICATIONS" above is an
        // ordinary folder and gets the tenant root.
        assertEquals("/PUBLIC/x", TenantUtilities.prependTenantRoot("/T1", "/PUBLIC/x"));
        assertEquals("/x", TenantUtilities.removeTenantRoot("/PUBLICATIONS", "/PUBLICATIONS/x"));
    }
}
