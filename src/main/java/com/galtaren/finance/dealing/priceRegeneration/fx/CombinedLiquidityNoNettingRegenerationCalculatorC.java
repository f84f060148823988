/*
 * Tracks liquidity for a price regeneration event where bid and offer draw on one shared pool.
 * When regeneration is on, each accepted trade is deducted from both sides, and an undo adds it
 * back to both. Reads and writes of an event's limits and regeneration parameters happen while
 * holding the event's monitor, and the regeneration handler is called after the lock is released.
 * Replenishment is driven by the bid-side parameters alone. scheduleNextRegeneration arms the next
 * timed call to regenerateLimit, which adds the periodic amount to both sides until the gap from
 * getTotalReplenishAmount falls to 0.001 or below; the limits are then refilled and scheduling
 * stops. handleTradingLimitChange swaps in new limits and carries the outstanding shortfall over
 * to them.
 */
package com.galtaren.finance.dealing.priceRegeneration.fx;

import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationTrade;
import com.galtaren.message.MessageHandler;

import java.util.Arrays;

public class CombinedLiquidityNoNettingRegenerationCalculatorC extends PriceRegenerationCalculatorC {

    /**
     * Timed regeneration step. Without replenishment it restores the full limits. With
     * replenishment it checks the bid parameters, adds their amount to the bid side and then the
     * offer side in the configured tier order, and arms the next step. When nothing is left to
     * replenish it refills fully instead. It then builds a price regeneration with state 0 for the
     * handler.
     */
    @Override
    public void regenerateLimit(PriceRegenerationEvent event, String param) {
    	if (log.isDebugEnabled()) {
    		log.debug(new StringBuilder(200).append("CNNRC.regenerateLimit : Begin regenerating price for event=")
                          .append(event).append(",param=").append(param).toString());
    	}
        PriceRegenerationParametersFacade facade = getPriceRegenerationParametersFacade(event);
        // Even this plain refill is done under the event lock, like every other change to the
        // limits.
        if (!facade.isRegenerationWithReplenishment()) {
            synchronized (event) {
                refillTradingLimits(event.getTradingLimits(), event.getAvailableTradingLimits());
            }
        	return;
        }
        MessageHandler handler = event.getPriceRegenerationHandler();
        PriceRegeneration prcRegen;

        // we are allowing regeneration via replenish only for bid and offer as pair

        synchronized (event) {
            // Only the bid parameters drive replenishment, because both sides share one pool and
            // are refilled as a pair.
            PriceRegenerationEventParameters bidEvtParam = event.getBidPriceRegenerationEventParameters();
            
    		long currentTime = System.nanoTime();
            // The step is skipped when the bid parameters are inactive, when their time is later
            // than the current nanoTime reading, or when more invocations were counted than
            // regenerations planned. A call that does not match the current schedule therefore
            // changes no limits.
            if (!bidEvtParam.isActive() || bidEvtParam.getTime() > currentTime || bidEvtParam.getRegenerationInvocationsCount() > bidEvtParam.getRegenerationsCount()) {
            	log.warn(new StringBuilder(200).append("CNNRC.regenerateLimit.WARN : Invalid event param=")
            	 		 .append(bidEvtParam)
            	 		 .append(",currentTime=")
            	 		 .append(currentTime)
                         .append(",event=")
                         .append(event).toString());
            	return;
            }
            // Counted before any limit is added, so the check above stops the run once the
            // invocations exceed the planned regenerations count.
            bidEvtParam.incrementRegenerationInvocationsCount();
            
        	// The same amount goes to both sides; with an amount of 1,000,000, bid and then offer
        	// each receive an addition of 1,000,000 in tier order.
        	double amt = bidEvtParam.getAmount();
            // If neither tier order is set, nothing is added in this step, but the scheduling
            // below still runs.
            if (facade.isLowestToHighestTierRegeneration()) {
                addTradingLimitFromLowestToHighest(event.getTradingLimits(), event.getAvailableTradingLimits(), amt, true);
                addTradingLimitFromLowestToHighest(event.getTradingLimits(), event.getAvailableTradingLimits(), amt, false);
            } else if (facade.isHighestToLowestTierRegeneration()) {
                addTradingLimitFromHighestToLowest(event.getTradingLimits(), event.getAvailableTradingLimits(), amt, true);
                addTradingLimitFromHighestToLowest(event.getTradingLimits(), event.getAvailableTradingLimits(), amt, false);
            }
            // calculateAmt is false, so the amount and count stored when the trade was taken are
            // kept; the gap is measured after this step's addition.
            boolean scheduleNext = scheduleNextRegeneration(event, true, facade, false);
            if (!scheduleNext) {
            	// Once the remaining gap is 0.001 or less, the leftover is closed by a full refill
            	// rather than by another periodic addition.
            	refillTradingLimits(event.getTradingLimits(), event.getAvailableTradingLimits());
            	if (log.isDebugEnabled()) {
            		log.debug(new StringBuilder(300).append("CNNRC.regenerateLimit : No further regenerations scheduled. Event=")
    	         		 .append(event)
	                     .append(",param=")
	                     .append(param).toString());
            	}
            }
            // Built inside the lock, from the limits as they stand after this step.
            prcRegen = preparePriceRegeneration(event, 0);
        }

        // The handler is not notified while rapid fire is enabled and the event is in its
        // rapid-fire period; otherwise it is called here, outside the lock.
        if (!facade.isRapidFireEnabled() ||
        		!event.isRapidFirePeriod()) {
        	invokeRegenerationHandler(prcRegen, handler, null);
        }
    	if (log.isDebugEnabled()) {
    		log.debug(new StringBuilder(200).append("CNNRC.regenerateLimit : End regenerating price for event=")
                          .append(event).append(",param=").append(param).toString());
    	}
    }

