/*
 * Holds one workflow error: a code, up to four text parameters stored as separate fields, and an
 * owner reference. getErrorParameters builds a four-element array from those fields on first use
 * and caches it. setErrorParameters discards that cache, and each single-parameter setter writes
 * into it, so the array follows the fields.
 */
package com.galtaren.workflow;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class WorkflowErrorC extends EntityC
    implements WorkflowError
{

    private String errorCode;
    private String errorParameter0;
    private String errorParameter1;
    private String errorParameter2;
    private String errorParameter3;
    private ValueHolderInterface owner;
    /**
     * Transient cache of the four fields. Null means getErrorParameters must rebuild it, which is
     * also the case after deserialization.
     */
    private transient String errorParameters[];

    public WorkflowErrorC()
    {
        errorCode = "";
        errorParameter0 = "";
        errorParameter1 = "";
        errorParameter2 = "";
        errorParameter3 = "";
        // Starts empty, and setOwner only ever stores a WorkflowErrors owner here.
        owner = new ValueHolder();
        errorParameters = null;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(String code)
    {
        errorCode = code;
    }

    public String[] getErrorParameters()
    {
        if(errorParameters == null)
            errorParameters = (new String[] {
                errorParameter0, errorParameter1, errorParameter2, errorParameter3
            });
        return errorParameters;
    }

    /**
     * params must be non-null, since its length is read directly. Only its first four entries are
     * copied and the rest are ignored; for example, two entries leave parameters 2 and 3 as empty
     * strings.
     */
    public void setErrorParameters(String params[])
    {
        errorParameter0 = "";
        errorParameter1 = "";
        errorParameter2 = "";
        errorParameter3 = "";
        if(params.length > 0)
            errorParameter0 = params[0];
        if(params.length > 1)
            errorParameter1 = params[1];
        if(params.length > 2)
            errorParameter2 = params[2];
        if(params.length > 3)
            errorParameter3 = params[3];
        // Dropping the cache makes the next getErrorParameters rebuild the array from the new
        // field values.
        errorParameters = null;
    }

    public String getErrorParameter0()
    {
        return errorParameter0;
    }

    public String getErrorParameter1()
    {
        return errorParameter1;
    }

    public String getErrorParameter2()
    {
        return errorParameter2;
    }

    public String getErrorParameter3()
    {
        return errorParameter3;
    }

    public void setErrorParameter0(String param)
    {
        errorParameter0 = param;
        // Also updates the cached array, building it first if needed, so getErrorParameters agrees
        // with the field.
        getErrorParameters()[0] = errorParameter0;
    }

    public void setErrorParameter1(String param)
    {
        errorParameter1 = param;
        getErrorParameters()[1] = errorParameter1;
    }

    public void setErrorParameter2(String param)
    {
        errorParameter2 = param;
        getErrorParameters()[2] = errorParameter2;
    }

    public void setErrorParameter3(String param)
    {
        errorParameter3 = param;
        getErrorParameters()[3] = errorParameter3;
    }

    /**
     * Every owner reaches the superclass, but only a WorkflowErrors owner is kept for getOwner.
     * For any other type, getOwner keeps returning the earlier value.
     */
    public void setOwner(Entity entity)
    {
        super.setOwner(entity);
        if(entity instanceof WorkflowErrors)
            owner.setValue(entity);
    }

    public Entity getOwner()
    {
        return (Entity)owner.getValue();
    }
}
