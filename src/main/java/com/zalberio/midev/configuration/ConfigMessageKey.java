/*
 * Collects the message keys that configuration readers pass to ConfigurationRuntimeException,
 * which looks the text up in its resource bundles.
 */
package com.zalberio.midev.configuration;

public class ConfigMessageKey {
    public ConfigMessageKey(){
        
    }
    public static final String INPUTSTREAM_NULL = "Config_No_InputStream";
    
    public static final String INPUTSTREAM_READ_ERROR = "Config_Read_Error";
    
    /**
     * Used by the classpath and file readers, with the file name as the message argument.
     */
    public static final String FILE_OPEN_ERROR = "File_Open_Error";
    
    public static final String REPO_LOAD_ERROR = "Repo_Load_Error"; 
    
    public static final String REPO_URL_INVALID = "Repo_Url_Invalid";
    
    public static final String NO_CONFIG_FILE = "No_Config_File";
}
