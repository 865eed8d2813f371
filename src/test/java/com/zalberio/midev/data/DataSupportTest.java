/*
 * Checks the data-access support classes against Proxy-backed fakes. A Connection opens its data
 * source lazily and only once, and DataSourceTableSupport tells each remaining listener once on
 * close and then rejects use. FailFastCursor checks its table before delegating, and
 * CursorUtilities.disposeQuietly survives a dispose that throws. One flag per fake links what the
 * test sets to what the fake reports.
 */
package com.zalberio.midev.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

class DataSupportTest
{
    /**
     * An implementation of {@code type} answering isClosed, hasNext, isDisposed and dispose from the
     * given flag; any other call fails.
     */
    private static <T> T fake(Class<T> type, AtomicBoolean flag)
    {
        // The proxy implements only the given interface; the flag is shared with the test, which
        // flips it to change what isClosed, isDisposed and hasNext return.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            switch (method.getName())
            {
                case "isClosed":
                case "isDisposed":
                    return flag.get();
                case "hasNext":
                    return !flag.get();
                // Dispose marks the flag before throwing, so the object reads as disposed even
                // though the call failed.
                case "dispose":
                    flag.set(true);
                    throw new IllegalStateException("dispose failure");
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        }));
    }

    @Test
    void connectionOpensItsDataSourceOnce()
    {
        AtomicInteger opened = new AtomicInteger();
        IDataSource dataSource = fake(IDataSource.class, new AtomicBoolean());
        // The definition is a lambda yielding an opener that counts each call, so the count shows
        // when and how often the data source is opened.
        IDataSourceDefinition definition = () -> d -> {
            opened.incrementAndGet();
            return dataSource;
        };
        Connection connection = new Connection("db", definition);
        // Nothing opens at construction; the two getDataSource calls then open once and return the
        // same instance.
        assertEquals(0, opened.get());
        assertSame(dataSource, connection.getDataSource());
        assertSame(dataSource, connection.getDataSource());
        assertEquals(1, opened.get());
        assertFalse(connection.isModified());
    }

    @Test
    void closingTellsEachListenerOnceAndFailsLaterUse()
    {
        AtomicBoolean closed = new AtomicBoolean();
        IDataSourceTable table = fake(IDataSourceTable.class, closed);
        DataSourceTableSupport support = new DataSourceTableSupport(null, null, null, LoggerFactory.getLogger(DataSupportTest.class));
        List<IDataSourceTable> told = new ArrayList<>();
        // This listener throws; the one added after it must still be told.
        support.add(event -> {
            throw new IllegalStateException("a failing listener does not stop the others");
        });
        support.add(event -> told.add(event.getTable()));
        IDataSourceTableListener removed = event -> told.add(null);
        support.add(removed);
        // The removed listener would add null to told if it were still called.
        support.remove(removed);

        support.assertNotClosed();
        support.close(table);
        // The second close must tell nobody, since told holds the table only once.
        support.close(table);
        assertEquals(List.of(table), told);
        assertTrue(support.isClosed());
        assertThrows(TableClosedException.class, support::assertNotClosed);

        AtomicBoolean disposed = new AtomicBoolean();
        FailFastCursor cursor = new FailFastCursor(table, fake(ICursor.class, disposed));
        // The cursor's table now reports closed, so hasNext fails even though the wrapped cursor
        // would answer true.
        closed.set(true);
        assertThrows(TableClosedException.class, cursor::hasNext);
        closed.set(false);
        // With the table open again, hasNext is the wrapped cursor's, true while disposed is
        // false.
        assertTrue(cursor.hasNext());

        // a failure while disposing is logged, and a disposed cursor is left alone
        CursorUtilities.disposeQuietly(cursor);
        assertTrue(cursor.isDisposed());
        // If dispose ran again here, the fake would throw a second time.
        CursorUtilities.disposeQuietly(cursor);
        CursorUtilities.disposeQuietly(null);
    }
}
