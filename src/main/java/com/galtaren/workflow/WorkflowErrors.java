/*
 * Defines a persisted collection of workflow errors that can add errors by code, clear them and
 * report success.
 */
package com.galtaren.workflow;

import com.galtaren.persistence.Entity;

import java.util.Collection;

public interface WorkflowErrors extends Entity
{

    public abstract Collection getErrors();

    public abstract void setErrors(Collection collection);

    public abstract void addError(String errorCode, String params[]);

    public abstract void addError(String errorCode);

    public abstract boolean isSuccessful();

    public abstract void clear();
}
