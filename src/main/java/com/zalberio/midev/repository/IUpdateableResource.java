package com.zalberio.midev.repository;

import javax.jcr.Node;

/**
 * This interface currently only contains a method to update this resource.
 * Classes implementing it should call super.updateTo(otherNode) first, and
 * then add any additional properties required to otherNode.propertyName.
 */
public interface IUpdateableResource extends Resource {
    /**
     * Update the target JCR Node with properties of this resource.
     * @param otherNode the JCR Node to update.
     */
    void updateTo(Node otherNode);
}
