/*
 * Keeps event times in an array indexed by event code; eventTimes starts null, so a subclass must
 * assign it before any get or set call.
 */
package com.galtaren.finance.creditLimit.facade;

import com.galtaren.facade.EntityFacadeC;

public abstract class CreditEntityEventTimeFacadeC extends EntityFacadeC 
                                            implements CreditEntityEventTimeFacade {

    protected long[] eventTimes = null;
    protected String[] eventNames = null;
        
    /**
     * A code at or past the array length reads as 0 and is ignored on set; a negative code throws
     * ArrayIndexOutOfBoundsException.
     */
    public long getEventTime(int event) {
        return eventTimes.length > event ?
                eventTimes[event] : 0;
    }
    
    public void setEventTime(int event) {
        if (eventTimes.length > event)            
            eventTimes[event] = System.currentTimeMillis();
    }    

    /**
     * Returns the stored array itself, so changes a caller makes show up in later reads.
     */
    public long[] getEventTimes() {
        return eventTimes;
    }
     
}
