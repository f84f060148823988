package com.galtaren.finance.fx;

import com.galtaren.finance.counterparty.CounterpartyUtilC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.dealing.Request;
import com.galtaren.finance.dealing.fx.FXLegDealingPrice;
import com.galtaren.finance.financialEventParameters.PriceableEventParametersC;
import com.galtaren.finance.trade.CptyTrade;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.configuration.TradeConfigurationFactory;
import com.galtaren.finance.trade.configuration.TradeConfigurationMBean;
import com.galtaren.math.MathUtil;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * One FX payment leg: two currencies, their amounts and value dates, the direction, which side is
 * dealt, and the rates. Amounts are kept raw and only rounded on read, so currency precision
 * applies at every getter.
 */
public class FXPaymentParametersC extends PriceableEventParametersC implements FXPaymentParameters {
    
    private ValueHolderInterface currency1;
    private ValueHolderInterface currency2;
    private FXRate fxRate;
    private FXMidRate fxMidRate;
    private ValueHolderInterface fxCoverRate;
    private ValueHolderInterface fxSettlementDateRule;
    private IdcDate valueDate;
    private IdcDate spotDate;
    private DatePeriod valueDatePeriod;
    private IdcDate currency1ValueDate;
    private IdcDate currency2ValueDate;
    private boolean buyingCurrency1;
    private boolean dealtCurrency1;
    private double currency1Amount;
    private double currency2Amount;
    private Tenor tenor;
    private double acceptedProviderPrice;
    private double acceptedForwardPoints;
    // Not persisted
    private transient double varCurrMarketAmt;
    private IdcDate fixingDate;
    private Tenor fixingTenor;
    
    public FXPaymentParametersC() {
        super();
        // Currencies, settlement date rule and cover rate are held in value holders, so reads and
        // writes go through getValue/setValue. The holders are created here, so these fields are
        // never null, although the values inside them can be.
        currency1 = new ValueHolder();
        currency2 = new ValueHolder();
        fxSettlementDateRule = new ValueHolder();
        
        fxRate = FXFactory.newFXRate();
        fxCoverRate = new ValueHolder();
        // New legs default to buying currency1 with currency1 as the dealt side, with zero amounts
        // and no tenor.
        buyingCurrency1 = true;
        dealtCurrency1 = true;
        currency1Amount = 0.0;
        currency2Amount = 0.0;
        tenor = null;
        
        // Period dates are not adjusted for this leg.
        setAdjustPeriodDates(false);
    }
    
    /**
     * Reset all transient data.
     */
    public void resetTransients() {
        super.resetTransients();
        if (tenor != null) {
            tenor.resetTransients();
        }
        if (fxRate != null) {
            fxRate.resetTransients();
        }
        if (fxMidRate != null) {
            fxMidRate.resetTransients();
        }
        // The cover rate is read through its holder and cast to the concrete class, since reset is
        // called on FXCoverRateC.
        FXCoverRate coverRate = getFXCoverRate();
        if (coverRate != null) {
            ((FXCoverRateC)coverRate).resetTransients();
        }
    }
    
    public Currency getCurrency1() {
        return (Currency)currency1.getValue();
    }
    
    public void setCurrency1(Currency ccy) {
        currency1.setValue(ccy);
    }
    
    public Currency getCurrency2() {
        return (Currency)currency2.getValue();
    }
    
    public void setCurrency2(Currency ccy) {
        currency2.setValue(ccy);
    }
    
    public FXRate getFXRate() {
        return fxRate;
    }
    
    public void setFXRate(FXRate fxRate) {
        this.fxRate = fxRate;
    }
    
    public FXRate getFXMidRate() {
        return fxMidRate;
    }
    
    public void setFXMidRate(FXRate fxMidRate) {
        this.fxMidRate = (FXMidRate)fxMidRate;
    }
    
    public FXCoverRate getFXCoverRate() {
        return (FXCoverRate)fxCoverRate.getValue();
    }
    
    public void setFXCoverRate(FXCoverRate fxCoverRate) {
        this.fxCoverRate.setValue(fxCoverRate);
    }
    
    /**
     * Returns the value date.
     * @return this value date.
     */
    public IdcDate getValueDate() {
        return valueDate;
    }
    
