/*
 * Unchecked exception for a geodetic datum index with no known mapping; it keeps the index for
 * callers to read.
 */
package com.zalberio.midev.coordsys.parser;

public final class UnknownGeodeticDatumIndexException extends RuntimeException
{
  private final int m_index;

  public UnknownGeodeticDatumIndexException(final int index)
  {
    super("Unknown Geodetic datum index: " + index);
    m_index = index;
  }

  public int getIndex()
  {
    return m_index;
  }
}
