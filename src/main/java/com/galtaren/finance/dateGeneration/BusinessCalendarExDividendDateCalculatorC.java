/*
 * Finds ex-dividend dates by applying the business calendar's lag to a coupon date. It also
 * decides whether a trade settling on a given date falls after the ex-dividend date.
 * isExDividendOn first rejects a settlement later than the coupon date, then compares the computed
 * ex-date with the settlement date. The calendar comes from the inherited getBusinessCalendar and
 * is stored in bcal on each call.
 */
package com.galtaren.finance.dateGeneration;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.time.IdcDate;

public class BusinessCalendarExDividendDateCalculatorC extends ExDividendDateCalculatorC implements BusinessCalendarExDividendDateCalculator {

    // variables
    private BusinessCalendar bcal;

    public BusinessCalendarExDividendDateCalculatorC()
    {
        super();
    }
    
/*implement BusinessCalendarExDividendDateCalculator*/
    /* (non-Javadoc)
      * @see com.galtaren.finance.dateGeneration.ExDividendDateCalculator#getExDividendDate(com.galtaren.time.IdcDate)
      */
    public IdcDate getExDividendDate(IdcDate anExDate) throws ExDividendDateRuleException {
        // Overwrites the cached field on every call, so it always reflects the calendar used most
        // recently.
        bcal = getBusinessCalendar();
        return bcal.addLagTo(anExDate);
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.dateGeneration.ExDividendDateCalculator#hasExDividendPeriod()
     */
    public boolean hasExDividendPeriod() {
        return true;
    }
    
    /**
     * @param nextCouponDate
     * @param tradeSettleDate
     * @return true if the trade settles on or after the ex-dividend date
     * @throws ExDividendDateRuleException
     */
    public boolean isExDividendOn(IdcDate nextCouponDate, IdcDate tradeSettleDate) throws ExDividendDateRuleException {
        IdcDate exDate;

        // A settlement after the next coupon date is an invalid input and raises
        // ExDividendDateRuleException instead of returning a result.
        if (tradeSettleDate.isLaterThan(nextCouponDate)) {
            throw new ExDividendDateRuleException("Error: isExDividendOn(). Invalid Next Coupon Date.");
        }
        
        // Fallback used when there is no ex-dividend period: the ex-date equals settlement, so the
        // result is true.
        exDate = tradeSettleDate;
        
        if (this.hasExDividendPeriod()) {
            exDate = getExDividendDate(nextCouponDate);
        }
        
        // Example: an ex-date one day after settlement returns false; an ex-date on or before
        // settlement returns true.
        if(exDate.isLaterThan(tradeSettleDate)) {
            return false;
        }
        
        return true;
    }

}