    /**
     * Sets the value date.
     * @see #getValueDate
     * @param date
     */
    public void setValueDate(IdcDate date) {
        valueDate = date;
    }
    
    /**
     * The period used for valuing this leg.
     * @return Period used to specify a value date or maturity date. 
     */
    public DatePeriod getValueDatePeriod() {
        // With no explicit period, one is derived from the tenor against the trade's settlement
        // date on every call and is not stored. The stored field stays null until it is set.
        if (valueDatePeriod == null && getTenor() != null && getContainingTrade() !=null && getContainingTrade().getSettlementDate() != null) {
            return getTenor().getDatePeriod(getContainingTrade().getSettlementDate());
        }
        return valueDatePeriod;
    }
    
    /**
     * The period used for valuing this leg.
     * Sets the value date period, and corresponding tenor (only if period is not null).
     * @param term Period used to specify a value date or maturity date.
     */ 
    public void setValueDatePeriod(final DatePeriod term) {
        valueDatePeriod = term;
        // A null period clears only the period; the previous tenor is kept.
        if (valueDatePeriod!=null)
            tenor = new Tenor(valueDatePeriod);
    }
    
    /**
     * @return the settlement date rule.
     */
    public FXSettlementDateRule getFXSettlementDateRule() {
        return (FXSettlementDateRule)fxSettlementDateRule.getValue();
    }
    
    public void setFXSettlementDateRule(FXSettlementDateRule rule) {
        fxSettlementDateRule.setValue(rule);
    }
    
    /**
     * Returns true if buying currency1.
     */
    public boolean isBuyingCurrency1() {
        return buyingCurrency1;
    }

    /**
     * Method for Trade Export to STP. 
     * Returns true if the trading party is buying currency1 for STP purpose.
     * It flips the value in case trading parties are displayed in the opposite order.
     *
     * @return boolean flag to indicate whether trading party is buying currency 1
     */
    public boolean isBuyingCurrency1STP() {
        // For STP export the flag is inverted when the counterparties are displayed in the
        // opposite order. The stored flag is never changed.
        return CounterpartyUtilC.isDisplayOrderFlipNeeded(getContainingTrade())?!buyingCurrency1:buyingCurrency1; 
    }
    
    /**
     * Just a stub
     * 
     * @see #isBuyingCurrency1STP
     * @param flag
     */
    public void setBuyingCurrency1STP(boolean flag) {
        // do nothing
    }

    /**
     * Sets flag for buying currency1.
     * @param flag
     */
    public void setBuyingCurrency1(boolean flag) {
        buyingCurrency1 = flag;
    }
    
    /**
     * Returns true if <CODE>currency1Amount</CODE> is the dealt amount.
     * 
     * @see #getDealtCurrency
     */
    public boolean isDealtCurrency1() {
        return dealtCurrency1;
    }
    
    /**
     * Sets flag for dealt.
     * @param flag
     */
    public void setDealtCurrency1(boolean flag) {
        dealtCurrency1 = flag;
    }
    
    /**
     * Returns the currency1 amount of the leg rounded to Currency1 precision.
     * @return rounded currency1 amount.
     */
    public double getCurrency1Amount() {
        if (null != getCurrency1()) {
            return getCurrency1().round(currency1Amount);
        }
        return currency1Amount;
    }
    
    /**
     * Sets the currency 1 amount.
     * @param amount
     */
    public void setCurrency1Amount(double amount) {
        currency1Amount = amount;
    }
    
    /**
     * Returns the currency2 amount of the leg rounded to Currency2 precision.
     * @return rounded currency2 amount.
     */
    public double getCurrency2Amount() {
        if (getCurrency2() != null) {
            return getCurrency2().round(currency2Amount);
        }
        return currency2Amount;
    }
    
    /**
     * Sets the currency 2 amount.
     * @param amount
     */
    public void setCurrency2Amount(double amount) {
        currency2Amount = amount;
    }
    
    /**
     * Returns the value date 1.
     * @return value date paired with currency1 amount.
     */
    public IdcDate getCurrency1ValueDate() {
        return currency1ValueDate;
    }
    
