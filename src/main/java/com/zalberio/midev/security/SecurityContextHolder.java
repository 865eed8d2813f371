package com.zalberio.midev.security;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the security contexts of the current thread. The last context added is the one in force;
 * removing it brings back the one before. With no context every getter returns null.
 */
public final class SecurityContextHolder
{
    /**
     * One list per thread, created empty on first use. A context added and never removed stays on
     * that thread, including for later work run on the same pooled thread.
     */
    private static final ThreadLocal<List<SecurityContext>> CONTEXTS = ThreadLocal.withInitial(ArrayList::new);

    private SecurityContextHolder()
    {
    }

    /**
     * Returns the live list of this thread's contexts, to add to or remove from.
     */
    public static List<SecurityContext> getSecurityContexts()
    {
        return CONTEXTS.get();
    }

    public static SecurityContext getSecurityContext()
    {
        List<SecurityContext> contexts = CONTEXTS.get();
        // The last element is the context in force. An empty list yields null instead of an
        // exception.
        return contexts.isEmpty() ? null : contexts.get(contexts.size() - 1);
    }

    public static Object getCredentials()
    {
        SecurityContext context = getSecurityContext();
        return context == null ? null : context.getCredentials();
    }

    public static String getUsername()
    {
        SecurityContext context = getSecurityContext();
        return context == null ? null : context.getUsername();
    }

    public static byte[] getPassword()
    {
        SecurityContext context = getSecurityContext();
        return context == null ? null : context.getPassword();
    }

    public static String getTenantID()
    {
        SecurityContext context = getSecurityContext();
        return context == null ? null : context.getTenantID();
    }
}
