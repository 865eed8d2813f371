/*
 * Declares a repository resource that names its node type in CND form, loads itself from a JCR
 * node with a TableDepot, and saves itself back to a node.
 */
package com.zalberio.midev.repository.spi;

import com.zalberio.midev.tabledepot.TableDepot;

import javax.jcr.Node;

public interface Resource extends com.zalberio.midev.repository.Resource {

    String MI_NAMESPACE_PREFIX = "mi";

    String MI_NAMESPACE = "http://www.zalberio.com/jcr/resource/1.0";

    String MI_RESOURCE = "mi:resource";

    String getTypeCND();

    void loadFrom(Node resNode, TableDepot tableDepot);

    void saveTo(Node resNode);
}
