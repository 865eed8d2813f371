package com.zalberio.midev.repository.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TenantUtilitiesTest {

    @Test
    void removeTenantRootStripsOnlyItsOwnRoot() {
        assertEquals("/x", TenantUtilities.removeTenantRoot("/T1", "/T1/x"));
        assertEquals("/", TenantUtilities.removeTenantRoot("/T1", "/T1"));
        assertEquals("/T10/x", TenantUtilities.removeTenantRoot("/T1", "/T10/x"));
    }
}