    /**
     * Arms or cancels the next timed regeneration for the chosen side, based on the overall gap
     * between the configured and available limits. The 0.001 threshold treats tiny floating-point
     * remainders as fully replenished. With calculateAmt true, the periodic amount and number of
     * regenerations are recomputed from the whole gap, as after a trade. With false, the values
     * already stored are kept. Returns true only when a regeneration was scheduled.
     */
    @Override
    protected boolean scheduleNextRegeneration(
			PriceRegenerationEvent event, boolean isBid, PriceRegenerationParametersFacade facade,
			boolean calculateAmt) {
		
        PriceRegenerationEventParameters evtParam = isBid? event.getBidPriceRegenerationEventParameters() : event.getOfferPriceRegenerationEventParameters();
        double totalReplenishAmt = getTotalReplenishAmount(event, isBid);
        if (totalReplenishAmt > 0.001) {
        	if (calculateAmt) {
                evtParam.setAmount(calculatePeriodicReplenishAmount(event, facade, totalReplenishAmt));
                evtParam.setRegenerationsCount(calculateRegenerationsCount(event, facade, totalReplenishAmt));
        	}
    		if (log.isDebugEnabled()) {
        		log.debug(new StringBuilder(300).append("CNNRC.scheduleNextRegeneration : Schedule Regeneration for amount=")
                          .append(evtParam.getAmount())
                          .append(",event=")
                          .append(event).append(",isBid=")
                          .append(isBid).toString());
        	}
            schedulePriceRegeneration(event, facade.getRegenerationFrequencyInNanos(), evtParam, isBid);
            return true;
        } else {
    		cancelPriceRegeneration(event, evtParam, isBid);                	
            return false;
        }
	}
    