    /**
     * Sets the value date 1.
     * @param date
     */
    public void setCurrency1ValueDate(IdcDate date) {
        currency1ValueDate = date;
    }
    
    /**
     * Returns the value date 2.
     * @return value date paired with currency2 amount.
     */
    public IdcDate getCurrency2ValueDate() {
        return currency2ValueDate;
    }
    
    /**
     * Sets the value date 2.
     * @param date
     */
    public void setCurrency2ValueDate(IdcDate date) {
        currency2ValueDate = date;
    }
    
    public Currency getBuyingCurrency(String cptyReference) {
        // The paying counterparty is treated as the buyer of currency1 when the buying flag is
        // set, and the receiving side gets the mirror image. A reference that matches neither side
        // yields null here and 0 in the amount methods. The leg must be present, or this call
        // throws.
        if (getContainingTradeLeg().getPayingCounterpartyReference().equals(cptyReference)) {
            if (isBuyingCurrency1()) {
                return getCurrency1();
            }
            return getCurrency2();
        } else if (getContainingTradeLeg().getReceivingCounterpartyReference().equals(cptyReference)) {
            if (isBuyingCurrency1()) {
                return getCurrency2();
            }
            return getCurrency1();
        }
        return null;
    }
    
    public Currency getSellingCurrency(String cptyReference) {
        if (getContainingTradeLeg().getPayingCounterpartyReference().equals(cptyReference)) {
            if (isBuyingCurrency1()) {
                return getCurrency2();
            }
            return getCurrency1();
        } else if (getContainingTradeLeg().getReceivingCounterpartyReference().equals(cptyReference)) {
            if (isBuyingCurrency1()) {
                return getCurrency1();
            }
            return getCurrency2();
        }
        return null;
    }

    public double getBuyingAmount(String cptyReference) {
        if (getContainingTradeLeg().getPayingCounterpartyReference().equals(cptyReference)) {
            if (isBuyingCurrency1()) {
                return getCurrency1Amount();
            }
            return getCurrency2Amount();
        } else if (getContainingTradeLeg().getReceivingCounterpartyReference().equals(cptyReference)) {
            if (isBuyingCurrency1()) {
                return getCurrency2Amount();
            }
            return getCurrency1Amount();
        }
        return 0;
    }
    
    public double getSellingAmount(String cptyReference) {
        if (getContainingTradeLeg().getPayingCounterpartyReference().equals(cptyReference)) {
            if (isBuyingCurrency1()) {
                return getCurrency2Amount();
            }
            return getCurrency1Amount();
        } else if (getContainingTradeLeg().getReceivingCounterpartyReference().equals(cptyReference)) {
            if (isBuyingCurrency1()) {
                return getCurrency1Amount();
            }
            return getCurrency2Amount();
        }
        return 0;
    }
    
    /**
     * @return the currency1 amount of the leg if the base currency is currency1, otherwise returns currency2 amount of leg.
     */
    public double getBaseCurrencyAmount() {
        // Base and variable currencies are matched by reference identity, not by isSameAs. If
        // neither matches, the currency2 amount is returned.
        if (getFXRate().getBaseCurrency() == getCurrency1()) {
            return getCurrency1Amount();
        } else {
            return getCurrency2Amount();
        }
    }
    
    /**
     * @return the currency1 amount of the leg if the variable currency is currency1, otherwise returns currency2 amount of leg.
     */
    public double getVariableCurrencyAmount() {
        if (getFXRate().getVariableCurrency() == getCurrency1()) {
            return getCurrency1Amount();
        } else {
            return getCurrency2Amount();
        }
    }

    /**
     * @param amt the variable currency amount in the market.
     */
    public void setVariableCurrencyMarketAmount(double amt) {
        varCurrMarketAmt = amt;
    }

    /**
     * @return the variable currency amount in the market; if not set, derived from the market spot rate,
     * otherwise the variable currency amount.
     */
    public double getVariableCurrencyMarketAmount() {
        // Lookup order is the explicitly set market amount, then cover market spot times the base
        // amount, then the leg's variable amount. A set value of exactly 0.0 counts as unset. For
        // example, a spot of 1.25 and a base amount of 1,000,000 give 1,250,000.
        return varCurrMarketAmt != 0.0? varCurrMarketAmt : 
            getFXCoverRate() != null && getFXCoverRate().getMarketFxRate() != null && getFXCoverRate().getMarketFxRate().getSpotRate() != 0.0 ? 
                    getFXCoverRate().getMarketFxRate().getSpotRate() * getBaseCurrencyAmount() : getVariableCurrencyAmount();
    }
    
