package com.zalberio.midev.repository;

/**
 * Thrown when the Resource is not found in the Repository.
 */
public class ResourceNotFoundException extends RepositoryRuntimeException{

	/**
	 * Same key as RepositoryMessageKey.RESOURCE_NOT_FOUND. The missing name is its single message
	 * argument.
	 */
	private static final String MESSAGE_KEY = "RepositoryEx_ResourceNotFound";

	private final String m_resourceName;

    /**
     * Creates a ResourceNotFoundException with the resource name that was not found.
     *
     * @param resourceName name of resource that was not found.
     */
	public ResourceNotFoundException(final String resourceName) {
        super(MESSAGE_KEY, resourceName);
        m_resourceName = resourceName;
    }

    /**
     * Lets package code reuse this type with another key, such as CATEGORY_NOT_FOUND. The category
     * name is then reported as the resource name.
     */
    ResourceNotFoundException(final String messageKey, final String categoryName) {
        super(messageKey, categoryName);
        m_resourceName = categoryName;
    }
    /**
     * Returns resource name that was not found
     * @return resource name
     */
    public String getResourceName() {
        return m_resourceName;
    }
}
