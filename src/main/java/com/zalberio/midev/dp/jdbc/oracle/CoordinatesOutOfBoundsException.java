/*
 * Runtime exception for coordinates far outside the accepted range. Its message key,
 * COORDINATES_OUT_OF_BOUNDS, is looked up in the Oracle provider bundle first and then in the
 * common bundle.
 */
package com.zalberio.midev.dp.jdbc.oracle;

import com.zalberio.midev.util.MapInfoRuntimeException;
import com.zalberio.midev.util.ResourceBundleChain;
import com.zalberio.midev.util.ResourceBundleChainFactory;

/**
 * Special exception thrown in case coordinates are seriously out of bounds.
 *
 */
public class CoordinatesOutOfBoundsException extends MapInfoRuntimeException
{
   /**
    * Built once when the class loads and shared by every instance.
    */
   static final ResourceBundleChain RBC =
      ResourceBundleChainFactory.getResourceBundleChain("com.zalberio.midev.dp.jdbc.oracle.OracleDataProvider", "com.zalberio.midev.util.Common");

   /**
    * Constructor.
    */
   public CoordinatesOutOfBoundsException()
   {
      super( OracleDataProviderMessageKey.COORDINATES_OUT_OF_BOUNDS );
   }

   /**
    * Overrides the superclass hook so the message key is resolved through RBC.
    */
   protected ResourceBundleChain getResourceBundleChain()
   {
      return RBC;
   }
}