    /**
     * Base and variable amounts are derived from currency1 and currency2 amounts, so these setters
     * ignore their input.
     */
    public void setBaseCurrencyAmount(double amount) { }
    
    public void setVariableCurrencyAmount(double amount) { }
    
    /**
     * @return Tenor
     */
    public Tenor getTenor() {
        return tenor;
    }
    
    /**
     * Sets a copy of the tenor and derives the value date period from it.
     */
    public void setTenor(Tenor aTenor) {
        if (aTenor != null) {
            // The tenor is rebuilt from its string form, so this leg never shares the caller's
            // instance. A null argument keeps the current tenor.
            tenor = new Tenor(aTenor.toString());
        }
        // Unlike setValueDatePeriod, this sets the period eagerly. It becomes null when there is
        // no tenor or no containing trade.
        if (tenor != null && getContainingTrade() != null) {
            valueDatePeriod = tenor.getDatePeriod(getContainingTrade().getSettlementDate());
        } else {
            valueDatePeriod = null;
        }
    }
    
    /**
     * Returns the spot date; if not set, it is calculated from the trade date.
     * @return spot date calculated from this leg.
     */
    public IdcDate getSpotDate() {
        if (spotDate == null) {
            // Any NullPointerException while deriving the spot date, whether from a missing rate,
            // trade or trade date, means it cannot be determined yet. Null is then returned and
            // nothing is cached.
            try {
                return getFXRate().getSpotDate(getContainingTrade().getTradeDate());
            } catch (NullPointerException npe) {
                // do nothing, spot date cannot be determined yet.
            }
        }
        return spotDate;
    }

    public void setSpotDate(IdcDate spotDate) {
        this.spotDate = spotDate;
    }

    /**
     * @return the dealt currency.
     */
    public Currency getCptyDealtCurrency() {
        final Trade trade = getContainingTrade();
        CptyTrade cptyTrade = trade.getCptyTrade();  // mirrored trade
        LegalEntity cptyBLe = ((TradingParty)trade.getCounterpartyB()).getLegalEntity();
        String tradeLegName = getContainingTradeLeg().getName();

        // If its a mirror trade, first get the dealt currency from the trade.
        // Otherwise, get the dealt currency from the requested dealt currency.
        if (cptyTrade != null && cptyBLe.isSameAs(cptyTrade.getLegalEntity()) && trade.getMakerOrderDealtCurrency() != null) {
            Currency ccy = CurrencyFactory.getCurrency(trade.getMakerOrderDealtCurrency());
            if (ccy != null) return ccy;
        }

        Request request = trade.getRequest();
        if (request != null) {
            FXLegDealingPrice requestPrice =
                    (FXLegDealingPrice) request.getRequestPrice("fxLeg".equals(tradeLegName) ? "singleLeg" : tradeLegName);
            return requestPrice.getDealtCurrency();
        }

        // No request: fall back to the leg's dealt currency.
        return isDealtCurrency1() ? getCurrency1() : getCurrency2();
    }

    /**
     * Just a stub
     *
     * @param ccy dealt currency
     */
    public void setCptyDealtCurrency(Currency ccy) {
        // do nothing
    }

    public boolean isCptyBuyBaseCurrency() {
        Trade trade = getContainingTrade();
        CptyTrade cptyTrade = trade.getCptyTrade();  // mirrored trade
        // The leg is buying base when the base currency is currency1 and currency1 is being
        // bought, or when it is currency2 and currency1 is being sold.
        final boolean isBuyingBase = getFXRate().getBaseCurrency().isSameAs(getCurrency1()) && isBuyingCurrency1() ||
                getFXRate().getBaseCurrency().isSameAs(getCurrency2()) && !isBuyingCurrency1();
        if (CounterpartyUtilC.isIntraFloorTrade(trade)) {
            // For intra-floor mirror trade, flip the isBuyingBase flag returned from the actual trade.
            return cptyTrade != null && 'B' == (cptyTrade.getOwningCptyRef()) ? !isBuyingBase : isBuyingBase;
        } else {
            LegalEntity cptyBLe = ((TradingParty)trade.getCounterpartyB()).getLegalEntity();
            return cptyTrade != null && cptyBLe.isSameAs(cptyTrade.getLegalEntity()) ? !isBuyingBase : isBuyingBase;
        }
    }

