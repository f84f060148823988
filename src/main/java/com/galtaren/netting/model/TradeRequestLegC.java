/*
 * Holds one leg of a netting trade request: the currency pair, the dealt currency, amount and
 * direction, the base and term amounts, dates, tenors and market rate figures. The full
 * constructor derives baseAmount, termAmount and buyingBase from the dealt currency. The plain
 * setters change one field at a time and never re-derive the related ones. Currencies, rate
 * convention and the owning request sit in EclipseLink value holders and are read and written
 * through getValue/setValue. The market-rate setters pass each value through a lazily built FXRate
 * and store whatever that rate reports back.
 */
package com.galtaren.netting.model;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A concrete class implementing the TradeRequestLeg interface.
 *
 */
public class TradeRequestLegC extends EntityC implements TradeRequestLeg {
	/**
	 * Related objects are kept in EclipseLink value holders. The no-arg constructor fills each one
	 * with an empty ValueHolder, so a fresh leg returns null from these getters instead of
	 * failing.
	 */
	private ValueHolderInterface baseCurrency;
	private ValueHolderInterface termCurrency;
	private ValueHolderInterface dealtCurrency;
	private ValueHolderInterface fxRateConvention;

	/**
	 * The pair name is stored apart from the base and term holders. setCurrencyPair does not
	 * update those holders, and the currency setters do not update this name.
	 */
	private String currencyPair;

	private String externalLegId;
	private String legId;
	private String tenor;

	/**
	 * dealtAmount keeps the caller's unrounded figure, while the constructor stores a
	 * currency-rounded copy in baseAmount or termAmount.
	 */
	private double dealtAmount;
	private double baseAmount;
	private double termAmount;

	/**
	 * The constructor makes buyingBase equal buyingDealt when the dealt currency is the base, and
	 * its negation otherwise. The setters below do not keep this link.
	 */
	boolean buyingBase;
	boolean buyingDealt;

	private IdcDate valueDate;

	/**
	 * These mirror the last values pushed through the cached FXRate, exactly as that rate returned
	 * them.
	 */
	private double marketSpotRate;
	private double marketForwardPoints;
	private double marketRate;

	/**
	 * Built on first use by getMarketFXRate. Being transient, it is null after Java
	 * deserialization and is rebuilt on the next use.
	 */
	private transient FXRate mFxRate;

	/**
	 * back reference to TradeRequest entity
	 */
	private ValueHolderInterface tradeRequest = null;

	/**
	 * Dealt amount in limit currency, this field is not persisted
	 */
	private transient double limitCurrencyDealtAmount;

	/**
	 * Transient like limitCurrencyDealtAmount, so it is not kept across serialization and must be
	 * set again by whoever computes the limit amount.
	 */
	private transient Currency limitCurrency;
	
	private IdcDate fixingDate;
	private String fixingTenor;
	

	public TradeRequestLegC() {
		this.baseCurrency = new ValueHolder();
		this.termCurrency = new ValueHolder();
		this.dealtCurrency = new ValueHolder();
		this.fxRateConvention = new ValueHolder();
		this.tradeRequest = new ValueHolder();
	}

	public TradeRequestLegC(CurrencyPair ccyPair, Currency dealtCcy, boolean dealtBuy, double dealtAmt, String tenor, IdcDate valDate) {
		// Creates the empty holders before any setValue call below. ccyPair and dealtCcy must be
		// non-null, or the next lines throw NullPointerException.
		this();
		this.currencyPair = ccyPair.getName();
		this.baseCurrency.setValue(ccyPair.getBaseCurrency());
		this.termCurrency.setValue(ccyPair.getVariableCurrency());
		// The base and term holders must already be filled, because these tests read them back.
		// Example: with base B, term T, dealt T and amount 1000.5, termAmount becomes T's rounding
		// of 1000.5 and baseAmount stays 0. The counter amount is not computed here.
		this.baseAmount = dealtCcy.isSameAs(this.getBaseCurrency()) ? dealtCcy.round(dealtAmt) : 0;
		this.termAmount = dealtCcy.isSameAs(this.getTermCurrency()) ? dealtCcy.round(dealtAmt) : 0;
		this.dealtAmount = dealtAmt;
		this.valueDate = valDate;
		this.dealtCurrency.setValue(dealtCcy);
		this.buyingDealt = dealtBuy;
		// Buying the term currency means selling the base, so dealt T with dealtBuy true gives
		// buyingBase false.
		this.buyingBase = this.getBaseCurrency().isSameAs(dealtCcy) ? this.buyingDealt : !this.buyingDealt;
		this.tenor = tenor;
	}

