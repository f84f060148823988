/*
 * Delegates every end of day operation to two static servers, one for the main event and one for
 * the local event; NZD roll time and trade date calls go to the main server. Because the servers
 * are static, all instances share them, and EndOfDayTimerTaskC and NZDEndOfDayTimerTaskC reach
 * them directly through these fields rather than through the service.
 */
package com.galtaren.finance.businessCenter;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.message.MessageHandler;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.util.Set;

public class EndOfDayServiceC implements EndOfDayService
{
    static EndOfDayServerC endOfDayServer = new EndOfDayServerC();
    static LocalEndOfDayServerC localEndOfDayServer = new LocalEndOfDayServerC();

    public void updateRollTime(BusinessCenter businessCenter)
    {
        endOfDayServer.updateRollTime(businessCenter);
        endOfDayServer.updateNZDRollTime();
        localEndOfDayServer.updateRollTime(businessCenter);
    }

    public void onRollTimeEvent()
    {
        // The trade date is refreshed before the main server and then the local server process the
        // roll time event.
        updateCurrentTradeDate();
        
        endOfDayServer.onRollTimeEvent();
        localEndOfDayServer.onRollTimeEvent();
    }

    public void addEndOfDayHandler(MessageHandler handler)
    {
        endOfDayServer.addEndOfDayHandler(handler);
    }

    public void addEndOfDayHandler(MessageHandler handler, int sortOrder)
    {
        endOfDayServer.addEndOfDayHandler(handler, sortOrder);
    }

    public void removeEndOfDayHandler(MessageHandler handler)
    {
        endOfDayServer.removeEndOfDayHandler(handler);        
    }

    /**
     * Local handlers are stored by handler class name, so adding a second handler of the same
     * class replaces the first, and remove drops whichever one is stored; without a sort order
     * each handler gets the next number, 1, 2, 3 and so on.
     */
    public void addLocalEndOfDayHandler(MessageHandler handler)
    {
        localEndOfDayServer.addEndOfDayHandler(handler);
    }

    public void addLocalEndOfDayHandler(MessageHandler handler, int sortOrder)
    {
        localEndOfDayServer.addEndOfDayHandler(handler, sortOrder);
    }

    public void removeLocalEndOfDayHandler(MessageHandler handler)
    {
        localEndOfDayServer.removeEndOfDayHandler(handler);
    }

    public void addNZDEndOfDayHandler(MessageHandler handler)
    {
        endOfDayServer.addNZDEndOfDayHandler(handler);
    }

    public void removeNZDEndOfDayHandler(MessageHandler handler)
    {
        endOfDayServer.removeNZDEndOfDayHandler(handler);
    }

    public IdcDate getCurrentTradeDate()
    {
        return endOfDayServer.getCachedCurrentTradeDate();
    }
    
    public IdcDate getCurrentNZDTradeDate()
    {
        return endOfDayServer.getCachedCurrentNZDTradeDate();
    }

    public BusinessCenter getRollTimeBusinessCenter()
    {
        return endOfDayServer.getRollTimeBusinessCenter();
    }

    public EndOfDayServerC getEndOfDayServer()
    {
        return endOfDayServer;
    }

    public LocalEndOfDayServerC getLocalEndOfDayServer()
    {
        return localEndOfDayServer;
    }

    public void updateCurrentTradeDate()
    {
        endOfDayServer.updateCurrentTradeDate();
    }
    
    public void updateCurrentNZDTradeDate()
    {
        endOfDayServer.updateCurrentNZDTradeDate();
    }

    public Set<IdcDate> getDefaultSpotDates()
    {
        return endOfDayServer.getDefaultSpotDates();
    }
    
    /**
     * Not part of EndOfDayService, so callers need this concrete type to set the spot dates.
     */
    public void setDefaultSpotDates(Set<IdcDate> dates)
    {
        endOfDayServer.setDefaultSpotDates(dates);
    }

    public IdcDateTime getNextRollTime()
    {
        return endOfDayServer.getNextRollTime();
    }

}