    /**
     * Just a stub
     *
     * @see #isCptyBuyBaseCurrency
     * @param flag
     */
    public void setCptyBuyBaseCurrency(boolean flag) {
        // do nothing
    }

    public STPFXCoverRate getCptyFXCoverRate() {
        FXCoverRate cover = getFXCoverRate();
        STPFXCoverRate spreadedRate = null;
        if (cover != null) {
            final Trade trade = getContainingTrade();
            CptyTrade cptyTrade = trade.getCptyTrade();
            // The cover rate is sent only when the cpty trade is in the cover rate's namespace;
            // otherwise this returns null.
            cover = cptyTrade != null && cptyTrade.getNamespace().isSameAs(cover.getNamespace())? cover : null;
            if (cover != null) {
                Organization downloadingToOrg = cptyTrade.getLegalEntity().getOrganization();
                boolean isSpreadDownloadEnabled = downloadingToOrg.isSendSpreadsInSTP();
                // The receiving organization's setting decides between a spreaded and an
                // unspreaded copy. The spread fields below are filled only for the spreaded case,
                // which is what makes the cast safe.
                spreadedRate = copyFXRateToSpreadedRate(cover.getFXRate(), isSpreadDownloadEnabled);
                if (isSpreadDownloadEnabled) {
                    SpreadedRateC spreadedRateAssign = (SpreadedRateC)spreadedRate;
                    TradeConfigurationMBean tradeMBean = TradeConfigurationFactory.getTradeConfigurationMBean();
                    if (tradeMBean.isShowAllSpreadsInSTP(downloadingToOrg)) {
                        // Show the defined spread types 
                        Collection<String> spreadTypes = tradeMBean.getSTPSpreads(trade.getTradeClassification());
                        // Every configured spread type is sent, in configuration order. Types
                        // missing from the cover rate are added with a 0.0 spread so the output
                        // has a fixed set of entries.
                        Map<String, SpreadElement> map = new LinkedHashMap<String, SpreadElement>(spreadTypes.size());
                        for (String spreadType : spreadTypes) {
                            SpreadElement se = cover.getSpreadElement(spreadType);
                            if (se == null) {
                                se = new SpreadElementC(spreadType, 0.0, cover.getFXRate());
                            }
                            map.put(spreadType, se);
                        }
                        spreadedRateAssign.setSpreadsForDownload(map);
                    } else {
                        spreadedRateAssign.setSpreadsForDownload(cover.getAllSpreads());
                    }

                    // The base rates come from the market rate when one is present, and otherwise
                    // from the cover's own rate, so the spread then measures against the dealt
                    // rate.
                    if (cover.getMarketFxRate() != null) {
                        spreadedRateAssign.setBaseRate(cover.getMarketFxRate().getRate());
                        spreadedRateAssign.setBaseSpotRate(cover.getMarketFxRate().getSpotRate());
                        spreadedRateAssign.setBaseForwardPoints(cover.getMarketFxRate().getForwardPoints());
                    } else {
                        spreadedRateAssign.setBaseRate(cover.getFXRate().getRate());
                        spreadedRateAssign.setBaseSpotRate(cover.getFXRate().getSpotRate());
                        spreadedRateAssign.setBaseForwardPoints(cover.getFXRate().getForwardPoints());
                    }
                    
                    spreadedRate = spreadedRateAssign;
                }
            }
        }
        return spreadedRate;
    }
    