	/**
	 * @return the nettingTradeRequest
	 */
	public NettingTradeRequest getTradeRequest() {
		return (NettingTradeRequest) this.tradeRequest.getValue();
	}

	/**
	 * @param nettingTradeRequest
	 *            the nettingTradeRequest to set
	 */
	public void setTradeRequest(NettingTradeRequest nettingTradeRequest) {
		this.tradeRequest.setValue(nettingTradeRequest);
	}

	/**
	 * @return the dealtCurrency
	 */
	public Currency getDealtCurrency() {
		return (Currency) this.dealtCurrency.getValue();
	}

	/**
	 * @param dealtccy
	 *            the dealtCurrency to set
	 */
	public void setDealtCurrency(Currency dealtccy) {
		this.dealtCurrency.setValue(dealtccy);
	}

	/**
	 * @return the dealtAmount
	 */
	public double getDealtAmount() {
		return this.dealtAmount;
	}

	/**
	 * @return the currencyPair
	 */
	public String getCurrencyPair() {
		return this.currencyPair;
	}

	/**
	 * @param ccyPair
	 *            the currencyPair to set
	 */
	public void setCurrencyPair(String ccyPair) {
		this.currencyPair = ccyPair;
	}

	/**
	 * @return the baseCurrency
	 */
	public Currency getBaseCurrency() {
		return (Currency) this.baseCurrency.getValue();
	}

	/**
	 * @return the baseAmount
	 */
	public double getBaseAmount() {
		return this.baseAmount;
	}

	/**
	 * @param base
	 *            the baseCurrency to set
	 */
	public void setBaseCurrency(Currency base) {
		this.baseCurrency.setValue(base);
	}

	/**
	 * @return the termCurrency
	 */
	public Currency getTermCurrency() {
		return (Currency) this.termCurrency.getValue();
	}

	/**
	 * @param term
	 *            the termCurrency to set
	 */
	public void setTermCurrency(Currency term) {
		this.termCurrency.setValue(term);
	}

	/**
	 * @return the termAmount
	 */
	public double getTermAmount() {
		return this.termAmount;
	}

	/**
	 * @return the valueDate
	 */
	public IdcDate getValueDate() {
		return this.valueDate;
	}

	/**
	 * @param dt the valueDate to set
	 */
	public void setValueDate(IdcDate dt) {
		this.valueDate = dt;
	}

	/**
	 * @return the tenor
	 */
	public String getTenor() {
		return this.tenor;
	}

	/**
	 * @param tnr
	 *            the tenor to set
	 */
	public void setTenor(String tnr) {
		this.tenor = tnr;
	}

	/**
	 * @return the fxRateConvention
	 */
	public FXRateConvention getFXRateConvention() {
		return (FXRateConvention) this.fxRateConvention.getValue();
	}

	/**
	 * @param fxConv
	 *            the fxRateConvention to set
	 */
	public void setFXRateConvention(FXRateConvention fxConv) {
		this.fxRateConvention.setValue(fxConv);
	}

