/*
 * Declares a price whose bid, offer and mid can be handled as fixed interest rates, along with
 * interest rate units and a begin and end date. Each side has an Object accessor and a typed
 * FixedInterestRate getter, and the computed mid can only be read.
 */
package com.galtaren.finance.price.interestRate;

import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.price.DoublePrice;
import com.galtaren.time.IdcDate;

public interface InterestRatePrice extends DoublePrice {

    public InterestRateUnits getInterestRateUnits ();
    public void setInterestRateUnits (InterestRateUnits irUnits);
    
    public IdcDate getBeginDate ();
    public void setBeginDate (IdcDate date);
    
    public IdcDate getEndDate ();
    public void setEndDate (IdcDate date);
    
    public Object getBid ();
    public void setBid (Object rate);
    public FixedInterestRate getBidRate();
    
    public Object getOffer ();
    public void setOffer (Object rate);
    public FixedInterestRate getOfferRate();
    
    public Object getMid ();
    public void setMid (Object rate);
    public FixedInterestRate getMidRate ();
    
    public Object getComputedMid ();
    public FixedInterestRate getComputedMidRate();
}
