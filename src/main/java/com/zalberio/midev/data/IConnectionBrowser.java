package com.zalberio.midev.data;

/**
 * Lists what a connection offers, by path.
 */
public interface IConnectionBrowser
{
    /**
     * True when this browser handles path itself. Other paths go to its child browser.
     */
    boolean supports(IConnection connection, String path);

    IConnectionBrowserNode browse(IConnection connection, String path, boolean includeDetails);
}
