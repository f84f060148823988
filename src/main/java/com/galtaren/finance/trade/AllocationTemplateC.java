/*
 * Implements the allocation template as a named entity whose five references are each kept in an
 * EclipseLink ValueHolder, so they can be supplied lazily by the persistence layer. Every getter
 * reads its holder and casts the value to the interface type, and every setter overwrites the held
 * value. No field is stored directly, and no setter checks its argument.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.counterparty.CounterpartyGroup;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workgroup.WorkGroup;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class AllocationTemplateC extends NamedEntityC implements
        AllocationTemplate {

	protected ValueHolderInterface counterpartyGroup;
	protected ValueHolderInterface cptyAllocationTable;
	protected ValueHolderInterface organization;
	protected ValueHolderInterface user;
	protected ValueHolderInterface workGroup;

	{
		// The holders start empty, so every getter returns null until a value is set or loaded.
		// The initializer runs before the constructor body, so the holders are never null
		// themselves.
		counterpartyGroup = new ValueHolder();
		cptyAllocationTable = new ValueHolder();
		organization = new ValueHolder();
		user = new ValueHolder();
		workGroup = new ValueHolder();
	}

	public AllocationTemplateC() {
		super();
	}

	/**
	 * No transient state is kept here, so only the superclass reset applies.
	 */
	@Override
	public void resetTransients() {
		super.resetTransients();
		return;

	}

	public CounterpartyGroup getCounterpartyGroup() {
		return (CounterpartyGroup) counterpartyGroup.getValue();
	}

	public void setCounterpartyGroup(CounterpartyGroup cptyGroup) {
		this.counterpartyGroup.setValue(cptyGroup);
	}

	/**
	 * The backing field is named cptyAllocationTable, while the accessors spell out
	 * CounterpartyAllocationTable. Persistence mappings refer to the field name.
	 */
	public CounterpartyAllocationTable getCounterpartyAllocationTable() {
		return (CounterpartyAllocationTable) cptyAllocationTable.getValue();
	}

	public void setCounterpartyAllocationTable(
	        CounterpartyAllocationTable cptyAllocationTable) {
		this.cptyAllocationTable.setValue(cptyAllocationTable);
	}

	public Organization getOrganization() {
		return (Organization) organization.getValue();
	}

	public void setOrganization(Organization organization) {
		this.organization.setValue(organization);
	}

	public User getUser() {
		return (User) user.getValue();
	}

	public void setUser(User user) {
		this.user.setValue(user);
	}

	public WorkGroup getWorkGroup() {
		return (WorkGroup) workGroup.getValue();
	}

	public void setWorkGroup(WorkGroup workGroup) {
		this.workGroup.setValue(workGroup);
	}

}
