/*
 * Holds one fee's amount and range bounds directly and reaches its fee schedule and currency
 * through value holders created in the constructor. Setting the schedule here does not add the fee
 * to that schedule's collection, whereas FeeScheduleC.addFee does both.
 */
package com.galtaren.user;

import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Fee amount to be paid by a participant (user).
 *
 */
public class FeeC extends EntityC implements Fee {

    private ValueHolderInterface feeSchedule;
    private ValueHolderInterface currency;
    /**
     * Boxed values, so each stays null until set, and unboxing a null would throw.
     */
    private Long feeAmount;
    private Long rangeStart;
    private Long rangeEnd;

    public FeeC() {
        // Both holders start empty, so getFeeSchedule and getCurrency return null until their
        // setters run.
        feeSchedule = new ValueHolder();
        currency = new ValueHolder();
     }

    public FeeSchedule getFeeSchedule() {
        return (FeeSchedule)feeSchedule.getValue();
    }
    public void setFeeSchedule(FeeSchedule aFeeSchedule) {
        feeSchedule.setValue(aFeeSchedule);
    }

    public Currency getCurrency() {
        return (Currency)currency.getValue();
    }
    public void setCurrency(Currency aCrnc){
        currency.setValue(aCrnc);
    }

    public Long getFeeAmount() {
        return feeAmount;
    }
    public void setFeeAmount(Long amount) {
        feeAmount = amount;
    }

    public Long getRangeStart() {
        return rangeStart;
    }
    public void setRangeStart(Long num) {
        rangeStart = num;
    }

    public Long getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(Long num) {
        rangeEnd = num;
    }
}
