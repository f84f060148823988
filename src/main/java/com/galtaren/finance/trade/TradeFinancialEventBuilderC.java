package com.galtaren.finance.trade;

import com.galtaren.finance.financialEvent.FinancialEvent;
import com.galtaren.finance.financialEventBuilder.FinancialEventBuilderC;
import com.galtaren.finance.financialEventBuilder.FinancialEventProducer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Concrete implementation of FinancialEventBuilder for managing trade's top level financial events.  See superclass for
 * more details.
 */
public class TradeFinancialEventBuilderC extends FinancialEventBuilderC implements TradeFinancialEventBuilder {
    // METHODS //

    /**
     * Builds the top level events of the given producer, which must be a trade.
     *
     * @param aFinancialEventProducer the trade
     */
    public void buildFinancialEvents(FinancialEventProducer aFinancialEventProducer) {
        // The cast throws ClassCastException for any producer that is not a Trade.
        buildFinancialEvents((Trade) aFinancialEventProducer);
    }

    /**
     * Clears the top level events of the given producer, which must be a trade.
     *
     * @param aFinancialEventProducer the trade
     */
    public void clearFinancialEvents(FinancialEventProducer aFinancialEventProducer) {
        clearFinancialEvents((Trade) aFinancialEventProducer);
    }

    /**
     * Creates the top level events of the given producer, which must be a trade.
     *
     * @param aFinancialEventProducer the trade
     */
    public Collection createFinancialEvents(FinancialEventProducer aFinancialEventProducer) {
        return createFinancialEvents((Trade) aFinancialEventProducer);
    }

    /**
     * Rebuilds the trade's events derived from parameters, including those of its legs.
     */
    public void buildAllFinancialEvents(Trade aTrade) {

        //NOTE THAT THIS METHOD WILL CANCEL USER CREATED EVENTS OF THE TYPE THAT IS DERIVED FROM PARAMETERS

        clearAllFinancialEvents(aTrade);

        // Clearing must come first; otherwise the regenerated events would sit beside the old
        // derived ones as duplicates.
        aTrade.getAllFinancialEvents().addAll(createFinancialEvents(aTrade));

        //Build out events on the legs
        for (Iterator i = aTrade.getTradeLegs().iterator(); i.hasNext();) {
            TradeLeg leg = (TradeLeg) i.next();
            // Each leg rebuilds its own events after the trade's top level events are in place.
            leg.buildFinancialEvents();
        }
    }

    /**
     * Removes all events built from parameters, also from their containing legs.
     */
    public void clearAllFinancialEvents(Trade aTrade) {

        //NOTE THAT THIS METHOD WILL CANCEL USER CREATED EVENTS OF THE TYPE THAT IS DERIVED FROM PARAMETERS

        Collection stateFinancialEvents = aTrade.getAllFinancialEvents();
        Iterator i = stateFinancialEvents.iterator();
        FinancialEvent event;
        while (i.hasNext()) {
            event = (FinancialEvent) i.next();
            if (event.isBuiltFromParameters()){
                // Removal goes through the iterator so the collection can be changed during the
                // loop without ConcurrentModificationException.
                i.remove();
                // The event is also dropped from its leg so the leg and the trade's collection
                // stay in step.
                if (event.getContainingTradeLeg() != null)
                    event.getContainingTradeLeg().getFinancialEvents().remove(event);
            }
        }
    }

    /**
     * Creates the trade's top level events together with those of its legs.
     */
    public Collection createAllFinancialEvents(Trade aTrade) {
        // Initial capacity only; the list grows as needed.
        Collection newEvents = new ArrayList(10);
        newEvents.addAll(createFinancialEvents(aTrade));
        for (Iterator i = aTrade.getTradeLegs().iterator(); i.hasNext();) {
            TradeLeg aTradeLeg = (TradeLeg) i.next();
            newEvents.addAll(aTradeLeg.createFinancialEvents());
        }
        return newEvents;
    }

    /**
     * Rebuilds the trade's top level events derived from parameters.
     */
    public void buildFinancialEvents(Trade aTrade) {

        //NOTE THAT THIS METHOD WILL CANCEL USER CREATED EVENTS OF THE TYPE THAT IS DERIVED FROM PARAMETERS

        clearFinancialEvents(aTrade);

        aTrade.getAllFinancialEvents().addAll(createFinancialEvents(aTrade));
    }

    /**
     * Removes the top level events built from parameters, leaving events of the legs alone.
     */
    public void clearFinancialEvents(Trade aTrade) {

        //NOTE THAT THIS METHOD WILL CANCEL USER CREATED EVENTS OF THE TYPE THAT IS DERIVED FROM PARAMETERS

        FinancialEvent event;
        Collection stateFinancialEvents = aTrade.getAllFinancialEvents();
        for (Iterator i = stateFinancialEvents.iterator(); i.hasNext();) {
            event = (FinancialEvent) i.next();
            // Events owned by a leg are kept; only top level derived events are removed.
            if (event.getContainingTradeLeg() == null && event.isBuiltFromParameters())
                i.remove();
        }
    }

    public Collection createFinancialEvents(Trade aTrade) {
        return super.createFinancialEvents(aTrade);
    }

    /**
     * @return an empty collection
     */
    public Collection createFinancialEvents() {
        // The no-argument form has no trade to derive from, so it yields a fresh empty list.
        return new ArrayList();
    }
}
