/*
 * Defines the single unchecked exception for GML reading and writing, together with the message
 * templates it is thrown with. Each constant is a String.format pattern, and the constructor fills
 * in the pattern with the given arguments.
 */
package com.zalberio.midev.persistence.gml;

public class GmlRuntimeException extends RuntimeException
{

	public static final String EXPECT_UNIT_TYPE = "Expect unit type %s." ;
	public static final String MISSING_SRS = "The geometry has to have a SRS definition." ;
	public static final String INVALID_GML_GEOMETRY_SRS = "Invalid GML geometry, not allow multiple SRS definitions in one geometry." ; 
    public static final String INVALID_GML_GEOMETRY = "Invalid GML geometry <%s>." ;
    public static final String UNKNOWN_FEATURE_GEOMETRY = "Unknown feature geometry type \"%s\"." ;
    public static final String NOT_FOUND_READER = "Not found the feature collection reader registered by URI %s." ;
    public static final String NOT_FOUND_WRITER = "Not found the feature collection writer registered by URI %s.";
    public static final String READ_FEATURE_ERROR = "Failed to read feature from an xml reader." ;
    public static final String UNKNOWN_ELEMENT = "Invalid GML geometry format. Unknown element <%s>." ;
    public static final String INVALID_FEATURE_COLLECTION_DOC = "Invalid MXP GML feature collection document at %s." ;
    public static final String DISPOSED_FEATURE_ITERATOR = "Invalid operation. The feature iterator is already disposed." ;
    public static final String WRITE_FEATURE_ERROR = "Failed to write feature to an xml writer." ;

    public GmlRuntimeException (String message, Object... args) {
        // The trailing Throwable is also passed to String.format, where it simply goes unused when
        // the template has no matching placeholder. For example, WRITE_FEATURE_ERROR plus an
        // exception yields the plain message with the exception as cause.
        super(String.format(message, args));
        // a Throwable given last is the cause
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            // This works because super(String) leaves the cause unset, and initCause may only be
            // called once on a Throwable.
            initCause((Throwable) args[args.length - 1]);
        }
    }
}
