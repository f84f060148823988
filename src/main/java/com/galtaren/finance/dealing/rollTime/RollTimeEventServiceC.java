package com.galtaren.finance.dealing.rollTime;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.message.MessageHandler;
import com.galtaren.time.IdcDate;

/**
 * This is the default implementation of the RollTimeEventService
 * interface.
 *
 * For implementation details see {@link RollTimeEventServerC}.
 *
 */
public class RollTimeEventServiceC implements RollTimeEventService {

    /**
     * Static, so every RollTimeEventServiceC instance shares one server and therefore one roll
     * time cache and one handler list; each method below only delegates to it.
     */
    private static RollTimeEventServerC rollTimeEventServer = new RollTimeEventServerC();

    /**
     * Updates rollTime information.
     * It calculates rollToBusinessCenter rollTime based on rollTimeZone, local rollTime and rollToBusinessCenter.
     * A rollTimeEvent is scheduled if not already scheduled with the persisted eventScheduler.
     * Local rollTime cache is updated.
     * A persistent roll entity is created/updated.
     *
     * @param businessCenter BusinessCenter.
     */
    public void updateRollTime(BusinessCenter businessCenter) {
        // All calculation, scheduling and persistence happen in the shared server; nothing is done
        // here before or after the call.
        rollTimeEventServer.updateRollTime(businessCenter);
    }

    /**
     * Raise an rollTime business event at the persisted rollTime.
     * Update local maintained rollTime cache after propagation of business event.
     */
    public void onRollTimeEvent() {
        rollTimeEventServer.onRollTimeEvent();
    }

    /** 
     * Adds a handler for the rollTimeEvent topic.
     * 
     * @param handler MessageHandler.
     */
    public void addRollTimeEventHandler(MessageHandler handler) {
        rollTimeEventServer.addRollTimeEventHandler(handler);
    }

    /** 
     * Adds a handler for the rollTimeEvent topic.
     * 
     * @param handler MessageHandler.
     * @param sortOrder int sortOrder of handler.
     */
    public void addRollTimeEventHandler(MessageHandler handler, int sortOrder) {
        rollTimeEventServer.addRollTimeEventHandler(handler, sortOrder);
    }

    /**
     * Removes the specified rollTimeEvent handler. Any rollTimeEvents not yet
     * removed from the, or delivered to the handler may later be delivered to
     * the handler if it is re-added. Obtains a write lock.
     * 
     * @param handler MessageHandler.
     */
    public void removeRollTimeEventHandler(MessageHandler handler) {
        rollTimeEventServer.removeRollTimeEventHandler(handler);
    }

    /**
     * Returns the current trade date.
     * @return IdcDate
     */
    public IdcDate getCurrentTradeDate(){
        // Reads the stored value held by the shared server, so every instance of this class sees
        // the same trade date.
        return rollTimeEventServer.getCurrentTradeDate();
    }



}
