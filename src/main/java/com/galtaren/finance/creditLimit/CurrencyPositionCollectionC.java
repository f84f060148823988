/*
 * Keeps a credit line's open currency positions, keyed by date and then by currency short name,
 * and turns them into available bid and offer dealing limits. Amounts are booked through
 * addCurrencyAmount, which is reached from addCreditUtilizationEvent, addUtilizationEventPosition
 * and deserializePositionMap. They are taken out again through removeCreditUtilizationEvent or
 * removeAmount. getNetAmounts converts every position into the limit currency, caching FX prices
 * in the caller's rate map, and returns a six-element array that the getNet... and update...Limits
 * methods read. The flags, baseDate and creditUtilization should be set before booking starts,
 * because they decide which date key an amount is filed under and whether it is filed at all.
 */
package com.galtaren.finance.creditLimit;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.marketData.fx.FXMarketDataSet;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.workflow.dealing.DealingLimit;
import com.galtaren.workflow.dealing.DealingLimitCollection;
import com.galtaren.workflow.dealing.fx.FXDealingLimit;
import com.galtaren.workflow.dealing.fx.FXWorkflowFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings( { "unchecked", "rawtypes" })
public class CurrencyPositionCollectionC implements CurrencyPositionCollection {

	// Every amount is filed under this date when dailyAggregate is off, and the current-date
	// checks compare position dates against it. toString and several limit calculations
	// dereference it, so it must be set before they run.
	private IdcDate baseDate;

	// Two-level map from a date to a map of currency short name to position. It starts null and
	// addCurrencyAmount creates it, so readers treat null as no positions. Only
	// addUtilizationEventPosition is synchronized, so other callers share these HashMaps without
	// locking, and getNetAmounts retries once when it catches a ConcurrentModificationException.
	private Map<IdcDate, Map<String, CurrencyPosition>> positionMap;

	/**
	 * Whether the positions are kept per position date rather than all
	 * under the base date.
	 *
	 */
	private boolean dailyAggregate;

	/**
	 * Whether each currency position is netted or not.
	 *
	 */
	private boolean netting;

	/**
	 * Whether the positions in the limit currency should be ignored.
	 *
	 */
	private boolean ignoreLimitCurrencyPositions;

	/**
	 * Whether the positions having same settlement date as that of base date
	 * should be ignored.
	 *
	 */
	private boolean ignoreCurrentDatePositions;

	/**
	 * Whether the P&L should be used for limits calculation.
	 *
	 */
	private boolean applyPandL;

    /**
     * Whether the P&L is calculated daily or using the value date P&L
     */
	private boolean dailyPL;

	// Supplies the per-currency leverage factors used when booking and when computing limits.
	// toString reads its object ID, so it must be non-null whenever this object is printed,
	// including from the debug logging in getNetAmounts and updateNetReceivableLimits.
	private CreditUtilization creditUtilization;

	// Construction time in milliseconds. lastUpdatedTime starts equal to it, and
	// updateLastUpdatedTime measures against it.
	private long createdTime = System.currentTimeMillis();

	private long lastUpdatedTime = createdTime;

	// Read by isStale. updateLastUpdatedTime can set it to true, and only setStale sets it back.
	private boolean stale = false;

	// Pattern handed to each rate's getRateFormat when getMarketRates prints bid and offer rates.
	private static final String AMOUNT_FORMAT_STRING = "#.########";

	// The position text read and written by getPositions and deserializePositionMap uses these
	// delimiters. A date is followed by ':' and its entries, each entry is 'CCY=amount', entries
	// are joined by ';' and date groups by '~', as in
	// '<date>:USD=1000;JPY=-150000~<date>:EUR=500'. getMarketRates reuses '=' and ';' and puts '/'
	// between bid and offer.
	private static final char CURRENCY_AMOUNT_DELIMITER = '=';

	private static final char CURRENCY_AMOUNT_PAIR_DELIMITER = ';';

	private static final char DATE_POSITION_DELIMITER = ':';

	private static final char DATE_POSITION_PAIR_DELIMITER = '~';

	private static final char BID_OFFER_RATE_DELIMITER = '/';

	// Milliseconds above which getNetAmounts and updateNetReceivableLimits log their elapsed time
	// at info level.
	private static final int thresholdTime = 10;

