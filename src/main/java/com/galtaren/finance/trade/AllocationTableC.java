/*
 * Implements the allocation-table entity by keeping its trade, template and counterparty
 * allocation table each in an EclipseLink ValueHolder, so the persistence layer can fill them in
 * lazily. Getters cast the held value back to its interface type, and setters replace it.
 */
package com.galtaren.finance.trade;

import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class AllocationTableC extends NamedEntityC implements AllocationTable {

	public AllocationTableC() {
		super();
	}

	protected ValueHolderInterface trade;
	protected ValueHolderInterface allocationTemplate;
	protected ValueHolderInterface cptyAllocationTable;
	{
		trade = new ValueHolder();
		allocationTemplate = new ValueHolder();
		cptyAllocationTable = new ValueHolder();

	}

	public Trade getTrade() {
		return (Trade) trade.getValue();
	}

	public void setTrade(Trade trade) {
		this.trade.setValue(trade);
	}

	@Override
	public void resetTransients() {
		super.resetTransients();
		return;

	}

	public CounterpartyAllocationTable getCptyAllocationTable() {
		return (CounterpartyAllocationTable) cptyAllocationTable.getValue();
	}

	public void setCptyAllocationTable(
	        CounterpartyAllocationTable cptyAllocationTable) {
		this.cptyAllocationTable.setValue(cptyAllocationTable);
	}

	public AllocationTemplate getTemplate() {
		return (AllocationTemplate) allocationTemplate.getValue();
	}

	/**
	 * The template is held in the allocationTemplate field, even though the accessor pair is named
	 * getTemplate and setTemplate.
	 */
	public void setTemplate(AllocationTemplate allocationTemplate) {
		this.allocationTemplate.setValue(allocationTemplate);
	}

}
