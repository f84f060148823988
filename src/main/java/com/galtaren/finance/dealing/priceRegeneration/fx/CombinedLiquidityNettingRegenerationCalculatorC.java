package com.galtaren.finance.dealing.priceRegeneration.fx;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationTrade;
import com.galtaren.message.MessageHandler;

import java.util.Arrays;

/**
 * Price regeneration calculator that treats bid and offer trades as one net position. Limits are
 * deducted for the net amount rather than for each side separately.
 */
public class CombinedLiquidityNettingRegenerationCalculatorC extends PriceRegenerationCalculatorC
{

    /**
     * Called when a scheduled regeneration fires. The param string selects the side: it counts as
     * bid if it contains "BID" anywhere and as offer otherwise.
     */
    public void regenerateLimit(PriceRegenerationEvent event, String param)
    {
        if (log.isDebugEnabled())
            log.debug(new StringBuilder(200).append("CLNRC.regenerateLimit : Begin regenerating price for event=")
                    .append(event).append(",param=").append(param).toString());

        PriceRegenerationParametersFacade facade = getPriceRegenerationParametersFacade(event);
        // Without replenishment, the full limits are restored at once and nothing is scheduled.
        if (!facade.isRegenerationWithReplenishment())
        {
            synchronized (event)
            {
                refillTradingLimits(event.getTradingLimits(), event.getAvailableTradingLimits());
            }
            return;
        }

        MessageHandler handler = event.getPriceRegenerationHandler();

        PriceRegeneration prcRegen = null;

        // Acquire lock on the Event to make sure its regeneration is not influenced by any other updates to the event in parallel
        synchronized (event)
        {

            // Add Trading Limit as per new Business Logic
            PriceRegenerationEventParameters bidEvtParam = event.getBidPriceRegenerationEventParameters();
            // Any occurrence of "BID" makes this the bid side, so a param such as "OFFER_BID"
            // would also be read as bid.
            boolean isBid = (param.indexOf("BID") != -1) ? true : false;
            PriceRegenerationEventParameters evtParam = isBid ? bidEvtParam : event
                    .getOfferPriceRegenerationEventParameters();

            // This value is only comparable with times taken from System.nanoTime(); it is not a
            // wall-clock time.
            long currentTime = System.nanoTime();
            // Error Case: Check if the regeneration has been correctly requested after the invocation include
            // current request
            if (!evtParam.isActive() || evtParam.getTime() > currentTime
                    || evtParam.getRegenerationInvocationsCount() > evtParam.getRegenerationsCount())
            {
                // The request is dropped if the side is inactive, scheduled for a later time, or
                // has already run all of its allowed regenerations.
                log.info(new StringBuilder(200).append(
                        "CLNRC.regenerateLimit : Invalid event param=").append(evtParam).append(",currentTime=")
                        .append(currentTime).append(",event=").append(event).toString());
                return;
            }

            // Increment total invocations by 1
            evtParam.incrementRegenerationInvocationsCount();

            // Each firing adds back one periodic amount, spread across the tiers in the order the
            // facade configures.
            double amt = evtParam.getAmount();
            if (facade.isLowestToHighestTierRegeneration())
            {
                addTradingLimitFromLowestToHighest(event.getTradingLimits(), event.getAvailableTradingLimits(), amt,
                        isBid);
            }
            else if (facade.isHighestToLowestTierRegeneration())
            {
                addTradingLimitFromHighestToLowest(event.getTradingLimits(), event.getAvailableTradingLimits(), amt,
                        isBid);
            }

            // Now schedule next regeneration
            boolean scheduleNext = scheduleNextRegeneration(event, isBid, facade, false);
            // When nothing remains to replenish, the limits are refilled in full to remove any
            // leftover from rounding below the 0.001 threshold.
            if (!scheduleNext)
            {

                // Refill total trading limits
                refillTradingLimits(event.getTradingLimits(), event.getAvailableTradingLimits());

                if (log.isDebugEnabled())
                    log.debug(new StringBuilder(300).append(
                            "CLNRC.regenerateLimit : No further regenerations scheduled. event=").append(event).append(
                            ",param=").append(param).toString());

            }

            // Return for event notification (state 0: regenerated)
            prcRegen = preparePriceRegeneration(event, 0);
        }

        // Notify after release of the lock
        if (!(facade.isRapidFireEnabled() && event.isRapidFirePeriod()))
            invokeRegenerationHandler(prcRegen, handler, null);

        if (log.isDebugEnabled())
            log.debug("CLNRC.regenerateLimit : End regenerating price for event=" + event + ",param=" + param);
    }

