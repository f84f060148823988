package com.galtaren.finance.creditLimit;

import com.galtaren.finance.marketData.MarketDataSet;
import com.galtaren.message.TransactionMessageC;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A credit utilization transaction message holding collection of credit utilization transactions, the business date for the 
 * transaction, and the market data at the time of transaction.
 * 
 * 
 */
public class CreditTransactionMessageC extends TransactionMessageC implements CreditTransactionMessage {
	/**
	 * Created on first access; the getters never return null.
	 */
	private Collection utilEvents;
	private IdcDate businessDate;
	private MarketDataSet marketDataSet;

	public CreditTransactionMessageC() {
	}
	
	/**
	 * Get all credit utilization transactions
	 */
	public Collection<CreditUtilizationEvent> getCreditUtilizationEvents() {
		if(utilEvents ==null)
			utilEvents =  new ArrayList();		
		return utilEvents;
	}
	
    /**
     * Set the credit utilization events collection
     */	
	public void setCreditUtilizationEvents(Collection<CreditUtilizationEvent> events) {
		// Clears and refills the existing collection instead of keeping the caller's, so later
		// changes to the argument do not reach this message.
		getCreditUtilizationEvents().clear();
		if (events != null) {
			getCreditUtilizationEvents().addAll(events);
		}
		
	}
	
    /**
     * Add a single credit utilization transaction
     */	
	public void addCreditUtilizationEvent(CreditUtilizationEvent event) {
		// A null event is added as given.
		getCreditUtilizationEvents().add(event);
	}
	
    /**
     * Add all credit utilization transactions
     */	
	public void addCreditUtilizationEvents(Collection<CreditUtilizationEvent> events) {
		if (events != null) {
			getCreditUtilizationEvents().addAll(events);
		}
	}
	
    /**
     * @return the businessDate
     */
    public IdcDate getBusinessDate() {
        return businessDate;
    }
    
    /**
     * @param date the businessDate to set
     */
    public void setBusinessDate(IdcDate date) {
        this.businessDate = date;
    }
    
	/**
	 * @return the marketData
	 */
	public MarketDataSet getMarketDataSet() {
		return marketDataSet;
	}

	/**
	 * @param mds the marketData to set
	 */
	public void setMarketDataSet(MarketDataSet mds) {
		this.marketDataSet = mds;
	}

	/** 
	 * @see com.galtaren.message.TransactionPerformer#perform()
	 */
	public void perform() {

	}

}
