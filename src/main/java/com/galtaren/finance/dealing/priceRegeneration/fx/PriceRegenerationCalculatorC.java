package com.galtaren.finance.dealing.priceRegeneration.fx;

import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegeneration;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationCalculator;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEvent;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationEventParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationFactory;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParameters;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationParametersFacade;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationTimerTask;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationTimerTaskC;
import com.galtaren.finance.dealing.priceRegeneration.PriceRegenerationTrade;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationFactory;
import com.galtaren.finance.dealing.priceRegeneration.configuration.PriceRegenerationConfigurationMBean;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.math.MathUtil;
import com.galtaren.message.MessageFactory;
import com.galtaren.message.MessageHandler;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Implements common price regeneration features.
 */
public abstract class PriceRegenerationCalculatorC extends CalculatorC implements
		PriceRegenerationCalculator {

	/**
	 * price regeneration configurations.
	 */
	protected static PriceRegenerationConfigurationMBean _configMBean = PriceRegenerationConfigurationFactory
			.getPriceRegenerationConfigurationMBean();

	/**
	 * Amount to approximate while doing trading limit checks.
	 */
	static double acceptanceToleranceAmount = MathUtil.pow10(_configMBean
			.getAcceptanceToleranceFactor());

	/**
	 * Logs price regeneration events.
	 */
	protected static Log prcRegenLog = LogFactory
			.getLog(PriceRegenerationCalculatorC.class);
	
	/**
	 * Schedules price regeneration timer tasks.
	 */
	public static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(5);

	public void applyTradingLimits(Quote quote, TradingParty tp,
			boolean isMultiTier) {
		String ccyPairStr = getQuoteCurrencyPair(quote);
		double[][] limits = extractLimits(quote, isMultiTier);
		applyTradingLimits(quote.getOrganization(), tp, ccyPairStr, true,
				limits[0], limits[1], isMultiTier, quote, true);
	}
	
	public void applyTradingLimits(Organization org, TradingParty tp,
			String ccyPair, double[] bidLimits, double[] offerLimits,
			boolean isMultiTier) {
		applyTradingLimits(org, tp, ccyPair, true, bidLimits, offerLimits,
				isMultiTier, null, true);
	}

	public void applyTradingLimits(Organization org, TradingParty tp,
			String ccyPair, boolean registerLimits, double[] bidLimits,
			double[] offerLimits, boolean isMultiTier) {
		applyTradingLimits(org, tp, ccyPair, registerLimits, bidLimits,
				offerLimits, isMultiTier, null, true);
	}

	public void applyTradingLimits(Quote quote, TradingParty tp,
			boolean isMultiTier, boolean applyLimitsOnQuote) {
		String ccyPairStr = getQuoteCurrencyPair(quote);
		double[][] limits = extractLimits(quote, isMultiTier);
		applyTradingLimits(quote.getOrganization(), tp, ccyPairStr, true,
				limits[0], limits[1], isMultiTier, quote, applyLimitsOnQuote);
	}

	public PriceRegeneration getPriceRegeneration(Quote quote,
			boolean isMultiTier) {
		PriceRegeneration prcRegen = PriceRegenerationFactory
				.newPriceRegeneration();
		double[][] limits = extractLimits(quote, isMultiTier);
		prcRegen.setBidTiers(limits[0]);
		prcRegen.setOfferTiers(limits[1]);
		prcRegen.calculateLimit();
		return prcRegen;
	}

	public void applyPriceRegeneration(Quote quote,
			PriceRegeneration prcRegen, boolean isMultiTier) {
		final Collection quotePrices = quote.getQuotePrices();
		double bidLimit = 0;
		double offerLimit = 0;
		// toArray is called on every iteration; for multi-tier quotes the published amount is the
		// running sum, for example per-tier [1,2] gives [1,3].
		for (int index = 0; index < quotePrices.size(); index++) {
			FXLegDealingPrice fxDp = (FXLegDealingPrice) quotePrices.toArray()[index];
			if (fxDp.getGroupIndex() == 0) {
				final double tierLimit = prcRegen.getBidTierLimit(fxDp
						.getTier());
				bidLimit += tierLimit;
				fxDp.setDealtAmount(isMultiTier ? bidLimit : tierLimit);
			} else {
				final double tierLimit = prcRegen.getOfferTierLimit(fxDp
						.getTier());
				offerLimit += tierLimit;
				fxDp.setDealtAmount(isMultiTier ? offerLimit : tierLimit);
			}
		}
	}

	public boolean isPriceRegenerationScheduled(Organization org,
			TradingParty tp, String ccyPair) {
		return isPriceRegenerationScheduled(PriceRegenerationEventCacheC
				.getInstance().getPriceRegenerationEvent(org.getShortName(),
						tp.getShortName(), ccyPair));
	}

	public boolean startRapidFirePeriod(PriceRegenerationEvent event,
			PriceRegenerationTrade trade, PriceRegenerationParametersFacade facade) {
		boolean started = false;
		if (facade.isRapidFireEnabled()) {
			if (log.isDebugEnabled()) {
				log
						.debug("PRC.startRapidFirePeriod : Starting rapid fire period for event="
								+ event);
			}
			// A second trade during an active period neither extends nor restarts it; the first
			// trade's order and transaction id are kept.
			if (!event.isRapidFirePeriod()) {
				event.setRapidFirePeriod(true);
				event.setRapidFireTriggeredTime(new Date());
				event.setRapidFireTransactionId(trade.getTransactionID());
				event.setRapidFireOrderId(getOrderId(trade));
				PriceRegenerationTimerTask rapidTimerTask = new PriceRegenerationTimerTaskC(
						event, getRapidFireEventKey(event));
				event.setRapidFireTimerTask(rapidTimerTask);
				// The period length from the facade is taken as milliseconds.
				scheduler.schedule(rapidTimerTask, facade.getRapidFirePeriod(),
						TimeUnit.MILLISECONDS);

				started = true;
			} else {
				if (log.isDebugEnabled()) {
					log
							.debug("PRC.startRapidFirePeriod : Rapid fire period already started. Event :  "
									+ event);
				}
			}
		}
		return started;
	}

	public void endRapidFirePeriod(PriceRegenerationEvent event,
			boolean isPublishPriceRegen) {
		PriceRegeneration prcRegen = null;
		boolean publish = false;
		// Flags are cleared and the timer cancelled under the event lock so that a concurrent
		// trade check and timer expiry cannot both end the same period; the handler is called
		// after the lock is released.
		synchronized (event) {
			if (log.isDebugEnabled()) {
				log
						.debug("PRC.endRapidFirePeriod : Ending rapid fire period for event="
								+ event);
			}
			if (event.isRapidFirePeriod()) {
				log
						.info(new StringBuilder(200)
								.append(
										"PRC.endRapidFirePeriod : Rapid fire period ended for event=")
								.append(event.getName()).append(",txId=")
								.append(event.getRapidFireTransactionId())
								.toString());

				event.setRapidFirePeriod(false);
				event.setRapidFireOrderId(null);
				event.setRapidFireTransactionId(null);
				event.setRapidFireTriggeredTime(null);

				if (isPublishPriceRegen) {
					publish = true;
					// State 0 is passed as the state of the published regeneration.
					prcRegen = preparePriceRegeneration(event, 0);
				}

				PriceRegenerationTimerTask timerTask = event
						.getRapidFireTimerTask();
				if (timerTask != null) {
					timerTask.cancel();
				}
			}
		}

		if (publish) {
			invokeRegenerationHandler(prcRegen, event
					.getPriceRegenerationHandler(), null);
		}
	}

	public boolean isInRapidFirePeriod(Organization org, TradingParty tp,
			String ccyPair) {
		return isInRapidFirePeriod(PriceRegenerationEventCacheC.getInstance()
				.getPriceRegenerationEvent(org.getShortName(),
						tp.getShortName(), ccyPair));
	}

	public boolean startBlackoutUntilNextQuote(PriceRegenerationEvent event,
			PriceRegenerationTrade trade, PriceRegenerationParametersFacade facade) {
		if (facade.isAllowOnlyOneMatchPerQuote()) {
			event.setBlackoutUntilNextQuote(true);
			event.setLastQuoteProviderRateId(getProviderRateId(trade));
			return true;
		}
		return false;
	}

	public void endBlackoutUntilNextQuote(PriceRegenerationEvent event) {
		event.setBlackoutUntilNextQuote(false);
		event.setLastQuoteProviderRateId(null);
	}

	public boolean isInBlackoutUntilNextQuote(Organization org,
			TradingParty tp, String ccyPair) {
		return isInBlackoutUntilNextQuote(PriceRegenerationEventCacheC
				.getInstance().getPriceRegenerationEvent(org.getShortName(),
						tp.getShortName(), ccyPair));
	}

	/**
	 * Schedule next periodic regeneration timer task.
	 * 
	 * @param event
	 *            price regeneration event for which next periodic regeneration
	 *            to be scheduled
	 * @param isBid
	 *            true if regeneration to be done on bid tiers
	 * @param facade
	 * 			  event specific configuration facade
	 * 
	 * @return true if there are more pending regeneration.
	 */
	protected abstract boolean scheduleNextRegeneration(
			PriceRegenerationEvent event, boolean isBid, PriceRegenerationParametersFacade facade,
			boolean isNewQuote);

	/**
	 * Get total regeneration amount
	 * 
	 * @param event
	 *            price regeneration event for which total regeneration amount
	 *            to be returned
	 * @param isBid
	 *            true if regeneration amount needed on bid tiers
	 * 
	 * @return total amount for regeneration
	 */
	protected abstract double getTotalReplenishAmount(
			PriceRegenerationEvent event, boolean isBid);

	/**
	 * Handle change in tier structure of the quote incoming from provider. It
	 * is upto you how you want to modify the tier structure to account for
	 * trades that have already happened.
	 * 
	 * @param event
	 *            price regeneration event for which tier structure has changed.
	 * @param facade
	 *            event specific price regeneration parameters facade
	 * @param newTradingLimits
	 *            new trading limits incase client wants ready made tiers.
	 * 
	 * @return true if need to publish next trading limits to provider.
	 */
	protected abstract boolean handleTradingLimitChange(
			PriceRegenerationEvent event, PriceRegenerationParametersFacade facade,
			PriceRegeneration newTradingLimits);

	/**
	 * Schedule price regeneration after some time.
	 * 
	 * @param event
	 *            price regeneration event which requires a regeneration to be
	 *            scheduled.
	 * @param dt
	 *            time to nanoseconds after with a regeneration to be scheduled
	 * @param evtParam
	 *            bid or offer parameters of price regeneration event parameters
	 *            for which regeneration is to be scheduled.
	 * @param isBid
	 *            true if bid, false if offer
	 */
	protected void schedulePriceRegeneration(PriceRegenerationEvent event,
			long dt, PriceRegenerationEventParameters evtParam, boolean isBid) {
		// Nothing is scheduled when the amount is zero or negative, and in that case the
		// parameters are not resumed either.
		if (evtParam.getAmount() > 0) {
			evtParam.resume();
			PriceRegenerationTimerTask timerTask = isBid ? event
					.getBidPriceRegenerationTimerTask() : event
					.getOfferPriceRegenerationTimerTask();
			// An already active timer is kept, so rescheduling while one is pending does not
			// shorten or extend the current wait; only the amount is resumed.
			if (timerTask == null || !timerTask.isActive()) {
				// The due time is stored as an absolute nanoTime value; dt is relative
				// nanoseconds, for example 2_000_000_000 for two seconds.
				evtParam.setTime(dt + System.nanoTime());

				timerTask = new PriceRegenerationTimerTaskC(event,
						getEventParametersKey(evtParam, isBid));
				if (isBid) {
					event.setBidPriceRegenerationTimerTask(timerTask);
				} else {
					event.setOfferPriceRegenerationTimerTask(timerTask);
				}
				scheduler.schedule(timerTask, dt, TimeUnit.NANOSECONDS);
			}
		}
	}

	/**
	 * Cancel the price regeneration.
	 * 
	 * @param event
	 *            price regeneration event for which price regeneration needs to
	 *            be cancelled
	 * @param evtParam
	 *            bid or offer parameters of price regeneration event parameters
	 *            for which regeneration is to be cancelled
	 * @param isBid
	 *            true if bid, false if offer
	 */
	protected void cancelPriceRegeneration(PriceRegenerationEvent event,
			PriceRegenerationEventParameters evtParam, boolean isBid) {
		// The parameters are suspended even if no timer task exists.
		evtParam.suspend();
		PriceRegenerationTimerTask timerTask = isBid ? event
				.getBidPriceRegenerationTimerTask() : event
				.getOfferPriceRegenerationTimerTask();
		if (timerTask != null) {
			timerTask.cancel();
		}
	}

	/**
	 * Deduct the amount from the lowest tier onwards.
	 * 
	 * @param availableLimits
	 *            total trading limits
	 * @param amount
	 *            amount to be deducted
	 * @param isBid
	 *            indicates if amount to be deducted from bid or offer tiers.
	 * 
	 * @return true if limits were available to deduct
	 */
	protected boolean deductTradingLimitFromLowestToHighest(
			PriceRegeneration availableLimits, double amount, boolean isBid) {
		double amt = amount;
		double limitAmt = isBid ? availableLimits.getBidLimit()
				: availableLimits.getOfferLimit();
		// The tolerance permits a trade slightly above the remaining limit; the tiers then deduct
		// only what they hold, so the deduction stops at the limit and never drives a tier
		// negative. For example, with tiers [3,2] and amount 4, the lowest-first order leaves
		// [0,1], and the highest-first order leaves [1,0].
		if (amt <= limitAmt + acceptanceToleranceAmount) {
			double[] tiers = isBid ? availableLimits.getBidTiers()
					: availableLimits.getOfferTiers();

			// The 0.001 cutoff stops the loop on floating point residue left after repeated
			// subtraction.
			for (int index = 0; index < tiers.length && amt > 0.001; index++) {
				double tierLimit = tiers[index];
				double deductAmt = tierLimit < amt ? tierLimit : amt;
				availableLimits.updateTierLimit(index, -deductAmt, isBid);
				availableLimits.updateLimit(-deductAmt, isBid);
				amt -= deductAmt;
			}
			return true;
		}
		return false;
	}

	/**
	 * Deduct the amount from the highest tier downwards.
	 * 
	 * @param availableLimits
	 *            total trading limits
	 * @param amount
	 *            amount to be deducted
	 * @param isBid
	 *            indicates if amount to be deducted from bid or offer tiers.
	 * 
	 * @return true if limits were available to deduct
	 */
	protected boolean deductTradingLimitFromHighestToLowest(
			PriceRegeneration availableLimits, double amount, boolean isBid) {
		double amt = amount;
		double limitAmt = isBid ? availableLimits.getBidLimit()
				: availableLimits.getOfferLimit();
		if (amt <= limitAmt + acceptanceToleranceAmount) {
			double[] tiers = isBid ? availableLimits.getBidTiers()
					: availableLimits.getOfferTiers();

			for (int index = tiers.length - 1; index >= 0 && amt > 0.001; index--) {
				double tierLimit = tiers[index];
				double deductAmt = tierLimit < amt ? tierLimit : amt;
				availableLimits.updateTierLimit(index, -deductAmt, isBid);
				availableLimits.updateLimit(-deductAmt, isBid);
				amt -= deductAmt;
			}
			return true;
		}
		return false;
	}

	/**
	 * Refill entire trading limits from bid and offer tiers.
	 * 
	 * @param tradingLimits
	 *            total trading limits
	 * @param availableLimits
	 *            available limits which would be made same as total trading
	 *            limits
	 */
	protected void refillTradingLimits(PriceRegeneration tradingLimits,
			PriceRegeneration availableLimits) {
		refillTradingLimits(tradingLimits, availableLimits, true);
		refillTradingLimits(tradingLimits, availableLimits, false);
	}

	/**
	 * Refill trading limits from bid or offer tiers.
	 * 
	 * @param tradingLimits
	 *            total trading limits
	 * @param availableLimits
	 *            available limits corresponding to bid or offer
	 * @param isBid
	 *            flag to indicate if refilling to be done from bid or offer
	 */
	protected void refillTradingLimits(PriceRegeneration tradingLimits,
			PriceRegeneration availableLimits, boolean isBid) {
		double[] limitTiers = isBid ? tradingLimits.getBidTiers()
				: tradingLimits.getOfferTiers();
		double[] availableTiers = isBid ? availableLimits.getBidTiers()
				: availableLimits.getOfferTiers();
		double limitAmount = 0.0;
		for (int index = 0; index < limitTiers.length; index++) {
			limitAmount += limitTiers[index];
			// Available tiers are overwritten in place, so both sets must have the same tier count
			// for each side.
			availableTiers[index] = limitTiers[index];
		}
		availableLimits.setLimit(limitAmount, isBid);
	}

	/**
	 * Add the amount from the lowest tier onwards.
	 * 
	 * @param tradingLimits
	 *            total trading limits
	 * @param availableLimits
	 *            available trading limits into which amount needs to be added.
	 * @param amount
	 *            amount to be added
	 * @param isBid
	 *            indicates if amount to be added from bid or offer tiers.
	 */
	protected void addTradingLimitFromLowestToHighest(
			PriceRegeneration tradingLimits,
			PriceRegeneration availableLimits, double amount, boolean isBid) {
		double amt = amount;
		double[] limitTiers = isBid ? tradingLimits.getBidTiers()
				: tradingLimits.getOfferTiers();
		double[] availableTiers = isBid ? availableLimits.getBidTiers()
				: availableLimits.getOfferTiers();
		for (int index = 0; index < limitTiers.length; index++) {
			if (amt > 0) {
				final double tierLimit = limitTiers[index];
				final double availableLimit = availableTiers[index];
				final double diff = tierLimit - availableLimit;
				// A tier is only topped up to its total limit; amount beyond what all tiers lack
				// is dropped. For example, total [5,5], available [5,2] and amount 4 give [5,5],
				// and 1 is unused.
				if (diff > 0) {
					final double addAmt = (diff > amt) ? amt : diff;
					availableLimits.updateTierLimit(index, addAmt, isBid);
					availableLimits.updateLimit(addAmt, isBid);
					amt -= addAmt;
				}
			}
		}
	}

	/**
	 * Add the amount from the highest tier to lowest.
	 * 
	 * @param tradingLimits
	 *            total trading limits
	 * @param availableLimits
	 *            available trading limits into which amount needs to be added.
	 * @param amount
	 *            amount to be added
	 * @param isBid
	 *            indicates if amount to be added from bid or offer tiers.
	 */
	protected void addTradingLimitFromHighestToLowest(
			PriceRegeneration tradingLimits,
			PriceRegeneration availableLimits, double amount, boolean isBid) {
		double amt = amount;
		double[] limitTiers = isBid ? tradingLimits.getBidTiers()
				: tradingLimits.getOfferTiers();
		double[] availableTiers = isBid ? availableLimits.getBidTiers()
				: availableLimits.getOfferTiers();
		for (int index = limitTiers.length - 1; index >= 0; index--) {
			if (amt > 0) {
				final double tierLimit = limitTiers[index];
				final double availableLimit = availableTiers[index];
				final double diff = tierLimit - availableLimit;
				if (diff > 0) {
					final double addAmt = (diff > amt) ? amt : diff;
					availableLimits.updateTierLimit(index, addAmt, isBid);
					availableLimits.updateLimit(addAmt, isBid);
					amt -= addAmt;
				}
			}
		}
	}

	/**
	 * Calculate the periodic replenish amount
	 * 
	 * @param event
	 *            price regeneration event for which replenish amount needs to
	 *            be calculated
	 * @param facade
	 *             event specific price regeneration parameters facade
	 * @param replenishAmt
	 *            total replenish amount to be divided over time.
	 * 
	 * @return periodic replenish amount.
	 */
	protected double calculatePeriodicReplenishAmount(
			PriceRegenerationEvent event,
			PriceRegenerationParametersFacade facade, double replenishAmt) {
		double amt = 0.0;
		PriceRegenerationParameters prcRegen = event
				.getPriceRegenerationParameters();
		if (facade.isPeriodicFixedAmountRegeneration()) {
			amt = prcRegen.getAmount();
		} else if (facade.isPeriodicFixedTimeRegeneration()) {
			if (prcRegen.getInterval() > 0
					&& facade.getPeriodicFixedTimeRegenerationFrequency() > 0) {
				final int interval = event.getPriceRegenerationParameters()
						.getInterval();
				final int freq = facade
						.getPeriodicFixedTimeRegenerationFrequency();

				// When the interval is not greater than the frequency, a single regeneration
				// restores the whole amount. For example, interval 10 and frequency 3 give 3 regenerations,
				// so the amount per regeneration is replenishAmt/3.
				final int regenCount = (interval > freq) ? interval / freq
						: 1;
				amt = replenishAmt / regenCount;
			} else {
				log
						.warn("PRC.calculateReplenishAmount : Invalid price regeneration frequency or interval. Interval : "
								+ prcRegen.getInterval()
								+ " Frequency : "
								+ facade
										.getPeriodicFixedTimeRegenerationFrequency());
			}
		}
		return amt;
	}

	/**
	 * Calculate the count of regenerations.
	 * 
	 * @param event
	 *            price regeneration event for which regeneration count needs to
	 *            be calculated
	 * @param facade
	 *             event specific price regeneration parameters facade
	 * @param totalReplenishAmt
	 *            total replenish amount to be divided over time.
	 * 
	 * @return regenerations count.
	 */
	protected int calculateRegenerationsCount(PriceRegenerationEvent event,
			PriceRegenerationParametersFacade facade, double totalReplenishAmt) {
		int regen = 0;
		PriceRegenerationParameters prcRegen = event
				.getPriceRegenerationParameters();
		if (facade.isPeriodicFixedAmountRegeneration()) {
			// Subtracting 0.001 keeps float residue from adding an extra regeneration. For
			// example, a total of 10.0000001 with amount 5 gives 2, not 3. An amount of zero gives
			// a division by zero on doubles, not an exception.
			regen = (int) Math.ceil((totalReplenishAmt - .001)
					/ prcRegen.getAmount());
		} else if (facade.isPeriodicFixedTimeRegeneration()) {
			if (prcRegen.getInterval() > 0
					&& facade.getPeriodicFixedTimeRegenerationFrequency() > 0) {
				// Integer division happens before ceil, so the result is floored: interval 10 and
				// frequency 3 give 3.
				regen = (int) Math.ceil(event.getPriceRegenerationParameters()
						.getInterval()
						/ facade.getPeriodicFixedTimeRegenerationFrequency());
			} else {
				log
						.warn("PRC.calculateReplenishAmount : Invalid price regeneration frequency or interval. Interval : "
								+ prcRegen.getInterval()
								+ " Frequency : "
								+ facade
										.getPeriodicFixedTimeRegenerationFrequency());
			}
		}
		return regen;
	}

	/**
	 * Retrieve price regeneration parameters facade registered with event
	 * parameters.
	 * 
	 * @param event
	 *            price regeneration event for which parameters are needed
	 * 
	 * @return price regeneration parameters facade.
	 */
	protected PriceRegenerationParametersFacade getPriceRegenerationParametersFacade(
			PriceRegenerationEvent event) {
		return (PriceRegenerationParametersFacade) event
				.getPriceRegenerationParameters().getFacade(
						"PRICE_REGENERATION_PARAMETERS_FACADE");
	}

	/**
	 * Retrive the currency pair for a quote
	 * 
	 * @param quote
	 *            quote object
	 * 
	 * @return currency pair string
	 */
	protected String getQuoteCurrencyPair(Quote quote) {
		try {
			// Only the first quote price is read, so every price in the quote is taken to share
			// one currency pair; an empty quote is logged and gives null.
			FXLegDealingPrice fxDp = (FXLegDealingPrice) quote.getQuotePrices()
					.iterator().next();
			return fxDp.getFXRate().getCurrencyPair().getName();
		} catch (Exception e) {
			log.warn("PRC.getQuoteCurrencyPair : quote : " + quote, e);
		}
		return null;
	}

	/**
	 * Retrive the currency pair for a trade.
	 * 
	 * @param trade
	 *            trade information
	 * 
	 * @return currency pair string
	 */
	protected String getTradeCurrencyPair(PriceRegenerationTrade trade) {
		return trade.getCurrencyPair();
	}

	/**
	 * Retrieve a key for the timer task to be scheduled.
	 * 
	 * @param evtParam
	 *            event parameters for which timer task needs to be scheduled
	 * @param isBid
	 *            if regeneration on bid timer task needs to be scheduled
	 * 
	 * @return timer task key
	 */
	protected String getEventParametersKey(PriceRegenerationEventParameters evtParam, boolean isBid) {
		// The key depends on identity hashCode, so it is unique per parameters object only as far
		// as hash codes are distinct.
		return ( (isBid ? "BID" : "OFFER") + evtParam.hashCode());
	}

	/**
	 * Retrieve rapid fire key for price regeneration event
	 * 
	 * @param event
	 *            price regeneration event for which rapid fire key to be
	 *            constructed.
	 * 
	 * @return rapid fire end key
	 */
	protected String getRapidFireEventKey(PriceRegenerationEvent event) {
		return ("RapidFireEnd" + event.hashCode());
	}

	protected void invokeRegenerationHandler(PriceRegeneration prcRegen,
			MessageHandler handler, String logMessage) {
		try {
			if (logMessage != null) {
				log
						.info(new StringBuilder(200)
								.append("PRC.invokeRegenerationHandler : Rapid fire period triggered. event=")
								.append(logMessage).append(",prcRegen=")
								.append(prcRegen).toString());
			}

			if (prcRegen != null && handler != null) {
				if (log.isDebugEnabled()) {
					log
							.debug("PRC.invokeRegenerationHandler : invoke the handler. PrcRegen="
									+ prcRegen);
				}
				final WorkflowMessage wm = MessageFactory
						.newWorkflowMessage();
				wm.setObject(prcRegen);
				handler.handle(wm);
			}
		} catch (Exception e) {
			log
					.warn(
							"PRC.invokeRegenerationHandler : priceRegen : "
									+ prcRegen, e);
		}
	}

	/**
	 * Retrieve the price regeneration parameters of the trading party, falling
	 * back to those of its organization.
	 * 
	 * @param org
	 *            organization the trading party is looked up in
	 * @param tradingParty
	 *            trading party
	 * 
	 * @return price regeneration parameters or null if no trading party found
	 */
	public static PriceRegenerationParameters getPriceRegenerationParameters(
			Organization org, TradingParty tradingParty) {
		TradingParty tp = CounterpartyUtilC.getTradingParty(tradingParty, org);
		if (tp != null) {
			if (prcRegenLog.isDebugEnabled()) {
				prcRegenLog.debug(new StringBuilder(200)
						.append("PRC.getPriceRegenerationParameters : tp=")
						.append(tp).append(",tpOrg=").append(tp.getOrganization())
						.append(",tp.regenParam=")
						.append(tp.getPriceRegenerationParameters())
						.append(",org.regenParam=")
						.append(tp.getOrganization().getPriceRegenerationParameters())
						.toString());
			}
			// Parameters on the trading party take precedence over those of its organization.
			return tp.getPriceRegenerationParameters() != null ? tp
					.getPriceRegenerationParameters() : tp.getOrganization()
					.getPriceRegenerationParameters();
		}
		prcRegenLog.warn(new StringBuilder(150)
				.append("PRC.getPriceRegenerationParameters : No trading party found. Org=")
				.append(org).append(",tradingParty=").append(tradingParty)
				.toString());
		return null;
	}

	protected double getTradeAmount(PriceRegenerationTrade trade) {
		return trade.getTradeAmount();
	}

	protected boolean isBid(PriceRegenerationTrade trade) {
		return trade.isBid();
	}

	/**
	 * Resize the current tiers to the new tier structure and cap each current
	 * tier at the new tier limit.
	 * 
	 * @param newLimits
	 *            new trading limits
	 * @param currentLimits
	 *            current limits to be adjusted
	 * @param isBid
	 *            if bid or offer tiers to be adjusted
	 */
	protected void adjustTierLimits(PriceRegeneration newLimits,
			PriceRegeneration currentLimits, boolean isBid) {
		double totalLimit = 0.0;
		double[] currentTiers = isBid ? currentLimits.getBidTiers()
				: currentLimits.getOfferTiers();
		double[] newTiers = isBid ? newLimits.getBidTiers() : newLimits
				.getOfferTiers();
		// Resizing keeps the leading tiers and drops tiers beyond the new count; added tiers start
		// at zero.
		if (newTiers.length != currentTiers.length) {
			double[] newCurrentTiers = new double[newTiers.length];
			System.arraycopy(currentTiers, 0, newCurrentTiers, 0,
					newTiers.length > currentTiers.length ? currentTiers.length
							: newTiers.length);
			if (isBid) {
				currentLimits.setBidTiers(newCurrentTiers);
			} else {
				currentLimits.setOfferTiers(newCurrentTiers);
			}
			currentTiers = newCurrentTiers;
		}
		for (int index = 0; index < currentTiers.length; index++) {
			double currentLimit = currentTiers[index];
			double newLimit = newTiers[index];
			// Current tiers are only lowered to the new limits, never raised, so consumed
			// liquidity stays consumed.
			if (currentLimit > newLimit) {
				currentLimits.updateTierLimit(index, newLimit - currentLimit,
						isBid);
				currentLimit = newLimit;
			}
			totalLimit += currentLimit;
		}
		currentLimits.setLimit(totalLimit, isBid);
	}

	/**
	 * Prepare a copy of the available limits to be published, with cumulative
	 * tiers for multi tier events.
	 * 
	 * @param event
	 *            price regeneration event
	 * @param state
	 *            state to be set on the published price regeneration
	 * 
	 * @return price regeneration to be published
	 */
	protected PriceRegeneration preparePriceRegeneration(
			PriceRegenerationEvent event, int state) {
		// The copy is published so that the handler never sees later changes to the event's
		// available limits.
		PriceRegeneration prcRegen = event.getAvailableTradingLimits().copy();
		if (event.isMultiTier()) {
			double bidLimit = 0.0;
			double[] bidTiers = event.getAvailableTradingLimits().getBidTiers();
			// Multi-tier output is cumulative. For example, per-tier values [1,2,3] are published
			// as [1,3,6].
			for (int index = 0; index < bidTiers.length; index++) {
				bidLimit += bidTiers[index];
				prcRegen.setTierLimit(index, bidLimit, true);
			}
			double offerLimit = 0.0;
			double[] offerTiers = event.getAvailableTradingLimits()
					.getOfferTiers();
			for (int index = 0; index < offerTiers.length; index++) {
				offerLimit += offerTiers[index];
				prcRegen.setTierLimit(index, offerLimit, false);
			}
		}
		// The larger of the bid and offer pending counts is published.
		prcRegen.setPendingRegenerations(Math.max(event
				.getBidPriceRegenerationEventParameters()
				.getPendingRegenerations(), event
				.getOfferPriceRegenerationEventParameters()
				.getPendingRegenerations()));
		prcRegen.setRapidFirePeriod(event.isRapidFirePeriod());
		prcRegen.setState(state);
		prcRegen.setBlackoutUntilNextQuote(event.isBlackoutUntilNextQuote());
		prcRegen.setQuoteProviderRateId(event.getLastQuoteProviderRateId());
		prcRegen.setPriceRegenType(event.getPriceRegenerationParameters()
				.getType());
		return prcRegen;
	}

	protected boolean isPriceRegenerationScheduled(PriceRegenerationEvent event) {
		return event != null
				&& (event.getBidPriceRegenerationEventParameters().isActive() || event
						.getOfferPriceRegenerationEventParameters().isActive());
	}

	protected boolean isInRapidFirePeriod(PriceRegenerationEvent event) {
		return event != null && event.isRapidFirePeriod();
	}

	/**
	 * Retrieve the cached price regeneration event for the trade and refresh
	 * its price regeneration parameters.
	 * 
	 * @param trade
	 *            trade information
	 * @param priceRegenTradingParty
	 *            trading party the event is kept for
	 * 
	 * @return price regeneration event or null if not cached
	 */
	protected PriceRegenerationEvent getPriceRegenerationEvent(
			PriceRegenerationTrade trade, TradingParty priceRegenTradingParty) {
		Organization org = priceRegenTradingParty.getOrganization();
		PriceRegenerationEvent event = PriceRegenerationEventCacheC
				.getInstance().getPriceRegenerationEvent(org.getShortName(),
						priceRegenTradingParty.getShortName(),
						getTradeCurrencyPair(trade));
		if (event != null) {
			event.setPriceRegenerationParameters(getPriceRegenerationParameters(
					org, priceRegenTradingParty));
		}
		return event;
	}

	/**
	 * Retrieve the cached price regeneration event from the trade's key of the
	 * form org:ccyPair:tp.
	 * 
	 * @param trade
	 *            trade information
	 * 
	 * @return price regeneration event or null if not found
	 */
	public PriceRegenerationEvent getPriceRegenerationEventFromKey(
			PriceRegenerationTrade trade) {
		String key = trade.getPriceRegenerationKey();
		PriceRegenerationEvent event = null;
		try {
			// The key is split on the first and last ':' of org:ccyPair:tp, so the currency pair
			// may itself contain ':', but the org and tp may not. A key with no ':' throws here;
			// that is logged, and null is returned.
			if (key != null) {
				int delim1 = key.indexOf(':');
				int delim2 = key.lastIndexOf(':');
				String org = key.substring(0, delim1);
				String ccyPair = key.substring(delim1 + 1, delim2);
				String tp = key.substring(delim2 + 1, key.length());
				event = PriceRegenerationEventCacheC.getInstance()
						.getPriceRegenerationEvent(org, tp, ccyPair);
				if (event == null) {
					log.info(new StringBuilder(200)
							.append("PRC.getPriceRegenerationEventFromKey : No event found from key=")
							.append(key).append(",org=").append(org)
							.append(",ccyPair=").append(ccyPair).append(",tp=")
							.append(tp).toString());
				}
			}
		} catch (Exception e) {
			log.warn("PRC.getPriceRegenerationEventFromKey : Exception on trade="
					+ trade + ",key=" + trade.getPriceRegenerationKey());
		}
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(300)
					.append("PRC.getPriceRegenerationEventFromKey : eventFromKey=")
					.append(event).append(",key=").append(key).toString());
		}
		return event;
	}

	/**
	 * Extract bid and offer tier limits from the quote prices. Cumulative
	 * amounts are converted to per tier amounts for multi tier quotes.
	 * 
	 * @param quote
	 *            quote to extract the limits from
	 * @param isMultiTier
	 *            if quote tiers are cumulative
	 * 
	 * @return bid limits at index 0 and offer limits at index 1
	 */
	protected double[][] extractLimits(Quote quote, boolean isMultiTier) {
		int size = quote.getQuotePrices().size();
		double[] bids = new double[size];
		double[] offers = new double[size];
		int bidTierSize = 0;
		int offerTierSize = 0;
		double bidLimit = 0.0;
		double offerLimit = 0.0;
		Collection quotePrices = quote.getQuotePrices();
		// Tier indexes are taken to lie within the number of prices; a tier index outside it
		// throws.
		for (int index = 0; index < quotePrices.size(); index++) {
			FXLegDealingPrice fxDp = (FXLegDealingPrice) quotePrices.toArray()[index];
			double dealtAmt = fxDp.getDealtAmount();
			if (fxDp.getGroupIndex() == 0) {
				if (isMultiTier) {
					// A cumulative amount below the running total is clamped to zero instead of
					// going negative. For example, [1,3,2] gives per-tier [1,2,0].
					if (dealtAmt >= bidLimit) {
						dealtAmt -= bidLimit;
					} else {
						dealtAmt = 0.0;
					}
				}
				bidLimit += dealtAmt;
				bids[fxDp.getTier()] = dealtAmt;
				bidTierSize++;
			} else {
				if (isMultiTier) {
					if (dealtAmt >= offerLimit) {
						dealtAmt -= offerLimit;
					} else {
						dealtAmt = 0.0;
					}
				}
				offerLimit += dealtAmt;
				offers[fxDp.getTier()] = dealtAmt;
				offerTierSize++;
			}
		}
		double[] bidLimits = new double[bidTierSize];
		double[] offerLimits = new double[offerTierSize];
		// Only the first bidTierSize slots are kept, so bid tiers are assumed to be numbered
		// 0..n-1 without gaps.
		System.arraycopy(bids, 0, bidLimits, 0, bidTierSize);
		System.arraycopy(offers, 0, offerLimits, 0, offerTierSize);
		double[][] result = new double[2][];
		result[0] = bidLimits;
		result[1] = offerLimits;
		return result;
	}

	/**
	 * Build a price regeneration from bid and offer tier limits.
	 * 
	 * @param bidLimits
	 *            bid tier limits
	 * @param offerLimits
	 *            offer tier limits
	 * @param multiTier
	 *            if tiers are cumulative
	 * @param convert
	 *            if cumulative limits are to be converted to per tier limits
	 * 
	 * @return price regeneration
	 */
	protected PriceRegeneration getPriceRegeneration(double[] bidLimits,
			double[] offerLimits, boolean multiTier, boolean convert) {
		PriceRegeneration prcRegen = PriceRegenerationFactory
				.newPriceRegeneration();
		double[] bids = new double[bidLimits.length];
		double[] offers = new double[offerLimits.length];
		double bidLimit = 0.0;
		for (int i = 0; i < bidLimits.length; i++) {
			double bid = bidLimits[i];
			if (multiTier && convert) {
				if (bid >= bidLimit) {
					bid -= bidLimit;
				} else {
					bid = 0.0;
				}
			}
			bidLimit += bid;
			bids[i] = bid;
		}
		double offerLimit = 0.0;
		for (int i = 0; i < offerLimits.length; i++) {
			double offer = offerLimits[i];
			if (multiTier && convert) {
				if (offer >= offerLimit) {
					offer -= offerLimit;
				} else {
					offer = 0.0;
				}
			}
			offerLimit += offer;
			offers[i] = offer;
		}
		prcRegen.setBidTiers(bids);
		prcRegen.setOfferTiers(offers);
		prcRegen.calculateLimit();
		return prcRegen;
	}

	/**
	 * Apply trading limits. When quote is present, it will take care of setting
	 * the applicable trading limits back on quote.
	 * 
	 * @param org
	 *            organization for which limits are for
	 * @param tp
	 *            trading party for whom limits are for
	 * @param ccyPair
	 *            currency pair for which limits are for
	 * @param registerLimits
	 *            registers the given limits as the new trading limits if true
	 * @param bidLimits
	 *            array of bid tier trading limits
	 * @param offerLimits
	 *            array of offer tier trading limits
	 * @param isMultiTier
	 *            cumulative or discrete tier limits
	 * @param quote
	 *            quote for which trading limits needs to be applied. setting
	 *            this to null will indicate the trading limits are outgoing and
	 *            not coming from quote.
	 */
	protected void applyTradingLimits(Organization org, TradingParty tp,
			String ccyPair, boolean registerLimits, double[] bidLimits,
			double[] offerLimits, boolean isMultiTier, Quote quote,
			boolean applyLimitsOnQuote) {
		try {
			PriceRegenerationParameters prcRegenParam = getPriceRegenerationParameters(
					org, tp);

			if (tp == null || prcRegenParam == null) {
				log
						.warn(new StringBuilder(200)
								.append(
										"PRC.applyTradingLimits : Null Trading party or No price regeneration found for tp=")
								.append(tp).append(",quoteOrg=").append(org)
								.toString());
				return;
			}

			PriceRegenerationEvent event = PriceRegenerationEventCacheC
					.getInstance().getPriceRegenerationEvent(
							org.getShortName(), tp.getShortName(), ccyPair);
			if (event == null) {
				// create a new price regeneration event.
				final PriceRegeneration prcRegen = getPriceRegeneration(
						bidLimits, offerLimits, isMultiTier, quote == null);
				final PriceRegenerationEventParameters bidParam = PriceRegenerationFactory
						.newPriceRegenerationEventParameters();
				final PriceRegenerationEventParameters offerParam = PriceRegenerationFactory
						.newPriceRegenerationEventParameters();
				event = PriceRegenerationFactory.newPriceRegenerationEvent();
				event.setProviderOrganization(org);
				event.setName(getPriceRegenerationKey(org, ccyPair, tp));
				event.setBidPriceRegenerationEventParameters(bidParam);
				event.setOfferPriceRegenerationEventParameters(offerParam);
				event.setPriceRegenerationParameters(prcRegenParam);
				event.setMultiTier(isMultiTier);
				event.setAvailableTradingLimits(prcRegen);
				// Total and accepted limits get their own copies so that later deductions on the
				// available limits do not change them.
				event.setTradingLimits(prcRegen.copy());
				event.setAcceptedTierLimits(prcRegen.copy(false));

				PriceRegenerationEventCacheC.getInstance()
						.addPriceRegenerationEvent(org.getShortName(),
								tp.getShortName(), ccyPair, event);

				if (log.isDebugEnabled()) {
					log
							.debug(new StringBuilder(250)
									.append(
											"PRC.applyTradingLimits : Created new regeneration event for org=")
									.append(org).append(",tp=").append(tp)
									.append(",event=").append(event).append(
											",ccyPair=").append(ccyPair)
									.toString());
				}
			} else {
				event.setPriceRegenerationParameters(prcRegenParam);
				if (log.isDebugEnabled()) {
					log
							.debug("PRC.applyTradingLimits : Retrieved price regeneration event from cache. Event : "
									+ event);
				}
			}

			// retrieve the facade based on parameters and call appropriate methods

			PriceRegenerationParametersFacade facade = getPriceRegenerationParametersFacade(event);
			PriceRegeneration prcRegenPublish = null;
			boolean invokeHandler = false;
			// Tier structure, limits and publish copy are read and changed under the event's
			// monitor; the handler is called only after the lock is released, so handler work
			// never runs while the event is held.
			synchronized (event) {
				// A switch between cumulative and per-tier quoting makes the old tiers
				// incomparable, so all three limit sets are rebuilt from the incoming limits and
				// both periodic regenerations are suspended rather than carried over.
				if (event.isMultiTier() != isMultiTier) {
					log
							.info(new StringBuilder(200)
									.append(
											"PRC.applyTradingLimits : Change in multiTier/Quote. event=")
									.append(event).append(",new value=")
									.append(isMultiTier).toString());
					//reset the trading limits if trading limit tier structure changes
					event.setMultiTier(isMultiTier);
				    final PriceRegeneration prcRegen = getPriceRegeneration(
						bidLimits, offerLimits, isMultiTier, quote == null);
    				event.setAvailableTradingLimits(prcRegen);
	    			event.setTradingLimits(prcRegen.copy());
		    		event.setAcceptedTierLimits(prcRegen.copy(false));

					//suspend periodic activities.
					event.getBidPriceRegenerationEventParameters().suspend();
					event.getOfferPriceRegenerationEventParameters().suspend();
				}
					
				if (facade.isRegenerationWithReplenishment()) {
					if (registerLimits) {
						if (!event.getTradingLimits().isSameAs(bidLimits,
								offerLimits)) {
							if (log.isDebugEnabled()) {
								log
										.debug(new StringBuilder(300)
												.append(
														"PRC.applyTradingLimits : Change in  quote price tier structure. org=")
												.append(org).append(",tp=")
												.append(tp).append(",ccyPair=")
												.append(ccyPair).append(",prcRegen=")
												.append(
														getPriceRegeneration(
																bidLimits,
																offerLimits,
																isMultiTier, quote == null))
												.append(",event=").append(
														event).toString());
							}
							PriceRegeneration prcRegen = getPriceRegeneration(
									bidLimits, offerLimits, isMultiTier, quote == null);
							invokeHandler = handleTradingLimitChange(event,
									facade, prcRegen);

							if (log.isDebugEnabled()) {
								log
										.debug(new StringBuilder(200)
												.append(
														"PRC.applyTradingLimits : Price Regen Event after trading limit change. Event=")
												.append(event)
												.append(",tp=")
												.append(tp).append(",ccyPair=")
												.append(ccyPair).toString());
							}
						}

						// A newly registered quote lifts any blackout until next quote, so one
						// match per rate restarts with this quote.
						endBlackoutUntilNextQuote(event);
					}

					// Available limits are written back onto the quote or outgoing arrays only
					// while a regeneration is running; otherwise the incoming amounts pass through
					// unchanged.
					if (isPriceRegenerationScheduled(event)
							&& applyLimitsOnQuote) {
						if (quote != null) {
							applyPriceRegeneration(quote, event
									.getAvailableTradingLimits(), isMultiTier);
						} else {
							applyPriceRegeneration(bidLimits, offerLimits, event.getAvailableTradingLimits(), isMultiTier, false);
						}
					}
				} else if (facade.isRegenerationWithoutReplenishment()) {
					if (registerLimits) {
						PriceRegeneration prcRegen = getPriceRegeneration(
								bidLimits, offerLimits, isMultiTier, quote == null);
						event.setAvailableTradingLimits(prcRegen);
						event.setTradingLimits(prcRegen.copy());
						event.setAcceptedTierLimits(prcRegen.copy(false));

						endBlackoutUntilNextQuote(event);
					} else if (applyLimitsOnQuote) {
						// During a blackout until next quote every outgoing tier is published as
						// zero.
						applyPriceRegeneration(bidLimits, offerLimits, event.getAvailableTradingLimits(), isMultiTier, event.isBlackoutUntilNextQuote());
					}
				}
				// The publish copy is taken inside the lock so that it matches the state just set
				// by handleTradingLimitChange.
				if (invokeHandler) {
					prcRegenPublish = preparePriceRegeneration(event, 0);
				}
				if (quote != null) {
					event.setLastQuoteGUID(quote.getGUID());
				}
			}
			if (invokeHandler) {
				invokeRegenerationHandler(prcRegenPublish, event
						.getPriceRegenerationHandler(), null);
			}
		} catch (Exception e) {
			log.warn(new StringBuilder(200).append(
					"PRC.applyTradingLimits : org=").append(org).append(
					",tp=").append(tp).toString(), e);
		}
	}

	/**
	 * Apply price regeneration limits to the trading limits array to be sent.
	 * 
	 * @param bidLimits
	 *            outgoing bid limits
	 * @param offerLimits
	 *            outgoing offer limits
	 * @param prcRegen
	 *            available price regeneration limits
	 * @param isMultiTier
	 *            if the tier is cumulative or single
	 * @param blackout
	 *            if the blackout until next quote is in action.
	 */
	protected void applyPriceRegeneration(double[] bidLimits, double[] offerLimits, PriceRegeneration prcRegen, boolean isMultiTier, boolean blackout) {
		double bidLimit = 0;
		double offerLimit = 0;
		for (int index = 0; index < bidLimits.length; index++) {
			final double tierLimit = blackout ? 0.0 : prcRegen
					.getBidTierLimit(index);
			bidLimit += tierLimit;
			// Cumulative output adds up per-tier limits, so the arrays passed in are overwritten
			// in place.
			bidLimits[index] = isMultiTier ? bidLimit : tierLimit;
		}

		for (int index = 0; index < offerLimits.length; index++) {
			final double tierLimit = blackout ? 0.0 : prcRegen
					.getOfferTierLimit(index);
			offerLimit += tierLimit;
			offerLimits[index] = isMultiTier ? offerLimit : tierLimit;
		}
	}

	/**
	 * Retrieve the order id from trade information.
	 * 
	 * @param trade
	 *            trade object for which order id to be retrieved
	 * 
	 * @return order id
	 */
	protected String getOrderId(PriceRegenerationTrade trade) {
		return trade.getOrderID();
	}

	/**
	 * Check if trade comes from the order that started the rapid fire period
	 * 
	 * @param event
	 *            dealing rate event object
	 * @param trade
	 *            trade information
	 * 
	 * @return true if trade is from same order
	 */
	protected boolean isSameOrder(PriceRegenerationEvent event,
			PriceRegenerationTrade trade) {
		String orderId = getOrderId(trade);
		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200).append("PRC.isSameOrder : orderId=")
					.append(orderId).append(",txId=").append(
							trade.getTransactionID()).append(",event=").append(event).toString());
		}
		return (orderId != null && orderId.equals(event
				.getRapidFireOrderId()));
	}

	/**
	 * Check if currently event falls in rapid fire period.
	 * 
	 * @param event
	 *            dealing rate event object
	 * @param trade
	 *            trade object
	 * 
	 * @return true if the current event is in rapid fire period
	 */
	protected boolean isInRapidFirePeriod(PriceRegenerationEvent event,
			PriceRegenerationParametersFacade facade, PriceRegenerationTrade trade) {
		boolean inRapidFirePeriod = facade.isRegenerationWithReplenishment()
				&& facade.isRapidFireEnabled()
				&& event.isRapidFirePeriod()
				&& !isSameOrder(event, trade);
		
		if (inRapidFirePeriod) {
			Date triggeredTime = event.getRapidFireTriggeredTime();
			// The elapsed time is checked here as well, so an expired period still ends when the
			// timer task has not yet fired; after that the trade is no longer rejected.
			if (triggeredTime != null
					&& new Date().getTime() - triggeredTime.getTime() > facade.getRapidFirePeriod()) {
				// rapid fire period has already elapsed; end it here.
				log
						.info(new StringBuilder(200)
								.append(
										"PRC.isInRapidFirePeriod : Lifting the rapid fire period for event=")
								.append(event).append(",txId").append(
										trade.getTransactionID()).toString());
				endRapidFirePeriod(event, false);
				inRapidFirePeriod = false;
			}
		}
		
		return inRapidFirePeriod;
	}

	/**
	 * Retrieve a key to maintain price regeneration event
	 * 
	 * @param org
	 *            organization for which key needs to be generated
	 * @param ccyPair
	 *            currency pair for which key needs to be generated
	 * @param tp
	 *            trading party for which key needs to be generated
	 * 
	 * @return key
	 */
	protected String getPriceRegenerationKey(Organization org, String ccyPair,
			TradingParty tp) {
		return new StringBuilder(75).append(org.getShortName()).append(':')
				.append(ccyPair).append(':').append(tp.getShortName())
				.toString();
	}

	/**
	 * Check if rapid fire period needs to be ended on a terminal state.
	 * 
	 * @param event
	 *            regeneration event
	 * @param trade
	 *            trade coming as part of regen trade
	 * @param state
	 *            trade state
	 * 
	 * @return true if need to end rapid fire period.
	 */
	protected boolean shouldEndRapidFirePeriod(PriceRegenerationEvent event,
			PriceRegenerationTrade trade, int state) {
		// Rapid fire ends only on state 2, and not for a verified multi-quote sweep, so the trades
		// of a sweep do not end it.
		return event.isRapidFirePeriod()
				&& 2 == state
				&& !isMultiQuoteSweepWithVerifiedTrades(trade, event
						.getProviderOrganization());
	}

	/**
	 * Returns true if multi quote sweep is enabled and the provided trades are
	 * Verified.
	 * 
	 * @param trade
	 *            trade object in review
	 * @param provider
	 *            provider organization
	 * @return true if multi quote sweep
	 */
	protected boolean isMultiQuoteSweepWithVerifiedTrades(
			PriceRegenerationTrade trade, Organization provider) {
		return trade.isMultiQuoteSweepWithVerifiedTrades(provider);
	}

	/**
	 * Retrieve provider rate id set as part of regeneration
	 * 
	 * @param trade
	 *            trade object received as part of regeneration
	 * 
	 * @return rate id
	 */
	private String getProviderRateId(PriceRegenerationTrade trade) {
		return trade.getProviderRateId();
	}

	/**
	 * Validate accepted quote id against price regeneration parameters
	 * 
	 * @param event
	 *            regeneration event
	 * @param trade
	 *            trade object
	 * @param facade
	 *            regeneration parameters
	 * 
	 * @return true if quote id is valid
	 */
	protected boolean validateAcceptedQuoteId(PriceRegenerationEvent event,
			PriceRegenerationTrade trade, PriceRegenerationParametersFacade facade) {
		boolean result = true;
		if (facade.isAllowOnlyOneMatchPerQuote()) {
			String rateId = getProviderRateId(trade);
			if (rateId != null) {
				// The result of addAcceptedQuoteId decides acceptance, so a repeated rate id is
				// rejected once its first match has been recorded.
				result = event.addAcceptedQuoteId(rateId);
			} else {
				//always accept when the trade has no rate id.
				log
						.info("PRC.validateAcceptedQuoteId : rate id not present for the trade tid="
								+ trade.getTransactionID());
			}
		}
		return result;
	}

	/**
	 * Validate tier trading limits
	 * 
	 * @param event
	 *            regeneration event
	 * @param tier
	 *            tier index
	 * @param tradeAmt
	 *            trade amount
	 * @param isBid
	 *            if bid tiers
	 * @param facade
	 *            regeneration parameters
	 * 
	 * @return true if limit is sufficient
	 */
	protected boolean validateTierTradingLimit(PriceRegenerationEvent event,
			int tier, double tradeAmt, boolean isBid,
			PriceRegenerationParametersFacade facade) {
		return (!facade.isTierLevelLiquidityEnabled() || event
				.isTierLimitAvailable(tradeAmt, tier, isBid));
	}

	/**
	 * Validate tier trading limits
	 * 
	 * @param trade
	 *            trade object
	 * @param event
	 *            regeneration event
	 * @param tier
	 *            tier index
	 * @param tradeAmt
	 *            trade amount
	 * @param isBid
	 *            if bid tiers
	 * @param facade
	 *            regeneration parameters
	 * 
	 * @return true if limit is sufficient
	 */
	protected boolean validateTierTradingLimit(PriceRegenerationTrade trade,
			PriceRegenerationEvent event, int tier, double tradeAmt,
			boolean isBid, PriceRegenerationParametersFacade facade) {
		if (trade.getTierMatchedAmount() != null
				&& trade.getTierMatchedAmount().size() > 0) {
			boolean isLimitValid = false;
			// Every matched tier must have limit; the first tier that fails stops the check.
			for (Map.Entry<Integer, Double> entry : trade
					.getTierMatchedAmount().entrySet()) {
				isLimitValid = validateTierTradingLimit(event, entry.getKey(),
						entry.getValue(), isBid, facade);
				if (!isLimitValid) {
					break;
				}
			}
			// limit valid for all tiers
			return isLimitValid;
		} else {
			return validateTierTradingLimit(event, tier, tradeAmt, isBid,
					facade);
		}
	}

	/**
	 * Check if currently regeneration is in blackout until next quote
	 * 
	 * @param event
	 *            regeneration event
	 * 
	 * @return true if blackout is in effect
	 */
	protected boolean isInBlackoutUntilNextQuote(PriceRegenerationEvent event) {
		return event != null && event.isBlackoutUntilNextQuote();
	}

	/**
	 * Add accepted tier limit
	 * 
	 * @param event
	 *            regeneration event
	 * @param amt
	 *            amount to add
	 * @param tier
	 *            tier the amount to be added
	 * @param isBid
	 *            if added to bid or offer tiers
	 * @param facade
	 *            regeneration parameters
	 * 
	 * @return accepted tier limit
	 */
	protected double addAcceptedTierLimit(PriceRegenerationEvent event,
			double amt, int tier, boolean isBid,
			PriceRegenerationParametersFacade facade) {
		if (facade.isTierLevelLiquidityEnabled()) {
			return event.addAcceptedTierLimit(amt, tier, isBid);
		} else {
			// -1.0 marks that tier-level liquidity is disabled, so nothing was recorded.
			return -1.0;
		}
	}

	/**
	 * Add accepted tier limit
	 * 
	 * @param event
	 *            regeneration event
	 * @param trade
	 *            trade object
	 * @param amt
	 *            amount to add
	 * @param tier
	 *            tier the amount to be added
	 * @param isBid
	 *            if added to bid or offer tiers
	 * @param facade
	 *            regeneration parameters
	 * 
	 * @return accepted tier limit
	 */
	protected double[] addAcceptedTierLimit(PriceRegenerationEvent event,
			PriceRegenerationTrade trade, double amt, int tier, boolean isBid,
			PriceRegenerationParametersFacade facade) {
		if (trade.getTierMatchedAmount() != null
				&& trade.getTierMatchedAmount().size() > 0) {
			// The results follow the map's iteration order, not the tier order.
			double[] acceptedTierLimits = new double[trade
					.getTierMatchedAmount().size()];
			int i = 0;
			for (Map.Entry<Integer, Double> entry : trade
					.getTierMatchedAmount().entrySet()) {
				int matchedTier = entry.getKey();
				double matchedAmt = entry.getValue();
				acceptedTierLimits[i++] = addAcceptedTierLimit(event,
						matchedAmt, matchedTier, isBid, facade);
			}
			return acceptedTierLimits;

		} else {
			double[] acceptedTierLimits = new double[1];
			acceptedTierLimits[0] = addAcceptedTierLimit(event, amt, tier,
					isBid, facade);
			return acceptedTierLimits;
		}
	}

	/**
	 * Pre-validation to perform when a trade request comes into
	 * takeTradingLimit method
	 * 
	 * @param event
	 *            price regeneration event
	 * @param trade
	 *            trade information
	 * @param amt
	 *            trade amount
	 * @param tier
	 *            tier the amount is matched at
	 * @param isBid
	 *            if amount matched at bid or offer tiers
	 * @param facade
	 *            facade which provides to access regeneration properties.
	 * 
	 * @return true if request can be checked further for trading limits to
	 *         deduct
	 */
	protected boolean validateTradeRequest(PriceRegenerationEvent event,
			PriceRegenerationTrade trade, double amt, int tier, boolean isBid,
			PriceRegenerationParametersFacade facade) {
		// The checks run in order rapid fire, then quote id, then tier limit; a quote id rejected
		// earlier is still recorded as accepted, because the check adds it.
		if (isInRapidFirePeriod(event, facade, trade)) {
			log
					.info(new StringBuilder(200)
							.append(
									"PRC.takeTradingLimit : In rapid fire period. Rejecting trade Id=")
							.append(trade.getTransactionID()).append(
									",tradeAmt=").append(amt).append(",event=")
							.append(event).toString());
			// Rapid fire rejection is reported as a blackout to the counterparty.
			trade.setRejectReason("Blackout period is in effect");
			return false;
		}

		if (!validateAcceptedQuoteId(event, trade, facade)) {
			log
					.info(new StringBuilder(200)
							.append(
									"PRC.takeTradingLimit : Quote Id already accepted. Rejecting trade Id=")
							.append(trade.getTransactionID()).append(
									",tradeAmt=").append(amt).append(",event=")
							.append(event).toString());
			trade
					.setRejectReason("Liquidity not available as only one match allowed per rate");
			return false;
		}

		if (!validateTierTradingLimit(trade, event, tier, amt, isBid, facade)) {
			log
					.info(new StringBuilder(200)
							.append(
									"PRC.takeTradingLimit : Insufficient tier limit. Rejecting trade Id=")
							.append(trade.getTransactionID())
							.append(",tradeAmt=")
							.append(amt)
							.append(",tierMatchedAmt=")
							.append(
									trade.getTierMatchedAmount() == null ? '-'
											: trade.getTierMatchedAmount()
													.toString()).append(",event=")
							.append(event).toString());
			trade
					.setRejectReason("Liquidity for the accepted tier has been completely used");
			return false;
		}

		return true;
	}
}
