package com.galtaren.finance.dealing.calculator;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.scheduler.Expiration;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.sql.Time;
import java.util.TimeZone;

/**
 * This class is used to calculate the trade expiration/closing date
 * and time for an Order.  
 * 
 */
public class GoodTillEndOfWeekC extends ExpiryTimeCalculatorC {

    /**
     * Moves the input date to the last business date of its week and uses the roll time on that
     * date.
     */
    public IdcDateTime calcExpirationTime(Expiration exp) {

        IdcDateTime inputDateTime = exp.getExpirationDateTime();
        IdcDate inputDate = inputDateTime.getDate();
        IdcDate endOfWeek = null;  
        
        //set the last business date of week to Friday if expiry criteria
        //is valid for the current week.
        if(inputDate.dayOfWeek() > 5 ){
        	endOfWeek = inputDate.addDays(6);
        }else{
        	endOfWeek = inputDate.addDays(6 - inputDate.dayOfWeek() );
        }
        
        BusinessCenter bc = exp.getBusinessCenter();
        bc.getTimeZone();
        TimeZone inputTimeZone = inputDateTime.getTimeZone();
        BusinessCalendar cal = bc.getBusinessCalendar();

        // get previous business date.
        while (!cal.isBusinessDate(endOfWeek)) {
            endOfWeek = endOfWeek.previousDate();
        }
        
        //now check to see if the expiration date we have calculated is 
        // earlier than the requested date; if so, search back from a week later.
        if(endOfWeek.isEarlierThan(inputDate)){
        	endOfWeek = inputDate.addDays(7);
            while (!cal.isBusinessDate(endOfWeek)) {
                endOfWeek = endOfWeek.previousDate();
            }
            
        }

        Time time = bc.getRollTime(endOfWeek);
        // convert from GMT to input time
        IdcDateTime expiryDateTimeInBcTimeZone = DateTimeFactory.newDateTime(endOfWeek, time, TimeZone.getTimeZone("GMT"));
        IdcDateTime expiryDateTimeInInputTimeZone = expiryDateTimeInBcTimeZone.getDateTime(inputTimeZone);

        return expiryDateTimeInInputTimeZone;
    }

}
