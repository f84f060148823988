package com.galtaren.workflow;

import com.galtaren.persistence.Entity;

import java.util.Collection;

public interface ChangeSet extends Entity {
	/**
	* replays this change set against the corresponding entity persisted in database
	* @param workflowState the workflowState used to report errors that occur during any updates
	* @param target if not null, the methods uses this object as the target for the updates
	*/
	public void applyChanges(WorkflowState workflowState, Entity target);

	/**
	* used to mark all the change set as accepted or not accepted
	*/
	public void setAllAccepted(boolean flag);

	/**
     * returns a map of changes. Each of the change is of type ChangeSetCustomField and 
     * represents a single update 
     */
	public Object getChanges();

	/**
	 * returns a specific changed property
	 */
	public ChangeSetCustomField getChange(String key);

	/**
	 * adds a new property change to this change set
	 */
	public void addPropertyChange(String key, Object newValue);

	/**
	* empties the Collection of change set custom fields
	*/
	public void clearChanges();
	
	/**
	* removes a specific change
	*/
	public void clearChange(String key);

	/**
	 * Returns the entity for which change was recorded
	 */
	public Entity getEntity();
	/**
	 * setter method
	 */
	public void setEntity(Entity e);

	/**
	 * Drops each recorded change whose value already equals the property on target, or on
	 * getEntity() when target is null, and repeats this down the child change sets.
	 */
	public void removeDuplicates(Entity target);

	/**
	 * Parent and children form a tree of change sets, so operations that recurse into children
	 * reach every nested change set.
	 */
	public ChangeSet getParent();
	public void setParent(ChangeSet p);
	public Collection getChildren();
	public void setChildren(Collection children);
}
