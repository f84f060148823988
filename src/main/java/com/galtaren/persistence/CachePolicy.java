package com.galtaren.persistence;

import java.util.Collection;

/**
 * Interface for persistence cache policy
 *
 */
public interface CachePolicy
{
    /**
     * Return all preloadable classes
     * @return the collection of preloadable classes.
     */
    public Collection getClassesToCache();

    /**
     * Return all default read-only classes
     * @return the collection of read only classes
     */
    public Collection getDefaultReadOnlyClasses();

    /**
     * Determines whether a class is cached based on the cache policy.
     * @param aClass the class.
     * @return true if the class is cached, false otherwise
     */
    public boolean isCached(Class aClass);
    
    /**
     * Return interfaces that can be preloaded.
     * @return if null is returned, there are no interfaces to cache
     */
    public Collection getInterfacesToCache();

    /**
     * Clears the policy
     */
    public void clear();    
}
