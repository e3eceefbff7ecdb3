package com.priravan.common.persist.cache;

/**
 * A cache file on disk that is loaded into, and saved from, a Data object.
 */
public interface CacheFile<Data,Content> {
	/**
	 * check if the cache file is out of time and should be removed
	 */
	boolean isObsolete();
	
	/**
	 * detach json from the file and fill it into the passed data object.
	 */
	Data load( Data data );
	/**
	 * Returns false when the file could not be created or written.
	 */
	boolean save( Data data );
	boolean saveContent(Content content);
}
