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
 * This calculator handles price regeneration based on the independent liquidity model wherein
 * the bid and offer side limits are handled independently of each other.
 */
public class IndependentLiquidityRegenerationCalculatorC extends PriceRegenerationCalculatorC {

    /**
     * If price regeneration with replenishment is configured, this method is called every regeneration interval
     * to replenish the trading limits.
     * The <code>PriceRegenerationEventParameters</code> keeps track of the remaining number of regenerations and the
     * schedule for the next replenish.
     *
     * @param event the price regeneration event
     * @param key   the schedule key .
     */
    @Override
    public void regenerateLimit(final PriceRegenerationEvent event, final String key) {
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200)
                    .append("ILRC.regenerateLimit : Begin regenerating price for ")
                    .append("event=").append(event).append(",")
                    .append("param=").append(key).toString());
        }
        // Replenishment is off, so the full configured limits are restored in one step and no
        // per-side schedule is consulted.
        PriceRegenerationParametersFacade facade = getPriceRegenerationParametersFacade(event);
        if (!facade.isRegenerationWithReplenishment()) {
            synchronized (event) {
                refillTradingLimits(event.getTradingLimits(), event.getAvailableTradingLimits());
            }
            return;
        }
        PriceRegeneration prcRegen;
        MessageHandler handler = event.getPriceRegenerationHandler();

        // Limits and per-side parameters are read and changed under the event's own lock, the same
        // lock takeTradingLimit and undoTakeTradingLimit use, so a fill and a replenish cannot
        // interleave.
        synchronized (event) {
            PriceRegenerationEventParameters bidEvtParam = event.getBidPriceRegenerationEventParameters();
            // The side comes only from the schedule key: any key containing "BID" replenishes the
            // bid side, every other key the offer side.
            boolean isBid = key.indexOf("BID") != -1;
            PriceRegenerationEventParameters evtParam = isBid ? bidEvtParam
                    : event.getOfferPriceRegenerationEventParameters();
            final long currentTime = System.nanoTime();
            // A timer firing late or twice is dropped: the side must still be active, its
            // scheduled time must have come, and the invocation count must not already exceed the
            // planned number of regenerations.
            if (!evtParam.isActive() || evtParam.getTime() > currentTime
                    || evtParam.getRegenerationInvocationsCount() > evtParam.getRegenerationsCount()) {
                log.info(new StringBuilder(200)
                        .append("ILRC.regenerateLimit : Invalid event param=").append(evtParam)
                        .append(",currentTime=").append(currentTime)
                        .append(",event=").append(event).toString());
                return;
            }
            // The count goes up before the limits change, so a repeat firing that passes the check
            // sees the higher count.
            evtParam.incrementRegenerationInvocationsCount();
            double amt = evtParam.getAmount();

            // Replenishment fills tiers in the configured tier order; if neither tier order is
            // set, no amount is added, though the schedule below still advances.
            if (facade.isLowestToHighestTierRegeneration()) {
                addTradingLimitFromLowestToHighest(event.getTradingLimits(),
                        event.getAvailableTradingLimits(), amt, isBid);
            } else if (facade.isHighestToLowestTierRegeneration()) {
                addTradingLimitFromHighestToLowest(event.getTradingLimits(),
                        event.getAvailableTradingLimits(), amt, isBid);
            }

            // Passing false keeps the per-interval amount and count fixed for this run; they are
            // only recalculated after a fill or an undo.
            boolean scheduleNext = scheduleNextRegeneration(event, isBid, facade, false);
            if (!scheduleNext) {
                // With less than 0.001 left to replenish, this side is refilled to its full limit,
                // which also absorbs any rounding left over from the periodic amounts.
                refillTradingLimits(event.getTradingLimits(), event.getAvailableTradingLimits(), isBid);
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuilder(300)
                            .append("ILRC.regenerateLimit : No further regenerations scheduled. ")
                            .append("event=").append(event).append(",")
                            .append("param=").append(key).toString());
                }
            }

            // The snapshot is taken inside the lock so the handler sees one consistent state even
            // if another thread changes limits right after.
            prcRegen = preparePriceRegeneration(event, 0);
        }
        // During a rapid-fire period the handler is not called for a timed replenish; the lock is
        // already released, so handlers run without holding it.
        if (!facade.isRapidFireEnabled() || !event.isRapidFirePeriod()) {
            invokeRegenerationHandler(prcRegen, handler, null);
        }
        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200)
                    .append("ILRC.regenerateLimit : End regenerating price for ")
                    .append("event=").append(event).append(",")
                    .append("param=").append(key).toString());
        }
    }

    /**
     * This method is invoked when a trade is accepted/filled. It is responsible for deducting the trade
     * amount from proper tiers based on the type of price regeneration configured and for scheduling
     * the replenishment or suspending the regeneration as configured.
     *
     * If the event is no price regeneration, then it will do nothing and will return.
     *
     * @param trade the trade being accepted/filled.
     * @param handler the message handler to be invoked when the trading limits change as a result of this operation.
     * @return true if there is enough trading limit available and the trade can go through.
     */
    @Override
    public boolean takeTradingLimit(PriceRegenerationTrade trade, MessageHandler handler) {

        final PriceRegenerationEvent event = getPriceRegenerationEventFromKey(trade);

        return takeTradingLimit(trade, handler, event);
    }

    /**
     * Shared body of both public takeTradingLimit overloads, which differ only in how the event is
     * looked up. A null event lets the trade through with true and only logs.
     */
    private boolean takeTradingLimit(PriceRegenerationTrade trade, MessageHandler handler, PriceRegenerationEvent event) {
        boolean result = true;
        if (event != null) {
            // The key is stored on the trade before any check, so undoTakeTradingLimit can later
            // find the same event through getPriceRegenerationEventFromKey.
            trade.setPriceRegenerationKey(event.getName());
            PriceRegenerationParametersFacade facade = getPriceRegenerationParametersFacade(event);

            // With no regeneration configured the trade is always accepted and no limit is
            // touched.
            if (facade.isNoPriceRegeneration()) {
                return result;
            }

            int tier = trade.getAcceptedQuoteTier();
            double amt = getTradeAmount(trade);
            boolean isBid = isBid(trade);
            PriceRegeneration prcRegen = null;
            String eventName = null;
            double acceptedTierLimit = -1;
            double[] _acceptedTierLimit = null;
            synchronized (event) {
                // An invalid request returns false before the handler is replaced or any limit
                // changes.
                if (!validateTradeRequest(event, trade, amt, tier, isBid, facade)) {
                    return false;
                }

                if (handler != null) {
                    event.setPriceRegenerationHandler(handler);
                }

                PriceRegeneration availableLimits = event.getAvailableTradingLimits();
                // Deduction runs in the opposite tier order to replenishment: lowest-to-highest
                // regeneration takes from the highest tier first, and otherwise from the lowest
                // tier first. If neither regeneration mode is set, result stays true and nothing
                // is deducted.
                if (facade.isRegenerationWithReplenishment() || facade.isRegenerationWithoutReplenishment()) {
                    if (facade.isLowestToHighestTierRegeneration()) {
                        result = deductTradingLimitFromHighestToLowest(availableLimits, amt, isBid);
                    } else { // hightest to lowest tier
                        result = deductTradingLimitFromLowestToHighest(availableLimits, amt, isBid);
                    }

                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuilder(300)
                                .append("ILRC.takeTradingLimit : Trade amount=").append(amt)
                                .append(",isBid=").append(isBid)
                                .append(",result=").append(result)
                                .append(",event=").append(event).toString());
                    }

                    if (result) {
                        // State 1 marks a taken limit, 2 an undone one and 3 a rejection for lack
                        // of liquidity.
                        trade.setPriceRegenerationState(1);
                        if (facade.isRegenerationWithReplenishment()) {
                            // Passing true recalculates the periodic amount and count from the new
                            // shortfall, so each fill spreads the full outstanding amount over a
                            // fresh schedule.
                            scheduleNextRegeneration(event, isBid, facade, true); // advance the regeneration schedule
                            if (startRapidFirePeriod(event, trade, facade)) {
                                eventName = event.getName();
                            }
                        } else { // price regeneration with no replenishment
                            // Without replenishment nothing comes back on a timer, so both sides
                            // are suspended, not just the traded side.
                            startBlackoutUntilNextQuote(event, trade, facade);
                            event.getBidPriceRegenerationEventParameters().suspend();
                            event.getOfferPriceRegenerationEventParameters().suspend();
                        }

                        prcRegen = preparePriceRegeneration(event, 1);

                        _acceptedTierLimit = addAcceptedTierLimit(event, trade, amt, tier, isBid, facade);
                    } else {
                        trade.setPriceRegenerationState(3);
                        log.info(new StringBuilder(200)
                                .append("ILRC.takeTradingLimit : Insufficient available trading limit. Rejecting trade ")
                                .append("Id=").append(trade.getTransactionID()).append(",")
                                .append("tradeAmt=").append(amt).append(",")
                                .append("tierMatchedAmt=").append(trade.getTierMatchedAmount() == null ? ' ' : trade.getTierMatchedAmount().toString()).append(",")
                                .append("event=").append(event)
                                .toString());
                        trade.setRejectReason("Liquidity has been completely used");
                    }
                }
                // Recorded for every request that passes validation, including rejected ones.
                event.setLastTradeTransactionId(trade.getTransactionID());
            }

            if (result) {
                log.info(new StringBuilder(200)
                    .append("ILRC.takeTradingLimit : price regen done for trade=").append(trade.getTransactionID())
                    .append(",key=").append(trade.getPriceRegenerationKey())
                    .append(",tier=").append(tier)
                     .append(",regen=").append(prcRegen)
                     .append(",tierMatchedAmt=").append(trade.getTierMatchedAmount() == null ? '-' : trade.getTierMatchedAmount().toString())
                    .append(",accTierLimit=").append(_acceptedTierLimit == null ? -1 : Arrays.toString(_acceptedTierLimit))
                    .toString());

                // The handler runs outside the lock. eventName is set only when a rapid-fire
                // period started, and it is passed on to the handler call.
                invokeRegenerationHandler(prcRegen, handler, eventName);
            }
        } else {
            log.info(new StringBuilder(200)
                   .append("ILRC.takeTradingLimit : no price regeneration event found. ")
                   .append("tp=").append(",")
                   .append("tp=").append(trade.getCounterpartyA()).append(",")
                   .append("ccyPair=").append(getTradeCurrencyPair(trade))
                   .toString());
        }

        return result;
    }

    @Override
    public boolean takeTradingLimit(PriceRegenerationTrade trade, MessageHandler handler, TradingParty priceRegenTradingParty) {

        final PriceRegenerationEvent event = getPriceRegenerationEvent(trade, priceRegenTradingParty);

        return takeTradingLimit(trade, handler, event);
    }

    /**
     * Inverse action of {@link #takeTradingLimit(PriceRegenerationTrade, MessageHandler)} This method can give back
     * the amount taken out from the trading limit, if for some reason the trade fails during processing, the
     * accepted trade is cancelled or amended.
     *
     *
     * @param trade the trade being undone.
     * @param handler the message handler to be invoked when the trading limits change as a result of this operation.
     * @return always <code>true</code>.
     */
    @Override
    public boolean undoTakeTradingLimit(PriceRegenerationTrade trade, MessageHandler handler) {
        boolean result = true;
        final PriceRegenerationEvent event = getPriceRegenerationEventFromKey(trade);

        if (event != null) {
            // The undone state is set even when no regeneration is configured and the method
            // returns straight away.
            trade.setPriceRegenerationState(2);
            PriceRegenerationParametersFacade facade = getPriceRegenerationParametersFacade(event);

            if (facade.isNoPriceRegeneration()) {
                return result;
            }
            PriceRegeneration prcRegen = null;
            double amt = getTradeAmount(trade);
            int tier = trade.getAcceptedQuoteTier();
            boolean isBid = isBid(trade);
            synchronized (event) {
                if (handler != null) {
                    event.setPriceRegenerationHandler(handler);
                }
                PriceRegeneration tradingLimits = event.getTradingLimits();
                PriceRegeneration availableLimits = event.getAvailableTradingLimits();
                if (facade.isRegenerationWithReplenishment() || facade.isRegenerationWithoutReplenishment()) {
                    if (facade.isLowestToHighestTierRegeneration()) {
                        // The amount goes back in the same tier order that timed replenishment
                        // uses.
                        addTradingLimitFromLowestToHighest(tradingLimits, availableLimits, amt, isBid);
                    } else { // hightest to lowest tier
                        addTradingLimitFromHighestToLowest(tradingLimits, availableLimits, amt, isBid);
                    }

                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuilder(300)
                                .append("ILRC.undoTakeTradingLimit : Trade amount=").append(amt)
                                .append(",isBid=").append(isBid)
                                .append(",result=").append(result).toString());
                    }

                    if (facade.isRegenerationWithReplenishment()) {
                        // Recalculation shrinks the remaining schedule to the smaller shortfall,
                        // or cancels it when that side is back to within 0.001 of its limit.
                        scheduleNextRegeneration(event, isBid, facade, true); // advance the regeneration schedule
                        if (shouldEndRapidFirePeriod(event, trade, 2)) {
                            endRapidFirePeriod(event, false);
                        }
                    }
                    prcRegen = preparePriceRegeneration(event, 2);
                }

                event.setLastTradeTransactionId(trade.getTransactionID());
            }
            invokeRegenerationHandler(prcRegen, handler, null);
        } else {
            log.info("ILRC.undoTakeTradingLimit : no price regeneration event found.");
        }

        return result;
    }


    /**
     * Schedules the next regeneration for the given side, or cancels it when nothing is left to replenish.
     *
     * @param event      price regeneration event being processed
     * @param isBid      <code>true</code> if the event being scheduled is bid.
     * @param facade     the price regeneration parameters of the event
     * @param calculateAmt if <code>true</code>, it will recalculate the amount and scheduled regeneration count.
     * @return true if next regenerations were successfully scheduled; false if no further regenerations can be done.
     */
    @Override
    protected boolean scheduleNextRegeneration(PriceRegenerationEvent event, boolean isBid,
                                               PriceRegenerationParametersFacade facade,
                                               boolean calculateAmt) {
        // Bid and offer are scheduled on separate parameters, so one side can be fully replenished
        // while the other is still pending.
        PriceRegenerationEventParameters evtParam = isBid ? event.getBidPriceRegenerationEventParameters()
                : event.getOfferPriceRegenerationEventParameters();
        double totalReplenishAmt = getTotalReplenishAmount(event, isBid);

        // The 0.001 threshold stops floating-point residue from keeping an endless schedule alive.
        // For example, a limit of 1000000 with 999999.9995 available leaves 0.0005 to replenish,
        // and the schedule is cancelled.
        if (totalReplenishAmt > 0.001) {  // schedule regeneration
            if (calculateAmt) {
                evtParam.setAmount(calculatePeriodicReplenishAmount(event, facade, totalReplenishAmt));
                evtParam.setRegenerationsCount(calculateRegenerationsCount(event, facade, totalReplenishAmt));
            }

            if (log.isDebugEnabled()) {
                log.debug(new StringBuilder(300)
                        .append("ILRC.scheduleNextRegeneration : Schedule Regeneration for amount=").append(evtParam.getAmount())
                        .append(",event=").append(event)
                        .append(",isBid : ").append(isBid).toString());
            }

            schedulePriceRegeneration(event, facade.getRegenerationFrequencyInNanos(), evtParam, isBid);
            return true;
        } else {
            cancelPriceRegeneration(event, evtParam, isBid);
        }

        return false;
    }

    /**
     * Computes total replenish amount for the bid or offer. This is the difference between the trading limit
     * and the currently available trading limit.
     *
     * @param event original price regeneration event
     * @param isBid bid side
     * @return the amount that can be regenerated in the event.
     */
    @Override
    protected double getTotalReplenishAmount(PriceRegenerationEvent event, final boolean isBid) {
        // This is positive while part of the limit is taken. If available exceeds the limit the
        // result is negative and is treated like zero wherever the 0.001 threshold is applied.
        double tradingLimit = isBid ? event.getTradingLimits().getBidLimit() : event.getTradingLimits().getOfferLimit();
        double availableLimit = isBid ? event.getAvailableTradingLimits().getBidLimit()
                : event.getAvailableTradingLimits().getOfferLimit();

        return tradingLimit - availableLimit;
    }

    /**
     * Applies new trading limits to the event, keeping the amounts already taken out on each side
     * and adjusting the regeneration parameters accordingly.
     *
     * @param event price regeneration event being processed.
     * @param facade the price regeneration parameters of the event
     * @param newLimits the new price regeneration limits.
     * @return always returns <code>false</code>.
     */
    @Override
    protected boolean handleTradingLimitChange(final PriceRegenerationEvent event, PriceRegenerationParametersFacade facade, PriceRegeneration newLimits) {
        // The shortfalls are captured before the limits are replaced, so the amount already taken
        // is carried over to the new limits. For example, old 5M with 3M available and new limits
        // of 8M leave 5M available.
        double totalBidReplenishAmt = getTotalReplenishAmount(event, true);
        double totalOfferReplenishAmt = getTotalReplenishAmount(event, false);

        // Both the limits and the available limits start as separate copies of newLimits, so
        // deducting from one never changes the other or the caller's object.
        event.setTradingLimits(newLimits.copy());
        PriceRegeneration newAvailableLimits = newLimits.copy();

        if (totalBidReplenishAmt > 0.001) {
            if (facade.isLowestToHighestTierRegeneration()) {
                deductTradingLimitFromHighestToLowest(newAvailableLimits, totalBidReplenishAmt, true);
            } else { // hightest to lowest tier
                deductTradingLimitFromLowestToHighest(newAvailableLimits, totalBidReplenishAmt, true);
            }

            PriceRegenerationEventParameters evtParam = event.getBidPriceRegenerationEventParameters();
            int pendingRegen = evtParam.getPendingRegenerations();

            if (facade.isPeriodicFixedTimeRegeneration()) {
                // For fixed-time regeneration the remaining number of intervals is kept and the
                // new shortfall is spread across them. For example, 2M outstanding with 4 pending
                // gives 500k per interval, and with no pending intervals everything comes back in
                // one.
                int freq = pendingRegen > 0 ? pendingRegen : 1;
                evtParam.setAmount(totalBidReplenishAmt / freq);
                evtParam.setRegenerationsCount(freq);

                // A new schedule is started only for a side not already active; an active timer
                // continues with the updated amount.
                if (!evtParam.isActive()) {
                    scheduleNextRegeneration(event, true, facade, false);
                }
            } else {
                // Otherwise the configured amount per interval stays, and only the number of
                // regenerations is recalculated.
                evtParam.setAmount(event.getPriceRegenerationParameters().getAmount());
                evtParam.setRegenerationsCount(calculateRegenerationsCount(event, facade, totalBidReplenishAmt));
            }
        }

        if (totalOfferReplenishAmt > 0.001) {
            if (facade.isLowestToHighestTierRegeneration()) {
                deductTradingLimitFromHighestToLowest(newAvailableLimits, totalOfferReplenishAmt, false);
            } else { // hightest to lowest tier
                deductTradingLimitFromLowestToHighest(newAvailableLimits, totalOfferReplenishAmt, false);
            }

            PriceRegenerationEventParameters evtParam = event.getOfferPriceRegenerationEventParameters();
            int pendingRegen = evtParam.getPendingRegenerations();

            if (facade.isPeriodicFixedTimeRegeneration()) {
                int freq = pendingRegen > 0 ? pendingRegen : 1;
                evtParam.setAmount(totalOfferReplenishAmt / freq);
                evtParam.setRegenerationsCount(freq);
                if (!evtParam.isActive()) {
                    scheduleNextRegeneration(event, false, facade, false);
                }
            } else {
                evtParam.setAmount(event.getPriceRegenerationParameters().getAmount());
                evtParam.setRegenerationsCount(calculateRegenerationsCount(event, facade, totalOfferReplenishAmt));
            }
        }

        // The available limits are replaced only after both sides are deducted, so the shortfalls
        // below are measured against the new state.
        event.setAvailableTradingLimits(newAvailableLimits);

        totalBidReplenishAmt = getTotalReplenishAmount(event, true);
        totalOfferReplenishAmt = getTotalReplenishAmount(event, false);

        boolean shouldBidReplenish = totalBidReplenishAmt > 0.001;
        boolean shouldOfferReplenish = totalOfferReplenishAmt > 0.001;

        // If a deduction could not take the whole shortfall from the new limits, the side ends
        // with nothing to replenish and its regeneration is suspended.
        if (!shouldBidReplenish) {
            event.getBidPriceRegenerationEventParameters().suspend();
        }
        if (!shouldOfferReplenish) {
            event.getOfferPriceRegenerationEventParameters().suspend();
        }
        return false;
    }
}
