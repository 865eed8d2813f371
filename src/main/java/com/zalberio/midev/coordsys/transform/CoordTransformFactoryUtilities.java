package com.zalberio.midev.coordsys.transform;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Provides methods for checking the availability of files.
 */
public final class CoordTransformFactoryUtilities {

    /**
     * A private constructor to ensure (by convention) that this is never inherited or instantiated.
     */
    private CoordTransformFactoryUtilities() {
    }
    

    /**
     * Returns true only when the class loader of this class can open the named resource; the name
     * is resolved as a class-loader resource path, so it takes no leading slash.
     */
    public static boolean hasFileInClasspath(String fileName) {
        
        boolean result;
        InputStream is = null;
        
        try {
            is = CoordTransformFactoryUtilities.class.getClassLoader().getResourceAsStream(fileName);
            
            if (is != null) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            // ignore -- error means file does not exist.
            result = false;
            
        } finally {
            // The stream is opened only to test existence, so it is closed here on every path;
            // closeQuietly accepts the null left when the resource was not found.
            IOUtils.closeQuietly(is);
        }
        
        return result;
    }

}