    /**
     * Only the currencies, points, spot, convention and basis are copied; spreads and base rates
     * are set by the caller.
     */
    private STPFXCoverRate copyFXRateToSpreadedRate(FXRate rate, boolean isSpreadsEnabled) {
        STPFXCoverRate spreadedRate;
        if (isSpreadsEnabled) {
            spreadedRate = new SpreadedRateC();
        } else { 
            spreadedRate = new UnSpreadedRateC();
        }
        spreadedRate.setBaseCurrency(rate.getBaseCurrency());
        spreadedRate.setVariableCurrency(rate.getVariableCurrency());
        spreadedRate.setForwardPoints(rate.getForwardPoints());
        spreadedRate.setSpotRate(rate.getSpotRate());
        spreadedRate.setFXRateConvention(rate.getFXRateConvention());
        spreadedRate.setFXRateBasis(rate.getFXRateBasis());
        
        return spreadedRate;
    }
    
    /**
     * Just a stub
     * 
     * @param coverRate rate received from STP
     */
    public void setCptyFXCoverRate(FXCoverRate coverRate) {
        // do nothing
    }

    public boolean isBuyingBaseCurrency() {
        // Identity comparison, as in getBaseCurrencyAmount.
        if (getFXRate().getBaseCurrency() == getCurrency1()) { 
            return isBuyingCurrency1();
        } else {
            return ! isBuyingCurrency1();
        }
    }

    /**
     * @return Returns the acceptedProviderPrice.
     */
    public double getAcceptedProviderPrice() {
        return acceptedProviderPrice;
    }

    /**
     * @param acceptedProviderPrice The acceptedProviderPrice to set.
     */
    public void setAcceptedProviderPrice(double acceptedProviderPrice) {
        this.acceptedProviderPrice = acceptedProviderPrice;
    }

    /**
     * @return Returns the acceptedForwardPoints.
     */
    public double getAcceptedForwardPoints() {
        return acceptedForwardPoints;
    }

    /**
     * @param acceptedForwardPoints The acceptedForwardPoints to set.
     */
    public void setAcceptedForwardPoints(double acceptedForwardPoints) {
        this.acceptedForwardPoints = acceptedForwardPoints;
    }

    public IdcDate getFixingDate() {
        return fixingDate;
    }

    public void setFixingDate(IdcDate date) {
        fixingDate = date;
    }

    public void setFixingTenor(Tenor tenor) {
        this.fixingTenor = tenor;
    }

    public Tenor getFixingTenor() {
        return this.fixingTenor;
    }

    // String form of the fixing tenor.
    public void setFixingTenorSTP(String tenorStr) {
        // A null string clears the fixing tenor.
        this.fixingTenor = tenorStr==null? null : new Tenor(tenorStr);
    }

    public String getFixingTenorSTP() {
        return this.fixingTenor==null? null : fixingTenor.toString();
    }

    /**
     * Returns true if rates has been modified.
     * @return rate modified flag
     */
    public boolean isRateModified() {
        // Tolerance of one unit beyond the spot precision.
        double min = 1.0 / MathUtil.pow10(fxRate.getFXRateBasis().getSpotPrecision() + 1);
        if (Math.abs(acceptedProviderPrice - fxRate.getSpotRate()) > min) {
            return true;
        }
        return false;
    }

    public FXMidRate getFXMidRateSTP() {
        final Trade trade = getContainingTrade();
        // The mid rate is exposed to STP only when the trade allows SEF details for the
        // downloading organization.
        if (trade.isShowSEFForDownloadingOrgSTP() && fxMidRate != null) {
            return fxMidRate;
        }
        return null;
    }

    public void setFXMidRateSTP(FXMidRate ratemid) {}
    

    /**
     * @return the dealt currency.
     */
    public Currency getDealtCurrency() {
        return isDealtCurrency1() ? getCurrency1() : getCurrency2();
    }

    /**
     * Returns dealt amount.
     * @return dealtAmount
     */
    public double getDealtAmount() {
        return isDealtCurrency1() ? getCurrency1Amount() : getCurrency2Amount();
    }

    /**
     * @return true if the organisation is buying the dealt currency.
     */
    public boolean isBuyingDealtCurrency() {
        // The dealt currency is compared with currency1 using isSameAs; anything else counts as
        // currency2.
        return getDealtCurrency().isSameAs(getCurrency1()) ? isBuyingCurrency1() : !isBuyingCurrency1();
    }

}
