/*
 * Subclass of WorkflowErrorC that adds no state or behaviour.
 */
package com.galtaren.workflow;

public class WorkflowErrorDependentC extends WorkflowErrorC
{

    public WorkflowErrorDependentC()
    {
    }
}
