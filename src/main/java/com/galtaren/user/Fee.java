/*
 * Describes a fee belonging to a fee schedule, with a currency, an amount, and a range start and
 * end, the last three as Long values that may be null.
 */
package com.galtaren.user;

import com.galtaren.finance.currency.Currency;
import com.galtaren.persistence.Entity;

public interface Fee extends Entity {
    public FeeSchedule getFeeSchedule();
    public void setFeeSchedule(FeeSchedule aFeeSchedule);

    public Currency getCurrency();
    public void setCurrency(Currency aCrnc);

    public Long getFeeAmount();
    public void setFeeAmount(Long amount);

    public Long getRangeStart();
    public void setRangeStart(Long num);

    public Long getRangeEnd();
    public void setRangeEnd(Long num);

}
