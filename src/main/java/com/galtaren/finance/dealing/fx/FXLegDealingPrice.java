/*
 * Declares the contract for the priced state of one FX leg in a dealing price. It covers the value
 * date and tenor, the dealt and settled currencies and amounts, rates and forward points, and
 * stop-loss and market-range settings. It also holds accepted and verified amounts, which are
 * added per owner id, and top-of-book rates recorded at a terminal state. Most values come as
 * getter and setter pairs, so an implementation holds them as mutable state between calls. Results
 * of calculateFillPrice, which takes no arguments and returns nothing, can only be read back
 * through these getters.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.facade.EntityFacade;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dealing.DealingPrice;
import com.galtaren.finance.fx.FXLeg;
import com.galtaren.finance.fx.FXPaymentParameters;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.instrument.AmountOfInstrument;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.time.IdcDate;

public interface FXLegDealingPrice extends DealingPrice {

	/**
	 * These constants are implicitly public, static and final, as for any interface field, so
	 * every implementation and caller shares the same string values.
	 */
	String CCY1 = "currency1";
	String CCY2 = "currency2";
	String CCY1AMT = "currency1Amount";
	String CCY2AMT = "currency2Amount";
	String SPOT_LEG = "spot";
	String OUTRIGHT_LEG = "outright";
	String SINGLE_LEG = "singleLeg";
	String NEAR_LEG = "nearLeg";
	String FAR_LEG = "farLeg";
	String LEG_1 = "leg1";
	String VALUE_DATE = "valueDate";
	String TENOR = "tenor";

	IdcDate getValueDate();

	void setValueDate(IdcDate valueDate);

	Tenor getTenor();

	void setTenor(Tenor tenor);

	String getDealtCurrencyProperty();

	void setDealtCurrencyProperty(String dealtCurrencyProperty);

	Currency getDealtCurrency();

	void setDealtCurrency(Currency dealtCurrency);

	Currency getSettledCurrency();

	void setSettledCurrency(Currency settledCurrency);

	AmountOfInstrument getSettled();

	AmountOfInstrument getDealt();
	
	double getDealtAmount();

	void setDealtAmount(double dealtAmount);

	boolean isBuyingDealtCurrency();
	
	FXLeg getFXLeg();
	
	void setFXLeg(FXLeg fxLeg);
	
	FXPaymentParameters getFXPayment();

	double getSettledAmount();

	/**
	 * Unlike the no-argument amount getters, the result depends on the rate and currency passed in
	 * rather than only on stored state.
	 */
	double getAmount(double rate, Currency ccy);

	double getAcceptedSettledAmount();

	void setSettledAmount(double settledAmount);

	FXRate getFXRate();

	FXRate getAcceptedFXRate();

	float getSlippagePips();

	void setSlippagePips(float slippagePips);

	/**
	 * Its outcome can only be observed through later getter calls, so it must run before those
	 * values are read.
	 */
	void calculateFillPrice();
	
	/**
	 * This getter and the other boxed Double getters below can return null, which the primitive
	 * double getters cannot.
	 */
	Double getMarketRange();
	
	void setMarketRange(Double marketRange);
	
	Double getStopLossInitialTriggerRate();
	
	void setStopLossInitialTriggerRate(Double stopLossInitialTriggerRate);
	
	Double getStopLossTriggerRate();
	
	void setStopLossTriggerRate(Double stopLossTriggerRate);
	
	Double getStopLossTriggerPoints();
	
	void setStopLossTriggerPoints(Double stopLossTriggerPoints);
	
	boolean isStopLossTriggered();
	
	void setStopLossTriggered(boolean stopLossTriggered);
	
	Double getBestMarketPrice();
	
	void setBestMarketPrice(Double bestMarketPrice);
	
	Double getStopPrice();
	
	void setStopPrice(Double stopPrice);
	
	Double getFilledAmount();
	
	void setFilledAmount(Double filledAmount);
	
	Double getAverageRate();
	
	void setAverageRate(Double averageRate);
	
	Double getPriceImprovement();
	
	void setPriceImprovement(Double priceImprovement);
	
	FXDealingPriceElement getFXPriceElement();
	
	void setFXPriceElement(FXDealingPriceElement fxPriceElement);
	
	Double getVerifiedAmount();

	void setVerifiedAmount(Double fillAmountInUSD);
	
	double getPendingVerificationAmount();

	long getEffectiveTime();
	
	void setEffectiveTime(long effectiveTime);
	
	int getTTL();

	void setTTL(int ttl);
	
	String getProviderTierId();

	void setProviderTierId(String providerTierId);

	double getAcceptedDealtCurrencyAmount();

	void setAcceptedDealtCurrencyAmount(double acceptedDealtCurrencyAmount);

	double getAcceptedSettledCurrencyAmount();

	void setAcceptedSettledCurrencyAmount(double acceptedSettledCurrencyAmount);

	/**
	 * The owner id is passed with each pair of amounts, so one leg can take additions from several
	 * owners.
	 */
	void addAcceptedAmounts(String ownerId, double AcceptedDealtCurrencyAmount, double acceptedSettledCurrencyAmount);

	/**
	 * Matches the three-amount overload but adds a flag, named verified, for the same added
	 * amounts.
	 */
	void addAcceptedAmounts(String ownerId, double AcceptedDealtCurrencyAmount, double acceptedSettledCurrencyAmount, boolean verified);

	double getVerifiedDealtCurrencyAmount();

	void setVerifiedDealtCurrencyAmount(double verifiedDealtCurrencyAmount);

	double getVerifiedSettledCurrencyAmount();

	void setVerifiedSettledCurrencyAmount(double verifiedSettledCurrencyAmount);

	void addVerifiedAmounts(String ownerId, double verifiedDealtCurrencyAmount, double verifiedSettledCurrencyAmount);

	/**
	 * Matches the three-amount overload but adds a flag, named accepted, mirroring the flag on
	 * addAcceptedAmounts.
	 */
	void addVerifiedAmounts(String ownerId, double verifiedDealtCurrencyAmount, double verifiedSettledCurrencyAmount, boolean accepted);
	
	EntityFacade getBrokerPriceFacade();

	void setBrokerPriceFacade(EntityFacade brokerPriceFacade);
	
	double getSpotRate();
	
	double getRate();
	
	double getForwardPoints();
	
	double getBaseRate();

	void setBaseRate(double baseRate);

	double getGivebackRate();

	boolean isAllowGivebackInMatch();
	
	/**
	 * The getter is typed to allow null, but the setter takes a primitive, so a caller cannot
	 * reset this value to null through it.
	 */
	Double getOrderAmountInUSD();
	
	void setOrderAmountInUSD(double orderAmountInUSD);

	double getOriginalOrderAmount();

	void setOriginalOrderAmount(double originalOrderAmount);
	
	double getOriginalOrderRate();

	void setOriginalOrderRate(double originalOrderRate);
	
	/**
	 * This getter and the offer-rate getter below use the primitive type, so neither can signal an
	 * absent rate with null.
	 */
	double getTOBBidRateAtTerminalState();

	void setTOBBidRateAtTerminalState(double tobBidRateAtTerminalState);

	double getTOBOfferRateAtTerminalState();

	void setTOBOfferRateAtTerminalState(double tobOfferRateAtTerminalState);
	
	IdcDate getFixingDate();

	void setFixingDate(IdcDate fixingDate);
	
	Tenor getFixingTenor();

	void setFixingTenor(Tenor fixingTenor);
	
	Double getTOBRange();

	void setTOBRange(Double tobRange);
}
