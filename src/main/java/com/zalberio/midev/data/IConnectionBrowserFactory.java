package com.zalberio.midev.data;

/**
 * Makes a connection browser that hands on to {@code childBrowser} what it does not support itself.
 */
public interface IConnectionBrowserFactory
{
    /**
     * childBrowser is wrapped, so browsers can be chained one inside another.
     */
    IConnectionBrowser create(IConnectionBrowser childBrowser);
}
