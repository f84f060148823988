/*
 * Declares a persisted entity that links a trade to a counterparty allocation table and to the
 * allocation template it uses.
 */
package com.galtaren.finance.trade;

import com.galtaren.persistence.Entity;

public interface AllocationTable extends Entity {
	Trade getTrade();

	void setTrade(Trade trade);

	CounterpartyAllocationTable getCptyAllocationTable();

	void setCptyAllocationTable(
	        CounterpartyAllocationTable cptyAllocationTable);

	AllocationTemplate getTemplate();

	void setTemplate(AllocationTemplate template);
}