	/**
	 * @return the mFxRate
	 */
	private FXRate getMarketFXRate() {
		// The rate is created only once. Later changes to base, term or convention are not copied
		// into an existing rate.
		if (this.mFxRate == null) {
			this.mFxRate = FXFactory.newFXRate();
			this.mFxRate.setBaseCurrency(this.getBaseCurrency());
			this.mFxRate.setVariableCurrency(this.getTermCurrency());
			this.mFxRate.setFXRateConvention(this.getFXRateConvention());

			// Spot rate and forward points are seeded from the stored fields only when both
			// currencies are known.
			if (this.mFxRate.getBaseCurrency() != null && this.mFxRate.getVariableCurrency() != null) {
				this.mFxRate.setSpotRate(this.getMarketSpotRate());
				this.mFxRate.setForwardPoints(this.getMarketForwardPoints());
			}
		}
		return this.mFxRate;
	}

	/**
	 * @param marketSpotRate
	 *            the marketSpotRate to set
	 */
	public void setMarketSpotRate(double marketSpotRate) {
		// On the first call the rate is created and seeded with the old spot rate, then
		// overwritten here. The field then takes whatever value the rate reports back.
		this.getMarketFXRate().setSpotRate(marketSpotRate);
		this.marketSpotRate = this.getMarketFXRate().getSpotRate();
	}

	/**
	 * @return the marketSpotRate
	 */
	public double getMarketSpotRate() {
		return this.marketSpotRate;
	}

	/**
	 * @return the marketForwardPoints
	 */
	public double getMarketForwardPoints() {
		return this.marketForwardPoints;
	}

	/**
	 * @param points
	 *            the marketForwardPoints to set
	 */
	public void setMarketForwardPoints(double points) {
		this.getMarketFXRate().setForwardPoints(points);
		this.marketForwardPoints = this.getMarketFXRate().getForwardPoints();
	}

	/**
	 * @return the marketRate
	 */
	public double getMarketRate() {
		return this.marketRate;
	}

	/**
	 * @param rate
	 *            the marketRate to set
	 */
	public void setMarketRate(double rate) {
		// Same round trip for the all-in rate: the value set on the FXRate is read back, so
		// marketRate holds the rate's own view of it.
		this.getMarketFXRate().setRate(rate);
		this.marketRate = this.getMarketFXRate().getRate();
	}

	/**
	 * @return the isBuyingDealt
	 */
	public boolean isBuyingDealt() {
		return this.buyingDealt;
	}

	/**
	 * @return the isBuyingBase
	 */
	public boolean isBuyingBase() {
		return this.buyingBase;
	}

	public String getExternalLegId() {
		return externalLegId;
	}

	public void setExternalLegId(String externalLegId) {
		this.externalLegId = externalLegId;
	}

	public String getLegId() {
		return legId;
	}

	public void setLegId(String legId) {
		this.legId = legId;
	}

	/**
	 * Unlike the constructor, these setters do not re-derive baseAmount, termAmount or the buying
	 * flags.
	 */
	public void setDealtAmount(double dealtAmount) {
		this.dealtAmount = dealtAmount;
	}

	public void setBaseAmount(double baseAmount) {
		this.baseAmount = baseAmount;
	}

	public void setTermAmount(double termAmount) {
		this.termAmount = termAmount;
	}

	public void setBuyingBase(boolean buyingBase) {
		this.buyingBase = buyingBase;
	}

	public void setBuyingDealt(boolean buyingDealt) {
		this.buyingDealt = buyingDealt;
	}

	public double getLimitCurrencyDealtAmount() {
		return this.limitCurrencyDealtAmount;
	}

	public void setLimitCurrencyDealtAmount(double amount) {
		this.limitCurrencyDealtAmount = amount;
	}

	public Currency getLimitCurrency() {
		return this.limitCurrency;
	}

	public void setLimitCurrency(Currency ccy) {
		this.limitCurrency = ccy;
	}

	public String getFixingTenor() {
		return fixingTenor;
	}

	public void setFixingTenor(String tenor) {
		this.fixingTenor = tenor;
	}

	public IdcDate getFixingDate() {
		return fixingDate;
	}

	public void setFixingDate(IdcDate fixingDate) {
		this.fixingDate = fixingDate;
	}


}
