/*
 * Tests whether a property of the subject is an instance of a configured class. The class name is
 * the stored form; the Class object is transient and is loaded from the name on first use. Setting
 * either form keeps the other consistent.
 */
package com.galtaren.rule;

import com.galtaren.exception.IdcRuntimeException;

public class InstanceOfConditionC extends PropertyConditionC implements InstanceOfCondition
{
    private String className = null;
    private transient Class matchingClass = null;

    public Class getMatchingClass()
    {
        if(matchingClass == null && className != null)
        {
            try
            {
                matchingClass = Class.forName(className);
            }
            catch (Exception e)
            {
                log.error("InstanceOfCondition", e);
                // A name that cannot be loaded is logged and rethrown unchecked, so
                // isPropertyMatch propagates the error instead of returning false.
                throw new IdcRuntimeException(e);
            }
        }
        return matchingClass;
    }

    /**
     * Sets the matchingClass attribute.
     * @param aClass The matchingClass to set
     */
    public void setMatchingClass(Class aClass)
    {
        matchingClass = aClass;
        // A null argument throws NullPointerException here, leaving matchingClass null and
        // className unchanged.
        className = aClass.getName();
    }

    public String getMatchingClassName()
    {
        return className;
    }

    public void setMatchingClassName(String name)
    {
        className = name;
        matchingClass = null;
    }


    protected boolean isPropertyMatch(Object subject)
    {
        if(getMatchingClass() == null)
        {
            if(isDebug())
                logDebug("Matching class is null, return false", new Object[0]);

            return false;
        }

        Object prop = getObjectProperty(subject);
        // isInstance is false for a null property, so a missing property never matches.
        boolean result = getMatchingClass().isInstance(prop);

        if(isDebug())
            logDebug("Subject class {0} instanceof {1} is {2}",
            new Object[]{subject.getClass(), getMatchingClass(), (result ? Boolean.TRUE : Boolean.FALSE)});

        return result;
    }

    public Object getIndexProperty(String propertyName)
    {
        return WILDCARD;
    }

}
