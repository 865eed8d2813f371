package com.zalberio.midev.language;

/**
 * What a table supports of one language.
 */
public interface ILanguageCapabilities
{
}
