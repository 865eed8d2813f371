/*
 * Supplies an IFileChannel for the given File.
 */
package com.zalberio.midev.io.channels;

import java.io.File;

public interface IFileChannelProvider
{
    IFileChannel get(File file);
}
