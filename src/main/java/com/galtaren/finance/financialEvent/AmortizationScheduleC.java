package com.galtaren.finance.financialEvent;

import com.galtaren.finance.amortization.AmortizationCalculator;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.time.IdcDate;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Models an Amortization Schedule for a contract with (potentially multiple)
 * AmortizationEvents and represented by PaymentEvent instances.
 */
public class AmortizationScheduleC extends PriceableEventC implements AmortizationSchedule {

    /** Actual instrument governing the AmortizationSchedule */
    private ValueHolderInterface principalInstrument = new ValueHolder();

    private double initialBalanceAmount;

    private double finalBalanceAmount;

    /** AmortizationCalculator for instrument */
    private ValueHolderInterface amortizationCalculator;

    /** Step increment for calculated amortization */
    private double stepAmount = 0.0;

    private int firstAmortizationPeriod;
    private int lastAmortizationPeriod;
    private int exchangeType;


    /**
     * Orders the AmortizationEvents by payment date, earliest to latest.
     */
    class PaymentEventComparatorC implements Comparator, Serializable {
        /**
         * Compares two PaymentEvents
         * @param first, the first PaymentEvent
         * @param second, the second PaymentEvent
         * @return a negative, zero, or positive integer depending on whether first
         * date is less, equal, or greater than second date
         */
        public int compare(Object first, Object second) {
            PaymentEvent payEvent1 = (PaymentEvent) first;
            PaymentEvent payEvent2 = (PaymentEvent) second;
            // Distinct events with the same payment date are ordered by identity hash, so a TreeSet
            // built with this comparator keeps all of them.
            int result = payEvent1.getPaymentDate().compareTo(payEvent2.getPaymentDate());
            if (result == 0 && first != second) {
                result = Integer.compare(System.identityHashCode(first), System.identityHashCode(second));
            }
            return result;
        }
    }

    /** Creates a new AmortizationScheduleC */
    public AmortizationScheduleC() 
    {
        // A fresh holder is made per instance; the getter reads through it, and an unset
        // calculator comes back as the holder's empty value.
        amortizationCalculator = new ValueHolder();
        firstAmortizationPeriod = 0;
        lastAmortizationPeriod = 0;
        exchangeType = 0;
    }
    
    /**
    * Gets percentage balance reflected in final principal payment
    *
    */
    public double getFinalBalanceAmount() 
    {
        return finalBalanceAmount;
    }

    /**
     * Gets initial balance in notional currency amount
     */
    public double getInitialBalanceAmount()
    {
        return initialBalanceAmount;
    }

    /** Gets the principal instrument*/
    public Instrument getPrincipalInstrument()
    {
        return (Instrument) principalInstrument.getValue();
    }

    /**
    * Gets step increment for calculated amortization
    *
    */
    public double getStepAmount() 
    {
        return stepAmount;
    }

    /** Gets instrument's AmortizationCalculator */
    public AmortizationCalculator getAmortizationCalculator() 
    {
        return (AmortizationCalculator) amortizationCalculator.getValue();
    }

    /** 
     * Determines current balance of this AmortizationSchedule based on parameters and
     * regularly scheduled payment amounts as of given balance date (including any
     * payment events scheduled for that date).
     * Result will be inaccurate to the extent that actual payments differ from scheduled payments.
     *
     * @param balanceDate date for which the outstanding balance is requested
     * @return current balance
     */
    public double getOutstandingBalanceAmount (IdcDate balanceDate)
    {
        // shortcut in the simple case when balance is to be calculated
        // before the schedule's begin date
        if (balanceDate.isEarlierThan(getBeginDate())) {
            // Before the begin date no payment can have been made, so the whole initial balance is
            // still owed.
            return initialBalanceAmount;
        }

        // make a dummy payment event on the day after balanceDate
        PaymentEvent fakePayment = FinancialEventFactory.newPaymentEvent();
        // headSet is exclusive, so a probe dated one day after balanceDate lets payments dated on
        // balanceDate itself count. For example, balanceDate 10 Mar gives a probe of 11 Mar, which
        // keeps every payment up to and including 10 Mar.
        fakePayment.setPaymentDate(balanceDate.addDays(1));

        // Payments that share a date are all kept by the comparator, so each is subtracted here.
        SortedSet allPaymentEvents = getPaymentEventsSortedSet();

        // extract those whose payment date is on or before balanceDate
        SortedSet earlierPaymentEvents = allPaymentEvents.headSet(fakePayment);

        Iterator iter = earlierPaymentEvents.iterator();
        double remainingBalance = getInitialBalanceAmount();

        while (iter.hasNext()) {
            PaymentEvent payment = (PaymentEvent) iter.next();
            if (balanceDate.isEarlierThan(payment.getPaymentDate())) {
                break;
            }
            double paymentAmount = payment.getPaymentAmount();
            // Each scheduled payment reduces the balance. Example: 1000 initial with payments of
            // 100 and 250 leaves 650. Nothing stops the result from going below zero.
            remainingBalance -= paymentAmount;
       }

        return remainingBalance;
    }

