package com.zalberio.midev.coordsys.transform.nadcon;

/**
 * Exception thrown when reading the header from a NADCON file
 * and its content does not match that from another NADCON file.
 */
public final class InconsistentNADCONHeadersException extends RuntimeException
   {
   private final String m_filename;

   /**
    * Creates a new InconsistentNADCONHeadersException.  This is used to indicate
    * that the header of a NADCON file that was read does not match some other expected value.
    *
    * @param filename the name of the file.
    */
   public InconsistentNADCONHeadersException(String filename)
      {
      // The message and the stored name both use the base resource path given to RegionInfo,
      // without the .los or .las extension.
      super("Inconsistent headers in NADCON file: " + filename);
      m_filename = filename;
      }

   /**
    * @return the name of the NADCON file whose header did not match the expected content.
    */
   public String getFilename()
      {
      return m_filename;
      }
   }
