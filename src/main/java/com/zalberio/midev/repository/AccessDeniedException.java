package com.zalberio.midev.repository;

/**
 * This exception is thrown when the permission is not granted to read/write
 * to a resource.
 */
public class AccessDeniedException extends RepositoryRuntimeException {

    /**
     * Construct this exception with a message key and a message parameter.
     * @param messageKey the key into the messages_xxx.properties file.
     * @param statusCode the status code for this exception.
     */
    public AccessDeniedException(String messageKey, int statusCode) {
        // The status code is passed up unchanged for the caller to report with the message.
        super(messageKey, statusCode);
    }

    /**
     * Construct this exception with a message, including a message key into the
     * messages_xxx.properties file and a message parameter.
     * @param messageKey the key into the messages_xxx.properties file.
     * @param objectPath the additional information in the message.  This
     *        information may be used by the localize message to describe
     *        the problem.
     */
    public AccessDeniedException(String messageKey, String objectPath) {
        // The object path goes into the localized message for the given key, usually to name the
        // resource that was refused.
        super(messageKey, objectPath);
    }

    /**
     * Construct this exception with a message, including a message key into the
     * messages_xxx.properties file and a message parameter.
     * @param message the message.This information may be used by the
     *        localized message to describe the problem.
     */
    public AccessDeniedException(String message) {
        // This form takes finished message text rather than a key into the properties file.
        super(message);
    }

    /**
     * Construct this exception with a message, including a message key into the
     * messages_xxx.properties file and a message parameter.
     * @param message the message.This information may be used by the
     *        localized message to describe the problem.
     * @param cause the base exception causing this exception.
     */
    public AccessDeniedException(String message, Throwable cause) {
        // Keeps the underlying exception as the cause so its stack trace stays available.
        super(message, cause);
    }
}