    /**
     * isBid is ignored because both sides share one pool. The gap is the configured trading limit
     * minus the available one; for example, 10,000,000 minus 7,000,000 leaves 3,000,000 to
     * replenish.
     */
    @Override
    protected double getTotalReplenishAmount(PriceRegenerationEvent event, boolean isBid) {
  		return event.getTradingLimits().getTradingLimit() - event.getAvailableTradingLimits().getTradingLimit();
    }
    

    
    /**
     * The gap is measured against the old limits before they are replaced. The same gap is then
     * deducted from a copy of the new limits on both sides, so availability stays below the new
     * limits by what was already taken. Always returns false.
     */
    @Override
    protected boolean handleTradingLimitChange (PriceRegenerationEvent event, 
                                                PriceRegenerationParametersFacade facade, 
                                                PriceRegeneration newLimits) {
    	
		double replenishAmt = getTotalReplenishAmount(event, true);
		
		event.setTradingLimits(newLimits.copy());
		
		if (replenishAmt > 0.001) {
            PriceRegeneration newAvailableLimits = newLimits.copy();
            // Deduction uses the same tier order that takeTradingLimit uses for trades under each
            // regeneration mode.
            if (facade.isLowestToHighestTierRegeneration()) {
                deductTradingLimitFromHighestToLowest(newAvailableLimits, replenishAmt, true);
                deductTradingLimitFromHighestToLowest(newAvailableLimits, replenishAmt, false);
            } else {
                deductTradingLimitFromLowestToHighest(newAvailableLimits, replenishAmt, true);
                deductTradingLimitFromLowestToHighest(newAvailableLimits, replenishAmt, false);
            }
            event.setAvailableTradingLimits(newAvailableLimits);	
            
            PriceRegenerationEventParameters evtParam = event.getBidPriceRegenerationEventParameters();

            // With periodic fixed-time regeneration, the gap is spread over the regenerations
            // still pending, or over one if none are pending. For example, a gap of 3,000,000 with
            // 3 pending gives 1,000,000 per regeneration and a count of 3.
            if (facade.isPeriodicFixedTimeRegeneration()) {
            	int pendingRegen = evtParam.getPendingRegenerations();
            	int freq = pendingRegen > 0 ? pendingRegen : 1; 
            	evtParam.setAmount(replenishAmt/freq);
            	evtParam.setRegenerationsCount(freq);
            	// If no regeneration is active, one is armed with these values; calculateAmt false
            	// keeps them as set here.
            	if (!evtParam.isActive()) {
            		scheduleNextRegeneration(event, true, facade, false);
            	}
            } else {
            	// Otherwise the amount stays the configured fixed step, and only the number of
            	// regenerations is recomputed for the new gap.
            	evtParam.setAmount(event.getPriceRegenerationParameters().getAmount());
                evtParam.setRegenerationsCount(calculateRegenerationsCount(event, facade, replenishAmt));
            }
			
		} else {
            // With no shortfall, availability is set equal to the new limits.
            event.setAvailableTradingLimits(newLimits.copy());
		}
		
		// Measured again against the new limits; when nothing is left to replenish, the bid
		// parameters are suspended.
		replenishAmt = getTotalReplenishAmount(event, true);
		boolean shouldReplenish = replenishAmt > 0.001;
		
		if (!shouldReplenish) {
			event.getBidPriceRegenerationEventParameters().suspend();
		}
		
		return false;
	}

    /**
     * Finds the event from the key stored on the trade, then applies the shared take logic.
     */
    @Override
    public boolean takeTradingLimit (PriceRegenerationTrade trade, MessageHandler handler) {
    	PriceRegenerationEvent event = getPriceRegenerationEventFromKey(trade);
    	return takeTradingLimit(trade, handler, event);
    }
    
    /**
     * Finds the event for the trade and the given trading party, then applies the shared take
     * logic.
     */
    @Override
    public boolean takeTradingLimit (PriceRegenerationTrade trade, MessageHandler handler, 
    		TradingParty priceRegenTradingParty) {
    	PriceRegenerationEvent event = getPriceRegenerationEvent(trade, priceRegenTradingParty);
    	return takeTradingLimit(trade, handler, event);
    }
    
