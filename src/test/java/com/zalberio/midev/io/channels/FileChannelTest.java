/*
 * Checks positioned reads through IFileChannel from the non-caching provider and from
 * FileChannelPool. It also checks the pool's borrowing rules: reuse of returned channels, an
 * unpooled fallback when a key is exhausted, a second close not counted twice, disabling,
 * clearing, and a blocked borrower being served. Each test writes the ten ASCII digits to a fresh
 * temporary file, so a read at position p yields the digits from p onwards. Limits come from
 * Properties with maxTotalPerKey set to 1, and most tests clear their pool at the end.
 */
package com.zalberio.midev.io.channels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalberio.midev.io.FileNotFoundRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileChannelTest
{
    /**
     * JUnit supplies a fresh directory for each test and removes it afterwards.
     */
    @TempDir
    Path m_dir;

    private File writeFile() throws IOException
    {
        return Files.writeString(m_dir.resolve("data.bin"), "0123456789").toFile();
    }

    /**
     * Converts only the bytes actually read, up to the buffer's position, so a read near the end
     * of the file returns a shorter string instead of trailing zeros.
     */
    private static String read(IFileChannel channel, long position, int length) throws IOException
    {
        ByteBuffer buffer = ByteBuffer.allocate(length);
        channel.read(buffer, position);
        return new String(buffer.array(), 0, buffer.position(), StandardCharsets.US_ASCII);
    }

    @Test
    void readsThroughPooledAndUnpooledChannels() throws IOException
    {
        File file = writeFile();
        IFileChannel plain = NonCachingFileChannelProvider.getInstance().get(file);
        assertEquals("345", read(plain, 3, 3));
        plain.close();

        FileChannelPool pool = new FileChannelPool(FileChannelPoolConfig.getDefaultInstance());
        IFileChannel first = pool.get(file);
        // Five bytes are asked for at position 7, but the file ends after 10, so only "789" comes
        // back.
        assertEquals("789", read(first, 7, 5));
        first.close();
        IFileChannel second = pool.get(file);
        assertEquals("012", read(second, 0, 3));
        second.close();
        // the channel given back was borrowed again rather than opened anew
        assertEquals(1, pool.getStatistics().getCreatedCount());
        pool.clear();
    }

    @Test
    void poolRules() throws IOException
    {
        File file = writeFile();
        Properties properties = new Properties();
        properties.setProperty("maxTotalPerKey", "1");
        FileChannelPool pool = new FileChannelPool(FileChannelPoolConfig.fromProperties(properties));
        IFileChannel pooled = pool.get(file);
        // the pool is exhausted, so an unpooled channel serves the second caller
        IFileChannel extra = pool.get(file);
        assertFalse(extra instanceof FileChannelPool.PooledFileChannel);
        assertEquals("9", read(extra, 9, 1));
        extra.close();
        pooled.close();
        // Closing the same pooled channel twice is counted as one return.
        pooled.close();
        // One return only: the unpooled extra channel is not counted, and the second close adds
        // nothing.
        assertEquals(1, pool.getStatistics().getReturnedCount());

        // once disabled, channels are no longer pooled
        pool.setEnabled(false);
        IFileChannel unpooled = pool.get(file);
        assertFalse(unpooled instanceof FileChannelPool.PooledFileChannel);
        unpooled.close();

        File missing = new File(m_dir.toFile(), "missing.bin");
        // A missing file fails with the unchecked FileNotFoundRuntimeException.
        assertThrows(FileNotFoundRuntimeException.class, () -> NonCachingFileChannelProvider.getInstance().get(missing));
    }

    @Test
    void aClearedBorrowedChannelGivesItsPlaceBack() throws IOException
    {
        File file = writeFile();
        Properties properties = new Properties();
        properties.setProperty("maxTotalPerKey", "1");
        FileChannelPool pool = new FileChannelPool(FileChannelPoolConfig.fromProperties(properties));
        // The borrowed channel is never closed; clearing still frees its place, so the next
        // borrower gets a pooled channel despite the limit of 1.
        pool.get(file);
        pool.clear();
        IFileChannel again = pool.get(file);
        assertTrue(again instanceof FileChannelPool.PooledFileChannel);
        again.close();
        pool.clear();
    }

    @Test
    void aBlockedBorrowerGetsTheChannelAnotherThreadGivesBack() throws Exception
    {
        File file = writeFile();
        Properties properties = new Properties();
        properties.setProperty("maxTotalPerKey", "1");
        properties.setProperty("blockWhenExhausted", "true");
        // Borrowers wait up to five seconds for a channel instead of falling back.
        properties.setProperty("maxWaitMillis", "5000");
        FileChannelPool pool = new FileChannelPool(FileChannelPoolConfig.fromProperties(properties));
        IFileChannel first = pool.get(file);
        IFileChannel[] second = new IFileChannel[1];
        // A one-element array carries the result out, as the lambda cannot assign a local
        // variable.
        Thread borrower = new Thread(() -> second[0] = pool.get(file));
        borrower.start();
        // Spins until the borrower is parked in a timed wait, so the channel is given back only
        // once the borrower is really blocked.
        while (borrower.getState() != Thread.State.TIMED_WAITING)
        {
            Thread.sleep(10);
        }
        first.close();
        // Waits for the borrower to finish before reading what it got.
        borrower.join();
        // the waiting borrower took the channel given back rather than timing out
        assertTrue(second[0] instanceof FileChannelPool.PooledFileChannel);
        second[0].close();
        pool.clear();
    }
}
