/*
 * Implements an FX deal leg whose currencies and rate convention sit in EclipseLink value holders
 * and whose amounts, rates and dates are plain fields tagged for the spaces serializer. Base and
 * variable currencies are derived lazily from the currency pair string and currency 1, then cached
 * in transient fields. Each setter that can change them clears that cache and pushes the fresh
 * orientation into two lazily built FXRate objects, one for the agreed rate and one for the market
 * rate. Rate setters pass values through those FXRate objects and store what they read back, so
 * the rate objects work with whatever currencies and convention are set at that moment.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.dealing.DealLegC;
import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateConventionC;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.model.dealing.serialize.IdcDateSerializer;
import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.BooleanSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.DoubleSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.time.IdcDate;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@ClassSerializer(name = "FXDealLegC")
public class FXDealLegC extends DealLegC implements FXDealLeg {

    /**
     * Currency 1 sits in an indirection value holder so the persistence layer can load it on
     * demand; the constructor fills each holder so getters read null instead of failing.
     */
    @FieldSerializer(shortName = "cur1", serializeUsing = NamedEntitySerializer.class, implementationClass = CurrencyC.class, views = {AllViews.class})
    private ValueHolderInterface currency1;
    @FieldSerializer(shortName = "cur2", serializeUsing = NamedEntitySerializer.class, implementationClass = CurrencyC.class, views = {AllViews.class})
    private ValueHolderInterface currency2;
    @FieldSerializer(shortName = "fxrc", serializeUsing = NamedEntitySerializer.class, implementationClass = FXRateConventionC.class, views = {AllViews.class})
    private ValueHolderInterface fxRateConvention;
    /**
     * Pair text split at '/'; isBaseCurrency1 compares the part before the slash with currency 1's
     * short name.
     */
    @FieldSerializer(shortName = "ccyPr", serializeUsing = StringSerializer.class)
    private String currencyPair;
    /**
     * Stored unrounded; the getters round it through the currency once one is set.
     */
    @FieldSerializer(shortName = "c1A", serializeUsing = DoubleSerializer.class, views = {AllViews.class})
    private double currency1Amount;
    @FieldSerializer(shortName = "c2A", serializeUsing = DoubleSerializer.class, views = {AllViews.class})
    private double currency2Amount;
    @FieldSerializer(shortName = "rca", serializeUsing = DoubleSerializer.class, views = {AllViews.class})
    private double reportingCurrencyAmount;
    @FieldSerializer(shortName = "bcy", serializeUsing = BooleanSerializer.class)
    private boolean buyingCurrency1;
    @FieldSerializer(shortName = "dcy", serializeUsing = BooleanSerializer.class)
    private boolean dealtCurrency1;
    @FieldSerializer(shortName = "vd", serializeUsing = IdcDateSerializer.class, views = {AllViews.class})
    private IdcDate valueDate;
    @FieldSerializer(shortName = "tnr", serializeUsing = StringSerializer.class)
    private String tenor;
    @FieldSerializer(shortName = "sr", serializeUsing = DoubleSerializer.class, views = {AllViews.class})
    private double spotRate;
    @FieldSerializer(shortName = "fp", serializeUsing = DoubleSerializer.class, views = {AllViews.class})
    private double forwardPoints;
    @FieldSerializer(shortName = "rt", serializeUsing = DoubleSerializer.class, views = {AllViews.class})
    private double rate;
    @FieldSerializer(shortName = "msr", serializeUsing = DoubleSerializer.class, views = {AllViews.class})
    private double marketSpotRate;
    @FieldSerializer(shortName = "mfp", serializeUsing = DoubleSerializer.class, views = {AllViews.class})
    private double marketForwardPoints;
    @FieldSerializer(shortName = "mr", serializeUsing = DoubleSerializer.class, views = {AllViews.class})
    private double marketRate;
    /**
     * Starts at -1 rather than the int default of 0.
     */
    @FieldSerializer(shortName = "abom", serializeUsing = NumberSerializer.class)
    private int acceptedBidOfferMode = -1;
    @FieldSerializer(shortName = "ooa", serializeUsing = DoubleSerializer.class, views = {AllViews.class})
    private double originalOrderAmount;
    @FieldSerializer(shortName = "oor", serializeUsing = DoubleSerializer.class, views = {AllViews.class})
    private double originalOrderRate;

    /**
     * Derived from the pair and currency 1 and not serialized; null means the value is worked out
     * again on the next read.
     */
    private transient Currency baseCcy;
    private transient Currency varCcy;
    /**
     * Built on first use by getFXRate and getMarketFXRate and not serialized, so after loading
     * they are rebuilt from the stored spot rates and forward points.
     */
    private transient FXRate fxRate;
    private transient FXRate mFxRate;

    @FieldSerializer(shortName = "fd", serializeUsing = IdcDateSerializer.class, views = {AllViews.class})
    private IdcDate fixingDate;
    @FieldSerializer(shortName = "ft", serializeUsing = ObjectSerializer.class, views = {AllViews.class})
    private Tenor fixingTenor;
    @FieldSerializer(shortName = "u", serializeUsing = StringSerializer.class, views = {AllViews.class})
    private String USI;

    /**
     * Each holder gets an empty ValueHolder so getCurrency1, getCurrency2 and getFxRateConvention
     * return null before a value is set.
     */
    public FXDealLegC() {
        currency1 = new ValueHolder();
        currency2 = new ValueHolder();
        fxRateConvention = new ValueHolder();
    }

    /**
     * Clears only the base and variable caches; the two FXRate objects are kept, so a caller that
     * changes the orientation must also re-push it into them, as setCurrencyPair does.
     */
    public void resetTransients() {
        super.resetTransients();
        baseCcy = null;
        varCcy = null;
    }

    public String getUSI() {
        return USI;
    }

    public void setUSI(String USI) {
        this.USI = USI;
    }

    public Currency getCurrency1() {
        return (Currency)currency1.getValue();
    }

    /**
     * Pushes the derived base and variable currencies into the rate so later rate setters use the
     * new pair orientation. The cached baseCcy and varCcy are cleared first so they are worked out
     * again from the new currencies.
     */
    public void setCurrency1(Currency ccy) {
        currency1.setValue(ccy);
        baseCcy = null;
        varCcy = null;
        getFXRate().setBaseCurrency(getBaseCurrency());
        getFXRate().setVariableCurrency(getVariableCurrency());
        getMarketFXRate().setBaseCurrency(getBaseCurrency());
        getMarketFXRate().setVariableCurrency(getVariableCurrency());
    }

    public Currency getCurrency2() {
        return (Currency)currency2.getValue();
    }

    /**
     * Same steps as setCurrency1: clear the cached sides, then re-push them into both rate
     * objects. Changing currency 2 can change either side: with pair EUR/USD and currency 1 USD,
     * isBaseCurrency1 is false, so the base is currency 2.
     */
    public void setCurrency2(Currency ccy) {
        currency2.setValue(ccy);
        baseCcy = null;
        varCcy = null;
        getFXRate().setBaseCurrency(getBaseCurrency());
        getFXRate().setVariableCurrency(getVariableCurrency());
        getMarketFXRate().setBaseCurrency(getBaseCurrency());
        getMarketFXRate().setVariableCurrency(getVariableCurrency());
    }

    public void setCurrency1Amount(double amount) {
        currency1Amount = amount;
    }

    /**
     * Rounds through currency 1; with no currency set the raw value is returned, so the same
     * stored amount may read differently before and after the currency is assigned.
     */
    public double getCurrency1Amount() {
        if (getCurrency1() != null) {
            return getCurrency1().round(currency1Amount);
        } else {
            return currency1Amount;
        }
    }

    public void setCurrency2Amount(double amount) {
        currency2Amount = amount;
    }

    public double getCurrency2Amount() {
        if (getCurrency2() != null) {
            return getCurrency2().round(currency2Amount);
        } else {
            return currency2Amount;
        }
    }

    public boolean isDealtCurrency1() {
        return dealtCurrency1;
    }

    public void setDealtCurrency1(boolean flag) {
        dealtCurrency1 = flag;
    }

    public Currency getDealtCurrency() {
        return (isDealtCurrency1()) ? getCurrency1() : getCurrency2();
    }

    /**
     * Settled currency and amount are always the other side of the dealt ones, chosen by the same
     * flag.
     */
    public Currency getSettledCurrency() {
        return (isDealtCurrency1()) ? getCurrency2() : getCurrency1();
    }

    public double getDealtAmount() {
        return (isDealtCurrency1()) ? getCurrency1Amount() : getCurrency2Amount();
    }

    public double getSettledAmount() {
        return (isDealtCurrency1()) ? getCurrency2Amount() : getCurrency1Amount();
    }

    public boolean isBuyingCurrency1() {
        return buyingCurrency1;
    }

    public void setBuyingCurrency1(boolean buyCcy1) {
        buyingCurrency1 = buyCcy1;
    }

    public Currency getBuyCurrency() {
        return (isBuyingCurrency1()) ? getCurrency1() : getCurrency2();
    }

    public Currency getSellCurrency() {
        return (isBuyingCurrency1()) ? getCurrency2() : getCurrency1();
    }

    public double getBuyAmount() {
        return (isBuyingCurrency1()) ? getCurrency1Amount() : getCurrency2Amount();
    }

    public double getSellAmount() {
        return (isBuyingCurrency1()) ? getCurrency2Amount() : getCurrency1Amount();
    }

    public String getCurrencyPair() {
        return currencyPair;
    }

    /**
     * Clears the cached sides before storing the pair so the getters below recompute from the new
     * text; both rate objects then receive the new orientation.
     */
    public void setCurrencyPair(String ccyPair) {
        resetTransients();
        currencyPair = ccyPair;
        getFXRate().setBaseCurrency(getBaseCurrency());
        getFXRate().setVariableCurrency(getVariableCurrency());
        getMarketFXRate().setBaseCurrency(getBaseCurrency());
        getMarketFXRate().setVariableCurrency(getVariableCurrency());
    }

    public Currency getBaseCurrency() {
        // Computed only when the pair and currency 1 are known; until then null is returned and
        // nothing is cached, so a later call can still fill it.
        if (baseCcy == null && isBaseCurrency1() != null) {
            baseCcy = isBaseCurrency1() ? getCurrency1() : getCurrency2();
        }

        return baseCcy;
    }

    public double getBaseAmount() {
        // When the orientation is unknown (no pair or no currency 1) this falls back to currency
        // 2's amount, whereas getBaseCurrency returns null in that case.
        return (isBaseCurrency1() != null && isBaseCurrency1()) ? getCurrency1Amount() : getCurrency2Amount();
    }

    public Currency getVariableCurrency() {
        if (varCcy == null && isBaseCurrency1() != null) {
            varCcy = isBaseCurrency1() ? getCurrency2() : getCurrency1();
        }

        return varCcy;
    }

    public double getVariableAmount() {
        // Mirror of getBaseAmount: with unknown orientation currency 1's amount is returned.
        return (isBaseCurrency1() != null && isBaseCurrency1()) ? getCurrency2Amount() : getCurrency1Amount();
    }

    public IdcDate getValueDate() {
        return valueDate;
    }

    public void setValueDate(IdcDate dt) {
        valueDate = dt;
    }

    public String getTenor() {
        return tenor;
    }

    public void setTenor(String tnr) {
        tenor = tnr;
    }

    public double getSpotRate() {
        return spotRate;
    }

    public void setSpotRate(double spRate) {
        // The rate object takes the value first and the field stores what it reports back, so the
        // stored spot rate stays in step with the rate object; forward points, the all-in rate and
        // the three market setters follow the same pattern.
        getFXRate().setSpotRate(spRate);
        spotRate = getFXRate().getSpotRate();
    }

    public double getForwardPoints() {
        return forwardPoints;
    }

    public void setForwardPoints(double points) {
        getFXRate().setForwardPoints(points);
        forwardPoints = getFXRate().getForwardPoints();
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double fwdRate) {
        getFXRate().setRate(fwdRate);
        rate = getFXRate().getRate();
    }

    public double getReportingCurrencyAmount() {
        return reportingCurrencyAmount;
    }

    public void setReportingCurrencyAmount(double amt) {
        reportingCurrencyAmount = amt;
    }

    public int getAcceptedBidOfferMode() {
        return acceptedBidOfferMode;
    }

    public void setAcceptedBidOfferMode(int mode) {
        acceptedBidOfferMode = mode;
    }

    private Boolean isBaseCurrency1() {
        // Returns null rather than false when the pair or currency 1 is missing, so callers can
        // tell an unknown orientation from currency 2 being base.
        if (currencyPair != null) {
            // The pair must contain '/'; with no slash the index is -1 and substring throws. For
            // EUR/USD the prefix is EUR, so the result is true only when currency 1's short name
            // is EUR.
            int index = currencyPair.indexOf('/');
            if (getCurrency1() != null) {
                return new Boolean(currencyPair.substring(0, index).equals(getCurrency1().getShortName()));
            }
        }

        return null;
    }

    public FXRateConvention getFxRateConvention() {
        return (FXRateConvention)fxRateConvention.getValue();
    }

    /**
     * Stores the convention and also hands it to both rate objects, which otherwise keep the
     * convention they saw when first built.
     */
    public void setFxRateConvention(FXRateConvention fxConv) {
        fxRateConvention.setValue(fxConv);
        getFXRate().setFXRateConvention(fxConv);
        getMarketFXRate().setFXRateConvention(fxConv);
    }

    /**
     * Built on the first call and then kept, seeded from the current base, variable and
     * convention; the stored spot rate and forward points are copied in only when both currencies
     * are known, and the stored all-in rate is not copied.
     */
    private FXRate getFXRate() {
        if (fxRate == null) {
            fxRate = FXFactory.newFXRate();
            fxRate.setBaseCurrency(getBaseCurrency());
            fxRate.setVariableCurrency(getVariableCurrency());
            fxRate.setFXRateConvention(getFxRateConvention());
            if (fxRate.getBaseCurrency() != null && fxRate.getVariableCurrency() != null) {
                fxRate.setSpotRate(getSpotRate());
                fxRate.setForwardPoints(getForwardPoints());
            }
        }

        return fxRate;
    }

    /**
     * Same lazy build as getFXRate, seeded from the market spot rate and market forward points.
     */
    private FXRate getMarketFXRate() {
        if (mFxRate == null) {
            mFxRate = FXFactory.newFXRate();
            mFxRate.setBaseCurrency(getBaseCurrency());
            mFxRate.setVariableCurrency(getVariableCurrency());
            mFxRate.setFXRateConvention(getFxRateConvention());
            if (mFxRate.getBaseCurrency() != null && mFxRate.getVariableCurrency() != null) {
                mFxRate.setSpotRate(getMarketSpotRate());
                mFxRate.setForwardPoints(getMarketForwardPoints());
            }
        }

        return mFxRate;
    }

    public void setMarketSpotRate(double marketSpotRate) {
        getMarketFXRate().setSpotRate(marketSpotRate);
        this.marketSpotRate = getMarketFXRate().getSpotRate();
    }

    public double getMarketSpotRate() {
        return marketSpotRate;
    }

    public double getMarketForwardPoints() {
        return marketForwardPoints;
    }

    public void setMarketForwardPoints(double points) {
        getMarketFXRate().setForwardPoints(points);
        marketForwardPoints = getMarketFXRate().getForwardPoints();
    }

    public double getMarketRate() {
        return marketRate;
    }

    /**
     * The parameter named rate hides the agreed-rate field, so the value read back goes into
     * marketRate, not rate.
     */
    public void setMarketRate(double rate) {
        getMarketFXRate().setRate(rate);
        marketRate = getMarketFXRate().getRate();
    }

    public IdcDate getFixingDate() {
        return fixingDate;
    }

    public void setFixingDate(IdcDate date) {
        fixingDate = date;
    }

    public Tenor getFixingTenor() {
        return fixingTenor;
    }

    public void setFixingTenor(Tenor fixingTenor) {
        this.fixingTenor = fixingTenor;
    }

    public double getOriginalOrderAmount() {
        return originalOrderAmount;
    }

    public void setOriginalOrderAmount(double amt) {
        originalOrderAmount = amt;
    }

    public double getOriginalOrderRate() {
        return originalOrderRate;
    }

    public void setOriginalOrderRate(double rate) {
        originalOrderRate = rate;
    }
}
