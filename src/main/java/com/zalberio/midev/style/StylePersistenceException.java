package com.zalberio.midev.style;

/**
 * An Exception that occurred during loading a style file.
 */
public final class StylePersistenceException extends RuntimeException {

     /**
     * Message indicating that pattern is not supported.
     */
    public static final String UNSUPPORTED_PATTERN_URI = "URI for pattern not supported: %s";

    /**
    * Message indicating that the color replacement set is missing.
    */
    public static final String MISSING_COLOR_REPLACEMENT_SET = "The required color replacement set is missing.";

    /**
    * Message indicating that the color replacement set is missing the source color.
    */
    public static final String MISSING_SOURCE_IN_COLOR_REPLACEMENT_SET = "The required source color is missing in the color replacement set.";

    /**
    * Message indicating an unsupported fill type.
    */
    public static final String UNSUPPORTED_FILL_TYPE = "Unsupported fill type: %s";

   /**
    * Exception message indicating an unsupported uri-based brush.
    */
    public static final String UNSUPPORTED_BRUSH_URI = "URI for brush not supported: %s";

    /**
     *
     * @param message template
     * @param args values to be inserted into the template
     */
    public StylePersistenceException(String message, Object... args) {
        // The message is a format template that is filled from args, for example
        // UNSUPPORTED_FILL_TYPE with "x" gives "Unsupported fill type: x". A template with more
        // placeholders than args throws MissingFormatArgumentException, and a literal % must be
        // written as %%.
        super(String.format(message, args));
    }
}
