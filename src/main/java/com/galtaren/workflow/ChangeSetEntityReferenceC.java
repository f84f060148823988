/*
 * Wraps an entity in an EntityReference so a collection change can hold its members as owned
 * entities. setEntity creates the reference lazily, and getEntity returns null until then.
 * setOwner records the owner both in the superclass and in a value holder that getOwner reads.
 */
package com.galtaren.workflow;

import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class ChangeSetEntityReferenceC extends EntityC {

	private EntityReference entity;
	private ValueHolderInterface owner;

	/**
	 * Constructor for ChangeSetEntityReferenceC.
	 */
	public ChangeSetEntityReferenceC() {
		super();
		owner = new ValueHolder();
	}
	

	public void setEntity(Entity e) {
		if (entity == null)
			entity = MessageFactory.newEntityReference();
		entity.setEntity(e);
	}

	public Entity getEntity() {
		if (entity == null) {
			return null;
		} else {
			return entity.getEntity();
		}
	}


	public Entity getOwner() {
		return (Entity)this.owner.getValue();
	}

	public void setOwner(Entity e) {
		super.setOwner(e);
		owner.setValue(e);
	}

}
