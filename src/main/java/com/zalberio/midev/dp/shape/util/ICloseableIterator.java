package com.zalberio.midev.dp.shape.util;

import java.io.Closeable;
import java.util.Iterator;

/**
 * An iterator over file records that holds the file open until it is closed.
 */
public interface ICloseableIterator<T> extends Iterator<T>, Closeable
{
}
