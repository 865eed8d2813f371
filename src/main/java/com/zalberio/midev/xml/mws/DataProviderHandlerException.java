/*
 * Unchecked exception that the registry throws when no registered handler accepts an XML element
 * or definition. Its constructors pass a message key, an optional cause and format arguments to
 * the superclass.
 */
package com.zalberio.midev.xml.mws;

import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.ResourceBundleChain;
import com.zalberio.midev.util.ResourceBundleChainFactory;

public class DataProviderHandlerException extends MapInfoRuntimeException
{
  static final ResourceBundleChain RBC = ResourceBundleChainFactory.getResourceBundleChain("com.zalberio.midev.persistence.mws.MWSPersistence", "com.zalberio.midev.util.Common");

  public DataProviderHandlerException(String messageKey)
  {
    super(messageKey);
  }

  public DataProviderHandlerException(String messageKey, Throwable cause)
  {
    super(messageKey, cause);
  }

  public DataProviderHandlerException(String messageKey, Object... msgArgs)
  {
    super(messageKey, msgArgs);
  }

  public DataProviderHandlerException(String messageKey, Throwable cause, Object... msgArgs)
  {
    super(messageKey, cause, msgArgs);
  }

  /**
   * Message keys are resolved against the chain held in RBC, which is built once from the same two
   * bundle names that the persistence exception uses.
   */
  @Override
  protected ResourceBundleChain getResourceBundleChain()
  {
    return RBC;
  }

}
