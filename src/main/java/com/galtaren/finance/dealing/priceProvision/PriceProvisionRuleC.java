/*
 * Implements PriceProvisionRule as a persistent entity that keeps each related object in an
 * EclipseLink ValueHolder. The persistence layer can therefore fill those references lazily, while
 * the getters and setters read and write through getValue and setValue. Scalar values such as the
 * limit flags, the trading limit strings and the two tenors are plain fields. Spread tiers live as
 * a raw list inside a holder and are reached only through a transient owning wrapper, which is
 * built on first use and dropped by resetTransients.
 */
package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPairGroup;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.finance.trade.TradeLegClassification;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.OwnedEntityCollectionC;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class PriceProvisionRuleC extends EntityC implements PriceProvisionRule {
    
    private ValueHolderInterface priceProvisionRuleTemplate = null;
    
    private ValueHolderInterface bidCurrency = null;

    private ValueHolderInterface offerCurrency = null;
    
    private ValueHolderInterface baseCurrency = null;
    
    private ValueHolderInterface variableCurrency = null;

    private ValueHolderInterface spreadTierCollection;

    private ValueHolderInterface currencyPairGroup;
    
    private ValueHolderInterface tradeLegClassification;
    
    private ValueHolderInterface rateConvention = null;

    private boolean isBidLimitCurrencyBase;
    
    private boolean isOfferLimitCurrencyBase;
    
    private boolean rateSpreadOnOff;

    private String bidTradingLimit = null;
    
    private String offerTradingLimit = null;
    
    private Tenor maxOutrightTenor;
    
    private Tenor maxSwapTenor;

    
    /**
     * Not persisted. getSpreadTierCollection builds it over the list in spreadTierCollection, and
     * resetTransients sets it back to null.
     */
    private transient OwnedEntityCollectionC                    oSpreadTierCollection;


    /**
     * Every holder is created here, so getters on a new rule return null instead of throwing. The
     * spread tier holder starts with an empty ArrayList, so the tier collection can be used at
     * once; the tenors start as null.
     */
    public PriceProvisionRuleC() {
        priceProvisionRuleTemplate = new ValueHolder();
        bidCurrency = new ValueHolder();
        offerCurrency = new ValueHolder();
        baseCurrency = new ValueHolder();
        variableCurrency = new ValueHolder();
        currencyPairGroup = new ValueHolder();
        tradeLegClassification = new ValueHolder();
        spreadTierCollection = new ValueHolder(new ArrayList());
        rateConvention = new ValueHolder();
        maxOutrightTenor = null;
        maxSwapTenor = null;
    }

    @Override
    public void resetTransients() {
        super.resetTransients();
        // Tenors are held directly rather than through holders, so their transient state is reset
        // here explicitly; null tenors are skipped.
        if (maxOutrightTenor != null) maxOutrightTenor.resetTransients();
        if (maxSwapTenor != null) maxSwapTenor.resetTransients();
        // Dropping the wrapper makes the next getSpreadTierCollection wrap whatever list the
        // holder contains at that time.
        oSpreadTierCollection = null;
    }
    
    
    public PriceProvisionRuleTemplate getPriceProvisionRuleTemplate() {
        return (PriceProvisionRuleTemplate) this.priceProvisionRuleTemplate.getValue();
    }


    public void setPriceProvisionRuleTemplate(PriceProvisionRuleTemplate priceProvisionRuleTemplate) {
        this.priceProvisionRuleTemplate.setValue(priceProvisionRuleTemplate);
    }
    
    public Collection<SpreadTier> getSpreadTierCollection() {
        // Built over the holder's list with this rule as owner. Later calls return the same
        // wrapper until resetTransients clears it.
        if (this.oSpreadTierCollection == null) {
            this.oSpreadTierCollection = 
                new OwnedEntityCollectionC(this,
                                           (Collection) this.spreadTierCollection.getValue(),
                                           false);
        }
        
        return this.oSpreadTierCollection;
    }


    public void setSpreadTierCollection(Collection<SpreadTier> spreadTierCollection) {
        // The input is copied before the clear, so passing this rule's own tier collection does
        // not empty it before it is added back. Null simply leaves the collection empty. Tiers
        // added here keep whatever rule they already point to, because only addSpreadTier sets the
        // back-link.
        Collection<SpreadTier> tiers = (spreadTierCollection == null) ? null : new ArrayList<SpreadTier>(spreadTierCollection);
        getSpreadTierCollection().clear();
        if (tiers != null) {
            getSpreadTierCollection().addAll(tiers);
        }
    }


    public boolean addSpreadTier(SpreadTier spreadTier) {
        // The back-link is set before the add, so the tier refers to this rule even if add returns
        // false; a null tier throws NullPointerException here.
        spreadTier.setPriceProvisionRule(this);
        return getSpreadTierCollection().add(spreadTier);
    }


    public Currency getBidCurrency() {
        return (Currency) this.bidCurrency.getValue();
    }


    public void setBidCurrency(Currency currency) {
        this.bidCurrency.setValue(currency);
    }


    public Currency getOfferCurrency() {
        return (Currency) this.offerCurrency.getValue();
    }


    public void setOfferCurrency(Currency currency) {
        this.offerCurrency.setValue(currency);
    }


    public Currency getBaseCurrency() {
        return (Currency) this.baseCurrency.getValue();
    }


    public void setBaseCurrency(Currency currency) {
        this.baseCurrency.setValue(currency);
    }


    public Currency getVariableCurrency() {
        return (Currency) this.variableCurrency.getValue();
    }


    public void setVariableCurrency(Currency currency) {
        this.variableCurrency.setValue(currency);
    }


    public CurrencyPairGroup getCurrencyPairGroup() {
        return (CurrencyPairGroup) this.currencyPairGroup.getValue();
    }


    public void setCurrencyPairGroup(CurrencyPairGroup group) {
        this.currencyPairGroup.setValue(group);
    }


    public TradeLegClassification getTradeLegClassification() {
        return (TradeLegClassification) this.tradeLegClassification.getValue();
    }


    public void setTradeLegClassification(TradeLegClassification classification) {
        this.tradeLegClassification.setValue(classification);
    }


    public boolean isBidLimitCurrencyBase() {
        return this.isBidLimitCurrencyBase;
    }


    public void setBidLimitCurrencyBase(boolean baseFlag) {
        this.isBidLimitCurrencyBase = baseFlag;
    }


    public boolean isOfferLimitCurrencyBase() {
        return this.isOfferLimitCurrencyBase;
    }


    public void setOfferLimitCurrencyBase(boolean baseFlag) {
        this.isOfferLimitCurrencyBase = baseFlag;
    }


    public boolean getRateSpreadOnOff() {
        return this.rateSpreadOnOff;
    }


    public void setRateSpreadOnOff(boolean onOff) {
        this.rateSpreadOnOff = onOff;
    }


    public String getBidTradingLimit() {
        // The limit is stored and returned exactly as given; unlike the parameter objects, nothing
        // here strips commas or defaults to a percentage.
        return this.bidTradingLimit;
    }


    public void setBidTradingLimit(String trdLimit) {
        this.bidTradingLimit = trdLimit;
    }


    public String getOfferTradingLimit() {
        return this.offerTradingLimit;
    }


    public void setOfferTradingLimit(String trdLimit) {
        this.offerTradingLimit = trdLimit;
    }


    public Tenor getMaxOutrightTenor() {
        // Returns the stored tenor instance itself, the same object that resetTransients acts on.
        return this.maxOutrightTenor;
    }


    public void setMaxOutrightTenor(Tenor maxTenor) {
        this.maxOutrightTenor = maxTenor;
    }


    public Tenor getMaxSwapTenor() {
        return this.maxSwapTenor;
    }


    public void setMaxSwapTenor(Tenor maxTenor) {
        this.maxSwapTenor = maxTenor;
    }


    public FXRateConvention getFXRateConvention() {
        // The rate convention is held like the currencies and is null until it is set.
        return (FXRateConvention) this.rateConvention.getValue();
    }


    public void setFXRateConvention(FXRateConvention rateConvention) {
        this.rateConvention.setValue(rateConvention);
    }

}
