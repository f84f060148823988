package com.galtaren.persistence;

/**
 * Interface to allow cloners to set post clone actions on cloned objects.
 * Actions can be done based on the clone and the original which can be 
 * understood to be its parent.
 *
 */
public interface CloneListener
{
    /**
     * postClone allows a context to set operations on clones after
     * the initial cloning has been performed.
     * @param original the original object
     * @param clone the clone
     */
    public void postClone(Object original, Object clone);
}
