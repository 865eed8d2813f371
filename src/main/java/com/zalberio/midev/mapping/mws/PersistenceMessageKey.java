package com.zalberio.midev.mapping.mws;

/**
 * Holds resource-bundle keys only; the trailing note on each key says what the first message
 * argument must carry, so callers pass arguments in that order.
 */
public final class PersistenceMessageKey
{
   /**
    * These keys must match entries in the persistence bundle; renaming a constant's value breaks
    * message lookup, not compilation.
    */
   public static final String MISSING_DATA_PROVIDER = "MissingDataProvider"; //1: XmlElement Name
   public static final String MISSING_DATA_PROVIDER_READER = "MissingDataProviderReader"; //1: XmlElement Name
   public static final String MISSING_FILL_PATTERN = "MissingFillPattern"; //1: Pattern Name
   
   public static final String UNKNOWN_CONNECTION_MEMBER = "UnknownConnectionMember"; //1: Connection Member Name
   public static final String REFERENCED_CONNECTION_NOT_FOUND = "ReferencedConnectionNotFound"; //1: Connection member Name
   public static final String DB_TYPE_NOT_FOUND = "DBTypeNotFound";
   public static final String FILE_TYPE_NOT_FOUND = "FileTypeNotFound";
   
   public static final String UNSUPPORTED_DB_TYPE = "UnsupportedDBType"; //1: Unsupported DB Type
   public static final String UNSUPPORTED_FILE_TYPE = "UnsupportedFileType"; //1: Unsupported File Type
   public static final String UNSUPPORTED_LAYER_TYPE = "UnsupportedLayerType"; //1: class name
   public static final String UNSUPPORTED_OBJECT_THEME_LAYER_TYPE = "UnsupportedObjectThemeLayerType"; //1: class name
   public static final String UNSUPPORTED_VISIBILITY_CONSTRAINT = "UnsupportedVisibilityConstraint"; //1: class name
   public static final String UNSUPPORTED_VISIBILITY_CONSTRAINT_TYPE = "UnsupportedVisibilityConstraintType"; //1: Constraint Type Name
   public static final String UNSUPPORTED_VISIBILITY_CONSTRAINT_LIST_DISABLED = "UnsupportedVisibilityConstraintListDisabled"; //1: Constraint List Type Name
   
   /**
    * The argument for these is the rejected value as text, so the message can show what was read.
    */
   public static final String INVALID_ORIENTATION = "InvalidOrientation"; //1: invalid orientation text string
   public static final String INVALID_LABEL_TEXT_LIMIT = "InvalidLabelTextLimit"; //1: invalid text limit type as string
   public static final String INVALID_NULL_VALUE_USAGE = "InvalidNullValueUsage"; //1: invalid null value usage as string
   
   /**
    * Context info is free text that tells where in the document the attribute or ID was missing.
    */
   public static final String MISSING_VERSION_ATTRIBUTE = "MissingVersionAttribute"; //1: context info
   public static final String MISSING_DATE_ATTRIBUTE = "MissingDateAttribute"; //1: context info
   public static final String MISSING_RESOURCE_ID = "MissingResourceID"; //1: context info
   public static final String UNSUPPORTED_BUSINESS_MAP_TYPE = "UnsupportedBusinessMapType"; //1: internal id
}
