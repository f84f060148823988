/*
 * Declares a persisted allocation template that ties a counterparty group, an organization, a user
 * and a work group to a counterparty allocation table. AllocationTable refers to a template
 * through getTemplate and setTemplate.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.counterparty.CounterpartyGroup;
import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.workgroup.WorkGroup;

public interface AllocationTemplate extends Entity {

	CounterpartyGroup getCounterpartyGroup();

	void setCounterpartyGroup(CounterpartyGroup cptyGroup);

	Organization getOrganization();

	void setOrganization(Organization organization);

	User getUser();

	void setUser(User user);

	WorkGroup getWorkGroup();

	void setWorkGroup(WorkGroup workGroup);

	/**
	 * This is the same table type that AllocationTable holds next to its template.
	 */
	CounterpartyAllocationTable getCounterpartyAllocationTable();

	void setCounterpartyAllocationTable(
	        CounterpartyAllocationTable cptyAllocationTable);

}
