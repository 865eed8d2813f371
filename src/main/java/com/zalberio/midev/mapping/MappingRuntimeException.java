package com.zalberio.midev.mapping;

import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.ResourceBundleChain;
import com.zalberio.midev.util.ResourceBundleChainFactory;

/**
 * Base exception class for all of the "mapping\mapping" package of Mapping.
 */
public class MappingRuntimeException extends MapInfoRuntimeException
{
    private static final ResourceBundleChain MAPPING_RESOURCE_BUNDLE_CHAIN;

    static
    {
        // The bundles are searched in order, so mapping messages are found first and common
        // messages next.
        MAPPING_RESOURCE_BUNDLE_CHAIN = ResourceBundleChainFactory.getResourceBundleChain("com.zalberio.midev.mapping.Mapping",
                                                                                     "com.zalberio.midev.util.Common");
    }

	/**
	 * Constructs a <tt>MappingRuntimeException</tt> with the specified message key, message arguments,
	 * and cause.
	 * <p/>
	 * If the provided message key is contained with the message properties resource bundle, the string associate with
	 * the given message key is interpretted as a {@link java.text.MessageFormat} pattern and the specified message arguments are
	 * used to format the message string, which becomes the exception message <tt>String</tt>.
	 * <p/>
	 * If the given message key is invalid (i.e. it does not exist in the message properties resource bundle), the
	 * exception message will simply be the message key.
	 * @param messageKey the message key used to obtain the message <tt>String</tt> from the message properties
	 * resource bundle.
	 * @param cause this exception's cause.
	 * @param msgArgs the arguments used to format the message <tt>String</tt> associated with
	 * the given <tt>messageKey</tt>.
	 * @see #getMessage()
	 */
	public MappingRuntimeException(String messageKey, Throwable cause, Object... msgArgs)
	{
		super(messageKey, cause, msgArgs);
	}

	/**
	 * Constructs a <tt>MappingRuntimeException</tt> with the specified message key and message arguments.
	 * <p/>
	 * If the provided message key is contained with the message properties resource bundle, the string associate with
	 * the given message key is interpretted as a {@link java.text.MessageFormat} pattern and the specified message arguments are
	 * used to format the message string, which becomes the exception message <tt>String</tt>.
	 * <p/>
	 * If the given message key is invalid (i.e. it does not exist in the message properties resource bundle), the
	 * exception message will simply be the message key.
	 * @param messageKey the message key used to obtain the message <tt>String</tt> from the message properties
	 * resource bundle.
	 * @param messageArguments the arguments used to format the message <tt>String</tt> associated with
	 * the given <tt>messageKey</tt>.
	 * @see #getMessage()
	 */
	public MappingRuntimeException(String messageKey, Object... messageArguments)
	{
		super(messageKey, messageArguments);
	}

	/**
	 * Constructs a <tt>MappingRuntimeException</tt> with the specified message key.
	 *
	 * @param messageKey the message key (a valid key is one that can be used to get a corresponding message
	 * string from the message, e.g. like from a properties file).
	 * @see #getMessage()
	 */
	public MappingRuntimeException(String messageKey)
	{
		super(messageKey);
	}

	/**
	 * Constructs a <tt>MappingRuntimeException</tt> with the specified message key and cause.
	 * <p/>
	 * If the provided message key is contained with the message properties resource bundle, the string associate with
	 * the given message key becomes the exception message <tt>String</tt>.
	 * <p/>
	 * If the given message key is invalid (i.e. it does not exist in the message properties resource bundle), the
	 * exception message will simply be the message key.
	 * @param messageKey the message key (a valid key is one that can be used to get a corresponding message
	 * string from the message, e.g. like from a properties file).
	 * @param cause this exception's cause.
	 * @see #getMessage()
	 */
	public MappingRuntimeException(String messageKey, Throwable cause)
	{
		super(messageKey, cause);
	}

	/**
	 * This overrides the chain used to resolve message keys, so keys here are looked up in the
	 * mapping bundle.
	 */
	protected ResourceBundleChain getResourceBundleChain()
	{
		return MAPPING_RESOURCE_BUNDLE_CHAIN;
	}
}