    /**
     * Helper method to load contained AmortizationEvents into a sorted set for searching.
     *
     * @return SortedSet containing all AmortizationEvents
     */
    protected SortedSet getPaymentEventsSortedSet(){
        // Ordered by payment date; every contained event is cast to PaymentEvent, so an event
        // of any other type throws ClassCastException here.
        SortedSet sortedSet = new TreeSet(new PaymentEventComparatorC());
        sortedSet.addAll(getContainedFinancialEvents());
        return sortedSet;
    }


    /**
    * Sets percentage balance reflected in final principal payment
    *
    */
    public void setFinalBalanceAmount(double anAmount) 
    {
        finalBalanceAmount = anAmount;
    }

    /**
     * Sets initial balance in notional currency amount
     */
    public void setInitialBalanceAmount(double anAmount)
    {
        initialBalanceAmount = anAmount;
    }

    /** Sets the principal instrument*/
    public void setPrincipalInstrument(Instrument anInstrument)
    {
        principalInstrument.setValue(anInstrument);
    }

    /**
    * Sets step increment for calculated amortization
    *
    */
    public void setStepAmount(double amount) 
    {
        stepAmount = amount;
    }

    /** Sets instrument's AmortizationCalculator */
    public void setAmortizationCalculator(AmortizationCalculator calculator) 
    {
        amortizationCalculator.setValue(calculator);
    }

    /**
     * Gets the n in: where the first amortization event happens in the n-th regular payment period
     */
    public int getFirstAmortizationPeriod ()
    {
        return firstAmortizationPeriod;
    }
    /**
     * Sets the n in: where the first amortization event happens in the n-th regular payment period
     */
    public void setFirstAmortizationPeriod (int n)
    {
        firstAmortizationPeriod = n;
    }

    /**
     * Gets the n in: where the last amortization event happens in the n-th regular payment period
     */
    public int getLastAmortizationPeriod ()
    {
        return lastAmortizationPeriod;
    }


    /**
     * Sets the n in: where the last amortization event happens in the n-th regular payment period
     */
    public void setLastAmortizationPeriod (int n)
    {
        lastAmortizationPeriod = n;
    }

    /**
     * Gets exchange type -- whether the principal will be paid initially,
     * amortized during the bond's life and then balance paid out at def-
     * ault or in consideration for calls.  
     * 0 -> none; 1 -> final; 2 -> initial; 3 -> initial & final.
     */
    public int getExchangeType ()
    {
        return exchangeType;
    }

    /**
     * Sets exchange type -- whether the principal will be paid initially,
     * amortized during the bond's life and then balance paid out at def-
     * ault or in consideration for calls. 0 -> none; 1 -> final; 
     * 2 -> initial; 3 -> initial & final.
     */
    public void setExchangeType (int type)
    {
        exchangeType = type;
    }

    /**
     * Walks the next-event chain: one step past the first contained event, then
     * getFirstAmortizationPeriod() more steps. With period 2 that is the fourth event. A chain
     * shorter than that hits a null and throws.
     */
    public PrincipalPaymentEvent getFirstAmortizationEvent() {
        FinancialEvent event = getFirstContainedEvent();
        if (event == null) return null;

        // skip the first contained event
        event = event.getNextEvent();

        // skip events up to the first amortization period
        for (int i = getFirstAmortizationPeriod(); i-- > 0; ) {
            event = event.getNextEvent();
        }

        // Throws ClassCastException if the event reached is not a PrincipalPaymentEvent.
        return (PrincipalPaymentEvent) event;
    }


    /**
     * Walks back from the last contained event by getLastAmortizationPeriod() steps; with 0 the
     * last event itself is returned.
     */
    public PrincipalPaymentEvent getLastAmortizationEvent() {
        FinancialEvent event = getLastContainedEvent();
        if (event == null) return null;

        // move to last amortization event from end of the contained event chain
        for (int i = getLastAmortizationPeriod(); i-- > 0; ) {
            event = event.getPrevEvent();
        }

        return (PrincipalPaymentEvent) event;
    }

}
