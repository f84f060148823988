/*
 * Curve element whose dates all derive from a par swap index kept in an EclipseLink ValueHolder.
 * The settlement calendar, tenor, maturity and cash-flow dates are read from that index on every
 * call, so an index must be set before any of them is used.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.swapIndex.ParSwapIndex;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class ZeroCurveParSwapIndexElementC extends ZeroCurveElementC implements ZeroCurveParSwapIndexElement {
    protected ValueHolderInterface parSwapIndexHolder = new ValueHolder();

    @Override
    public List getCashFlowDates(IdcDate curveBaseDate) {
        List listOfDates = null;
        ParSwapIndex tempIndex = getParSwapIndex();
        BusinessCalendar paymentCalendar = tempIndex.getPaymentCalendar();
        IdcDate beginDate = tempIndex.getSettlementCalendar().settlementDateFor(curveBaseDate);
        IdcDate endDate = paymentCalendar.settlementDateFor(beginDate.addDatePeriod(tempIndex.getTerm()));
        listOfDates = tempIndex.getPaymentDateRule().exclusiveDatesBetween(beginDate, endDate);
        for (int i = 0; i < listOfDates.size(); i++) {
            IdcDate rolledDate = paymentCalendar.settlementDateFor((IdcDate) listOfDates.get(i));
            listOfDates.set(i, rolledDate);
        }
        listOfDates.add(endDate);
        return listOfDates;
    }

    @Override
    public IdcDate getMaturityDate(IdcDate curveBaseDate) {
        ParSwapIndex tempSwapIndex = getParSwapIndex();
        return tempSwapIndex.getMaturityDateForQuoteDate(curveBaseDate);
    }

    @Override
    public ParSwapIndex getParSwapIndex() {
        return (ParSwapIndex) getParSwapIndexHolder().getValue();
    }

    public ValueHolderInterface getParSwapIndexHolder() {
        return this.parSwapIndexHolder;
    }

    @Override
    protected BusinessCalendar getSettlementCalendar() {
        return getParSwapIndex().getSettlementCalendar();
    }

    @Override
    public DatePeriod getTenorPeriod() {
        return getParSwapIndex().getMaturityTerm();
    }

    @Override
    public void setParSwapIndex(ParSwapIndex newParSwapIndex) {
        getParSwapIndexHolder().setValue(newParSwapIndex);
    }

    public void setParSwapIndexHolder(ValueHolderInterface valueHolderInterface) {
        this.parSwapIndexHolder = valueHolderInterface;
    }
}