    /**
     * A missing event, or one set to no regeneration, lets the trade through with result true. A
     * failed validation returns false before any limit changes. On success the amount is taken
     * from both sides, replenishment or a blackout starts, and the handler is notified outside the
     * lock.
     */
    private boolean takeTradingLimit (PriceRegenerationTrade trade, MessageHandler handler, 
    		PriceRegenerationEvent event) {

        boolean result = true;	
    	
        if (event != null) {
        	// The key is set before any check, so even a trade rejected by validation carries the
        	// event name.
        	trade.setPriceRegenerationKey(event.getName());
            PriceRegenerationParametersFacade facade = getPriceRegenerationParametersFacade(event);
            if (facade.isNoPriceRegeneration()) {
                return result;
            }
            double amt = getTradeAmount(trade);
            int tier = trade.getAcceptedQuoteTier();
            boolean isBid = isBid(trade);
            PriceRegeneration prcRegen = null;
            String eventName = null;
            double acceptedTierLimit = -1;
            double [] acceptedTierLimitArray = null;
            synchronized (event) {
            	if (!validateTradeRequest(event, trade, amt, tier, isBid, facade)) {
            		return false;
            	}
                // A non-null handler replaces the one stored on the event, which regenerateLimit
                // later uses for timed steps.
                if (handler != null) {
                    event.setPriceRegenerationHandler(handler);                    
                }
                PriceRegeneration availableLimits = event.getAvailableTradingLimits();
                // When neither regeneration mode is set, no limit is deducted and result stays
                // true.
                if (facade.isRegenerationWithReplenishment() || facade.isRegenerationWithoutReplenishment()) {
                    if (facade.isLowestToHighestTierRegeneration()) {
                    	// The trade side is deducted first, and the opposite side only if that
                    	// succeeded. If the opposite side lacks liquidity, the amount is added
                    	// back to the trade side in the same tier order, reversing the first
                    	// deduction.
                    	result = deductTradingLimitFromHighestToLowest(availableLimits, amt, isBid);
                    	if (result) {
                    		result = deductTradingLimitFromHighestToLowest(availableLimits, amt, !isBid);
                    		if (!result) {
                    			addTradingLimitFromHighestToLowest(event.getTradingLimits(), availableLimits, amt, isBid);
                    		}
                    	}
                    } else {
                        result = deductTradingLimitFromLowestToHighest(availableLimits, amt, isBid);
                    	if (result) {
                    		result = deductTradingLimitFromLowestToHighest(availableLimits, amt, !isBid);
                    		if (!result) {
                    			addTradingLimitFromLowestToHighest(event.getTradingLimits(), availableLimits, amt, isBid);
                    		}
                    	}
                    	
                    }
                    if (log.isDebugEnabled()) {
                		log.debug(new StringBuilder(300).append("CNNRC.takeTradingLimit : Trade amount=")
                        		.append(amt)
                        		.append(",isBid=")
                        		.append(isBid)
                        		.append(",result=")
                        		.append(result)
                        		.append(",event=")
                        		.append(event).toString());
                	}
                    
                    if (result) {
                    	trade.setPriceRegenerationState(1);
                    	if (facade.isRegenerationWithReplenishment()) {
                            // calculateAmt true recomputes the periodic amount and count from the
                            // gap this trade widened. If a rapid-fire period starts, the event
                            // name is passed on to the handler call.
                            scheduleNextRegeneration(event, true, facade, true);
            			if (startRapidFirePeriod(event, trade, facade)) {
		                        eventName = event.getName();
	            			}
                    	} else {                    		
                    		// Without replenishment, no timed regeneration follows: both sides'
                    		// parameters are suspended and a blackout until the next quote starts.
                    		startBlackoutUntilNextQuote(event, trade, facade);
                 			event.getBidPriceRegenerationEventParameters().suspend();
                    		event.getOfferPriceRegenerationEventParameters().suspend();
                    	}
                        // Built with state 1 inside the lock; the accepted tier limit array
                        // returned next is used only in the log below.
                        prcRegen = preparePriceRegeneration(event, 1);
                        acceptedTierLimitArray =  addAcceptedTierLimit(event, trade, amt, tier, isBid, facade);
                    } else {
                    	trade.setPriceRegenerationState(3);
                    	log.info(new StringBuilder(200).append("CNNRC.takeTradingLimit : Insufficient available trading limit. Rejecting trade Id=")
                        		.append(trade.getTransactionID())
                        		.append(",tradeAmt=")
                        		.append(amt)
                                .append(",tierMatchedAmt=")
                                .append(trade.getTierMatchedAmount() == null ? '-' : trade.getTierMatchedAmount().toString())
                                .append(",event=")
                                .append(event).toString());	
                    	// A rejection leaves result false, so no handler call follows and false is
                    	// returned.
                    	trade.setRejectReason("Liquidity has been completely used");
                    }
                }
                
                // Recorded for accepted and rejected trades alike, once validation has passed.
                event.setLastTradeTransactionId(trade.getTransactionID());
            }
            if (result) {                
                log.info(new StringBuilder(200).append("CNNRC.takeTradingLimit : price regen done for trade=")
                         .append(trade.getTransactionID())
                         .append(",key=")
                         .append(trade.getPriceRegenerationKey())
                         .append(",tier=")
                         .append(tier)
                         .append(",regen=")
                         .append(prcRegen)
                         .append(",tierMatchedAmt=")
                         .append(trade.getTierMatchedAmount() == null ? ' ' : trade.getTierMatchedAmount().toString())
                         .append(",accTierLimit=")
                         .append(acceptedTierLimitArray == null ? -1 : Arrays.toString(acceptedTierLimitArray)).toString());
                    
                
                // Runs outside the event lock; eventName is null unless a rapid-fire period
                // started during this trade.
                invokeRegenerationHandler(prcRegen, handler, eventName);
            }                        
        } else {
            // With no event found, the trade goes through with result true and no limit is
            // touched.
            log.info(new StringBuilder(200).append("CNNRC.takeTradingLimit : no price regeneration event found. tp=")
                 .append(trade.getCounterpartyA())
                 .append(",ccyPair=")
                 .append(getTradeCurrencyPair(trade)).toString());
        }
        return result;
    }

