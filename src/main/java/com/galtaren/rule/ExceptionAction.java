/*
 * Declares a rule action configured with an exception class name, an exception name, argument
 * property names and a severity for the exception it raises.
 */
package com.galtaren.rule;

import java.util.Collection;

public interface ExceptionAction extends RuleAction
{
    String getExceptionClassName();

    void setExceptionClassName(String value);

    String getExceptionName();

    void setExceptionName(String value);

    Collection getExceptionArguments();

    void setExceptionArguments(Collection args);

    int getSeverity(); 
    void setSeverity(int severity); 

}
