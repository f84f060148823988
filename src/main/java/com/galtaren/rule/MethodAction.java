package com.galtaren.rule;

import com.galtaren.exception.IdcException;

import java.util.Collection;

/**
 * Action that calls a method on a receiver with parameters drawn from the subject.
 */
public interface MethodAction extends RuleAction
{
    void setObjectProperty(String propertyName);

    String getObjectProperty();

    void setMethodName(String methodName);

    String getMethodName();

    void setMethodParameters(Collection parameters);

    Collection getMethodParameters();

    /**
     * Gets the receiverObject attribute.
     * @return The receiverObject value
     */
    AttributeConstant getReceiverObject();

    /**
     * Sets the receiverObject attribute.
     * @param receiverObject The receiverObject to set
     */
    void setReceiverObject(AttributeConstant receiverObject);

    /**
     * Gets the resultProperty attribute.
     * @return The resultProperty value
     */
    String getResultProperty();

    /**
     * Sets the resultProperty attribute.
     * @param resultProperty The resultProperty to set
     */
    void setResultProperty(String resultProperty);

    /**
     * Resolves a named property on the subject.
     */
    Object getParameter(Object subject, String propertyName);

    /**
     * Like execute, but gives back the method's return value.
     */
    Object executeWithReturn(Object subject) throws IdcException;

    Class getReceiverClass();

    String getReceiverClassName();

    void setReceiverClassName(String className);

    void addMethodParameter(MethodParameter parameter);

}
