package com.galtaren.workflow;

/**
 * NamedWorkflowState is an extension of WorkflowState and is associated
 * with a name.
 *
 */
public interface NamedWorkflowState extends WorkflowState {
    
    /**
     * Returns the name.
     * @return String
     */
    public String getName();
    
    /**
     * Sets the name of this.
     * @param name The name to set
     */
    public void setName(String name);
}
