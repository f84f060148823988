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
 * This is similar to the GoodTillEndOfWeekC class except that the expiration
 * time is set to the time indicated in the orders expiry date and time attributes.
 * 
 */
public class GoodTillTimeEndOfWeekC extends ExpiryTimeCalculatorC {

    /**
     * Like the end of week rule, but keeps the hour, minute and second of the input time.
     */
    public IdcDateTime calcExpirationTime(Expiration exp ) {

        IdcDateTime inputDateTime = exp.getExpirationDateTime();
        IdcDate inputDate = inputDateTime.getDate();
        int hh = inputDateTime.getHours();
        int min = inputDateTime.getMinutes();
        int sec = inputDateTime.getSeconds();        
        IdcDate endOfWeek = null;    
 
        //set the last business date of week to Friday if expiry criteria
        //is valid for the current week.
        if(inputDate.dayOfWeek() > 5 ){
        	endOfWeek = inputDate.addDays(7);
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
        
        // For 14:30:15 this is ((14*60+30)*60+15)*1000 = 52215000 milliseconds.
        Time time = new Time( ((hh*60+min)*60+sec)*1000 );
        
        // The kept clock time is read in the input zone, so no zone conversion is done.
        IdcDateTime expiryDateTimeInInputTimeZone = DateTimeFactory.newDateTime(endOfWeek, time, inputTimeZone);

        return expiryDateTimeInInputTimeZone;
    }


}
