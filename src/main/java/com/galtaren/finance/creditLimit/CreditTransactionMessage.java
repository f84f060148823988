package com.galtaren.finance.creditLimit;

import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.message.TransactionMessage;
import com.galtaren.message.TransactionPerformer;
import com.galtaren.time.IdcDate;

import java.util.Collection;

/**
 * @see CreditTransactionMessageC
 * 
 * 
 */
public interface CreditTransactionMessage extends TransactionMessage,
		TransactionPerformer {
    /**
     * Collection of credit utilization transactions.
     * @return collection of credit utilization transactions
     */
    public Collection<CreditUtilizationEvent> getCreditUtilizationEvents();

    /**
     * @param events collection of credit utilization transactions to set
     */
    public void setCreditUtilizationEvents(Collection<CreditUtilizationEvent> events);
    
    /**
     * Adds a single credit utilization transaction to the credit utilization event collection
     * @param event a credit utilization transaction 
     */
    public void addCreditUtilizationEvent(CreditUtilizationEvent event);
    
    /**
     * Adds a collection of credit utilization transaction to the credit utilization event collection
     * @param events a collection of credit utilization transaction
     */
    public void addCreditUtilizationEvents(Collection<CreditUtilizationEvent> events);
    
	/**
	 * Gets the business date for this transaction.
	 * 
	 * @return the business date.
	 */
	public IdcDate getBusinessDate();
	
	/**
	 * Sets the business date for this transaction.
	 * 
	 * @param date
	 *            the business date.
	 */
	public void setBusinessDate(IdcDate date);
	
	/**
	 * The market data for this transaction if any.
	 * 
	 * @return the market data for this transaction.
	 */
	public MarketDataSet getMarketDataSet();
	
	/**
	 * @param mds
	 *            the market data to set
	 */
	public void setMarketDataSet(MarketDataSet mds);
}
