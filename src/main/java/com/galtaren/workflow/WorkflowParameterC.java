package com.galtaren.workflow;

import com.galtaren.exception.IdcException;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;
import com.galtaren.rule.AttributeConstant;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Orders parameters by sortOrder, then by hash code; a parameter compares equal to another only
 * when equals says so.
 */
public class WorkflowParameterC extends EntityC implements WorkflowParameter, Comparable
{
	protected ValueHolderInterface parameterMethod = null;
	protected ValueHolderInterface workflowMethod = null;
	protected String parameterName = null;
	/**
	 * Defaults to the identity hash so unsorted parameters still get distinct, stable positions
	 * until setSortOrder is called.
	 */
	protected int sortOrder = hashCode();
	protected AttributeConstant constant;
/**
 * WorkflowParameterC constructor.
 */
public WorkflowParameterC() 
{
	super();
	// Both holders start empty, so getParameterMethod and getWorkflowMethod return null until set.
	this.parameterMethod = new ValueHolder();
	this.workflowMethod = new ValueHolder();
	this.constant = null;
}
/**
 * @param newSortOrder int
 */
public void setSortOrder(int newSortOrder) 
{
	this.sortOrder = newSortOrder;
}
/**
 * @return int
 */
public int getSortOrder() 
{
	return this.sortOrder;
}
 public int compareTo(Object obj) 
 {
 	if (obj instanceof WorkflowParameter)
	{
		WorkflowParameter other = (WorkflowParameter)obj;
		if (other.equals(this))
		{
			return 0;
		}
		// Subtraction can overflow for sort orders far apart in sign; ties fall back to hash codes
		// so distinct parameters rarely compare as 0.
		if ((getSortOrder() - other.getSortOrder()) == 0)
		{
			return hashCode() - other.hashCode();
		}
		else
		{
			return getSortOrder() - other.getSortOrder();
		}
	}
	else
	{
		// Non-parameter objects are ordered only by hash code.
		return hashCode() - obj.hashCode();
	}
 }
/**
 * Set the parameterName
 *
 * @param newParameterName java.lang.String
 */
public void setParameterName(String newParameterName) 
{
	this.parameterName = newParameterName;
}
/**
 * Get the parameterName
 *
 * @return java.lang.String
 */
public String getParameterName() 
{
	return this.parameterName;
}
/**
 * Set the parameterMethod
 *
 * @param workflowMethod com.galtaren.workflow.WorkflowMethod
 */
public void setParameterMethod(WorkflowMethod workflowMethod) 
{
	this.parameterMethod.setValue(workflowMethod);
}
/**
 * Return the parameterMethod
 *
 * @return com.galtaren.workflow.WorkflowMethod
 */
public WorkflowMethod getParameterMethod() 
{
	return (WorkflowMethod)this.parameterMethod.getValue();
}
/**
 * Set the workflowMethod
 *
 * @param workflowMethod com.galtaren.workflow.WorkflowMethod
 */
public void setWorkflowMethod(WorkflowMethod workflowMethod) 
{
	this.workflowMethod.setValue(workflowMethod);
}
/**
 * Return the workflowMethod
 *
 * @return com.galtaren.workflow.WorkflowMethod
 */
public WorkflowMethod getWorkflowMethod() 
{
	return (WorkflowMethod)this.workflowMethod.getValue();
}
/**
 * getParameter
 *
 * @return java.lang.Object
 * @param subject java.lang.Object
 * @exception java.lang.Exception
 */
public Object getParameter(Object subject) throws Exception 
{
	if (log.isDebugEnabled())
	{
		StringBuilder entryMsg = new StringBuilder(128);
		entryMsg.append("WorkflowParameterC.getParameter(Object subject)");
		entryMsg.append(", this=").append(this);
		entryMsg.append(", subject=").append(subject);
		log.debug(entryMsg.toString());
	}
	// Resolution order: a constant wins, then the parameter method, then a named lookup on the
	// action; with none set the subject itself is returned.
	Object parameter = subject;
	AttributeConstant constant = this.getConstant();
	WorkflowMethod method = this.getParameterMethod();
	String parameterName = this.getParameterName();
	if (constant != null)
	{
		parameter = constant.getObject();
	}
	else
	if (method != null)
	{
		// If a parameter method exists
		parameter = method.invoke(subject);
	}
	else
	if (parameterName != null)
	{
		// Needs a workflow method with an action; getAction throws NullPointerException if the
		// workflow method is unset.
		parameter = this.getAction().getParameter(subject, parameterName);
	}
	if (log.isDebugEnabled())
	{
		StringBuilder pMsg = new StringBuilder(128);
		pMsg.append("WorkflowParameterC.getParameter(Object subject)");
		pMsg.append(", parameterName=").append(parameterName);
		pMsg.append(", parameter=").append(parameter);
		log.debug(pMsg.toString());
	}
	// If the value is null, throw an IdcException
	if (parameter == null)
	{
		// A null result is never returned; callers get an IdcException with severity 3 instead.
		IdcException ie = new IdcException("parameter was not found for property name " + parameterName);
		ie.setSeverity(3);
		throw ie;
	}
	return parameter;
}
/**
 * Gets the constant
 * @return AttributeConstant
 */
public AttributeConstant getConstant() 
{
	return this.constant;
}
/**
 * Sets the constant
 * @param argConstant The constant to set
 */
public void setConstant(AttributeConstant argConstant) 
{
	this.constant = argConstant;
}
/**
 * @param owner com.galtaren.persistence.Entity
 */
public void setOwner(Entity owner) 
{
	// Keeps the owner and the workflow method in step, since getOwner reads the workflow method
	// rather than the stored owner.
	super.setOwner(owner);
	// If the owner is a WorkflowMethod, it is also the workflow method of this parameter.
	if (owner instanceof WorkflowMethod)
	{
		this.setWorkflowMethod((WorkflowMethod)owner);
	}
}
@Override
public Entity getOwner() 
{
	// Returns null when the owner was not a WorkflowMethod.
	return this.getWorkflowMethod();
}
/**
 * getAction
 *
 * @return com.galtaren.workflow.WorkflowAction
 */
protected WorkflowAction getAction() 
{
	return (WorkflowAction)this.getWorkflowMethod().getAction();
}
}
