/*
 * Declares a condition that tests a subject property against a class, set directly or by name.
 */
package com.galtaren.rule;

public interface InstanceOfCondition extends PropertyCondition
{
    Class getMatchingClass();

    void setMatchingClass(Class aClass);

    String getMatchingClassName() ;

    void setMatchingClassName(String name);
}
