package com.zalberio.midev.language;

/**
 * What a table supports of a language.
 */
public interface ILanguageCapabilities
{
}