    /**
     * Finds the event from the regeneration key already stored on the trade.
     */
    public boolean takeTradingLimit(PriceRegenerationTrade trade, MessageHandler handler)
    {
        // Fetch Event
        PriceRegenerationEvent event = getPriceRegenerationEventFromKey(trade);

        // Use the internal method
        return takeTradingLimit(trade, handler, event);

    }

    /**
     * Method calls the internal consolidated method to validate if a a trading limit can by taken or not from the trading party specified in the trade.
     * 
     * @param trade
     *            trade to for which price regeneration has to be done
     * @param handler
     *            Message handler to call if some event occurs on that trade
     * @param priceRegenTradingParty
     *            Re-load and give the price regeneration trading party instance
     */
    public boolean takeTradingLimit(PriceRegenerationTrade trade, MessageHandler handler,
            TradingParty priceRegenTradingParty)
    {
        // Fetch Event
        PriceRegenerationEvent event = getPriceRegenerationEvent(trade, priceRegenTradingParty);

        // Use the internal method
        return takeTradingLimit(trade, handler, event);
    }

    /**
     * Returns false only when the trade is rejected. A missing event or the no-regeneration mode
     * both count as success.
     */
    private boolean takeTradingLimit(PriceRegenerationTrade trade, MessageHandler handler,
            PriceRegenerationEvent event)
    {
        boolean result = true;

        if (event != null)
        {
            // The key is stored on the trade before the mode check, so a later undo can find this
            // event through getPriceRegenerationEventFromKey.
            trade.setPriceRegenerationKey(event.getName());
            PriceRegenerationParametersFacade facade = getPriceRegenerationParametersFacade(event);
            if (facade.isNoPriceRegeneration())
            {
                return result;
            }
            double amt = getTradeAmount(trade);
            int tier = trade.getAcceptedQuoteTier();
            boolean isBid = isBid(trade);
            // Acquire lock on the Event to make sure its regeneration is not influenced by
            // any other updates to the event in parallel
            PriceRegeneration prcRegen = null;
            String eventName = null;
            double acceptedTierLimit = -1;
            double _acceptedTierLimit[] = null;
            synchronized (event)
            {
                // A request that fails validation returns false without changing any limits.
                if (!validateTradeRequest(event, trade, amt, tier, isBid, facade))
                {
                    return false;
                }
                // Set Handler
                if (handler != null)
                    event.setPriceRegenerationHandler(handler);

                // Each deduction recomputes the available limits from the full limits, using the
                // new net position. For example, a current net position of +3M with a 1M offer
                // trade gives +2M, and 2M is deducted from the bid side.
                PriceRegeneration availableLimits = event.getAvailableTradingLimits();
                PriceRegeneration tradingLimits = event.getTradingLimits();
                if (facade.isRegenerationWithReplenishment() || facade.isRegenerationWithoutReplenishment())
                {
                    // Max Available Trading Limit based on trade position
                    double currentPosition = availableLimits.getNetPosition(true);

                    // Calculate New position
                    double newPosition = isBid ? (currentPosition + amt) : (currentPosition - amt);
                    boolean isNetBid = false;
                    if (newPosition > 0)
                        isNetBid = true;

                    // Reset available trading limit before deduction as per position
                    refillTradingLimits(tradingLimits, availableLimits);

                    // The deduction runs in the opposite order to regeneration, so the tiers that
                    // regenerate first are the ones used up last.
                    if (facade.isLowestToHighestTierRegeneration())
                        result = deductTradingLimitFromHighestToLowest(availableLimits, Math.abs(newPosition),
                                isNetBid);
                    else
                        result = deductTradingLimitFromLowestToHighest(availableLimits, Math.abs(newPosition), isNetBid);

                    if (log.isDebugEnabled())
                        log.debug(new StringBuilder(200).append(
                                "CLNRC.takeTradingLimit : Trade amount=").append(amt).append(",isBid=").append(isBid)
                                .append(",current Position=").append(currentPosition).append(",new position=")
                                .append(newPosition).append(",result=").append(result).append(",event=")
                                .append(event).toString());

                    // Trade states: 1 means accepted, 2 means undone, 3 means rejected.
                    if (result)
                    {
                        // Set Trade Price Regeneration state to accepted
                        trade.setPriceRegenerationState(1);
                        // Do not regenerate price if Regeneration with replenishment is not enabled
                        if (facade.isRegenerationWithReplenishment())
                        {
                            // Now schedule next regeneration
                            scheduleNextRegeneration(event, isNetBid, facade, true);

                            // Check if rapid-fire period has to begin
                            if (startRapidFirePeriod(event, trade, facade))
                                eventName = event.getName();
                        }
                        else
                        {
                            // No replenishment, so block pricing for all transactions
                            // Start blackout until next quote feed
                            startBlackoutUntilNextQuote(event, trade, facade);
                            // Suspend event parameters so no further events are scheduled
                            event.getBidPriceRegenerationEventParameters().suspend();
                            // Both sides are suspended so that nothing is replenished until the
                            // blackout ends.
                            event.getOfferPriceRegenerationEventParameters().suspend();
                        }

                        // Generate Price Regeneration at end of Synchronized block (state 1: accepted)
                        prcRegen = preparePriceRegeneration(event, 1);
                        // Records the accepted tier amount. The result is used only for the log
                        // line below.
                        _acceptedTierLimit = addAcceptedTierLimit(event, trade, amt, tier, isBid, facade);
                    }
                    else
                    {
                        // Set Trade Price Regeneration state to rejected
                        trade.setPriceRegenerationState(3);

                        // Log rejection
                        log.info(new StringBuilder(200).append(
                                "CLNRC.takeTradingLimit : Insufficient available trading limit. Rejecting trade Id=")
                                .append(trade.getTransactionID()).append(",tradeAmt=").append(amt).append(
                                        ",tierMatchedAmt=").append(
                                        (trade.getTierMatchedAmount() == null) ? '-' : trade.getTierMatchedAmount()
                                                .toString()).append(",event=").append(event).toString());

                        // Set Reject Message
                        trade.setRejectReason("Liquidity has been completely used");

                    }
                }

                // Set last transaction id
                event.setLastTradeTransactionId(trade.getTransactionID());

            }

            // handle event notification in each state
            if (result)
            {
                // The handler is invoked outside the lock so that listener code cannot block other
                // updates on this event.
                log.info(new StringBuilder(200).append("CLNRC.takeTradingLimit : price regen done for trade=").append(
                        trade.getTransactionID()).append(",key=").append(trade.getPriceRegenerationKey()).append(
                        ",tier=").append(tier).append(",regen=").append(prcRegen).append(",tierMatchedAmt=").append(
                        (trade.getTierMatchedAmount() == null) ? ' ' : trade.getTierMatchedAmount().toString()).append(
                        ",accTierLimit=").append(
                        (_acceptedTierLimit == null) ? -1 : Arrays.toString(_acceptedTierLimit)).toString());
                invokeRegenerationHandler(prcRegen, handler, eventName);
            }
        }
        else
        {
            log.info(new StringBuilder(200).append(
                    "CLNRC.takeTradingLimit : no price regeneration event found. tp=").append(
                    trade.getCounterpartyA()).append(",ccyPair=").append(getTradeCurrencyPair(trade)).toString());

        }
        return result;
    }

