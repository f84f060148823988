/*
 * Computes filled, unfilled, verified and pending amounts and an average fill price for a
 * single-leg FX request price. Each sum runs over the child requests when the request has any,
 * otherwise over the request itself. Filled amounts come either from the filled amount recorded on
 * each dealing price or from the payment parameters of trades in accepted states, picked by a
 * currency indicator: base, dealt, variable or settled. Results are rounded by the currency each
 * indicator resolves to, when there is one. The dealt currency is kept in a field once found and
 * reused by the dealt-amount roundings.
 */
package com.galtaren.finance.dealing.fx.facade;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.facade.RequestPriceFacadeC;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXSingleLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.facade.TradeStateFacade;
import com.galtaren.math.MathUtil;

import java.util.ArrayList;
import java.util.Collection;

/** 
 * The FXSingleLegRequestPriceFacadeC is an EntityFacadeC implementation of
 * DealingPriceC.
 */
public class FXSingleLegRequestPriceFacadeC extends RequestPriceFacadeC
		implements FXSingleLegRequestPriceFacade {

	/**
	 * Key passed to getRequestPrice to fetch each child request's single-leg dealing price.
	 */
	public final static String SINGLE_LEG = "singleLeg";

	/**
	 * Trade classification short name that selects spot rather than forward precision when
	 * rounding the average fill price.
	 */
	public static final String TRD_CLSF_SP = "FXSpot";

	/**
	 * Currency indicators, shared by the amount and currency lookups below, each selecting one
	 * side of a trade's FX payment; any other value yields 0.0 or null there.
	 */
	public final static int BASE_CURRENCY = 0;

	public final static int DEALT_CURRENCY = 1;

	public final static int VARIABLE_CURRENCY = 2;

	public final static int SETTLED_CURRENCY = 3;

	/**
	 * Order amount minus the already rounded filled amount, rounded again in the dealt currency;
	 * for example 1,000,000 ordered and 250,000 filled gives 750,000. Nothing clamps it, so
	 * overfilling gives a negative result.
	 */
	public double getUnfilledAmount() {
		double unfilledAmt = getOrderAmount() - getFilledAmount();

		if (log.isDebugEnabled()) {
			log.debug(new StringBuilder(200)
			.append("FXSingleLegRequestPriceFacadeC.getUnfilledAmount.DEBUG : request=")
			.append(getRequest())
			.append(",unfilledAmt=")
			.append(unfilledAmt)
			.append(",dealtCcy=")
			.append(dealtCurrency)
			.append(",orderAmt=")
			.append(getOrderAmount())
			.append(",filledAmt=")
			.append(getFilledAmount())
			.toString());
		}

		return getDealtCurrency() != null ? getDealtCurrency().round(
				unfilledAmt) : unfilledAmt;
	}

	public double getFilledAmount() {
		double filledAmt = 0.0;

		// An exception is logged, not thrown, so the result is whatever had been summed before the
		// failure.
		try {
			if (hasChildrenRequests()) {
				Collection<Request> childrenRequests = getRequest()
						.getChildrenRequests();

				for (Request request : childrenRequests) {
					filledAmt += getFillAmount(request.getRequestPrice(
							SINGLE_LEG));
				}
			} else {
				filledAmt = getFillAmount(getRequestPrice());
			}
		} catch (Exception e) {
			log.error(
					"FXSingleLegRequestPriceFacadeC.getFilledAmount.ERROR : Error getting the filled amount. Request Price="
							+ getRequestPrice(), e);
		}

		return getDealtCurrency() != null ? getDealtCurrency().round(
				filledAmt) : filledAmt;
	}

	/**
	 * Unlike getFilledAmount, these read trades, counting those in verified, confirmed or new
	 * state.
	 */
	public double getFilledBaseCurrencyAmount() {
		return getFilledAmountFromTrades(BASE_CURRENCY);
	}

	public double getFilledDealtCurrencyAmount() {
		return getFilledAmountFromTrades(DEALT_CURRENCY);
	}

	public double getVerifiedAmount() {
		return getVerifiedAmount(DEALT_CURRENCY);
	}

	public double getVerifiedBaseCurrencyAmount() {
		return getVerifiedAmount(BASE_CURRENCY);
	}

	public double getVerifiedSettledCurrencyAmount() {
		return getVerifiedAmount(SETTLED_CURRENCY);
	}

	/**
	 * Filled comes from dealing prices and verified from trades; for example 500,000 filled and
	 * 300,000 verified leaves 200,000 pending.
	 */
	public double getPendingAmount() {
		double pendingAmt = getFilledAmount() - getVerifiedAmount();
		return getDealtCurrency() != null ? getDealtCurrency().round(
				pendingAmt) : pendingAmt;
	}

	public double getPendingBaseCurrencyAmount() {
		double pendingAmt = getFilledBaseCurrencyAmount()
				- getVerifiedBaseCurrencyAmount();
		// Rounds by the request's trade when it has one, otherwise by the request price's currency
		// pair.
		Currency baseCcy = getCurrency(getRequest().getTrade(), BASE_CURRENCY);
		return baseCcy != null ? baseCcy.round(pendingAmt) : pendingAmt;
	}

	public double getAverageFillPrice() {
		Request request = getRequest();

		Collection<Request> requests;

		if (hasChildrenRequests()) {
			requests = request.getChildrenRequests();
		} else {
			// A lone trade on a request without children returns its own rate directly, unrounded;
			// with no trades the loop below finds no rate and 0.0 is returned.
			if (request.getTrades().size() == 1) {
				return ((FXSingleLeg) request.getTrade()).getFXLeg()
						.getFXPayment().getFXRate().getRate();
			}

			requests = new ArrayList<Request>(1);

			requests.add(request);
		}

		if (log.isDebugEnabled()) {
			log.debug("FXSingleLegRequestPriceFacadeC.getAverageFillPrice No of requests "
					+ requests.size()
					+ ",hasChildrenRequests is  "
					+ hasChildrenRequests());

		}

		double dealtAmt = 0.0;
		double settledAmt = 0.0;
		FXRate fxRate = null;
		Currency dealtCcy = null;
		boolean spotTrade = false;

		for (Request childRequest : requests) {
			if (log.isDebugEnabled()) {
				log.debug("FXSingleLegRequestPriceFacadeC.getAverageFillPrice No. of trades in the request are "
						+ childRequest.getTrades().size()
						+ ", for request "
						+ childRequest);
			}

			for (Trade trd : childRequest.getTrades()) {
				FXPaymentParameters param = ((FXSingleLeg) trd).getFXLeg()
						.getFXPayment();

				// The first trade seen fixes the rate used for the base-currency test and
				// rounding, and the spot check reads the child request's trade rather than this
				// trade.
				if (fxRate == null) {
					fxRate = param.getFXRate();
					spotTrade = TRD_CLSF_SP.equals(childRequest.getTrade()
							.getTradeClassification().getShortName());
				}

				// Dealt amounts and the opposite-side settled amounts are summed separately;
				// dealtCcy ends up as the last trade's dealt currency.
				if (param.isDealtCurrency1()) {
					dealtAmt += param.getCurrency1Amount();
					settledAmt += param.getCurrency2Amount();
					dealtCcy = param.getCurrency1();
				} else {
					dealtAmt += param.getCurrency2Amount();
					settledAmt += param.getCurrency1Amount();
					dealtCcy = param.getCurrency2();
				}
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("FXSingleLegRequestPriceFacadeC.getAverageFillPrice fxRate "
					+ fxRate
					+ ", dealtCcy is "
					+ dealtCcy
					+ ", settledAmt = "
					+ settledAmt
					+ ", dealtAmt =  "
					+ dealtAmt
					+ ", for request id "
					+ getRequest().getObjectID()
					+ (fxRate == null ? "" : " , base ccy is "
							+ fxRate.getBaseCurrency()));
		}

		if (fxRate == null) {
			return 0.0;
		}

		// When the dealt currency is the base, price is settled over dealt: EUR 1,000,000 dealt
		// and USD 1,085,000 settled gives 1.085. Otherwise dealt is the variable side, so dealt
		// over settled gives the same quote.
		double averagePrice = fxRate.getBaseCurrency().isSameAs(dealtCcy) ? settledAmt
				/ dealtAmt
				: dealtAmt / settledAmt;

		// Uses the spot precision only when the first child's trade is classified FXSpot,
		// otherwise the forward precision.
		return spotTrade ? roundSpotRate(fxRate, averagePrice)
				: roundForwardRate(fxRate, averagePrice);
	}

	protected FXLegDealingPrice getRequestPrice() {
		return (FXLegDealingPrice) getEntity();
	}

	protected double getOrderAmount() {
		return getRequestPrice().getDealtAmount();
	}

	protected Request getRequest() {
		return getRequestPrice().getRequest();
	}

	/**
	 * A missing dealing price or a null filled amount counts as zero, so it adds nothing to the
	 * sum.
	 */
	protected double getFillAmount(DealingPrice dealingPrice) {
		if (dealingPrice != null) {
			return ((FXLegDealingPrice) dealingPrice).getFilledAmount() == null ? 0.0
					: ((FXLegDealingPrice) dealingPrice).getFilledAmount()
							.doubleValue();
		} else {
			log.warn("FXSingleLegRequestPriceFacadeC.getFillAmount.INFO : There is no dealing price.");

			return 0.0;
		}
	}

	/**
	 * Sums verified trade amounts over the children or the request, then rounds by the currency of
	 * the request's trade, or the request price's currency when there is no trade.
	 */
	protected double getVerifiedAmount(int ccyAmtIndicator) {
		double verifiedAmt = 0.0;

		try {
			if (hasChildrenRequests()) {
				for (Request request : getRequest().getChildrenRequests()) {
					verifiedAmt += getRequestVerifiedAmount(request,
							ccyAmtIndicator);
				}
			} else {
				verifiedAmt = getRequestVerifiedAmount(getRequest(),
						ccyAmtIndicator);
			}
		} catch (Exception e) {
			log.error(
					"FXSingleLegRequestPriceFacadeC.getVerifiedAmount.ERROR : Error getting the verified amount. RequestPrice="
							+ getRequestPrice(), e);
		}

		Currency ccy = getCurrency(getRequest().getTrade(), ccyAmtIndicator);

		return ccy != null ? ccy.round(verifiedAmt) : verifiedAmt;
	}

	/**
	 * Counts trades in verified, confirmed or new state, whereas getTradeVerifiedAmount omits new
	 * trades; any other state contributes 0.0.
	 */
	protected double getTradeFillAmount(Trade trade, int ccyAmtIndicator) {
		FXSingleLeg singleLeg = (FXSingleLeg) trade;

		// A Trade would affect the filled amount when it is verified, confirmed or new

		TradeStateFacade stateFacade = (TradeStateFacade) singleLeg
				.getFacade("TradeStateFacade");

		if (stateFacade.isVerified() || stateFacade.isConfirmed()
				|| stateFacade.isNew()) {
			FXPaymentParameters fxPmt = singleLeg.getFXLeg().getFXPayment();
			FXRate fxRate = fxPmt.getFXRate();

			// Base picks the payment side whose currency matches the rate's base currency, and
			// variable picks the other side; dealt and settled follow isDealtCurrency1. If the
			// base currency is missing, a warning is logged and the break leads to 0.0.
			switch (ccyAmtIndicator) {
			case BASE_CURRENCY:
				Currency baseCcy = fxRate.getBaseCurrency();

				if (baseCcy != null) {
					return baseCcy.isSameAs(fxPmt.getCurrency1()) ? fxPmt
							.getCurrency1Amount()
							: fxPmt.getCurrency2Amount();
				} else {
					log.warn(new StringBuilder(200)
					.append("FXSingleLegRequestPriceFacadeC.getTradeFillAmount.WARN : Trade FXRate is not populated correctly. TxId=")
					.append(trade.getTransactionID())
					.append(",ccyAmtIndicator=")
					.append(ccyAmtIndicator)
					.toString());
				}

				break;
			case DEALT_CURRENCY:
				return fxPmt.isDealtCurrency1() ? fxPmt.getCurrency1Amount()
						: fxPmt.getCurrency2Amount();
			case VARIABLE_CURRENCY:
				baseCcy = fxRate.getBaseCurrency();

				if (baseCcy != null) {
					return baseCcy.isSameAs(fxPmt.getCurrency1()) ? fxPmt
							.getCurrency2Amount() : fxPmt.getCurrency1Amount();
				} else {
					log.warn(new StringBuilder(200)
					.append("FXSingleLegRequestPriceFacadeC.getTradeFillAmount.WARN : Trade FXRate is not populated correctly. TxId=")
					.append(trade.getTransactionID())
					.append(",ccyAmtIndicator=")
					.append(ccyAmtIndicator)
					.toString());
				}

				break;
			case SETTLED_CURRENCY:
				return fxPmt.isDealtCurrency1() ? fxPmt.getCurrency2Amount()
						: fxPmt.getCurrency1Amount();
			}
		}

		return 0.0;
	}

	protected double getTradeVerifiedAmount(Trade trade) {
		return getTradeVerifiedAmount(trade, DEALT_CURRENCY);
	}

	/**
	 * Same side selection as getTradeFillAmount, but only verified or confirmed trades count.
	 */
	protected double getTradeVerifiedAmount(Trade trade, int ccyAmtIndicator) {
		FXSingleLeg singleLeg = (FXSingleLeg) trade;

		// Only verified and confirmed trades would be considered for verified
		// amount.

		TradeStateFacade stateFacade = (TradeStateFacade) singleLeg
				.getFacade("TradeStateFacade");

		if (stateFacade.isVerified() || stateFacade.isConfirmed()) {
			FXPaymentParameters fxPmt = singleLeg.getFXLeg().getFXPayment();
			FXRate fxRate = fxPmt.getFXRate();

			switch (ccyAmtIndicator) {
			case BASE_CURRENCY:
				Currency baseCcy = fxRate.getBaseCurrency();

				if (baseCcy != null) {
					return baseCcy.isSameAs(fxPmt.getCurrency1()) ? fxPmt
							.getCurrency1Amount()
							: fxPmt.getCurrency2Amount();
				} else {
					log.warn(new StringBuilder(200)
					.append("FXSingleLegRequestPriceFacadeC.getTradeFillAmount.WARN : Trade FXRate is not populated correctly. TxId=")
					.append(trade.getTransactionID())
					.append(",ccyAmtIndicator=")
					.append(ccyAmtIndicator)
					.toString());
				}

				break;
			case DEALT_CURRENCY:
				return fxPmt.isDealtCurrency1() ? fxPmt.getCurrency1Amount()
						: fxPmt.getCurrency2Amount();
			case VARIABLE_CURRENCY:
				baseCcy = fxRate.getBaseCurrency();

				if (baseCcy != null) {
					return baseCcy.isSameAs(fxPmt.getCurrency1()) ? fxPmt
							.getCurrency2Amount() : fxPmt.getCurrency1Amount();
				} else {
					log.warn(new StringBuilder(200)
					.append("FXSingleLegRequestPriceFacadeC.getTradeFillAmount.WARN : Trade FXRate is not populated correctly. TxId=")
					.append(trade.getTransactionID())
					.append(",ccyAmtIndicator=")
					.append(ccyAmtIndicator)
					.toString());
				}

				break;
			case SETTLED_CURRENCY:
				return fxPmt.isDealtCurrency1() ? fxPmt.getCurrency2Amount()
						: fxPmt.getCurrency1Amount();
			}
		}

		return 0.0;
	}

	protected double getRequestVerifiedAmount(Request request) {
		return getRequestVerifiedAmount(request, DEALT_CURRENCY);
	}

	protected double getRequestVerifiedAmount(Request request,
			int ccyAmtIndicator) {
		double verifiedAmount = 0.0;

		for (Trade trade : request.getTrades()) {
			verifiedAmount += getTradeVerifiedAmount(trade, ccyAmtIndicator);
		}

		return verifiedAmount;
	}

	protected double getRequestFilledAmountFromTrades(Request request,
			int ccyAmtIndicator) {
		double filledAmt = 0.0;

		for (Trade trade : request.getTrades()) {
			filledAmt += getTradeFillAmount(trade, ccyAmtIndicator);
		}

		return filledAmt;
	}

	/**
	 * Every aggregate here uses this test to choose between summing the child requests and reading
	 * the request itself.
	 */
	protected boolean hasChildrenRequests() {
		return !getRequest().getChildrenRequests().isEmpty();
	}

	/**
	 * Rounds to the basis spot precision plus two, using the inverse precision when the rate is
	 * inverted; a spot precision of 4 rounds to 6 places with the basis rounding type. Without a
	 * basis the rate is returned unchanged.
	 */
	protected double roundSpotRate(FXRate fxRate, double rate) {
		FXRateBasis rb = fxRate.getFXRateBasis();

		if (rb != null) {
			int precision = fxRate.isRateInverted() ? rb
					.getInverseSpotPrecision() + 2
					: rb.getSpotPrecision() + 2;

			return MathUtil.round(rate, precision, rb.getRoundingType());
		}

		return rate;
	}

	/**
	 * Same as roundSpotRate but with the forward rate precisions plus two.
	 */
	protected double roundForwardRate(FXRate fxRate, double rate) {
		FXRateBasis rb = fxRate.getFXRateBasis();

		if (rb != null) {
			int precision = fxRate.isRateInverted() ? rb
					.getInverseForwardRatePrecision() + 2 : rb
					.getForwardRatePrecision() + 2;

			return MathUtil.round(rate, precision, rb.getRoundingType());
		}

		return rate;
	}

	/**
	 * Stays null while no dealt currency is found, so the lookup below repeats on each call until
	 * one is.
	 */
	private Currency dealtCurrency;

	protected Currency getDealtCurrency() {
		if (dealtCurrency == null) {
			// The first child whose single-leg dealing price has a dealt currency decides it;
			// later children are not checked.
			if (hasChildrenRequests()) {
				Collection<Request> childrenRequests = getRequest()
						.getChildrenRequests();

				for (Request request : childrenRequests) {
					FXLegDealingPrice dp = (FXLegDealingPrice) request
							.getRequestPrice(SINGLE_LEG);

					if (dp != null && dp.getDealtCurrency() != null) {
						dealtCurrency = dp.getDealtCurrency();
						break;
					}
				}
			} else {
				dealtCurrency = getRequestPrice().getDealtCurrency();
			}
		}

		return dealtCurrency;
	}

	/**
	 * Uses the trade's payment currencies when a trade exists, otherwise the request price's
	 * currency pair.
	 */
	protected Currency getCurrency(Trade trade, int ccyAmtIndicator) {
		return trade != null ? getTradeCurrency(trade, ccyAmtIndicator)
				: getRequestCurrency(ccyAmtIndicator);
	}

	protected Currency getTradeCurrency(Trade trade, int ccyAmtIndicator) {
		FXSingleLeg singleLeg = (FXSingleLeg) trade;
		FXPaymentParameters fxPmt = singleLeg.getFXLeg().getFXPayment();

		switch (ccyAmtIndicator) {
		case BASE_CURRENCY:
			// The base side is the payment currency matching the rate's base currency; the
			// variable side is the other one.
			return fxPmt.getCurrency1().isSameAs(
					fxPmt.getFXRate().getBaseCurrency()) ? fxPmt
					.getCurrency1() : fxPmt.getCurrency2();
		case DEALT_CURRENCY:
			return fxPmt.isDealtCurrency1() ? fxPmt.getCurrency1() : fxPmt
					.getCurrency2();
		case VARIABLE_CURRENCY:
			return fxPmt.getCurrency1().isSameAs(
					fxPmt.getFXRate().getBaseCurrency()) ? fxPmt.getCurrency2()
					: fxPmt.getCurrency1();
		case SETTLED_CURRENCY:
			return fxPmt.isDealtCurrency1() ? fxPmt.getCurrency2() : fxPmt
					.getCurrency1();
		}

		return null;
	}

	protected Currency getRequestCurrency(int ccyAmtIndicator) {
		FXLegDealingPrice dealingPrice = getRequestPrice();
		Currency dealtCcy = dealingPrice.getDealtCurrency();
		FXRate fxRate = dealingPrice.getFXRate();
		CurrencyPair ccyPair = fxRate.getCurrencyPair();

		switch (ccyAmtIndicator) {
		case BASE_CURRENCY:
			return ccyPair.getBaseCurrency();
		case DEALT_CURRENCY:
			return dealtCcy;
		case VARIABLE_CURRENCY:
			return ccyPair.getVariableCurrency();
		case SETTLED_CURRENCY:
			// Settled is whichever pair currency is not the dealt one, so dealing the base settles
			// in the variable currency and vice versa.
			return dealtCcy.isSameAs(ccyPair.getBaseCurrency()) ? ccyPair
					.getVariableCurrency() : ccyPair.getBaseCurrency();
		}

		return null;
	}

	/**
	 * Sums trade-based fill amounts over the children or the request, logging and keeping the
	 * partial sum on an exception.
	 */
	protected double getFilledAmountFromTrades(int ccyIndicator) {
		double filledAmt = 0.0;

		try {
			if (hasChildrenRequests()) {
				Collection<Request> childrenRequests = getRequest()
						.getChildrenRequests();

				for (Request request : childrenRequests) {
					filledAmt += getRequestFilledAmountFromTrades(request,
							ccyIndicator);
				}
			} else {
				filledAmt = getRequestFilledAmountFromTrades(getRequest(),
						ccyIndicator);
			}
		} catch (Exception e) {
			log.error(
					"FXSingleLegRequestPriceFacadeC.getFilledAmountFromTrades.ERROR : Error getting the filled amount. Request Price="
							+ getRequestPrice(), e);
		}

		// Unlike getVerifiedAmount, this always rounds by the request price's currency pair, never
		// by a trade's currencies.
		Currency ccy = getRequestCurrency(ccyIndicator);

		// A zero sum is returned as is and not passed to round.
		return ccy != null && filledAmt != 0.0 ? ccy.round(filledAmt)
				: filledAmt;
	}

}
