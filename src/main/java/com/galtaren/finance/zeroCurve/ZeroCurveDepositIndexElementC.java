/*
 * Models a zero curve element backed by a deposit index, so that maturity, settlement calendar and
 * tenor all come from that index. The index sits in a value holder. The inherited getQuoteDate
 * calls getSettlementCalendar here, and the quote date it returns is the usual input to
 * getMaturityDate. Each of these calls dereferences the index, so each needs one to be set first.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.depositIndex.DepositIndex;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A zero curve element is a DepositIndex typically a deposit
 * or future deposit point on a yield curve.
 */
public class ZeroCurveDepositIndexElementC extends ZeroCurveElementC implements ZeroCurveDepositIndexElement {

    /**
     * Created when the object is built, so getDepositIndex and setDepositIndex work on a new
     * instance; setDepositIndexHolder can replace it.
     */
    protected ValueHolderInterface depositIndexHolder = new ValueHolder();

public ZeroCurveDepositIndexElementC() {
    super();
}
/**
 * @return DepositIndex
 */
public DepositIndex getDepositIndex() {
    return (DepositIndex) getDepositIndexHolder().getValue();
}
/**
 * @return ValueHolderInterface
 */
public ValueHolderInterface getDepositIndexHolder() {
    return depositIndexHolder;
}
/**
 * @return IdcDate
 * @param quoteDate IdcDate
 */
public IdcDate getMaturityDate(IdcDate quoteDate) {
    DepositIndex tempIndex = getDepositIndex();
    // The index maps the quote date to the deposit's maturity, including any settlement lag and
    // term.
    return tempIndex.getMaturityDateForQuoteDate(quoteDate);
}
    /**
     * @return BusinessCalendar
     */
    protected BusinessCalendar getSettlementCalendar() {
        // The superclass copies this calendar with a preceding roll to move the curve effective
        // date back to a business day.
        return getDepositIndex().getSettlementCalendar();
    }
    public DatePeriod getTenorPeriod() {
        return getDepositIndex().getTerm();
    }
    public void setDepositIndex(DepositIndex newDepositIndex) {
        getDepositIndexHolder().setValue(newDepositIndex);
    }
    /**
     * @param valueHolderInterface ValueHolderInterface
     */
    public void setDepositIndexHolder(ValueHolderInterface valueHolderInterface) {
        depositIndexHolder = valueHolderInterface;
    }
}
