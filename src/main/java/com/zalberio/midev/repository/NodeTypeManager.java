package com.zalberio.midev.repository;

/**
 * Allows the maintenance of JCR Node Types in the JCR.
 */
public interface NodeTypeManager {

    /**
     * Registers a new node type.
     *
     * <p>
     * It is possible to use a namespace for nodeTypeName, e.g. 'jcr:content'.
     *
     * @param nodeTypeName : node type to register, it can be prefixed with namespace, e.g. 'jcr:content'
     * @throws NodeTypeRegistrationException if the node type cannot be registered
     */
    public void registerNodeType(String nodeTypeName) throws NodeTypeRegistrationException;

    /**
     * Checks if a node type is already registered.
     *
     * @param nodeTypeName the node type requiring to be found, can be prefixed with namespace, e.g. 'jcr:content'
     * @return true if the node type has already been registered, false otherwise.
     * @throws NodeTypeRegistrationException
     */
    public boolean hasNodeType(String nodeTypeName) throws NodeTypeRegistrationException;
}
