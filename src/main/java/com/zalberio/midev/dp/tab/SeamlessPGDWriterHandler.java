package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.IDataSourceTable;
import com.zalberio.midev.dp.tab.pgd.IPGDWriterHandler;
import com.zalberio.midev.dp.tab.pgd.PGDWriter;
import com.zalberio.midev.dp.tab.pgd.PGDWriterOptions;
import com.zalberio.midev.dp.tab.tab.NativeType;
import com.zalberio.midev.dp.tab.tab.TABFile;
import com.zalberio.midev.feature.IFeatureIterator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Implementation of IPGDWriterHandler used for writing Seamless TAB files in the PGD format.
 */
public final class SeamlessPGDWriterHandler implements IPGDWriterHandler {

    /**
     * Writes the specified seamless table to PGD format.
     * @param tabFile The input seamless table file.
     * @param options The writer options.
     * @return false if the file is not a seamless table, true once all child tables are written.
     * @see com.zalberio.midev.dp.tab.pgd.IPGDWriterHandler#write(java.io.File, com.zalberio.midev.dp.tab.pgd.PGDWriterOptions)
     */
    public boolean write(File tabFile, PGDWriterOptions options) {
        //if this file isn't seamless, don't handle it
        if (NativeTableHelper.getNativeType(tabFile) != NativeType.SEAMED) {
            // Returning false lets other handlers take files that are not seamless tables.
            return false;
        }

        //create the options used for writing each child table
        PGDWriterOptions childOptions = new PGDWriterOptions(1);

        TABFile baseTab = NativeFileReaderFactory.getTABFile(tabFile);
        IDataSourceTable baseTable = NativeTableHandler.openSimpleTable(
                new NativeDataSource(new NativeDataSourceDefinition()), new NativeTableDefinition(tabFile), baseTab);

        //construct a list of "callables". each callable will be used to write one of the base table's child tables
        IFeatureIterator childItr = baseTable.iterator();
        List<ChildTableWritingCallable> childTableWriters = new ArrayList<ChildTableWritingCallable>();
        try {
            while (childItr.hasNext()) {
                // Column 2 of each base table row holds the child table name, resolved relative to
                // the seamless table's directory.
                String childTableName = childItr.next().getString(2);
                File childFile = SeamlessUtil.getFile(tabFile.getParentFile(), childTableName);
                childTableWriters.add(new ChildTableWritingCallable(childFile, childOptions));
            }
        } finally {
            // The iterator is disposed even when reading a row fails.
            childItr.dispose();
        }

        //established an executor service with a fixed thread pool
        ExecutorService executorService = Executors.newFixedThreadPool(options.getExecutionThreads());

        try {
            //invoke all of the callables
            List<Future<Boolean>> futures = executorService.invokeAll(childTableWriters);

            //loop through the result set and "get" the results
            for(Future<Boolean> future : futures) {
                // get rethrows any failure from a child write, so the first failed child table
                // aborts the whole write.
                future.get();
            }

        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw new IllegalStateException(e);
        } finally {
            // Shutdown lets running writes finish but accepts no new tasks, and the pool threads
            // end either way.
            executorService.shutdown();
        }

        return true;
    }

    /**
     * Callable used to write a child table.
     */
    private static class ChildTableWritingCallable implements Callable<Boolean> {
        private final File m_childTable;
        private final PGDWriterOptions m_options;

        ChildTableWritingCallable(File childTable, PGDWriterOptions options) {
            m_childTable = childTable;
            m_options = options;

        }

        @Override
        public Boolean call() throws Exception {
            //always returns true once the write completes
            new PGDWriter(m_childTable, m_options).write();
            return true;
        }
    }
}
