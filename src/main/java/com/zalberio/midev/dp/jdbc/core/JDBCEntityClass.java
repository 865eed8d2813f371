/*
 * Classifies entities as user-defined or standard and offers fixed unmodifiable sets of these
 * classes, for filters that accept both kinds or only one.
 */
package com.zalberio.midev.dp.jdbc.core;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public enum JDBCEntityClass
{
    USER_DEFINED, STANDARD;
    
    public static final Set<JDBCEntityClass> ALL = 
            Collections.unmodifiableSet(EnumSet.allOf(JDBCEntityClass.class));
    
    public static final Set<JDBCEntityClass> ONLY_USER_DEFINED = 
            Collections.unmodifiableSet(EnumSet.of(USER_DEFINED));
    
    public static final Set<JDBCEntityClass> ONLY_STANDARD = 
            Collections.unmodifiableSet(EnumSet.of(STANDARD));

}
