/*
 * Unchecked exception naming a projection parameter type that could not be handled, with an
 * optional position. The constructors differ only in whether a position is given. Without one, the
 * index becomes UNKNOWN_PROJECTION_INDEX (-1), so callers should compare getIndex against that
 * constant.
 */
package com.zalberio.midev.coordsys.parser;

import com.zalberio.midev.coordsys.projection.ProjectionParamType;

public final class UnknownProjectionParamException extends RuntimeException
{
  public static final int UNKNOWN_PROJECTION_INDEX = -1;

  private final int m_index;
  private final ProjectionParamType m_projectionParamType;

  public UnknownProjectionParamException(final int index, final ProjectionParamType projectionParamType)
  {
    super("Unknown projection parameter at index " + index + ": " + projectionParamType);
    m_index = index;
    m_projectionParamType = projectionParamType;
  }

  public UnknownProjectionParamException(final ProjectionParamType projectionParamType)
  {
    super("Unknown projection parameter " + projectionParamType);
    m_projectionParamType = projectionParamType;
    m_index = UNKNOWN_PROJECTION_INDEX;
  }

  public int getIndex()
  {
    return m_index;
  }

  public ProjectionParamType getProjectionParamType()
  {
    return m_projectionParamType;
  }
}
