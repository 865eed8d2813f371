package com.zalberio.midev.xml.mws;

import com.zalberio.midev.repository.utils.RepositoryUtilities;

/**
 * Implementation of IResourceResolver based upon the MapInfo 
 * repository system.  This is a singleton.
 */
public class RepositoryResourceResolver implements IResourceResolver
{	
	/**
	 * The static singleton instance.
	 */
	public static final RepositoryResourceResolver INSTANCE = new RepositoryResourceResolver();

	/*
	 * Private Constructor to prevent a class instantiation except for the internal one.
	 */
	private RepositoryResourceResolver()
	{		
	}
	
	/** 
	 * Resolves a path to a resource in the repository.  For example.  The path:
	 * <code>
	 * /workspace/folder>/Fills/folder/MiFillPattern
	 * </code>
	 * 
	 * would be resolved into a MiFillPattern object if this exists.
	 * 
	 * @param path the path to look up.
	 * @return the resolved object
	 */
	public Object resolve(final String path)
	{
		// Passing null as the second argument is the only lookup mode this resolver uses; the
		// result may be null when nothing matches the path.
		return RepositoryUtilities.getResource(path, null);
	}
}
