/*
 * Unchecked exception for a projection code with no matching projection; it keeps the Code and
 * formats it into the message.
 */
package com.zalberio.midev.coordsys.parser;

import com.zalberio.midev.util.Code;

public final class UnknownProjectionException extends RuntimeException
{
  private final Code m_code;

  public UnknownProjectionException(final Code code)
  {
    super("Unknown projection for code: " + code);
    m_code = code;
  }

  public Code getCode()
  {
    return m_code;
  }
}
