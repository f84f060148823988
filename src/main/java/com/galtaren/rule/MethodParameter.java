package com.galtaren.rule;

import com.galtaren.persistence.Entity;

/*
 * This interface provides the definition of the parameter passed to a MethodAction -- i.e. method
 * call All methods called by MethodActions must go thru this interface
 */

public interface MethodParameter extends Entity
{

    public abstract void setSortOrder(int sortOrder);

    public abstract int getSortOrder();

    /**
     * @param newParameterName The parameterName to set.
     */
    public abstract void setParameterName(String newParameterName);

    /**
     * @return Returns the parameterName.
     */
    public abstract String getParameterName();

    /**
     * @param methodAction The methodAction to set.
     */
    public abstract void setParameterMethod(MethodAction methodAction);

    /**
     * @return Returns the parameterMethod.
     */
    public abstract MethodAction getParameterMethod();

    /**
     * @param methodAction The methodAction to set.
     */
    public abstract void setMethodAction(MethodAction methodAction);

    /**
     * Back reference to methodAction which we need within nested methodActions for things like
     * localVarProperty.
     * 
     * @return Returns the methodAction.
     */
    public abstract MethodAction getMethodAction();

    /**
     * Works out the value of this parameter for one execution against the subject.
     */
    public abstract Object getParameter(Object subject) throws Exception;

    /**
     * @return Returns the constant.
     */
    public abstract AttributeConstant getConstant();

    /**
     * @param c The constant to set.
     */
    public abstract void setConstant(AttributeConstant c);

    /**
     * May be null when no class is known; MethodActionC then cannot do an exact, cached method
     * lookup.
     */
    public abstract Class getParameterClass();

    public abstract String getParameterClassName();
    
    public abstract void setParameterClassName(String className);
}
