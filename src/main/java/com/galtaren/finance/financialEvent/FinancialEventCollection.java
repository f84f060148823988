package com.galtaren.finance.financialEvent;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.finance.financialEvent.filter.ObjectCondition;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.time.IdcDate;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.eclipse.persistence.sessions.Session;

/**
 * This is an interface used to define methods that operate on a collection of FinancialEvents.
 */
public interface FinancialEventCollection {

    /**
    * Add the argument a FinancialEvent to this collection of FinancialEvents.
    * @param anEvent the FinancialEvent to be added to this collection.
    */
    public void addElement(FinancialEvent anEvent);

    /**
    * Add the given FinancialEvents to this collection of FinancialEvents.
    * @param someFinancialEvents the collection whose elements will be added to this collection.
    */
    public void addAllElements(Collection someFinancialEvents);
    
    /**
     * Changes the end date of the given PaymentEvent.
     * @throws IdcIllegalArgumentException
     */
    public void changeEndDateForEvent(PaymentEvent anEvent, IdcDate originalAdjustedDate) throws IdcIllegalArgumentException;

    /**
    * Copy all PaymentEvents to the target trade leg.
    */
    public void copyAllPaymentEventsToOtherLeg (Session session,
                                                TradeLeg targetTradeLeg);

	/**
	 * Returns the first financial event in this collection that 
	 * satisfies the condition criteria specified in the detect method
	 * @param detection
	 * @return FinancialEvent
	 */
	public FinancialEvent detect(ObjectCondition detection);
	
	/**
	 * Returns the collection of events backing this FinancialEventCollection
	 * @return List
	 */
	public List getEvents();
	
	/**
	 * Returns the <code>Comparator</code> that is used
	 * for ordering financial events in the collection.
	 * @return Comparator
	 */
	public Comparator getFinancialEventComparator();
	
   /**
    * Merge this PaymentEvent with the next sequential event in the collection ordered via the
    * financial event comparator.
    * @throws IdcIllegalArgumentException
    */
    public void mergeWithNextEvent(PaymentEvent anInterestCalculationEvent) throws IdcIllegalArgumentException;

    /**
    * Merge this PaymentEvent with the previous sequential event in the collection ordered via the 
    * financial event comparator.
    * @throws IdcIllegalArgumentException
    */
    public void mergeWithPreviousEvent(PaymentEvent anInterestCalculationEvent) throws IdcIllegalArgumentException;

	/**
	 * Removes the elements of this collection that satisfy the condition.
	 * @param detection
	 * @return boolean
	 */
	public boolean removeAllElementsWhere(ObjectCondition detection);
  
   /**
    * Remove the single argument FinancialEvent from this collection of FinancialEvents.
    * @param anEvent the FinancialEvent to be removed.
    * @return boolean true if anEvent was removed from this collection.
    */
    public boolean removeElement(FinancialEvent anEvent);     
    
    /**
     * Sets the principal balance of the given InterestCalculationEvent.
     */
    public void setPrincipalBalance (Session session,
                                    InterestCalculationEvent anInterestCalculationEvent, 
                                    double aPrincipalAmount)  throws java.lang.ClassNotFoundException;

    /**
     * Splits the given PaymentEvent.
     */
    public void splitEvent(Session session, PaymentEvent anInterestCalcEvent);

    /**
     * Returns the financial events of this collection that satisfy the condition.
     */
    public FinancialEventCollection where(ObjectCondition condition);
}
