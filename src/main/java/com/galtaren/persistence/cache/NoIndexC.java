package com.galtaren.persistence.cache;

import java.util.Collection;

/**
 * An implementation where there is no index.
 */
public class NoIndexC extends SimpleIndexC {
	/**
	* no index -- does not support using index for caching.
	*/
    @SuppressWarnings("unchecked")
	protected Object lookupByShortName(Class aClass, String shortName, Collection namespacesToLookup) {
        // Always misses, so every short-name lookup must fall back to another source.
        return null;
    }
}