	/**
	 * Default constructor.
	 */
	public CurrencyPositionCollectionC() {
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#getBaseDate()
	 */
	public IdcDate getBaseDate() {
		return baseDate;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#setBaseDate(com.galtaren.time.IdcDate)
	 */
	public void setBaseDate(IdcDate date) {
		baseDate = date;
	}

	/**
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#getCurrencyPositionsMap
	 */
	public Map<IdcDate, Map<String, CurrencyPosition>> getCurrencyPositionsMap() {
		return positionMap;
	}

	/**
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#setCurrencyPositionsMap(java.util.Map)
	 */
	public void setCurrencyPositionsMap(
			Map<IdcDate, Map<String, CurrencyPosition>> positionMap) {
		this.positionMap = positionMap;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#isDailyAggregate()
	 */
	public boolean isDailyAggregate() {
		return dailyAggregate;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#setDailyAggregate(boolean)
	 */
	public void setDailyAggregate(boolean flag) {
		dailyAggregate = flag;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#isNetting()
	 */
	public boolean isNetting() {
		return netting;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#setNetting(boolean)
	 */
	public void setNetting(boolean flag) {
		netting = flag;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#isIgnoreLimitCurrencyPositions()
	 */
	public boolean isIgnoreLimitCurrencyPositions() {
		return ignoreLimitCurrencyPositions;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#setIgnoreLimitCurrencyPositions(boolean)
	 */
	public void setIgnoreLimitCurrencyPositions(boolean ignore) {
		ignoreLimitCurrencyPositions = ignore;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#isIgnoreCurrentDatePositions()
	 */
	public boolean isIgnoreCurrentDatePositions() {
		return ignoreCurrentDatePositions;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#setIgnoreCurrentDatePositions(boolean)
	 */
	public void setIgnoreCurrentDatePositions(boolean ignore) {
		ignoreCurrentDatePositions = ignore;
	}

	/**
	 * Whether the P&L would be calculated using trade date amounts.
	 */
	public boolean isDailyPL() {
		return dailyPL;
	}

	/**
	 * Sets whether the P&L should be calculated using trade date amounts.
	 */
	public void setDailyPL(boolean tradeDatePL) {
		this.dailyPL = tradeDatePL;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#addCurrencyAmount(
	 * com.galtaren.time.IdcDate,com.galtaren.time.IdcDate,double,
	 * com.galtaren.finance.currency.Currency,double,boolean)
	 */
	public void addCurrencyAmount(final IdcDate baseDate, IdcDate posDate,
			final double amt, final Currency ccy, final double leverageFactor,
			final boolean isPrincipalCcy) {

	    // Delegates with currentDateCheck true, so amounts dated on the base date are dropped when
	    // ignoreCurrentDatePositions is set and dailyPL is off.
	    addCurrencyAmount(baseDate, posDate, amt, ccy, leverageFactor, isPrincipalCcy, true);

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galtaren.finance.creditLimit.CurrencyPositionCollection#addCreditUtilizationEvent
	 * (com.galtaren.finance.creditLimit.CreditUtilizationEvent)
	 */
	public void addCreditUtilizationEvent(final CreditUtilizationEvent cue) {
	    this.addCreditUtilizationEvent(cue, false);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galtaren.finance.creditLimit.CurrencyPositionCollection#addCreditUtilizationEvent
	 * (com.galtaren.finance.creditLimit.CreditUtilizationEvent, boolean)
	 */
	public void addCreditUtilizationEvent(final CreditUtilizationEvent cue, boolean useOrigPositionAmount) {

		final Currency principalCcy = cue.getPrincipalCurrency();
		// With useOrigPositionAmount set, the amounts first booked on the event are applied
		// instead of its current principal and price.
		final double principalCcyAmt = useOrigPositionAmount ? cue.getOriginalPrincipalAmount() : cue.getPrincipal();
		final Currency priceCcy = cue.getPriceCurrency();
		final double priceCcyAmt = useOrigPositionAmount ? cue.getOriginalPriceAmount() : cue.getPrice();

		// A 'B' buy adds the principal amount and subtracts the price amount, and any other code
		// does the reverse. For example, a buy of 1,000,000 principal against 1,250,000 price
		// books +1,000,000 in the principal currency and -1,250,000 in the price currency.
		final boolean isPrincipalCcyBuy = ('B' == cue.getBuySell());
		// Under dailyPL the trade date is passed as the position date, otherwise the settlement
		// date. addCurrencyAmount still files the amount under baseDate unless dailyAggregate is
		// on.
		final IdcDate posDate = isDailyPL() ? cue.getTradeDate() : cue.getSettlementDate();

		// Only the principal leg passes isPrincipalCcy true. For positions that do not calculate
		// their own net amount, only this leg raises the net amount.
		addCurrencyAmount(baseDate, posDate, isPrincipalCcyBuy ? principalCcyAmt
				: -principalCcyAmt, principalCcy,
				cue.getCreditUtilization().getLeverageFactor(principalCcy),
				true);
		addCurrencyAmount(baseDate, posDate, isPrincipalCcyBuy ? -priceCcyAmt
				: priceCcyAmt, priceCcy,
				cue.getCreditUtilization().getLeverageFactor(priceCcy), false);

		// The timestamp is stamped once, after both legs are booked.
		updateLastUpdatedTime();
	}

    /*
     * (non-Javadoc)
     * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#updateCreditUtilizationEvent
     * (com.galtaren.finance.creditLimit.CreditUtilizationEvent)
     */
    public void updateCreditUtilizationEvent(final CreditUtilizationEvent cue) {

        // The current amounts are captured first, because the event is overwritten with its
        // original amounts before the removal.
        final double principalCcyAmt = cue.getPrincipal();
        final double priceCcyAmt = cue.getPrice();

        final double origPrincipalAmt = cue.getOriginalPrincipalAmount();
        final double origPriceAmt = cue.getOriginalPriceAmount();

        // Nothing happens unless an original principal above zero is recorded. Otherwise the event
        // is left untouched and no position changes.
        if (origPrincipalAmt > 0) {

            // The event briefly carries its rounded original amounts, so that
            // removeCreditUtilizationEvent reverses exactly what was booked. It is then reset to
            // its rounded current amounts and added again. For example, an original 100 replaced
            // by 150 removes 100 and adds 150, a net move of 50. The event keeps the rounded
            // current amounts afterwards.
            cue.setPrincipal(cue.getPrincipalCurrency().round(origPrincipalAmt));
            cue.setPrice(cue.getPriceCurrency().round(origPriceAmt));
            removeCreditUtilizationEvent(cue);

            cue.setPrincipal(cue.getPrincipalCurrency().round(principalCcyAmt));
            cue.setPrice(cue.getPriceCurrency().round(priceCcyAmt));
            addCreditUtilizationEvent(cue);
        }

    }

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galtaren.finance.creditLimit.CurrencyPositionCollection#removeCreditUtilizationEvent
	 * (com.galtaren.finance.creditLimit.CreditUtilizationEvent)
	 */
	public void removeCreditUtilizationEvent(final CreditUtilizationEvent cue) {

		// This mirrors the booking skip. With dailyPL off and ignoreCurrentDatePositions on, an
		// event settling on baseDate was rejected by addCurrencyAmount, so nothing is removed.
		if (!isDailyPL() && isIgnoreCurrentDatePositions()
				&& baseDate.isSameAs(cue.getSettlementDate()))
			return;
		// The date key is the trade date under dailyPL, the settlement date under dailyAggregate,
		// and baseDate otherwise.
		final IdcDate date = isDailyPL() ? cue.getTradeDate() :
		    (isDailyAggregate() ? cue.getSettlementDate() : baseDate);

		final Currency principalCcy = cue.getPrincipalCurrency();
		final double principalAmt = cue.getPrincipal();
		final Currency priceCcy = cue.getPriceCurrency();
		final double priceAmt = cue.getPrice();

		// A missing map, date group or currency entry is skipped silently. Removing an event that
		// was never added therefore changes nothing beyond the timestamp, which is only updated
		// when the map exists.
		if (positionMap != null) {
			final Map dateEventsMap = positionMap.get(date);
			if (dateEventsMap != null) {
				final CurrencyPosition principalPos = (CurrencyPosition) dateEventsMap
						.get(principalCcy.getShortName());
				if (principalPos != null) {
					// The same signed amount that addCreditUtilizationEvent booked is handed to
					// removeAmount. Positions that do not compute their net amount have it lowered
					// by the unsigned principal, undoing the absolute amount added at booking.
					principalPos.removeAmount('B' == cue.getBuySell() ? principalAmt : -principalAmt);
					if (!principalPos.isCalculateNetAmount())
					    principalPos.updateNetAmount(-principalAmt);
				}

				final CurrencyPosition pricePos = (CurrencyPosition) dateEventsMap
						.get(priceCcy.getShortName());
				if (pricePos != null) {
					// The price leg is reversed with its booking sign and never touches the net
					// amount, just as at booking.
					pricePos.removeAmount('B' == cue.getBuySell() ? -priceAmt : priceAmt);
				}
			}

			updateLastUpdatedTime();
		}

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galtaren.finance.creditLimit.CurrencyPositionCollection#getNetReceivableAmount
	 * (com.galtaren.finance.currency.Currency,
	 * com.galtaren.finance.marketData.fx.FXMarketDataSet, java.util.Map, boolean, boolean)
	 */
	public double getNetReceivableAmount(final Currency ccy,
			final FXMarketDataSet fxMds,
			final Map<String, FXPrice> rateMap,
			final boolean applyLeverage,
			final boolean pandL) {

		// The six-element net array for ccy is computed from current positions and then reduced by
		// the array overload.
		final double netAmounts[] = getNetAmounts(ccy, fxMds, rateMap);
		return getNetReceivableAmount(netAmounts, applyLeverage, pandL);

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galtaren.finance.creditLimit.CurrencyPositionCollection#updateNetReceivableLimits(double,
	 * double[], com.galtaren.finance.currency.Currency,
	 * com.galtaren.finance.marketData.fx.FXMarketDataSet, IdcDate,
	 * com.galtaren.workflow.dealing.DealingLimitCollection,java.util.Map, boolean)
	 */
	public void updateNetReceivableLimits(final double adjustedLimit,
			final double[] netAmounts,
			final Currency ccy,
			final FXMarketDataSet fxMds,
			final IdcDate date,
			final DealingLimitCollection col,
			final Map rateMap,
			final boolean isMaker) {

		// A null collection or null limit list leaves every limit untouched. Each limit is
		// rewritten in place from the same netAmounts array, which is read in ccy units as
		// getNetAmounts produces them.
		if ((col != null) && (col.getDealingLimits() != null)) {

		    long t0 = System.currentTimeMillis();
			final Collection<DealingLimit> limits = col.getDealingLimits();
			for (final DealingLimit dealingLimit : limits) {
				updateNetReceivableDealingLimit(adjustedLimit, netAmounts,
						ccy, fxMds, date, dealingLimit, rateMap, isMaker);
			}
            long elapsedTime = System.currentTimeMillis() - t0;

            // Passes that take longer than thresholdTime milliseconds are logged at info level.
            if (elapsedTime > thresholdTime) {
                CreditLimit.creditCalcLog
                        .info("CPC.updateNetReceivableLimits : available limit evaluation took ms="
                                + elapsedTime);
            }

			// The debug line prints this object through toString, which needs baseDate and
			// creditUtilization to be set.
			if (CreditLimit.creditCalcLog.isDebugEnabled())
				CreditLimit.creditCalcLog.debug(new StringBuilder(200)
						.append("CPC.updateNetReceivableLimits : pos=")
						.append(this).append(",adjustedLimit=")
						.append(adjustedLimit).append(",limitCol=").append(col)
						.append(",limitCol=").append(col).append(
								",netReceivable=").append(netAmounts[0])
						.append(",netPayable=").append(netAmounts[1]).toString());
		}

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galtaren.finance.creditLimit.CurrencyPositionCollection#getNetReceivableDealingLimit
	 * (double, double[], com.galtaren.finance.currency.Currency,
	 * com.galtaren.finance.marketData.fx.FXMarketDataSet, IdcDate,
	 * com.galtaren.finance.currency.Currency,com.galtaren.finance.currency.Currency,
	 * java.util.Map, boolean)
	 */
	public DealingLimit getNetReceivableDealingLimit(
			final double adjustedLimit,
			final double netAmounts[],
			final Currency ccy,
			final FXMarketDataSet fxMds,
			final IdcDate date,
			final Currency baseCcy,
			final Currency varCcy,
			final Map rateMap,
			final boolean isMaker) {

		// A fresh limit for the pair is seeded with single-element bid and offer arrays holding
		// -1. The calculation then overwrites slot 0 of each with a value that is never below
		// zero.
		final FXDealingLimit dealingLimit = FXWorkflowFactory
				.newFXDealingLimit();
		dealingLimit.setBaseCurrency(baseCcy);
		dealingLimit.setVariableCurrency(varCcy);
		dealingLimit.setBidLimits(new double[] { -1 });
		dealingLimit.setOfferLimits(new double[] { -1 });

		updateNetReceivableDealingLimit(adjustedLimit, netAmounts, ccy, fxMds,
				date, dealingLimit, rateMap, isMaker);

		return dealingLimit;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galtaren.finance.creditLimit.CurrencyPositionCollection#getNetAmount(com
	 * .integral.finance.currency.Currency,
	 * com.galtaren.finance.marketData.fx.FXMarketDataSet, java.util.Map, boolean, boolean)
	 */
	public double getNetAmount(final Currency ccy,
			final FXMarketDataSet fxMds,
			final Map<String, FXPrice> rateMap,
			final boolean applyLeverage,
			final boolean pandL) {

		final double[] netAmounts = getNetAmounts(ccy, fxMds, rateMap);
		return getNetAmount(netAmounts, applyLeverage, pandL);

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galtaren.finance.creditLimit.CurrencyPositionCollection#getAggregateNetAmount(
	 * com.galtaren.finance.currency.Currency,com.galtaren.finance.marketData.fx.FXMarketDataSet,
	 * java.util.Map, boolean, boolean)
	 */
	public double getAggregateNetAmount(final Currency ccy,
			final FXMarketDataSet fxMds,
			final Map<String, FXPrice> rateMap,
			final boolean applyLeverage,
			final boolean pandL) {

		final double[] netAmounts = getNetAmounts(ccy, fxMds, rateMap);
		return getAggregateNetAmount(netAmounts, applyLeverage, pandL);

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galtaren.finance.creditLimit.CurrencyPositionCollection#getNetAmountDealingLimit
	 * (double, com.galtaren.finance.currency.Currency,
	 * com.galtaren.finance.marketData.fx.FXMarketDataSet, IdcDate,
	 * com.galtaren.finance.currency.Currency,com.galtaren.finance.currency.Currency,
	 * java.util.Map, boolean)
	 */
	public DealingLimit getNetAmountDealingLimit(
			final double limitAmt,
			final Currency ccy,
			final FXMarketDataSet fxMds,
			final IdcDate date,
			final Currency baseCcy,
			final Currency varCcy,
			final Map rateMap,
			final boolean isMaker) {

		// Unlike getNetReceivableDealingLimit, the net amounts here are computed from current
		// positions instead of being supplied by the caller.
		final FXDealingLimit dealingLimit = FXWorkflowFactory
				.newFXDealingLimit();
		dealingLimit.setBaseCurrency(baseCcy);
		dealingLimit.setVariableCurrency(varCcy);
		dealingLimit.setBidLimits(new double[] { -1 });
		dealingLimit.setOfferLimits(new double[] { -1 });

		final double[] netAmounts = getNetAmounts(ccy, fxMds, rateMap);
		updateNetAmountDealingLimit(limitAmt, netAmounts, ccy, fxMds, date,
				dealingLimit, rateMap, isMaker);

		return dealingLimit;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galtaren.finance.creditLimit.CurrencyPositionCollection#getAggregateNetAmountDealingLimit
	 * (double, com.galtaren.finance.currency.Currency,
	 * com.galtaren.finance.marketData.fx.FXMarketDataSet, IdcDate,
	 * com.galtaren.finance.currency.Currency,com.galtaren.finance.currency.Currency,
	 * java.util.Map, boolean)
	 */
	public DealingLimit getAggregateNetAmountDealingLimit(
			final double limitAmt,
			final Currency ccy,
			final FXMarketDataSet fxMds,
			final IdcDate date,
			final Currency baseCcy,
			final Currency varCcy,
			final Map rateMap,
			final boolean isMaker) {

		// Built like getNetAmountDealingLimit, but the room is the limit less the sum of
		// receivable and payable, not less the larger of the two.
		final FXDealingLimit dealingLimit = FXWorkflowFactory
				.newFXDealingLimit();
		dealingLimit.setBaseCurrency(baseCcy);
		dealingLimit.setVariableCurrency(varCcy);
		dealingLimit.setBidLimits(new double[] { -1 });
		dealingLimit.setOfferLimits(new double[] { -1 });

		final double[] netAmounts = getNetAmounts(ccy, fxMds, rateMap);
		updateAggregateNetAmountDealingLimit(limitAmt, netAmounts, ccy, fxMds,
				date, dealingLimit, rateMap, isMaker);

		return dealingLimit;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galtaren.finance.creditLimit.CurrencyPositionCollection#updateAggregateNetAmountLimits
	 * (double, double[], com.galtaren.finance.currency.Currency,
	 * com.galtaren.finance.marketData.fx.FXMarketDataSet, IdcDate,
	 * com.galtaren.workflow.dealing.DealingLimitCollection, java.util.Map, boolean)
	 */
	public void updateAggregateNetAmountLimits(
			final double limitAmount,
			final double netAmounts[],
			final Currency ccy,
			final FXMarketDataSet fxMds,
			final IdcDate date,
			final DealingLimitCollection col,
			final Map rateMap,
			final boolean isMaker) {

		// updateAggregateNetAmountDealingLimit is applied to each limit in the collection. A null
		// collection or list changes nothing, and unlike updateNetReceivableLimits this pass is
		// neither timed nor logged.
		if ((col != null) && (col.getDealingLimits() != null)) {
			final Collection<DealingLimit> limits = col.getDealingLimits();
			for (final DealingLimit dealingLimit : limits) {
				updateAggregateNetAmountDealingLimit(limitAmount, netAmounts,
						ccy, fxMds, date, dealingLimit, rateMap, isMaker);
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galtaren.finance.creditLimit.CurrencyPositionCollection#updateNetAmountLimits
	 * (double, double[], com.galtaren.finance.currency.Currency,
	 * com.galtaren.finance.marketData.fx.FXMarketDataSet, IdcDate,
	 * com.galtaren.workflow.dealing.DealingLimitCollection,java.util.Map, boolean)
	 */
	public void updateNetAmountLimits(final double limitAmt,
			final double netAmounts[],
			final Currency ccy,
			final FXMarketDataSet fxMds,
			final IdcDate date,
			final DealingLimitCollection col,
			final Map rateMap,
			final boolean isMaker) {

		// updateNetAmountDealingLimit is applied to each limit in the collection. A null
		// collection or list changes nothing.
		if ((col != null) && (col.getDealingLimits() != null)) {
			final Collection<DealingLimit> limits = col.getDealingLimits();
			for (final DealingLimit dealingLimit : limits) {
				updateNetAmountDealingLimit(limitAmt, netAmounts, ccy, fxMds,
						date, dealingLimit, rateMap, isMaker);
			}
		}

	}

	/**
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#getCreditUtilization
	 */
	public CreditUtilization getCreditUtilization() {
		return creditUtilization;
	}

	/**
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#setCreditUtilization
	 *      (CreditUtilization)
	 */
	public void setCreditUtilization(final CreditUtilization cu) {
		this.creditUtilization = cu;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galtaren.finance.creditLimit.CurrencyPositionCollection#getCurrencyPosition
	 * (com.galtaren.finance.currency.Currency,IdcDate)
	 */
	public CurrencyPosition getCurrencyPosition(final Currency ccy,
			final IdcDate date) {

		// Returns null when there are no positions, no group for the date, or no entry for the
		// currency. The date must be the key amounts were filed under, which is baseDate unless
		// dailyAggregate is on.
		if ((positionMap != null) && (positionMap.values() != null)) {
			final Map<String, CurrencyPosition> dateEventsMap = positionMap
					.get(date);
			if ((dateEventsMap != null)) {
				return dateEventsMap.get(ccy.getShortName());
			}
		}
		return null;
	}

	/**
	 * Returns the bid/offer rates held in the rate map as a string.
	 *
	 * @param rateMap
	 * @return
	 */
	public String getMarketRates(final Map rateMap) {

		// Builds 'pair=bid/offer' entries joined by ';' in the map's iteration order, or returns
		// null for a null or empty map. Every value is cast to FXPrice. A missing side prints as
		// null, and when both sides exist the pair comes from the offer rate.
		if ((rateMap != null) && (rateMap.size() > 0)) {
			final StringBuilder marketRates = new StringBuilder(150);
			int ratesCount = 0;
			for (final Object obj : rateMap.values()) {
				if (ratesCount > 0)
					marketRates.append(CURRENCY_AMOUNT_PAIR_DELIMITER);

				final FXPrice fxPrc = (FXPrice) obj;

				String bidRateStr = null;
				String offerRateStr = null;
				final FXRate bidFXRate = fxPrc.getBidFXRate();
				final FXRate offerFXRate = fxPrc.getOfferFXRate();

				CurrencyPair ccyPair = null;
				if (bidFXRate != null) {
					bidRateStr = bidFXRate.getRateFormat(AMOUNT_FORMAT_STRING)
							.format(bidFXRate.getRate());
					ccyPair = bidFXRate.getCurrencyPair();
				}
				if (offerFXRate != null) {
					offerRateStr = offerFXRate.getRateFormat(
							AMOUNT_FORMAT_STRING)
							.format(offerFXRate.getRate());
					ccyPair = offerFXRate.getCurrencyPair();
				}

				marketRates.append(ccyPair).append(CURRENCY_AMOUNT_DELIMITER)
						.append(bidRateStr).append(BID_OFFER_RATE_DELIMITER)
						.append(offerRateStr);
				ratesCount++;
			}

			return marketRates.toString();
		} else {
			return null;
		}

	}

	/**
	 * Get net receivable amount using the passed parameters.
	 *
	 * @param netAmounts
	 * @param applyLeverage
	 * @param pandL
	 * @return
	 */
	public double getNetReceivableAmount(final double[] netAmounts,
			final boolean applyLeverage,
			final boolean pandL) {

		// netAmounts follows the getNetAmounts layout: [0] receivable, [1] payable, [2] and [3]
		// P&L receivable and payable, [4] and [5] leveraged receivable and payable, with payables
		// as absolute values. Example: receivable 500, with P&L receivable 100 and P&L payable 160
		// and P&L on, gives 500 - 60 = 440.
		final double profitAndLoss = getProfitAndLoss(netAmounts[2], netAmounts[3], pandL);
		final double usedAmt = applyLeverage ? netAmounts[4] : netAmounts[0];
		return (usedAmt - profitAndLoss);

	}

	/**
	 * Get net amount using the passed parameters.
	 *
	 * @param netAmounts
	 * @param applyLeverage
	 * @param pandL
	 * @return
	 */
	public double getNetAmount(final double[] netAmounts,
			final boolean applyLeverage,
			final boolean pandL) {

		final double netReceivable = netAmounts[0];
		final double netPayable = netAmounts[1];

		final double profitAndLoss = getProfitAndLoss(netAmounts[2], netAmounts[3], pandL);

		// The larger side is used. Example: receivable 100 and payable 150 give 150. With P&L
		// receivable 20, P&L payable 50 and P&L on, the result is 150 - 30 = 120.
		final double greaterNet = Math.abs(netPayable) > netReceivable ?
		        Math.abs(netPayable) : netReceivable;
		final double greaterNetLeveraged = Math.abs(netAmounts[5]) > netAmounts[4] ?
		        Math.abs(netAmounts[5]) : netAmounts[4];

		final double usedAmt = applyLeverage ? greaterNetLeveraged : greaterNet;
		return (usedAmt - profitAndLoss);

	}

	/**
	 * Get aggregate net amount using the passed parameters.
	 *
	 * @param netAmounts
	 * @param applyLeverage
	 * @param pandL
	 * @return double
	 */
	public double getAggregateNetAmount(final double[] netAmounts,
			final boolean applyLeverage,
			final boolean pandL) {

		final double netReceivable = netAmounts[0];
		final double netPayable = netAmounts[1];

		final double profitAndLoss = getProfitAndLoss(netAmounts[2], netAmounts[3], pandL);

		// Both sides are added instead. Receivable 100 and payable 150 give 250 before P&L is
		// taken off.
		final double netSum = netReceivable + Math.abs(netPayable);
		final double netLeveragedSum = netAmounts[4] + Math.abs(netAmounts[5]);

		final double usedAmt = applyLeverage ? netLeveragedSum : netSum;
		return (usedAmt - profitAndLoss);

	}

    // Returns payable minus receivable only when both pandL and the applyPandL flag are true, and
    // zero otherwise. Example: P&L receivable 40 and payable 100 give 60. The getNet... methods
    // subtract this from usage. The update...DealingLimit methods always pass true and add it to
    // the limit, so there only applyPandL gates it.
    public double getProfitAndLoss(double netReceivable, double netPayable, boolean pandL) {
        return (pandL && isApplyPandL()) ? (Math.abs(netPayable) - netReceivable) : 0.0d;
    }

	/**
	 * Retrieve the positions as a string.
	 *
	 * @return String
	 */
	public String getPositions() {
		// Each date group is written as the date from getFormattedDate(2), then ':', then
		// 'CCY=amount' entries joined by ';'. Groups are joined by '~', and each amount is the net
		// amount rounded by its currency. The order follows HashMap iteration, and null is
		// returned while no map exists.
		if (positionMap != null) {

			final StringBuilder pos = new StringBuilder(150);
			int dateCount = 0;
			for (final Map.Entry entry : positionMap.entrySet()) {
				if (dateCount > 0) {
					pos.append(DATE_POSITION_PAIR_DELIMITER);
				}

				pos.append(((IdcDate) entry.getKey()).getFormattedDate(2))
						.append(DATE_POSITION_DELIMITER);
				int ccyCount = 0;
				final Map<String, CurrencyPosition> dtMap = (Map) entry
						.getValue();
				for (final CurrencyPosition cp : dtMap.values()) {
					if (ccyCount > 0) {
						pos.append(CURRENCY_AMOUNT_PAIR_DELIMITER);
					}

					final double amt = cp.getNetAmount();

					pos.append(cp.getCurrency().getShortName()).append(
							CURRENCY_AMOUNT_DELIMITER).append(
							cp.getCurrency().round(amt));
					ccyCount++;
				}

				dateCount++;
			}

			return pos.toString();
		} else {
			return null;
		}

	}

	/**
	 * Deserialize the positions in the credit utilization to create local
	 * currency position map.
	 *
	 */
	public void deserializePositionMap(final CreditUtilization cu) {

		// Rebuilds positions from the text held on the credit utilization, reading the format
		// getPositions writes. Any existing map is cleared first. If parsing then throws, the
		// error is logged and the map keeps whatever was added before the failure.
		try {
			String positions = cu.getPositions();
			if ((positions != null) && (positions.trim().length() > 0)) {
				positions = positions.trim();
				if (positionMap != null)
					positionMap.clear();
                // Text containing '~' holds several date groups. Text without it is handled as a
                // single group by the else branch, which repeats the same parsing steps.
                if (positions.indexOf(DATE_POSITION_PAIR_DELIMITER) !=  -1) {
					final String dateDelimiter = String.valueOf(DATE_POSITION_PAIR_DELIMITER);
					final String[] datePos = positions.split(dateDelimiter);
					if (datePos != null) {
						for (final String dp : datePos) {
							if (dp != null) {
								// Dates are parsed with the pattern dd-MMM-yyyy. A group without
								// ':' makes substring throw, and the outer catch logs it.
								final String dateStr = dp.substring(0, dp.indexOf(DATE_POSITION_DELIMITER));
								final IdcDate date = DateTimeFactory.newDate(dateStr, "dd-MMM-yyyy");
								final String datePosStr = dp.substring(dp.indexOf(DATE_POSITION_DELIMITER) + 1);
								if ((datePosStr != null) && (datePosStr.trim().length() > 0)) {

									final String posDelimiter =  String.valueOf(CURRENCY_AMOUNT_PAIR_DELIMITER);
									final String[] pos = datePosStr.split(posDelimiter);
									if (pos != null) {
										for (final String posStr : pos) {
											final String ccy = posStr.substring(0, posStr.indexOf(CURRENCY_AMOUNT_DELIMITER));
											final String ccyAmtStr = posStr.substring(posStr.indexOf(
															CURRENCY_AMOUNT_DELIMITER) + 1);

											// An unknown currency code is logged and skipped, and
											// the remaining entries are still loaded.
											final Currency currency = CurrencyFactory.getCurrency(ccy);
											if (currency != null) {
												final double ccyAmount = parseAmount(ccyAmtStr);
												// currentDateCheck is false, so entries dated
												// baseDate are kept even when
												// ignoreCurrentDatePositions is on. isPrincipalCcy
												// is true only for amounts at or above zero, so only
												// those raise the net amount of positions that do
												// not compute it. With dailyAggregate off, every
												// date collapses onto baseDate and same-currency
												// amounts add up.
												addCurrencyAmount(baseDate, date,
														ccyAmount, currency,
														cu.getLeverageFactor(currency),
														(ccyAmount >= 0.0), false);
											} else {
												CreditLimit.creditCalcLog.info(
														"CPC.deserializePositionMap : Not found currency=" +
														ccy + ",positions=" + positions);
											}
										}
									}
								}
							}
						}
					}
				} else {

					// Single-group form: the steps above are applied once to the whole string.
					final String dateStr = positions.substring(0, positions.indexOf(DATE_POSITION_DELIMITER));
					final IdcDate date = DateTimeFactory.newDate(dateStr, "dd-MMM-yyyy");
					final String datePosStr = positions.substring(positions.indexOf(DATE_POSITION_DELIMITER) + 1);
					if ((datePosStr != null) && (datePosStr.trim().length() > 0)) {

						final String posDelimiter =  String.valueOf(CURRENCY_AMOUNT_PAIR_DELIMITER);
						final String[] pos = datePosStr.split(posDelimiter);
						if (pos != null) {
							for (final String posStr : pos) {
								final String ccy = posStr.substring(0, posStr.indexOf(CURRENCY_AMOUNT_DELIMITER));
								final String ccyAmtStr = posStr.substring(posStr.indexOf(CURRENCY_AMOUNT_DELIMITER) + 1);

								final Currency currency = CurrencyFactory.getCurrency(ccy);
								if (currency != null) {
							   		final double ccyAmount = parseAmount(ccyAmtStr);
									addCurrencyAmount(baseDate, date, ccyAmount,
											currency, cu.getLeverageFactor(currency),
											(ccyAmount >= 0.0), false);
								} else {
									CreditLimit.creditCalcLog.info(
											"CPC.deserializePositionMap : Not found currency=" +
											ccy + ",positions=" + positions);
								}
							}
						}
					}


				}
			}
		} catch (Exception e) {
			CreditLimit.creditCalcLog.error(
					"CPC.deserializePositionMap : Exception while creating the positions from the snapshot=" +
					cu.getPositions(), e);
		}

	}

    // Returns the six-element array described at getNetReceivableAmount, or all zeros when there
    // are no positions. If the outer map changes during the pass, the caught
    // ConcurrentModificationException triggers one repeat over a copied list of the date maps. The
    // inner maps are still the live ones, and a second exception is not caught.
    public double[] getNetAmounts(final Currency ccy, final FXMarketDataSet fxMds,
        final Map<String, FXPrice> rateMap) {
        try {
            if (positionMap != null) {
                final Collection<Map<String, CurrencyPosition>> posValues = positionMap.values();
                if (posValues != null)
                    return getNetAmounts(ccy, fxMds, rateMap, posValues);
            }
        } catch (ConcurrentModificationException cme) {
            if ((positionMap != null) && (positionMap.values() != null)) {
                return getNetAmounts(ccy, fxMds, rateMap, new ArrayList(positionMap.values()));
            }
        }
        return new double[] {0.0d, 0.0d, 0.0d, 0.0d, 0.0d, 0.0d};
    }

	/**
	 * Whether to apply the Profit and Loss.
	 *
	 * @return
	 */
	public boolean isApplyPandL() {
		return applyPandL;
	}

	/**
	 * Sets whether to apply the Profit and Loss.
	 *
	 * @param applyPL
	 */
	public void setApplyPandL(final boolean applyPL) {
		applyPandL = applyPL;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#getCurrencyPositionChecksum()
	 */
	public double[] getCurrencyPositionChecksum() {

	    // Sums the currency object IDs and the net amounts across all dates. This gives a
	    // two-value summary that does not depend on iteration order.
	    double ccySum = 0d;
	    double ccyAmtSum = 0d;

	    if (positionMap != null) {
	        for (Map<String, CurrencyPosition> dateMap : positionMap.values()) {
	            for (CurrencyPosition pos : dateMap.values()) {
	                ccySum += pos.getCurrency().getObjectID();
	                ccyAmtSum += pos.getNetAmount();
	            }
	        }
	    }

	    return new double[] {ccySum, ccyAmtSum};

	}

    /*
     * (non-Javadoc)
     * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#getLastUpdatedTime()
     */
    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

	/*
	 * (non-Javadoc)
	 * @see
	 * com.galtaren.finance.creditLimit.CurrencyPositionCollection#setLastUpdatedTime(long)
	 */
	public void setLastUpdatedTime(final long time) {
		this.lastUpdatedTime = time;
	}

	/*
	 * (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#updateLastUpdatedTime()
	 */
	public void updateLastUpdatedTime() {
		// Records the current time. If this happens less than one second after construction, stale
		// is set to true.
		setLastUpdatedTime(System.currentTimeMillis());
		if (lastUpdatedTime - createdTime < 1000) {
			stale = true;
		}
	}

	@Override
	public String toString() {
		// getPositions is printed first, then the flags and timestamps. baseDate and
		// creditUtilization are dereferenced without checks, so both must be set.
		final StringBuilder pos = new StringBuilder(150);
		if (positionMap != null)
			pos.append(getPositions());

		return new StringBuilder(200).append(pos).append(",baseDate=").append(
				baseDate.getFormattedDate(2)).append(",netting=").append(
				netting).append(",dailyAgg=").append(dailyAggregate).append(
				",ignoreLimitCcy=").append(ignoreLimitCurrencyPositions)
				.append(",ignoreToday=")
				.append(ignoreCurrentDatePositions).append(",cuId=").append(
						creditUtilization.getObjectID()).append(",applyPL=")
				.append(applyPandL).append(",dailyPL=")
                .append(dailyPL).append(",lastUpdated=")
				.append(lastUpdatedTime).append(",createdTime=").append(
				        createdTime).append(",stale=").append(stale).toString();
	}

	/*
	 * Protected Methods.
	 */

	/**
	 * Gets the equivalent of the amount in the other currency.
	 *
	 */
	protected double getCurrencyAmount(final CurrencyPosition pos,
			final double amt,
			final Currency amtCcy,
			final FXMarketDataSet fxMds,
			final Currency otherCcy,
			final Map<String, FXPrice> rateMap) {

		// When both currencies are the same, the amount is returned unchanged and the position
		// records bid and offer rates of 1.0.
		if (otherCcy.isSameAs(amtCcy)) {
			if (pos != null) {
				pos.setBidRate(1.0d);
				pos.setOfferRate(1.0d);
			}

			return amt;
		}

		// Zero needs no rate and returns before any lookup, so zero positions never touch the rate
		// map.
		if (amt == 0)
			return amt;

		final FXRate fxRate = getMarketConversionRate(pos, amt, amtCcy, otherCcy,
				fxMds, rateMap);
		// Without a usable rate the converted amount is 0, so in getNetAmounts that position adds
		// nothing to either side.
		if (fxRate == null) {
			return 0;
		}

		if (CreditLimit.creditCalcLog.isDebugEnabled())
			CreditLimit.creditCalcLog.debug(new StringBuilder(200).append("CPC.getCurrencyAmount : FXRate ccyPair=")
					.append(fxRate.getCurrencyPair()).append(",rate=").append(
							fxRate.getRate()).append(",fwdPoints=").append(
							fxRate.getScaledForwardPoints()).append(",fxMds=")
					.append(fxMds.getShortName()).append(",amt=").append(amt)
					.append(",convertedAmt=").append(
							getAmount(amt, amtCcy, fxRate)).toString());

		return getAmount(amt, amtCcy, fxRate);

	}

	/**
	 * Gets the equivalent of the amount in the other currency.
	 *
	 * @param amt
	 * @param amtCcy
	 * @param fxMds
	 * @param otherCcy
	 * @param rateMap
	 * @return
	 */
	protected double getCurrencyAmount(final double amt,
			final Currency amtCcy,
			final FXMarketDataSet fxMds,
			final Currency otherCcy,
			final Map<String, FXPrice> rateMap) {
		// Passing no position skips the rate details that the other overload records on a
		// position.
		return getCurrencyAmount(null, amt, amtCcy, fxMds, otherCcy, rateMap);
	}

	/**
	 * Get currency pair key for the two currencies. The currencies are
	 * ordered by their object ids.
	 *
	 * @param ccy1
	 * @param ccy2
	 */
	private String getCurrencyPairKey(final Currency ccy1, final Currency ccy2) {

		// Ordering by object ID gives both directions the same key. A price cached while
		// converting A into B is therefore found again when converting B into A.
		return ccy1.getObjectID() < ccy2.getObjectID() ?
		        CurrencyFactory.getCurrencyPairName(ccy1, ccy2) :
		        CurrencyFactory.getCurrencyPairName(ccy2, ccy1);

	}

    /**
     * Gets the FXRate from the rate map or else from the market data.
     *
     * @param amt double
     * @param amtCcy Currency
     * @param fxMds FXMarketDataSet
     * @param otherCcy Currency
     * @return FXRate
     */
    protected FXRate getMarketConversionRate(final CurrencyPosition pos, final double amt,
            final Currency amtCcy, final Currency otherCcy, final FXMarketDataSet fxMds,
            final Map<String, FXPrice> rateMap) {

        // rateMap is read and written without checks, so it must be non-null and writable. It acts
        // as a cache shared by all conversions of one calculation.
        final String ccyPairKey = getCurrencyPairKey(amtCcy, otherCcy);
        FXPrice fxPrc = rateMap.get(ccyPairKey);

        FXRate fxRate = null;

        if (fxPrc == null) {

            // On a cache miss, the market data set is asked for a spot conversion element, and
            // only a valid price is cached. A missing or invalid price leaves fxPrc null, so null
            // is returned and the amount converts to 0.
            final FXMarketDataElement fxMde = fxMds.findSpotConversionMarketDataElement(
                    otherCcy, amtCcy, true);

            if ((fxMde != null) && (fxMde.getFXPrice() != null) &&
                    fxMde.getFXPrice().isValidPrice()) {
                fxPrc = fxMde.getFXPrice();
                rateMap.put(ccyPairKey, fxPrc);

                if (CreditLimit.creditCalcLog.isDebugEnabled()) {
                    fxRate = fxMde.getFXRate();
                    CreditLimit.creditCalcLog.debug(new StringBuilder(500)
                            .append("CPC.getMarketConversionRate : The FXRate source : ")
                            .append(fxMds).append(",realtime Mds=").append(fxMds.isRealtime())
                            .append(",mde owner=").append(fxMde.getOwner())
                            .append(",ccyPair=").append(fxRate.getCurrencyPair())
                            .append(",midSpotRate=").append(fxRate.getSpotRate())
                            .append(",forward points=").append(fxRate.getForwardPoints())
                            .append(",rate=").append(fxRate.getRate())
                            .append(",mde date=").append(fxMde.getValueDate()).toString());
                }
            }
        }

        if (fxPrc != null) {

            boolean isMid = false;
            // The bid is preferred, then the offer. Only when both are missing are the mid or
            // computed mid used, and isMid then marks that no side can be chosen.
            fxRate = fxPrc.getBidFXRate() != null ? fxPrc.getBidFXRate() : fxPrc.getOfferFXRate();
            if (fxRate == null) {
                isMid = true;
                fxRate = fxPrc.getMidFXRate() != null ? fxPrc.getMidFXRate() : fxPrc.getComputedMidFXRate();
            }

            // no usable rate or rate basis in the price
            if ((fxRate == null) || (fxRate.getFXRateBasis() == null)) {
                final FXRateBasis rb = fxRate != null ? fxRate.getFXRateBasis() : null;
                final FXRateConvention rbConv = rb != null ? rb.getFXRateConvention() : null;
                CreditLimit.creditCalcLog.warn(new StringBuilder(200)
                    .append("CPC.getMarketConversionRate : Either FXRate is null or no convention ")
                    .append("for ccy pair. FXRate=").append(fxRate).append(",rb=").append(rb)
                    .append(",conv=").append(rbConv).append(",mds=").append(fxMds).toString());
                return null;

            }

            // The side depends on the amount's sign and which currency is base. A positive amount
            // in the base currency, or a negative amount in the variable currency, takes the
            // offer; the other two cases take the bid. An inverted chosen rate flips the side.
            // Example: +1000 in the base currency with a non-inverted offer uses the offer rate
            // and marks the position as not bid.
            if (!isMid) {
                final FXRateBasis fxRateBasis = fxRate.getFXRateBasis();

                final boolean isAmtCcyBase = amtCcy.isSameAs(fxRateBasis.getBaseCurrency());
                final boolean isBuying = amt > 0;

                boolean isOffer = (isAmtCcyBase && isBuying) || (!isAmtCcyBase && !isBuying);

                FXRate anFXRate = isOffer ? fxPrc.getOfferFXRate() : fxPrc.getBidFXRate();
                if (anFXRate != null) {
                    isOffer = anFXRate.isRateInverted() ? !isOffer : isOffer;
                    anFXRate = isOffer ? fxPrc.getOfferFXRate() : fxPrc.getBidFXRate();
                }

                if (pos != null) {
                    pos.setBid(!isOffer);
                }

                // If the chosen side is absent from the price, the rate found first is kept.
                fxRate = anFXRate != null ? anFXRate : fxRate;

                if (CreditLimit.creditCalcLog.isDebugEnabled()) {
                    CreditLimit.creditCalcLog.debug(new StringBuilder(500)
                        .append("CPC.getMarketConversionRate : The rate used is from ").append(fxMds)
                        .append(",realtime Mds=").append(fxMds.isRealtime())
                        .append(",ccyPair=").append(fxRate.getCurrencyPair())
                        .append(",forward points=").append(fxRate.getForwardPoints())
                        .append(",rate=").append(fxRate.getRate())
                        .append(",side=").append(isOffer ? "offer" : "bid").toString());
                }

            } else {
                if (CreditLimit.creditCalcLog.isDebugEnabled()) {
                    CreditLimit.creditCalcLog.debug(new StringBuilder(500)
                            .append("CPC.getMarketConversionRate : No bid or offer rate in ")
                            .append(fxMds).append(",realtime Mds=").append(fxMds.isRealtime())
                            .append(",ccyPair=").append(fxRate.getCurrencyPair())
                            .append(",forward points=").append(fxRate.getForwardPoints())
                            .append(",rate=").append(fxRate.getRate()).toString());
                }
            }

        }

        // The position records whether its currency is the base of the rate and the precision that
        // matches the rate's inversion. It also records all three rates, with 1.0 standing for any
        // missing side.
        if ((pos != null) && (fxPrc != null)) {

            if (fxRate != null) {
                final FXRateBasis fxRateBasis = fxRate.getFXRateBasis();
                pos.setBaseCurrency(amtCcy.isSameAs(fxRateBasis.getBaseCurrency()));
                pos.setRatePrecision(fxRate.isRateInverted() ? fxRateBasis.getInverseSpotPrecision() :
                    fxRateBasis.getSpotPrecision());
            }

            pos.setBidRate(fxPrc.getBidFXRate() != null ? fxPrc.getBidFXRate().getRate() : 1.0d);
            pos.setOfferRate(fxPrc.getOfferFXRate() != null ? fxPrc.getOfferFXRate().getRate() : 1.0d);
            pos.setMidRate(fxPrc.getMidFXRate() != null ? fxPrc.getMidFXRate().getRate() : 1.0d);
        }

        return fxRate;
    }

	/*
	 * Private Methods.
	 */

	private void updateNetReceivableDealingLimit(double limitAmount,
			final double netAmounts[],
			final Currency ccy,
			final FXMarketDataSet fxMds,
			final IdcDate date,
			final DealingLimit dealingLimit,
			final Map rateMap,
			final boolean isMaker) {

		// Works in limit currency units. The limit plus any P&L, minus the leveraged receivable,
		// is the room left. Leverage scales that room into bid and offer amounts, which are then
		// converted into the limit's base currency.
		final double netLeveragedReceivable = netAmounts[4];
		final double pandLNetReceivable = netAmounts[2];
		final double pandLNetPayable = netAmounts[3];

		double bidLimit = 0.0d;
		double offerLimit = 0.0d;
		double limit = 0.0d;

		final FXDealingLimit fxDealingLimit = (FXDealingLimit) dealingLimit;
		final Currency baseCcy = fxDealingLimit.getBaseCurrency();

		// P&L is added to the limit here, mirroring its subtraction from usage in
		// getNetReceivableAmount. It is zero unless applyPandL is on.
		limitAmount += getProfitAndLoss(pandLNetReceivable, pandLNetPayable, true);

		final Currency varCcy = fxDealingLimit.getVariableCurrency();
		if (!isNetting()) {

			// Without netting, when the limit currency is one of the pair its leverage is used on
			// both sides; otherwise each side uses its own currency's leverage. Example: limit
			// 1000, leveraged receivable 400 and leverage 1 give a bid and offer of 600.
			final Currency principalCcy = (ccy.isSameAs(baseCcy)) ?
			        baseCcy :
			        ((ccy.isSameAs(varCcy)) ? varCcy : null);

			final double baseCcyLeverage = (principalCcy != null) ?
			        creditUtilization.getLeverageFactor(principalCcy) :
			            creditUtilization.getLeverageFactor(baseCcy);

			final double varCcyLeverage = (principalCcy != null) ?
			        creditUtilization.getLeverageFactor(principalCcy) :
			            creditUtilization.getLeverageFactor(varCcy);

			bidLimit = (limitAmount - netLeveragedReceivable) * varCcyLeverage;
			offerLimit = (limitAmount - netLeveragedReceivable) * baseCcyLeverage;

		} else {

			final double baseCcyLeverage = creditUtilization.getLeverageFactor(baseCcy);
			final double varCcyLeverage = creditUtilization.getLeverageFactor(varCcy);

			bidLimit = (limitAmount - netLeveragedReceivable) * varCcyLeverage;
			offerLimit = (limitAmount - netLeveragedReceivable) * baseCcyLeverage;

			// The pair-specific adjustment is skipped when the dealing date is baseDate,
			// current-date positions are ignored and dailyPL is off. The plain figures above then
			// stand.
			final boolean ignoreDate = ignoreCurrentDatePositions && date.isSameAs(baseDate) &&
			        !isDailyPL();

			if (!ignoreDate) {

				// Pair positions come from the dealing date's own group only when dailyAggregate
				// is on and dailyPL is off; otherwise they come from the baseDate group.
				final Map<String, CurrencyPosition> dateEventsMap = (positionMap != null) ?
				        positionMap.get((isDailyAggregate() && !isDailyPL()) ?  date : baseDate) : null;
				final CurrencyPosition basePos = (dateEventsMap != null) ?
				        dateEventsMap.get(baseCcy.getShortName()) : null;
				final CurrencyPosition varPos = dateEventsMap != null ?
				        dateEventsMap.get(varCcy.getShortName()) : null;

				// Both pair positions are converted into the limit currency so they can be set
				// against the limit.
				final double baseAmt = getCurrencyAmount(basePos != null ?
				        basePos.getNetAmount() : 0.0d, baseCcy, fxMds, ccy, rateMap);
				final double varAmt = getCurrencyAmount(varPos != null ?
				        varPos.getNetAmount() : 0.0d, varCcy, fxMds, ccy, rateMap);

				double receivableExclBaseVar = netLeveragedReceivable;

				final boolean ignoreBaseCcy = ignoreLimitCurrencyPositions &&
				    ccy.isSameAs(baseCcy);
				final boolean ignoreVarCcy = ignoreLimitCurrencyPositions &&
				    ccy.isSameAs(varCcy);

				// Positive pair positions are taken out of the leveraged receivable and then
				// charged only to their own side. Example: limit 1000, leveraged receivable 400,
				// base position 100, variable position -50, leverage 1. The receivable drops to
				// 300, the bid becomes 700 + 50 = 750 and the offer 700 - 100 = 600.
				if (!ignoreBaseCcy && (baseAmt > 0d)) {
					receivableExclBaseVar = receivableExclBaseVar - (baseAmt / baseCcyLeverage);
				}

				if (!ignoreVarCcy && (varAmt > 0d)) {
					receivableExclBaseVar = receivableExclBaseVar - (varAmt / varCcyLeverage);
				}

				// A side whose currency is the limit currency keeps the unadjusted figure computed
				// earlier when ignoreLimitCurrencyPositions is on.
				if (!ignoreVarCcy) {

					bidLimit = (limitAmount - receivableExclBaseVar) * varCcyLeverage - varAmt;

				}

				if (!ignoreBaseCcy) {

					offerLimit = (limitAmount -
		                    receivableExclBaseVar) * baseCcyLeverage - baseAmt;

				}

			}

		}

		// For a maker, bid and offer are exchanged before conversion.
		if (isMaker) {
			limit = bidLimit;
			bidLimit = offerLimit;
			offerLimit = limit;
		}

		// Both limits are converted from the limit currency into the pair's base currency, floored
		// at zero and written to slot 0.
		limit = getBaseCurrencyAmount(rateMap, bidLimit, ccy, baseCcy, fxMds);
		bidLimit = (limit > 0.0d ?  limit : 0.0d);
		limit = getBaseCurrencyAmount(rateMap, offerLimit, ccy, baseCcy, fxMds);
		offerLimit = (limit > 0.0d ?  limit : 0.0d);
		fxDealingLimit.setBidLimit(bidLimit, 0);
		fxDealingLimit.setOfferLimit(offerLimit, 0);

	}

	/**
     * Converts the passed amount in the limit currency into the other
     * currency, which is the base currency of the limit.
     *
     * @param rateMap
     * @param limitCcyAmount
     * @param limitCcy
     * @param otherCcy
     * @param fxMds
     * @return
     */
    private double getBaseCurrencyAmount(final Map rateMap, final double limitCcyAmount,
            final Currency limitCcy, final Currency otherCcy, final FXMarketDataSet fxMds) {

        // Zero amounts and same-currency amounts pass through unchanged. Unlike
        // getMarketConversionRate, a price found here in the market data is not added to rateMap.
        if ((limitCcyAmount == 0 ) || limitCcy.isSameAs(otherCcy)) {
            return limitCcyAmount;
        }

        FXPrice fxPrc = (FXPrice) rateMap.get(this.getCurrencyPairKey(limitCcy, otherCcy));

        if (fxPrc == null) {

            final FXMarketDataElement fxMde = fxMds.findSpotConversionMarketDataElement(
                    limitCcy, otherCcy, true);

            if (fxMde != null) {
                fxPrc = fxMde.getFXPrice();
            }

        }

        if (fxPrc != null) {

            // Takes the rate basis from the bid rate, or from the mid rate when there is no bid,
            // or from the offer rate when there is neither.
            final FXRateBasis fxRateBasis = fxPrc.getBidFXRate() != null ?
                    fxPrc.getBidFXRate().getFXRateBasis() :
                        (fxPrc.getMidFXRate() != null ? fxPrc.getMidFXRate().getFXRateBasis() :
                            (fxPrc.getOfferFXRate() != null ? fxPrc.getOfferFXRate().getFXRateBasis() : null));

            if (fxRateBasis != null) {
                final boolean isLimitCcyBase = limitCcy.isSameAs(fxRateBasis.getBaseCurrency());
                // With the limit currency as base the bid is selected, otherwise the offer, and
                // the choice flips when that rate is inverted. Missing sides fall back to the mid
                // or computed mid.
                FXRate fxRate = isLimitCcyBase ? fxPrc.getBidFXRate() : fxPrc.getOfferFXRate();
                if (fxRate != null) {
                    final boolean isLimitCcyBaseAlt = fxRate.isRateInverted() ?
                            !isLimitCcyBase : isLimitCcyBase;
                    fxRate = isLimitCcyBaseAlt ? fxPrc.getBidFXRate() : fxPrc.getOfferFXRate();
                }

                if (fxRate == null) {
                    fxRate = fxPrc.getMidFXRate() != null ?
                            fxPrc.getMidFXRate() : fxPrc.getComputedMidFXRate();
                }

                if (fxRate != null) {
                    return getAmount(limitCcyAmount, limitCcy, fxRate);
                }
            }

        } else {
            if (CreditLimit.creditCalcLog.isDebugEnabled())
                CreditLimit.creditCalcLog.debug(new StringBuilder(200)
                        .append("CPC.getBaseCurrencyAmount : No market rate for ")
                        .append(this.getCurrencyPairKey(limitCcy, otherCcy))
                        .append(" in mds=").append(fxMds).toString());
        }

        // If no price or no usable rate is found, conversion is retried through getCurrencyAmount,
        // which returns 0 when it also finds nothing.
        return this.getCurrencyAmount(limitCcyAmount, limitCcy, fxMds, otherCcy, rateMap);
    }

	private void updateNetAmountDealingLimit(double limitAmt,
			final double netAmounts[],
			final Currency ccy,
			final FXMarketDataSet fxMds,
			final IdcDate date,
			final DealingLimit dealingLimit,
			final Map rateMap,
			final boolean isMaker) {

		// The room is bounded by the larger of leveraged receivable and leveraged payable. Under
		// netting, each side is checked against both a receivable bound and a payable bound, and
		// the smaller is taken.
		final double netReceivable = netAmounts[0];
		final double netLeveragedReceivable = netAmounts[4];
		final double netLeveragedPayable = netAmounts[5];

		final double pandLNetReceivable = netAmounts[2];
		final double pandLNetPayable = netAmounts[3];

		final double absoluteNetReceivable = Math.abs(netReceivable);
		final double absoluteNetLeveragedPayable = Math.abs(netLeveragedPayable);
		final double absoluteNetLeveragedReceivable = Math.abs(netLeveragedReceivable);

		final FXDealingLimit fxDealingLimit = (FXDealingLimit) dealingLimit;
		final Currency baseCcy = fxDealingLimit.getBaseCurrency();

		double bidLimit = 0.0d;
		double offerLimit = 0.0d;
		double limit = 0.0d;

		final double availableReceivable = limitAmt - absoluteNetReceivable;

		// Without netting, the room is the limit minus the absolute plain, unleveraged receivable.
		// It is converted once into the base currency and used for both sides, and P&L is not
		// added on this path.
		if (!isNetting()) {

			limit = getCurrencyAmount(availableReceivable, ccy, fxMds, baseCcy, rateMap);
			bidLimit = (limit > 0.0d ?  limit : 0.0d);
			offerLimit = bidLimit;

			fxDealingLimit.setBidLimit(bidLimit, 0);
			fxDealingLimit.setOfferLimit(offerLimit, 0);
			return;

		}

		double receivableExclBaseVar = netLeveragedReceivable;
		double payableExclBaseVar = netLeveragedPayable;

		limitAmt += getProfitAndLoss(pandLNetReceivable, pandLNetPayable, true);

		final Currency varCcy = fxDealingLimit.getVariableCurrency();

		// Example: limit 1000 with leveraged receivable 300 and leveraged payable 200 leaves 700.
		double available = limitAmt - ((absoluteNetLeveragedReceivable >
			absoluteNetLeveragedPayable) ? absoluteNetLeveragedReceivable : absoluteNetLeveragedPayable);
		bidLimit = available;
		offerLimit = available;

		final boolean ignoreDate = ignoreCurrentDatePositions && date.isSameAs(baseDate) &&
		    !isDailyPL();

		if (!ignoreDate) {

			final Map<String, CurrencyPosition> dateEventsMap = (positionMap != null) ?
					positionMap.get((isDailyAggregate() && !isDailyPL()) ?  date : baseDate) : null;

			final CurrencyPosition basePos = (dateEventsMap != null) ?
			        dateEventsMap.get(baseCcy.getShortName()) : null;
			final CurrencyPosition varPos = (dateEventsMap != null) ?
			        dateEventsMap.get(varCcy.getShortName()) : null;

			final boolean ignoreBaseCcy = ignoreLimitCurrencyPositions &&
			    ccy.isSameAs(baseCcy);
			final boolean ignoreVarCcy = ignoreLimitCurrencyPositions &&
			    ccy.isSameAs(varCcy);

			final double baseCcyLeverage = (basePos != null) ? basePos.getLeverageFactor() :
			        creditUtilization.getLeverageFactor(baseCcy);
			final double varCcyLeverage = (varPos != null) ? varPos.getLeverageFactor() :
			    creditUtilization.getLeverageFactor(varCcy);

			// basePos and varPos are dereferenced only when the converted amount is non-zero, and
			// that requires the position to exist.
			final double baseAmt = getCurrencyAmount(basePos != null ? basePos.getNetAmount()
					: 0.0d, baseCcy, fxMds, ccy, rateMap);
			if (!ignoreBaseCcy && (baseAmt > 0d)) {
				receivableExclBaseVar = receivableExclBaseVar - (baseAmt / basePos.getLeverageFactor());
			}

			final double varAmt = getCurrencyAmount(varPos != null ? varPos.getNetAmount()
			        : 0.0d, varCcy, fxMds, ccy, rateMap);
			if (!ignoreVarCcy && (varAmt > 0d)) {
				receivableExclBaseVar = receivableExclBaseVar - (varAmt / varPos.getLeverageFactor());
			}

			// Continuing the example with base position 100, variable position -100 and leverage
			// 1: the receivable without the pair is 200. The receivable bid bound is 800 + 100 =
			// 900, and the offer bound is 800 - 100 = 700.
			final double receivableAvailableBidLimit = ignoreVarCcy ? available :
			    (limitAmt - receivableExclBaseVar) * varCcyLeverage - varAmt;
			final double receivableAvailableOfferLimit = ignoreBaseCcy ? available :
				(limitAmt - receivableExclBaseVar) * baseCcyLeverage - baseAmt;

			// Negative pair positions lower the payable the same way. In the example the payable
			// falls from 200 to 100, giving payable bounds of 900 + 100 = 1000 for the bid and 900
			// - 100 = 800 for the offer.
			if (!ignoreBaseCcy && (baseAmt < 0d)) {
				payableExclBaseVar = payableExclBaseVar + (baseAmt / basePos.getLeverageFactor());
			}

			if (!ignoreVarCcy && (varAmt < 0d)) {
				payableExclBaseVar = payableExclBaseVar + (varAmt / varPos.getLeverageFactor());
			}

			final double payableAvailableBidLimit = ignoreVarCcy ? available :
			    (limitAmt - Math.abs(payableExclBaseVar)) * baseCcyLeverage + baseAmt;
			final double payableAvailableOfferLimit = ignoreBaseCcy ? available : (limitAmt -
                Math.abs(payableExclBaseVar)) * varCcyLeverage + varAmt;

			// Each side takes the tighter bound: 900 for the bid and 700 for the offer in the
			// example.
			bidLimit = receivableAvailableBidLimit > payableAvailableBidLimit ? payableAvailableBidLimit :
			    receivableAvailableBidLimit;

			offerLimit = receivableAvailableOfferLimit > payableAvailableOfferLimit ?
			    payableAvailableOfferLimit :
			        receivableAvailableOfferLimit;

			// The maker swap sits inside this block. When the current date is ignored, the two
			// sides are the same figure and need no swap.
			if (isMaker) {
				limit = bidLimit;
				bidLimit = offerLimit;
				offerLimit = limit;
			}
		}

		// Both sides are converted into the pair's base currency and floored at zero.
		limit = getBaseCurrencyAmount(rateMap, bidLimit, ccy, baseCcy, fxMds);
		bidLimit = limit > 0.0d ? limit : 0.0d;
		limit = getBaseCurrencyAmount(rateMap, offerLimit, ccy, baseCcy, fxMds);
		offerLimit = limit > 0.0d ? limit : 0.0d;

		fxDealingLimit.setBidLimit(bidLimit, 0);
		fxDealingLimit.setOfferLimit(offerLimit);

	}

	private void updateAggregateNetAmountDealingLimit(
			double limitAmt,
			final double netAmounts[],
			final Currency ccy,
			final FXMarketDataSet fxMds,
			final IdcDate date,
			final DealingLimit dealingLimit,
			final Map rateMap,
			final boolean isMaker) {


		// The six-element array is read as described at getNetReceivableAmount. Here receivable
		// and payable are added together instead of compared.
		final double netLeveragedReceivable = netAmounts[4];
		final double netLeveragedPayable = netAmounts[5];

		final double pandLNetReceivable = netAmounts[2];
		final double pandLNetPayable = netAmounts[3];

		double bidLimit = 0.0d;
		double offerLimit = 0.0d;
		double limit = 0.0d;
		final double absoluteNetLeveragedPayable = Math.abs(netLeveragedPayable);
		final double absoluteNetLeveragedReceivable = Math.abs(netLeveragedReceivable);

		// The room is the limit less the sum of both leveraged sides. Without netting, this room
		// is converted once into the base currency and becomes both limits, and P&L is not added.
		double available = limitAmt - (absoluteNetLeveragedReceivable +
                absoluteNetLeveragedPayable);

		final FXDealingLimit fxDealingLimit = (FXDealingLimit) dealingLimit;
		final Currency baseCcy = fxDealingLimit.getBaseCurrency();
		final Currency varCcy = fxDealingLimit.getVariableCurrency();

		final boolean ignoreBaseCcy = ignoreLimitCurrencyPositions && ccy.isSameAs(baseCcy);
		final boolean ignoreVarCcy = ignoreLimitCurrencyPositions && ccy.isSameAs(varCcy);

		if (!isNetting()) {
			limit = this.getCurrencyAmount(available, ccy, fxMds, baseCcy, rateMap);
			bidLimit = limit > 0.0d ? limit : 0.0d;
			offerLimit = bidLimit;

			fxDealingLimit.setBidLimit(bidLimit, 0);
			fxDealingLimit.setOfferLimit(offerLimit, 0);

			return;
		}

		// Under netting, the room is recomputed after P&L is added, and the pair's own positions
		// are taken out of the sum below so they can be charged per side.
		double sumExclBaseVar = absoluteNetLeveragedReceivable + absoluteNetLeveragedPayable;

		limitAmt += getProfitAndLoss(pandLNetReceivable, pandLNetPayable, true);

		available = limitAmt - (absoluteNetLeveragedReceivable + absoluteNetLeveragedPayable);
		bidLimit = available;
		offerLimit = available;

		final boolean ignoreDate = ignoreCurrentDatePositions && date.isSameAs(baseDate) &&
		    !isDailyPL();

		if (!ignoreDate) {

			final Map<String, CurrencyPosition> dateEventsMap = (positionMap != null) ?
					positionMap.get((isDailyAggregate() && !isDailyPL()) ? date : baseDate) : null;
			final CurrencyPosition basePos = (dateEventsMap != null) ?
			        dateEventsMap.get(baseCcy.getShortName()) : null;
			final CurrencyPosition varPos = (dateEventsMap != null) ?
			        dateEventsMap.get(varCcy.getShortName()) : null;

			final double baseCcyLeverage = basePos != null ? basePos.getLeverageFactor() :
			        creditUtilization.getLeverageFactor(baseCcy);
			final double varCcyLeverage = varPos != null ? varPos.getLeverageFactor() :
			    creditUtilization.getLeverageFactor(varCcy);

			final double baseAmt = getCurrencyAmount(basePos != null ? basePos.getNetAmount()
					: 0.0d, baseCcy, fxMds, ccy, rateMap);
			final double varAmt = getCurrencyAmount(varPos != null ? varPos.getNetAmount()
			        : 0.0d, varCcy, fxMds, ccy, rateMap);

			// Each pair position leaves the sum at its absolute value divided by its leverage,
			// unless it is in the limit currency and ignoreLimitCurrencyPositions is on.
			if (!ignoreBaseCcy) {
				sumExclBaseVar = sumExclBaseVar - (Math.abs(baseAmt) / baseCcyLeverage);
			}

			if (!ignoreVarCcy) {
				sumExclBaseVar = sumExclBaseVar - (Math.abs(varAmt) / varCcyLeverage);
			}

			// Example with limit 1000, leveraged receivable 300 and payable 200, base position
			// 100, variable position -100 and both leverages 1: the sum falls to 300 and both
			// sides start at 700. The bid becomes 700 + 100 + 100 = 900 and the offer 700 - 100 -
			// 100 = 500.
			bidLimit = (limitAmt - sumExclBaseVar) * (ignoreBaseCcy ? 1 : baseCcyLeverage) *
			    (ignoreVarCcy ? 1 : varCcyLeverage);
			offerLimit = bidLimit;

			if (!ignoreBaseCcy && !ignoreVarCcy) {
				bidLimit = bidLimit + (baseAmt * varCcyLeverage) - (varAmt * baseCcyLeverage);
				offerLimit = offerLimit - (baseAmt * varCcyLeverage) + (varAmt * baseCcyLeverage);
			} else if (!ignoreBaseCcy) {
				bidLimit += baseAmt;
				offerLimit -= baseAmt;
			} else if (!ignoreVarCcy) {
				bidLimit -= varAmt;
				offerLimit += varAmt;
			}

			if (isMaker) {
				limit = bidLimit;
				bidLimit = offerLimit;
				offerLimit = limit;
			}

			// When both pair currencies count, each side is divided by the sum of the two
			// leverages, which turns the example into 450 for the bid and 250 for the offer.
			if (!ignoreBaseCcy && !ignoreVarCcy) {
				bidLimit = bidLimit / (baseCcyLeverage + varCcyLeverage);
				offerLimit = offerLimit / (baseCcyLeverage + varCcyLeverage);
			}
		}

		limit = getBaseCurrencyAmount(rateMap, bidLimit, ccy, baseCcy, fxMds);
		bidLimit = limit > 0.0d ? limit : 0.0d;
		limit = getBaseCurrencyAmount(rateMap, offerLimit, ccy, baseCcy, fxMds);
		offerLimit = limit > 0.0d ? limit : 0.0d;

		fxDealingLimit.setBidLimit(bidLimit, 0);
		fxDealingLimit.setOfferLimit(offerLimit, 0);

	}


	// Multiplies by the rate when the amount is in the rate's base currency and divides when it is
	// in the variable currency, rounding in the target currency. A currency outside the pair, or
	// division by a zero rate, gives 0. Example: 1000 base at 1.25 gives 1250 variable, and 1250
	// variable gives back 1000.
	private double getAmount(final double amount, final Currency ccy, final FXRate fxRate) {

		final double rate = fxRate.getRate();

		if (fxRate.getBaseCurrency().isSameAs(ccy)) {
			return fxRate.getVariableCurrency().round(rate * amount);
		}

		if (fxRate.getVariableCurrency().isSameAs(ccy)) {
			return (rate != 0) ? fxRate.getBaseCurrency().round(amount / rate) : 0.0d;
		}

		return 0.0d;

	}

    // Walks every position of every date and sorts its converted net amount into receivable or
    // payable. For the leveraged totals the amount is divided by the position's leverage factor.
    private double[] getNetAmounts(final Currency ccy,
        final FXMarketDataSet fxMds,
        final Map<String, FXPrice> rateMap,
        final Collection<Map<String, CurrencyPosition>> positionValues ) {

        final long t0 = System.currentTimeMillis();

        double netPayable = 0.0d;
        double netReceivable = 0.0d;
        double netLeveragedPayable = 0.0d;
        double netLeveragedReceivable = 0.0d;

        double pandLNetReceivable = 0.0d;
        double pandLNetPayable = 0.0d;

        if (positionValues != null) {

            for (final Map<String, CurrencyPosition> map : positionValues) {

                if (map.values() != null) {

                    for (final CurrencyPosition pos : map.values()) {

                        final double netAmt = pos.getNetAmount();
                        double convNetAmt = 0.0d;

                        // The P&L amount is the position's receivable plus its payable. It is
                        // converted separately unless it equals the net amount, in which case the
                        // first conversion is reused.
                        final double netPandLAmt = pos.getReceivable() + pos.getPayable();
                        double convNetPandLAmt = 0.0d;

                        // With ignoreLimitCurrencyPositions on, positions already in the limit
                        // currency count only toward P&L, unconverted, and never toward usage.
                        if (ignoreLimitCurrencyPositions && ccy.isSameAs(pos.getCurrency())) {
                            if (netPandLAmt > 0) {
                                pandLNetReceivable += netPandLAmt;
                            } else {
                                pandLNetPayable += netPandLAmt;
                            }
                        } else {
                            convNetAmt = getCurrencyAmount(pos, netAmt, pos.getCurrency(),
                                    fxMds, ccy, rateMap);
                            convNetPandLAmt = (netAmt == netPandLAmt) ? convNetAmt :
                                getCurrencyAmount(pos, netPandLAmt, pos.getCurrency(),
                                        fxMds, ccy, rateMap);

                            // A converted amount of zero falls into the payable branch, where it
                            // changes nothing.
                            if (convNetAmt > 0) {
                                netReceivable += convNetAmt;
                                netLeveragedReceivable += convNetAmt / pos.getLeverageFactor();
                            } else {
                                netPayable += convNetAmt;
                                netLeveragedPayable += convNetAmt / pos.getLeverageFactor();
                            }

                            if (convNetPandLAmt > 0) {
                                pandLNetReceivable += convNetPandLAmt;
                            } else {
                                pandLNetPayable += convNetPandLAmt;
                            }
                        }
                    }
                }
            }
        }

        final long elapsedTime = System.currentTimeMillis() - t0;

        if (elapsedTime > thresholdTime) {
            CreditLimit.creditCalcLog
                    .info("CPC.getNetAmounts : currency position evaluation took ms="
                            + elapsedTime);
        }

        if (CreditLimit.creditCalcLog.isDebugEnabled())
            CreditLimit.creditCalcLog.debug(new StringBuilder(200)
                    .append("CPC.getNetAmounts : pos=").append(this).append(",netPayable=")
                    .append(netPayable).append(",netReceivable=").append(netReceivable)
                    .append(",netLeveragedPayable=").append(netLeveragedPayable)
                    .append(",netLeveragedReceivable=").append(netLeveragedReceivable).toString());

        // Payables go back as absolute values in slots 1, 3 and 5, which is the form the getNet...
        // and update... methods expect.
        return new double[] {netReceivable, Math.abs(netPayable),
                pandLNetReceivable , Math.abs(pandLNetPayable), netLeveragedReceivable,
                Math.abs(netLeveragedPayable)};

    }

	// A malformed amount is logged and read as 0, so one bad entry does not stop
	// deserializePositionMap.
	private double parseAmount(final String amtStr) {
		try {
			return Double.parseDouble(amtStr);
		} catch (Exception e) {
			CreditLimit.creditCalcLog.error("CPC.parseAmount : Error parsing the amount=" +
					amtStr, e);
		}

		return 0.0d;
	}

    // Every add path books through this method. It creates the outer map on first use, applies the
    // current-date skip when currentDateCheck is set, and files the amount under posDate when
    // dailyAggregate is on or under baseDate otherwise.
    public void addCurrencyAmount(final IdcDate baseDate, IdcDate posDate,
			final double amt, final Currency ccy, final double leverageFactor,
			final boolean isPrincipalCcy, boolean currentDateCheck) {

		if (positionMap == null)
			positionMap = new HashMap<IdcDate, Map<String, CurrencyPosition>>(30);

		// The skip compares the baseDate argument, not the field, with posDate.
		if (currentDateCheck && isIgnoreCurrentDatePositions()
				&& baseDate.isSameAs(posDate) && !isDailyPL())
			return;
		final IdcDate date = isDailyAggregate() ? posDate : baseDate;
		Map<String, CurrencyPosition> dateEventsMap = positionMap.get(date);
		if (dateEventsMap == null) {
			dateEventsMap = new HashMap<String, CurrencyPosition>(30);
			positionMap.put(date, dateEventsMap);
		}

		CurrencyPosition pos = dateEventsMap.get(ccy.getShortName());
		// A new position takes the netting flag and the leverage that arrives with its first
		// amount. Later amounts carrying another leverage do not change it.
		if (pos == null) {
			pos = new CurrencyPositionC(ccy, isNetting());
			pos.setLeverageFactor(leverageFactor);
			dateEventsMap.put(ccy.getShortName(), pos);
		}

		pos.addAmount(amt);
		// Positions that do not compute their net amount get the unsigned principal added, so buys
		// and sells both raise it; the removal paths subtract it again.
		if (!pos.isCalculateNetAmount() && isPrincipalCcy)
		    pos.updateNetAmount(Math.abs(amt));

	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#isStale()
	 */
	public boolean isStale() {
		return stale;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#setStale(boolean)
	 */
	public void setStale(boolean aStale) {
		this.stale = aStale;
	}

	/* (non-Javadoc)
	 * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#getCreatedTime()
	 */
	public long getCreatedTime() {
		return createdTime;
	}

    /* (non-Javadoc)
     * @see com.galtaren.finance.creditLimit.CurrencyPositionCollection#
     * addUtilizationEventPosition(java.lang.String, com.galtaren.finance.currency.Currency,
     * double, com.galtaren.finance.currency.Currency, double, IdcDate, IdcDate,
     * double, double, boolean, char)
     */
    public synchronized void addUtilizationEventPosition(
            final String event,
            final Currency principalCcy,
            final double principalAmt,
            final Currency priceCcy,
            final double priceAmt,
            final IdcDate trdDate,
            final IdcDate valueDate,
            final double origPrincipalAmt,
            final double origPriceAmt,
            final boolean buySell,
            final char action) {

        // This is the only synchronized mutator. It applies the same current-date skip as
        // removeCreditUtilizationEvent, using the value date.
        if (!isDailyPL() && isIgnoreCurrentDatePositions() && baseDate.isSameAs(valueDate))
            return;

        // date is the map key used for removals, while posDate goes to addCurrencyAmount, which
        // picks the key itself from dailyAggregate.
        final IdcDate date = isDailyPL() ? trdDate :
            (isDailyAggregate() ? valueDate : baseDate);
        final IdcDate posDate = isDailyPL() ? trdDate : valueDate;

        // An amount update with action 'A' and a non-zero original principal first removes the
        // original amounts and then books the new ones, so the position moves by the difference.
        // This check is separate from the event chain that follows.
        if ((CreditMessageEvent.UPDATEAMOUNT.getName().equals(event)) && (origPrincipalAmt != 0.0d)
        		&& ('A' == action) && (positionMap != null)) {

            removeAmount(date, principalCcy, buySell, origPrincipalAmt, priceCcy, origPriceAmt);
            addCurrencyAmount(baseDate, posDate,
                    (buySell ? principalAmt : -principalAmt),
                    principalCcy, getCreditUtilization().getLeverageFactor(principalCcy), true);
            addCurrencyAmount(baseDate, posDate,
                    (buySell ? -priceAmt : priceAmt),
                    priceCcy, getCreditUtilization().getLeverageFactor(priceCcy), false);
        }

        // USE books both legs with the signs of addCreditUtilizationEvent, where buySell true
        // means the principal is bought.
        if (CreditMessageEvent.USE.getName().equals(event)) {

            addCurrencyAmount(baseDate, posDate, buySell ? principalAmt : -principalAmt,
                    principalCcy, getCreditUtilization().getLeverageFactor(principalCcy), true);
            addCurrencyAmount(baseDate, posDate, buySell ? -priceAmt : priceAmt, priceCcy,
                    getCreditUtilization().getLeverageFactor(priceCcy), false);
        } else if (CreditMessageEvent.REMOVE.getName().equals(event) ||
                CreditMessageEvent.UNDO.getName().equals(event)) {

            // REMOVE and UNDO take the given amounts back out of the group under date.
            removeAmount(date, principalCcy, buySell, principalAmt, priceCcy, priceAmt);
        } else if (CreditMessageEvent.UPDATE_MULTIFILL.getName().equals(event) ||
        		CreditMessageEvent.UPDATE_PBCOVER_AMOUNT.getName().equals(event)) {

            // Multi-fill and cover updates add on 'A', remove on 'R', and only log any other
            // action.
            if ('A' == action) {
                addCurrencyAmount(baseDate, posDate, buySell ? principalAmt : -principalAmt,
                        principalCcy, getCreditUtilization().getLeverageFactor(principalCcy), true);
                addCurrencyAmount(baseDate, posDate, buySell ? -priceAmt : priceAmt, priceCcy,
                        getCreditUtilization().getLeverageFactor(priceCcy), false);
            } else if ('R' == action) {
                removeAmount(date, principalCcy, buySell, principalAmt, priceCcy, priceAmt);
            } else {
                CreditLimit.creditCalcLog.warn(
                        "CPC.addUtilizationEventPosition : unhandled action and event=" +
                        event  + ",action=" + action + ",cu=" + creditUtilization);
            }
        }

        // The timestamp is updated for every call that passes the skip check, including events
        // that match no branch.
        updateLastUpdatedTime();
    }

    /**
     * Copies this collection, including the currency positions if requested.
     *
     * @param copyCcyPositions
     * @return
     */
    public CurrencyPositionCollection copy(boolean copyCcyPositions) {

        // The base date, all flags and the credit utilization reference are set on a collection
        // obtained from CreditLimitFactory. Positions are copied only on request.
        final CurrencyPositionCollection ccyPosCol = CreditLimitFactory.newCurrencyPositionCollection();
        ccyPosCol.setBaseDate(baseDate);
        ccyPosCol.setDailyAggregate(dailyAggregate);
        ccyPosCol.setNetting(netting);
        ccyPosCol.setCreditUtilization(creditUtilization);
        ccyPosCol.setDailyPL(dailyPL);
        ccyPosCol.setApplyPandL(applyPandL);
        ccyPosCol.setIgnoreCurrentDatePositions(ignoreCurrentDatePositions);
        ccyPosCol.setIgnoreLimitCurrencyPositions(ignoreLimitCurrencyPositions);

        if (copyCcyPositions) {
            final Map<IdcDate, Map<String, CurrencyPosition>> posMap = this.getCurrencyPositionsMap();
            if (posMap != null) {
            	// The copy gets new outer and inner maps and new position objects. Each new
            	// position is created for the same currency and passed to the old position's copy.
            	// Adding or removing entries in one collection therefore leaves the other's maps
            	// unchanged. Null inner maps and null positions are skipped.
            	final Map<IdcDate, Map<String, CurrencyPosition>> newPosMap =
            	    new HashMap<IdcDate, Map<String, CurrencyPosition>>(30);
                for (IdcDate date : posMap.keySet()) {
                    final Map<String, CurrencyPosition> ccyMap = posMap.get(date);
                    if (ccyMap != null) {
                        final Map<String, CurrencyPosition> newCcyMap = new HashMap<String, CurrencyPosition>();
                        newPosMap.put(date, newCcyMap);
                        for (String ccyStr : ccyMap.keySet()) {
                            final CurrencyPosition cp = ccyMap.get(ccyStr);
                            if (cp != null) {
                                final CurrencyPosition newCp = new CurrencyPositionC(cp.getCurrency());
                                cp.copy(newCp);
                                newCcyMap.put(ccyStr, newCp);
                            }
                        }
                    }
                }

                ccyPosCol.setCurrencyPositionsMap(newPosMap);
            }
        }

        return ccyPosCol;
    }

    /**
     * Whether the currency positions of the passed collection match the ones held here.
     *
     * @param cps
     * @return
     */
    public boolean isCurrencyPositionsMatch(final CurrencyPositionCollection cps) {

        // Every date and currency held here is checked against the other collection with each
        // position's isMatch. Entries held only by the other collection are not examined. Two
        // collections without maps match, and a missing map here matches only a missing map there.
        final Map<IdcDate, Map<String, CurrencyPosition>> posMap = this.getCurrencyPositionsMap();
        if (posMap != null) {
            final Map<IdcDate, Map<String, CurrencyPosition>> otherPosMap = cps.getCurrencyPositionsMap();
            if (otherPosMap == null)
                return false;

            for (IdcDate date : posMap.keySet()) {
                final Map<String, CurrencyPosition> ccyMap = posMap.get(date);
                if (ccyMap != null) {
                    final Map<String, CurrencyPosition> otherCcyMap = otherPosMap.get(date);
                    if (otherCcyMap == null)
                        return false;

                    for (String ccyStr : ccyMap.keySet()) {
                        final CurrencyPosition cp = ccyMap.get(ccyStr);
                        if ((cp != null) && !cp.isMatch(otherCcyMap.get(ccyStr)))
                            return false;
                    }
                } else {
                    if (otherPosMap.get(date) != null)
                        return false;
                }
            }

            return true;

        } else {
            return (cps.getCurrencyPositionsMap() == null);
        }

    }

    /**
     * Remove amount from position held in the passed date map. Used to reverse positions.
     *
     * @param date
     * @param principalCcy
     * @param buySell
     * @param principalAmt
     * @param priceCcy
     * @param priceAmt
     */
    private void removeAmount(IdcDate date, Currency principalCcy, boolean buySell,
            double principalAmt, Currency priceCcy, double priceAmt) {

        // Takes a booked trade back out of the group under date, which is a map key, not a
        // position date. The principal and price signs follow the booking in
        // addUtilizationEventPosition. The principal also lowers the net amount of positions that
        // do not compute it themselves.
        if (positionMap != null) {
            final Map dateEventsMap = positionMap.get(date);
            if (dateEventsMap != null) {
                final CurrencyPosition principalPos = (CurrencyPosition)
                dateEventsMap.get(principalCcy.getShortName());
                if (principalPos != null) {
                    principalPos.removeAmount(buySell ? principalAmt : -principalAmt);
                    if (!principalPos.isCalculateNetAmount())
                        principalPos.updateNetAmount(-principalAmt);
                }
                final CurrencyPosition pricePos = (CurrencyPosition)dateEventsMap.get(priceCcy.getShortName());
                if (pricePos != null) {
                    pricePos.removeAmount(buySell ? -priceAmt : priceAmt);
                }
            }
        }
    }

}
