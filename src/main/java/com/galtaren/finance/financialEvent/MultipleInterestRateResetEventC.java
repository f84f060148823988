/*
 * Models an interest rate calculation that spans several rate resets. It holds the first and last
 * applicable reset events and a weighted-average calculator, each wrapped in an EclipseLink
 * ValueHolder and reached through getters and setters. Quote dates are not stored here but read
 * from the held reset events, with the event's own quote date taken from the last reset.
 */
package com.galtaren.finance.financialEvent;

import com.galtaren.math.WeightedAverage;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class MultipleInterestRateResetEventC extends InterestRateCalculationEventC implements MultipleInterestRateResetEvent{
    /**
     * Each holder starts empty, so its getter returns null until the matching setter runs, and the
     * quote-date getters throw NullPointerException while no reset event is held.
     */
    private ValueHolderInterface firstRateResetEvent=new ValueHolder();
    private ValueHolderInterface lastRateResetEvent=new ValueHolder();
    private ValueHolderInterface weightedAverage=new ValueHolder();
    
    /**
     * @return the event denoting the first applicable rate reset
     */
    public InterestRateResetEvent getFirstRateResetEvent() {
        // The value is cast to SingleInterestRateResetEvent, so the first event must be of that
        // type when read here, although the setter accepts any InterestRateResetEvent.
        return (SingleInterestRateResetEvent)firstRateResetEvent.getValue();
    }

    /**
     * @return the event denoting the last applicable rate reset 
     */
    public InterestRateResetEvent getLastRateResetEvent() {
        return (InterestRateResetEvent)lastRateResetEvent.getValue();
    }

    public void setFirstRateResetEvent(InterestRateResetEvent firstResetEvent) {
        firstRateResetEvent.setValue(firstResetEvent);
    }

    public void setLastRateResetEvent(InterestRateResetEvent lastResetEvent) {
        lastRateResetEvent.setValue(lastResetEvent);
    }    

    /**
     * Just return last quote
     */
    public IdcDate getQuoteDate() {
        // Gives the same result as getLastQuoteDate, so the whole multi-reset event is dated by
        // its final reset.
        return getLastRateResetEvent().getQuoteDate();
    }

    public IdcDate getLastQuoteDate() {
        return getLastRateResetEvent().getQuoteDate();
    }

    public IdcDate getFirstQuoteDate() {
        return getFirstRateResetEvent().getQuoteDate();
    }

    public WeightedAverage getWeightedAverage() {
        return (WeightedAverage)weightedAverage.getValue();
    }

    public void setWeightedAverage(WeightedAverage calculator) {
        weightedAverage.setValue(calculator);
    }

}
