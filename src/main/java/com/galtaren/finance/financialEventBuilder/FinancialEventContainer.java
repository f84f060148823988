package com.galtaren.finance.financialEventBuilder;

import java.util.Collection;

/**
 * Interface for an object which delegates its FinancialEvent building to a FinancialEventProducer.
 */
public interface FinancialEventContainer {

	/**
	 * The builder removes from and adds to this collection directly, so it must be a live,
	 * changeable collection.
	 */
	public Collection getFinancialEvents();

	public void setFinancialEvents(Collection financialEvents);

	/**
	 * Tell this FinancialEventContainer to have its FinancialEvents created by its
	 * FinancialEventProducer.
	 */
	public void buildFinancialEvents();

}
