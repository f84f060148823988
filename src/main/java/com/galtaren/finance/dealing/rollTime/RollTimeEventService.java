package com.galtaren.finance.dealing.rollTime;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.message.MessageHandler;
import com.galtaren.time.IdcDate;

/**
 * The roller service handles business events raised when a roll occurs.
 * It also maintains local information about roll times.
 *
 */
public interface RollTimeEventService {

    /**
     * Updates rollTime information.
     * It calculates rollToBusinessCenter rollTime based on rollTimeZone, local rollTime and rollToBusinessCenter.
     * A rollTimeEvent is scheduled if not already scheduled with the persisted eventScheduler.
     * Local rollTime cache is updated.
     * A persistent roll entity is created/updated.
     *
     * @param rollBusinessCenter
     */
    void updateRollTime(BusinessCenter rollBusinessCenter);

    /**
     * Raise an rollTime business event at the persisted rollTime.
     * Update local current rollTime cache after propagation of business event.
     */
    void onRollTimeEvent();

    /**
     * Adds a handler for the rollTimeEvent topic.
     *
     * @param messageHandler
     */
    void addRollTimeEventHandler(MessageHandler messageHandler);


    /**
     * Adds a handler for the rollTimeEvent topic with an explicit sortOrder, which sets where this
     * handler is placed relative to the other handlers of the topic.
     */
    void addRollTimeEventHandler(MessageHandler messageHandler, int sortOrder);

    /**
     * Removes the specified rollTimeEvent handler. Any rollTimeEvents not yet
     * removed from the, or delivered to the handler may later be delivered to
     * the handler if it is re-added. Obtains a write lock.
     *
     * @param handler
     */
    void removeRollTimeEventHandler(MessageHandler handler);


    /**
     * Returns the currently stored roll date.
     * Does not do any calculation.
     *
     * @return IdcDate
     */
    IdcDate getCurrentTradeDate();

}