    /**
     * Reverses a trade by applying the opposite side's amount to the net position. The trade is
     * marked undone (state 2) even when the mode turns out to be no-regeneration.
     */
    public boolean undoTakeTradingLimit(PriceRegenerationTrade trade, MessageHandler handler)
    {
        boolean result = true;

        // Fetch Event
        PriceRegenerationEvent event = getPriceRegenerationEventFromKey(trade);

        if (event != null)
        {
            // Set Trade Price Regeneration state to undone
            trade.setPriceRegenerationState(2);
            PriceRegenerationParametersFacade facade = getPriceRegenerationParametersFacade(event);
            if (facade.isNoPriceRegeneration())
            {
                return result;
            }

            // Acquire lock on the Event to make sure its regeneration is not influenced by
            // any other updates to the event in parallel
            PriceRegeneration prcRegen = null;
            // Intialize variables to be used during block.
            double amt = getTradeAmount(trade);
            int tier = trade.getAcceptedQuoteTier();
            boolean isBid = isBid(trade);
            synchronized (event)
            {

                // Set Handler
                if (handler != null)
                    event.setPriceRegenerationHandler(handler);

                PriceRegeneration availableLimits = event.getAvailableTradingLimits();
                PriceRegeneration tradingLimits = event.getTradingLimits();

                // In any other mode, prcRegen stays null but is still passed to the handler.
                if (facade.isRegenerationWithReplenishment() || facade.isRegenerationWithoutReplenishment())
                {

                    // Max Available Trading Limit based on trade position
                    double currentPosition = availableLimits.getNetPosition(true);

                    // If position is zero, no need to proceed, assuming the price is already regenerated
                    if (currentPosition == 0 && availableLimits.getNetBidPosition() == 0
                            && availableLimits.getNetOfferPosition() == 0)
                    {
                        // When every position is already zero, nothing is undone and the handler
                        // is not notified.
                        return result;
                    }

                    // Calculate New position
                    double newPosition = isBid ? (currentPosition - amt) : (currentPosition + amt);
                    boolean isNetBid = false;
                    if (newPosition > 0)
                        isNetBid = true;

                    // Reset available trading limit before deduction as per position
                    refillTradingLimits(tradingLimits, availableLimits);

                    // The tier order matches takeTradingLimit, so an undo removes the deduction in
                    // the same order the trade made it.
                    if (facade.isLowestToHighestTierRegeneration())
                        result = deductTradingLimitFromHighestToLowest(availableLimits, Math.abs(newPosition),
                                isNetBid);
                    else
                        result = deductTradingLimitFromLowestToHighest(availableLimits, Math.abs(newPosition), isNetBid);

                    if (log.isDebugEnabled())
                        log.debug(new StringBuilder(200).append(
                                "CLNRC.undoTakeTradingLimit : Trade amount=").append(amt).append(",isBid=").append(
                                isBid).append(",current Position=").append(currentPosition).append(",new position=")
                                .append(newPosition).append(",result=").append(result).toString());
                    // Schedule periodic re-generation only when replenishment is enabled
                    if (facade.isRegenerationWithReplenishment())
                    {
                        // Now schedule next regeneration
                        scheduleNextRegeneration(event, isNetBid, facade, true);

                        // Check if rapid-fire period has to end
                        if (shouldEndRapidFirePeriod(event, trade, 2))
                            endRapidFirePeriod(event, false);
                    }

                    // Get Price Regeneration at end of method (state 2: undo)
                    prcRegen = preparePriceRegeneration(event, 2);

                }

                // Set last transaction id
                event.setLastTradeTransactionId(trade.getTransactionID());

            }

            // handle event notification in each state
            if (result)
            {
                // A null handler here falls back to whatever handler the event already holds,
                // which is the same as in regenerateLimit.
                invokeRegenerationHandler(prcRegen, handler, null);
            }
        }
        else
        {
            log.info("CLNRC.undoTakeTradingLimit : no price regeneration event found.");
        }

        return result;
    }

