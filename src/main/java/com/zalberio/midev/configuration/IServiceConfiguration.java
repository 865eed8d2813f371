package com.zalberio.midev.configuration;

/**
 * Both values are documented as never null, so callers do not check for null.
 */
public interface IServiceConfiguration {
    /**
     * Gets the service configuration content.
     * @return A value of {@code Content}, never a {@code null} reference.
     */
	String getContent();

	/**
	 * Gets the service configuration tenantId.
	 * @return A value of {@code tenantId}, never a {@code null} reference.
	 */
	String getTenantID();

}
