/*
 * Keeps a list of workflow errors for an owner and reports success when the list is empty. Every
 * read and write goes through getErrors, which wraps the persisted list in an
 * OwnedEntityCollectionC on first use. resetTransients drops that wrapper so that it is rebuilt
 * over the current list.
 */
package com.galtaren.workflow;

import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class WorkflowErrorsC extends EntityC
    implements WorkflowErrors
{

    private ValueHolderInterface errors;
    private transient OwnedEntityCollectionC oErrors;

    public WorkflowErrorsC()
    {
        // The persisted list lives in a value holder, and the owning wrapper over it is only
        // created later by getErrors.
        errors = new ValueHolder(new ArrayList());
    }

    public void resetTransients()
    {
        super.resetTransients();
        oErrors = null;
    }

    public Collection getErrors()
    {
        if(oErrors == null)
            oErrors = new OwnedEntityCollectionC(this, (Collection)errors.getValue());
        return oErrors;
    }

    public void setErrors(Collection aCollection)
    {
        // Clears and refills in place through the wrapper rather than replacing the list; a null
        // argument just empties it.
        getErrors().clear();
        if(aCollection != null)
            getErrors().addAll(aCollection);
    }

    public void addError(String errorCode, String parms[])
    {
        // Errors come from WorkflowFactory, so a replacement factory decides their concrete class.
        WorkflowError error = WorkflowFactory.newWorkflowError();
        error.setErrorCode(errorCode);
        error.setErrorParameters(parms);
        getErrors().add(error);
    }

    public void addError(String errorCode)
    {
        // Without parameters, the new error keeps the four empty strings set by its constructor.
        WorkflowError error = WorkflowFactory.newWorkflowError();
        error.setErrorCode(errorCode);
        getErrors().add(error);
    }

    public boolean isSuccessful()
    {
        return getErrors().isEmpty();
    }

    public void clear()
    {
        getErrors().clear();
    }
}
