/*
 * Runs one price regeneration step for a PriceRegenerationEvent when a scheduler fires the task.
 * The event key picks the work. A key containing RapidFireEnd ends the event's rapid-fire period;
 * any other key picks the bid or offer side. If that side is active, the calculator from
 * PriceRegenerationCalculatorFactory regenerates its limit. The active flag lets the task do its
 * work at most once, and cancel clears it so a later run does nothing.
 */
package com.galtaren.finance.dealing.priceRegeneration;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

/**
 * PriceRegenerationTimerTaskC is the implementation for PriceRegenerationTimerTask.  
 * Instances of this class are used to trigger price regeneration events.
 */

public class PriceRegenerationTimerTaskC implements PriceRegenerationTimerTask {
    
    private static Log log = LogFactory.getLog(PriceRegenerationTimerTaskC.class);
 
    private final PriceRegenerationEvent priceRegenEvent;
    private String eventKey;     // selects the rapid-fire end or the bid/offer side to regenerate
    private long lastTriggeredTime = -1;
    private boolean active = true; // The timer is only active when it is not yet canceled and hasnt been triggered yet.

    /**
     * The key must not be null: run calls indexOf on it, and the resulting NullPointerException is
     * only logged.
     */
    public PriceRegenerationTimerTaskC(PriceRegenerationEvent event, String key) {
        super();

        this.priceRegenEvent = event;
        this.eventKey = key;
    }

    /*
     * Invoked when the scheduled task fires. 
     */  
    public void run() {
        try {

            if (log.isDebugEnabled()) {
                log.debug( new StringBuilder(250)
                        .append("PRTT.run : Timer task triggered. Event=")
                        .append(this.priceRegenEvent)
                        .append(",eventKey=").append(this.eventKey)
                        .toString() );
            }

           // Locks on the shared event, so the flag check and the calculator call do not
           // interleave with other code synchronized on the same event.
           synchronized (priceRegenEvent) {
               
               if (this.active) {
                   // Cleared before the calculator runs, so a task whose calculator call throws
                   // still counts as used and does not retry.
                   this.active = false;
                   // Stays -1, as toString shows, until the task has fired while active.
                   this.lastTriggeredTime = System.currentTimeMillis();
                   
                   // Tested before the side, so a key holding both RapidFireEnd and BID ends rapid
                   // fire and regenerates nothing.
                   if (this.eventKey.indexOf("RapidFireEnd") != -1) {
                       PriceRegenerationCalculatorFactory.getPriceRegenerationCalculator(
                                       this.priceRegenEvent.getPriceRegenerationParameters(),
                                       this.priceRegenEvent.getTradeType())
                                       .endRapidFirePeriod(this.priceRegenEvent, true);
                   }
                   else 
                   {
                       // Any key without BID, including one that names neither side, goes to the
                       // offer side.
                       PriceRegenerationEventParameters evtParam =
                                                   (this.eventKey.indexOf("BID") != -1) 
                                                   ? priceRegenEvent.getBidPriceRegenerationEventParameters()
                                                   : priceRegenEvent.getOfferPriceRegenerationEventParameters();
                   
                       if (evtParam.isActive()) {
                        if (log.isDebugEnabled())
                            log.debug("PRTT.run : Update called. Regeneration begins. Event : "+priceRegenEvent);

                           PriceRegenerationCalculatorFactory.getPriceRegenerationCalculator(
                                           this.priceRegenEvent.getPriceRegenerationParameters(),
                                           this.priceRegenEvent.getTradeType()).regenerateLimit(this.priceRegenEvent, this.eventKey);
                       }
                       else {
                        if (log.isDebugEnabled())
                            log.debug("PRTT.run : Event is not active. Event : "+priceRegenEvent);
                       }
                   }
               }
           }
       }
       catch (Exception e)
       {
          // Catching here lets run return normally, so the exception never reaches the thread that
          // ran the task.
          log.error ("PRTT.run : event : " + this.priceRegenEvent, e);
       }
       
    }
    
    public void cancel() {
        this.active = false;
    }

    public boolean isActive() {
        return this.active;
    }
    
    /**
     * Key, flag and trigger time are appended with no separators, so the key runs straight into
     * true or false and then the time.
     */
    public String toString() {
        return new StringBuilder(50)
                        .append(this.eventKey).append(this.active)
                        .append(this.lastTriggeredTime)
                        .toString();
    }

}