    /**
     * Adjust the number of available trading limits by removing the trade
     * trade - The trade
     * handler - the handler to be invoked to notify of regeneration
     **/
    @Override
    public boolean undoTakeTradingLimit (PriceRegenerationTrade trade, MessageHandler handler) {
            
        // result is never changed below, so true is returned on every path, including when no
        // event is found.
        boolean result = true;

        PriceRegenerationEvent event = getPriceRegenerationEventFromKey( trade);
        if (event != null) {
        	// State 2 is set before the no-regeneration check, so it is recorded even when the
        	// limits stay untouched.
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
	                // Adds the amount back to both sides, matching the deduction from both sides
	                // in takeTradingLimit, in the tier order that regeneration uses.
	                if (facade.isLowestToHighestTierRegeneration()) {
	                    addTradingLimitFromLowestToHighest(tradingLimits, availableLimits, amt, isBid);
	                    addTradingLimitFromLowestToHighest(tradingLimits, availableLimits, amt, !isBid);
	                } else {
	                	addTradingLimitFromHighestToLowest(tradingLimits, availableLimits, amt, isBid);
	                	addTradingLimitFromHighestToLowest(tradingLimits, availableLimits, amt, !isBid);
	                }
	                if (log.isDebugEnabled()) {
	            		log.debug(new StringBuilder(300).append("CNNRC.undoTakeTradingLimit : Trade amount=")
	                    		.append(amt)
	                    		.append(",isBid=")
	                    		.append(isBid)
	                    		.append(",result=")
	                    		.append(result)
	                    		.toString());
	            	}
                	// The gap has shrunk, so the amount and count are recomputed;
                	// scheduleNextRegeneration cancels the timer if the gap is now 0.001 or below.
                	if (facade.isRegenerationWithReplenishment()) {
                        scheduleNextRegeneration(event, true, facade, true);
            			// State 2 is passed so the rapid-fire check can judge this undo.
            			if (shouldEndRapidFirePeriod(event, trade, 2)) {
            				endRapidFirePeriod (event, false);
	            		}
                    }
                    	                 
	                // Built with state 2 under the lock; it remains null when neither regeneration
	                // mode is set.
	                prcRegen = preparePriceRegeneration(event, 2);
                }
                // The last trade id is updated for undos too, while the event is still locked.
                event.setLastTradeTransactionId(trade.getTransactionID());
            }
            invokeRegenerationHandler(prcRegen, handler, null);
        } else {
            log.warn("NoNettingRegenCalc.undoTakeTradingLimit.WARN : no price regeneration event found.");
        }
        return result;
    }
}
