/*
 * Defines one argument of a WorkflowMethod, with a sort order, a name, an owning method, a further
 * method and a constant.
 */
package com.galtaren.workflow;

import com.galtaren.persistence.Entity;
import com.galtaren.rule.AttributeConstant;

public interface WorkflowParameter extends Entity
{

    public abstract void setSortOrder(int sortOrder);

    public abstract int getSortOrder();

    public abstract void setParameterName(String parameterName);

    public abstract String getParameterName();

    public abstract void setParameterMethod(WorkflowMethod method);

    public abstract WorkflowMethod getParameterMethod();

    public abstract void setWorkflowMethod(WorkflowMethod method);

    public abstract WorkflowMethod getWorkflowMethod();

    /**
     * WorkflowMethodC calls this once per descriptor to obtain the argument at that descriptor's
     * position.
     */
    public abstract Object getParameter(Object subject)
        throws Exception;

    public abstract AttributeConstant getConstant();

    public abstract void setConstant(AttributeConstant constant);
}
