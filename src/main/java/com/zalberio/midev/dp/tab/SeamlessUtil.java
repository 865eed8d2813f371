package com.zalberio.midev.dp.tab;

import com.zalberio.midev.data.DataAccessException;
import com.zalberio.midev.feature.IFeature;
import com.zalberio.midev.feature.Key;
import com.zalberio.midev.feature.util.FeatureWithKey;
import com.zalberio.midev.io.FileUtilities;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Helpers of seamless tables: finding a child table's file and keying child features
 * "child:key".
 */
final class SeamlessUtil
{
    private SeamlessUtil()
    {
    }

    /**
     * @param name the child as the seamless table lists it: a .tab file name relative to the
     *             seamless table's directory (or absolute), with or without its extension
     * @throws DataAccessException if there is no such file
     */
    static File getFile(File directory, String name)
    {
        // The extension test ignores case, so "roads" and "roads.TAB" both name a .tab file. A
        // name that already has the extension keeps its own case.
        final String fileName = StringUtils.endsWithIgnoreCase(name, ".tab") ? name : name + ".tab";
        final File given = new File(fileName);
        // A relative name resolves against the seamless table's directory. A null result means the
        // file does not exist.
        final File file = FileUtilities.getActualFile(given.isAbsolute() ? given : new File(directory, fileName));
        if (file == null)
        {
            throw new DataAccessException("Child of seamless table not found: " + name);
        }
        return file;
    }

    /**
     * @return the feature keyed "child:key", the child named without its extension
     */
    static IFeature buildFeatureWithSeamlessKey(IFeature feature, String tableName)
    {
        // For example, table "World.TAB" and a feature keyed 12 give "World:12".
        final String child = StringUtils.endsWithIgnoreCase(tableName, ".tab")
                ? tableName.substring(0, tableName.length() - 4) : tableName;
        return new FeatureWithKey(feature, Key.valueOf(child + ":" + feature.getKey()),
                NativeDataProvider.PRIMARY_KEY_METADATA);
    }
}
