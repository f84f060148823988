/*
 * Defines a persisted workflow error, made of an error code and an array of parameter strings.
 */
package com.galtaren.workflow;

import com.galtaren.persistence.Entity;

public interface WorkflowError extends Entity
{

    public abstract String getErrorCode();

    public abstract void setErrorCode(String errorCode);

    public abstract String[] getErrorParameters();

    public abstract void setErrorParameters(String params[]);
}
