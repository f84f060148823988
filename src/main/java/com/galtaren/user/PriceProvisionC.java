package com.galtaren.user;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.dealing.priceProvision.SpreadGroup;
import com.galtaren.finance.dealing.skew.SkewSpread;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The FX/Non-FX trading parameters of an organization for one currency pair or currency:
 * spreads, bid/offer mode, trading limit and whether the rate is disabled.
 */
public class PriceProvisionC extends EntityC implements PriceProvision {

    /**
     * References sit in ValueHolders so they can load lazily; they start empty, so their getters
     * return null until set.
     */
    private ValueHolderInterface organization = new ValueHolder();
    private ValueHolderInterface currencyPair = new ValueHolder();
    private ValueHolderInterface currency = new ValueHolder();
    private ValueHolderInterface fxRateConvention = new ValueHolder();
    /**
     * Base and variable currencies are kept apart from the currency pair; setting the pair does
     * not set them.
     */
    private ValueHolderInterface baseCurrency = new ValueHolder();
    private ValueHolderInterface variableCurrency = new ValueHolder();
    private ValueHolderInterface spreadGroup = new ValueHolder();
    private ValueHolderInterface forwardSpreadGroup = new ValueHolder();
    private ValueHolderInterface skewSpread = new ValueHolder();
    /**
     * Both modes default to zero until set.
     */
    private int bidOfferMode;
    private int rateSpreadOnOff;
    /**
     * The trading limit is kept as text and passed through unchanged.
     */
    private String tradingLimit;
    /**
     * Spreads are boxed, so null means no value was set, as opposed to zero.
     */
    private Double spreadValue;
    /**
     * Defaults to false, so a new provision has its rate enabled.
     */
    private boolean rateDisabled;
    private Double forwardPointSpread;
    /**
     * Spot and forward spread classifications both start as SPREAD_CLSF_PIPS rather than zero.
     */
    private int spotSpreadClsf = SPREAD_CLSF_PIPS;
    private int fwdSpreadClsf = SPREAD_CLSF_PIPS;

    /**
     * Every value holder is created at its declaration, so nothing is left to initialise here.
     */
    public PriceProvisionC() {
    }

    public Organization getOrganization() {
        return (Organization) organization.getValue();
    }

    public void setOrganization(Organization anOrganization) {
        organization.setValue(anOrganization);
    }

    public int getBidOfferMode() {
        return bidOfferMode;
    }

    public void setBidOfferMode(int bidOfferMode) {
        this.bidOfferMode = bidOfferMode;
    }

    public int getRateSpreadOnOff() {
        return rateSpreadOnOff;
    }

    public void setRateSpreadOnOff(int rateSpreadOnOff) {
        this.rateSpreadOnOff = rateSpreadOnOff;
    }

    public CurrencyPair getCurrencyPair() {
        return (CurrencyPair) currencyPair.getValue();
    }

    public void setCurrencyPair(CurrencyPair aCurrencyPair) {
        currencyPair.setValue(aCurrencyPair);
    }

    public Currency getCurrency() {
        return (Currency) currency.getValue();
    }

    public void setCurrency(Currency aCurrency) {
        currency.setValue(aCurrency);
    }

    public String getTradingLimit() {
        return tradingLimit;
    }

    public void setTradingLimit(String limit) {
        tradingLimit = limit;
    }

    public Double getSpreadValue() {
        return spreadValue;
    }

    public void setSpreadValue(Double value) {
        spreadValue = value;
    }

    public FXRateConvention getFXRateConvention() {
        return (FXRateConvention) fxRateConvention.getValue();
    }

    public void setFXRateConvention(FXRateConvention aConvention) {
        fxRateConvention.setValue(aConvention);
    }

    public Currency getBaseCurrency() {
        return (Currency) baseCurrency.getValue();
    }

    public void setBaseCurrency(Currency aCurrency) {
        baseCurrency.setValue(aCurrency);
    }

    public Currency getVariableCurrency() {
        return (Currency) variableCurrency.getValue();
    }

    public void setVariableCurrency(Currency aCurrency) {
        variableCurrency.setValue(aCurrency);
    }

    public boolean isRateDisabled() {
        return rateDisabled;
    }

    public void setRateDisabled(boolean rateDisabled) {
        this.rateDisabled = rateDisabled;
    }

    public Double getForwardPointSpread() {
        return forwardPointSpread;
    }

    public void setForwardPointSpread(Double aSpread) {
        forwardPointSpread = aSpread;
    }

    public SpreadGroup getSpreadGroup() {
        return (SpreadGroup) spreadGroup.getValue();
    }

    public void setSpreadGroup(SpreadGroup aSpreadGroup) {
        spreadGroup.setValue(aSpreadGroup);
    }

    public SpreadGroup getForwardSpreadGroup() {
        return (SpreadGroup) forwardSpreadGroup.getValue();
    }

    public void setForwardSpreadGroup(SpreadGroup aSpreadGroup) {
        forwardSpreadGroup.setValue(aSpreadGroup);
    }

    public SkewSpread getSkewSpread() {
        return (SkewSpread) skewSpread.getValue();
    }

    public void setSkewSpread(SkewSpread aSkewSpread) {
        skewSpread.setValue(aSkewSpread);
    }

    public int getSpotSpreadClsf() {
        return spotSpreadClsf;
    }

    public void setSpotSpreadClsf(int spreadClsf) {
        spotSpreadClsf = spreadClsf;
    }

    public int getFwdSpreadClsf() {
        return fwdSpreadClsf;
    }

    public void setFwdSpreadClsf(int spreadClsf) {
        fwdSpreadClsf = spreadClsf;
    }

    /**
     * Organization, currency pair (or currency), spread and trading limit, for logs.
     */
    public String getToString() {
        // The capacity of 100 is only a starting size; longer text grows the builder.
        StringBuilder b = new StringBuilder(100);
        Organization org = getOrganization();
        // A missing organization is printed as the text null instead of throwing.
        b.append("PriceProvision[org=").append(org == null ? null : org.getShortName());
        CurrencyPair ccyPair = getCurrencyPair();
        Currency ccy = getCurrency();
        // The currency pair name wins over the single currency; with neither set, null is printed.
        b.append(",ccy=").append(ccyPair != null ? ccyPair.getName() : (ccy == null ? null : ccy.getShortName()));
        b.append(",spread=").append(spreadValue).append(",fwdSpread=").append(forwardPointSpread);
        // A fresh instance gives
        // PriceProvision[org=null,ccy=null,spread=null,fwdSpread=null,limit=null,disabled=false].
        b.append(",limit=").append(tradingLimit).append(",disabled=").append(rateDisabled).append(']');
        return b.toString();
    }
}
