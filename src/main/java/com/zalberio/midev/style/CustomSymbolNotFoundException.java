package com.zalberio.midev.style;

/**
 * Thrown when a custom symbol resource cannot be loaded from the classpath.
 */
public class CustomSymbolNotFoundException extends RuntimeException {

    /**
     *
     * @param fileName the filename that was unable to be loaded from the classpath
     */
    public CustomSymbolNotFoundException(String fileName) {
        // The file name is quoted in the message so that a blank or whitespace-padded name is
        // still visible.
        super(String.format("Unable to find resource '%s' on the classpath", fileName));
    }

    /**
     *
     * @param e the Throwable that caused this exception
     */
    public CustomSymbolNotFoundException(Throwable e) {
        // This keeps the cause for stack traces. The message is fixed because the resource name is
        // not known here.
        super("Unable to retrieve a resource from the classpath", e);
    }
}
