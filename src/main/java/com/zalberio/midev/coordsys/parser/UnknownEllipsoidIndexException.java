/*
 * Unchecked exception for an ellipsoid index with no known mapping; it keeps the index for callers
 * to read.
 */
package com.zalberio.midev.coordsys.parser;

public final class UnknownEllipsoidIndexException extends RuntimeException
{
  private final int m_index;

  public UnknownEllipsoidIndexException(final int index)
  {
    super("Unknown ellipsoid index: " + index);
    m_index = index;
  }

  public int getIndex()
  {
    return m_index;
  }
}