    /**
     * Schedules the next event re-generation
     * 
     * @param event
     *            Event to be set
     * @param isBid
     *            True if bid and false otherwise
     * @param facade
     *            Reference to the parameters facade
     * @param calculateAmt
     *            True if re-calculation of event parameters has to be done and false otherwise
     * @return result True if future price regeneration has been set up and set
     */
    protected boolean scheduleNextRegeneration(PriceRegenerationEvent event, boolean isBid,
            PriceRegenerationParametersFacade facade, boolean calculateAmt)
    {

        // Next schedule re-generation again if required
        PriceRegenerationEventParameters evtParam = isBid ? event.getBidPriceRegenerationEventParameters() : event
                .getOfferPriceRegenerationEventParameters();

        // Get other event param to cancel !isBid
        PriceRegenerationEventParameters otherEvtParam = isBid ? event.getOfferPriceRegenerationEventParameters()
                : event.getBidPriceRegenerationEventParameters();

        // Calculate total amount for replenishment as per position
        double totalReplenishAmt = getTotalReplenishAmount(event, isBid);

        // Only regenerate if the amount is above the rounding threshold
        if (totalReplenishAmt > 0.001)
        {
            // re-calculate parameters as per necessity
            if (calculateAmt)
            {
                // The periodic amount and the run count are recalculated only when the caller asks
                // for it, which happens after a trade or an undo. A timer firing keeps the current
                // values.
                evtParam.setAmount(calculatePeriodicReplenishAmount(event, facade, totalReplenishAmt));
                evtParam.setRegenerationsCount(calculateRegenerationsCount(event, facade, totalReplenishAmt));
            }

            // Schedule next regeneration call
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(300).append(
                        "CLNRC.scheduleNextRegeneration : Schedule Regeneration for amount=").append(
                        evtParam.getAmount()).append(",event=").append(event).append(",isBid=").append(isBid)
                        .toString());

            // Only one side is ever scheduled at a time; the side opposite the net position is
            // cancelled.
            schedulePriceRegeneration(event, facade.getRegenerationFrequencyInNanos(), evtParam, isBid);

            // Cancel next regeneration for other side
            cancelPriceRegeneration(event, otherEvtParam, !isBid);

            // Return true as all set
            return true;

        }
        // Cancel next regeneration for both sides
        cancelPriceRegeneration(event, evtParam, isBid);
        // Both sides are cancelled when the shortfall is 0.001 or less, which treats tiny amounts
        // left by rounding as fully replenished.
        cancelPriceRegeneration(event, otherEvtParam, !isBid);
        return false;

    }

    /**
     * The shortfall is the configured limit minus the available limit. For example, a bid limit of
     * 5M with 3.5M available gives 1.5M.
     */
    protected double getTotalReplenishAmount(PriceRegenerationEvent event, boolean isBid)
    {
        double tradingLimit = isBid ? event.getTradingLimits().getBidLimit() : event.getTradingLimits()
                .getOfferLimit();
        double availableLimit = isBid ? event.getAvailableTradingLimits().getBidLimit() : event
                .getAvailableTradingLimits().getOfferLimit();
        // The result is negative if the available limit is greater than the configured limit, and
        // the callers then treat it as nothing to replenish.
        return (tradingLimit - availableLimit);
    }

    /**
     * Handles changes to any incoming trading limit configuration after the event is already initialized
     */
    protected boolean handleTradingLimitChange(PriceRegenerationEvent event,
            PriceRegenerationParametersFacade facade, PriceRegeneration newLimits)
    {

        // Get original available trading limits
        PriceRegeneration origAvailableLimits = event.getAvailableTradingLimits();

        // Do a straight copy of incoming trading limit to event
        event.setTradingLimits(newLimits.copy());
        // Find net position utilised
        double origPosition = origAvailableLimits.getNetPosition(true);
        // A net position of exactly zero counts as the offer side.
        boolean isNetBid = (origPosition > 0) ? true : false;

        // If no position taken, just set the new limits and ignore rest of the processing
        double absOrigPosition = Math.abs(origPosition);
        // Positions of 0.001 or less are treated as flat, so the new limits become fully
        // available.
        if (absOrigPosition > 0.001)
        {
            // Get copy of incoming new trading limits as available for now
            PriceRegeneration newAvailableLimits = newLimits.copy();

            // Now deduct total utilised
            if (facade.isLowestToHighestTierRegeneration())
                deductTradingLimitFromHighestToLowest(newAvailableLimits, absOrigPosition, isNetBid);
            else
                deductTradingLimitFromLowestToHighest(newAvailableLimits, absOrigPosition, isNetBid);

            // Re-set available trading limits
            event.setAvailableTradingLimits(newAvailableLimits);

            // Now take care of scheduling price regen for the net side if needed

            // Next schedule re-generation again if required
            PriceRegenerationEventParameters evtParam = isNetBid ? event.getBidPriceRegenerationEventParameters()
                    : event.getOfferPriceRegenerationEventParameters();

            // Pending Limit Regenerations to be used for allocating periodic replenishment in slots
            int pendingRegen = evtParam.getPendingRegenerations();
            // Calculate total amount for replenishment as per position
            double totalReplenishAmt = getTotalReplenishAmount(event, isNetBid);

            // Amount > 0 then set up re-generation again
            if (totalReplenishAmt > 0.001)
            {
                // In fixed-time mode, the shortfall is spread over the regenerations still
                // pending. For example, 1.5M with 3 pending gives 0.5M each; with none pending,
                // the whole amount is used once.
                if (facade.isPeriodicFixedTimeRegeneration())
                {
                    // Total divided equally over pending regenerations
                    int freq = (pendingRegen > 0) ? pendingRegen : 1;
                    // Total is divided into remianing pending regenerations.
                    evtParam.setAmount(totalReplenishAmt / freq);
                    // When the event is already active, only its parameters change, and the
                    // running schedule picks up the new amount on its next firing.
                    evtParam.setRegenerationsCount(freq);

                    // Only start price regeneration if event is not already active
                    // If it is already active, just recalculate parameters for next regeneration
                    if (!evtParam.isActive())
                        scheduleNextRegeneration(event, isNetBid, facade, false);
                }
                else
                {
                    // Periodic fixed amount at fixed frequency
                    // Get original params to get amount regenerated at each interval
                    evtParam.setAmount(event.getPriceRegenerationParameters().getAmount());
                    // In fixed-amount mode, the per-interval amount is kept and only the number of
                    // runs is recalculated. No new schedule is started in this branch.
                    evtParam.setRegenerationsCount(calculateRegenerationsCount(event, facade, totalReplenishAmt));

                }
            }
            else
            {
                // No further regeneration needed
                evtParam.suspend();
            }
        }
        else
        {
            // Directly set the new limits as available
            event.setAvailableTradingLimits(newLimits.copy());
        }

        // No explicit regeneration requested
        return false;
    }

}
