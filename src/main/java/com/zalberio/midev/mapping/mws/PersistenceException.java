/*
 * Unchecked exception for persistence errors that carries a message key plus an optional cause and
 * format arguments. The superclass turns the key into a message through the resource bundle chain
 * this class supplies.
 */
package com.zalberio.midev.mapping.mws;

import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.ResourceBundleChain;
import com.zalberio.midev.util.ResourceBundleChainFactory;

public class PersistenceException extends MapInfoRuntimeException
{
  /**
   * Built once when the class loads and shared by every instance, because getResourceBundleChain
   * simply returns it.
   */
  static final ResourceBundleChain RBC = ResourceBundleChainFactory.getResourceBundleChain("com.zalberio.midev.persistence.mws.MWSPersistence", "com.zalberio.midev.util.Common");

  public PersistenceException(String messageKey)
  {
    super(messageKey);
  }

  public PersistenceException(String messageKey, Throwable cause)
  {
    super(messageKey, cause);
  }

  public PersistenceException(String messageKey, Object... msgArgs)
  {
    super(messageKey, msgArgs);
  }

  public PersistenceException(String messageKey, Throwable cause, Object... msgArgs)
  {
    super(messageKey, cause, msgArgs);
  }

  @Override
  protected ResourceBundleChain getResourceBundleChain()
  {
    return RBC;
  }
}
