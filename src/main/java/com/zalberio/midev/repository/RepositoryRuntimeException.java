package com.zalberio.midev.repository;

import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.ResourceBundleChain;
import com.zalberio.midev.util.ResourceBundleChainFactory;

/**
 * @exclude
 * This class represents an exception that can be thrown by the repository.  It
 * extends {@link com.zalberio.midev.util.MapInfoRuntimeException} so that the message can be
 * localized using the {@link java.util.ResourceBundle.Control} framework.
 */
public class RepositoryRuntimeException extends MapInfoRuntimeException {

	/**
	 * Messages are looked up in the repository bundle first and in the common bundle second. This
	 * chain is shared by every subclass unless one overrides getResourceBundleChain.
	 */
	static final ResourceBundleChain REPOSITORY_RBC =
			ResourceBundleChainFactory.getResourceBundleChain("com.zalberio.repository.jackrabbit.Repository",
			                                                  "com.zalberio.midev.util.Common");

	/**
    * Creates a repository exception with the give message key.
    *
    * @param messageKey   Message key
	 */
	public RepositoryRuntimeException(final String messageKey) {
		super(messageKey);
	}

	/**
    * Creates a repository exception with the given message and the given cause
    *
    * @param messageKey   Message key
    * @param cause        Root Cause for this exception
	 */
	public RepositoryRuntimeException(final String messageKey, final Throwable cause) {
		super(messageKey, cause);
	}

	/**
    * Creates a repository exception with the given messageKey, and an array of message arguments
    *
    * @param messageKey   Message key
    * @param msgArgs      Arguments to be used in the localized message
	 */
	public RepositoryRuntimeException(final String messageKey, final Object... msgArgs) {
		// Because of varargs, a call with a key and one String argument selects this constructor,
		// so the String becomes a message argument; a Throwable given last is also kept as cause.
		super(messageKey, trailingCause(msgArgs), msgArgs);
	}

	private static Throwable trailingCause(final Object[] msgArgs) {
		return (msgArgs != null && msgArgs.length > 0 && msgArgs[msgArgs.length - 1] instanceof Throwable)
				? (Throwable) msgArgs[msgArgs.length - 1] : null;
	}

	/**
    * Creates a repository exception with the given messageKey, an array of message arguments,
    * and a throwable.
    *
    * @param messageKey   Message key
    * @param cause        Root Cause for this exception
    * @param msgArgs      Arguments to be used in the localized message
    */
	public RepositoryRuntimeException(final String messageKey, final Throwable cause,
	                                  final Object... msgArgs) {
		super(messageKey, cause, msgArgs);
	}

	/**
    * Returns the resource bundle chain from which the localized message will be retrieved.
    *
    * @return  the REPOSITORY_RBC resource bundle chain object
	 */
	protected ResourceBundleChain getResourceBundleChain() {
		return REPOSITORY_RBC;
	}
}
