/*
 * Contract for the end of day service: it keeps the roll time and the current trade dates, fires
 * the roll time event, and manages three handler registries, for the main, local and NZD end of
 * day events.
 */
package com.galtaren.finance.businessCenter;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.message.MessageHandler;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.util.Set;

public interface EndOfDayService 
{
    /**
     * In EndOfDayServiceC this updates the main roll time, then the NZD roll time, then the local
     * roll time.
     */
    public void updateRollTime(BusinessCenter businessCenter);
    
    public void onRollTimeEvent();
    
    public void addEndOfDayHandler(MessageHandler handler);
    
    public void addEndOfDayHandler(MessageHandler handler, int sortOrder);        

    public void removeEndOfDayHandler(MessageHandler handler);

    public void addLocalEndOfDayHandler(MessageHandler handler);
    
    public void addLocalEndOfDayHandler(MessageHandler handler, int sortOrder);        

    public void removeLocalEndOfDayHandler(MessageHandler handler);

    public void addNZDEndOfDayHandler(MessageHandler handler);
    
    public void removeNZDEndOfDayHandler(MessageHandler handler);
    
    /**
     * Returns the cached trade date; updateCurrentTradeDate refreshes it.
     */
    public IdcDate getCurrentTradeDate();
    
    public IdcDate getCurrentNZDTradeDate();
    
    public BusinessCenter getRollTimeBusinessCenter();
    
    public IdcDateTime getNextRollTime();

    public EndOfDayServerC getEndOfDayServer();
    
    public LocalEndOfDayServerC getLocalEndOfDayServer();
    
    public void updateCurrentTradeDate();
    
    public void updateCurrentNZDTradeDate();
    
    /**
     * Returns default settlement dates for Spot transactions.
     *  
     * @return the default spot dates
     */
    public Set<IdcDate> getDefaultSpotDates();

}
