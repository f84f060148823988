package com.galtaren.finance.dealing.calculator;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.scheduler.Expiration;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.sql.Time;
import java.util.TimeZone;

/**
 * This class is used to calculate the trade expiration/closing date
 * and time for an Order.  It takes the closing time of the business center
 * on the input date and returns it in the input time zone as the expiration.
 */
public class GoodTillEndOfDayC extends ExpiryTimeCalculatorC {
    
    /**
     * Keeps the input date but replaces its time with the business center closing time for that
     * date.
     */
    public IdcDateTime calcExpirationTime(Expiration exp ) {
        
        IdcDateTime inputDateTime  = exp.getExpirationDateTime();
        IdcDate inputDate = inputDateTime.getDate();
        BusinessCenter bc = exp.getBusinessCenter();
        TimeZone bcTimeZone = bc.getTimeZone();
        TimeZone inputTimeZone = exp.getExpirationDateTime().getTimeZone();
        Time time = bc.getClosingTime(inputDate);
        // convert from BC time to input time
        IdcDateTime expiryDateTimeInBcTimeZone = DateTimeFactory.newDateTime(inputDate, time, bcTimeZone);
        IdcDateTime expiryDateTimeInInputTimeZone = expiryDateTimeInBcTimeZone.getDateTime(inputTimeZone);

        return expiryDateTimeInInputTimeZone;
    }
    
}
