/*
 * Stand-in for a Castor interface that the served Castor 1.0 lacks and that can't be had: a hook
 * that gets each object made while unmarshalling and returns the object to use in its place.
 */
package org.exolab.castor.xml;

public interface ObjectPostProcessor
{
    Object processObject(Object obj) throws Exception;
}
