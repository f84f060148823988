/*
 * Holds an FX rate between a base and a variable currency as a spot rate, forward points and an
 * all-in rate, and its setters keep the three consistent while rounding each to precisions taken
 * from an FXRateBasis. The basis is resolved lazily. An explicitly set basis wins; otherwise the
 * FXRateConvention supplies one for the currency pair. The result is cached in a transient field,
 * which the currency and convention setters clear. When the stored pair runs opposite to the basis
 * (isRateInverted), the inverse precisions and pip factors are used throughout. It also converts
 * amounts between the two currencies, derives cross rates from two side rates, inverts itself,
 * splits the spot into big figure and points, sizes DecimalFormats to the basis precisions, and
 * resolves its market data element by id.
 */
package com.galtaren.finance.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.instrument.InstrumentConvention;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.math.MathUtil;
import com.galtaren.message.EntityReference;
import com.galtaren.message.MessageFactory;
import com.galtaren.persistence.DependentC;
import com.galtaren.time.IdcDate;
import com.galtaren.util.MathUtilC;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Persistent FX rate whose convention, basis, currencies and side rates sit in EclipseLink
 * ValueHolders, so they can be loaded lazily through indirection.
 */
public class FXRateC extends DependentC
        implements FXRate {
    /**
     * The public setters keep rate equal to spotRate plus forwardPoints, each rounded. The *Field
     * setters near the end write a single field only.
     */
    private double rate = 0.0;
    private double spotRate = 0.0;
    private double forwardPoints = 0.0;
    private ValueHolderInterface fxRateConvention = new ValueHolder();
    private ValueHolderInterface fxRateBasis;
    private ValueHolderInterface baseCurrency = new ValueHolder();
    private ValueHolderInterface variableCurrency = new ValueHolder();
    /**
     * Cache of the resolved basis for getFXRateBasis. It is not persisted and is cleared whenever
     * the currencies, pair or convention change, so rounding follows the new orientation.
     */
    private transient FXRateBasis tmpFXRateBasis;
    private ValueHolderInterface sideRates;
    /**
     * Lazily built from the two currencies by getCurrencyPair. It is reset to null by the currency
     * setters.
     */
    private CurrencyPair currencyPair;
    private String marketDataId;
    /**
     * A separate spot, rate and points triple driven only by the setBid/OfferBase* methods. The
     * main rate fields never feed into it.
     */
    private double baseSpotRate;
    private double baseRate;
    private double baseForwardPoints;
    /**
     * Transient cache filled by getFXMarketDataElement from marketDataId.
     */
    private transient FXMarketDataElement mde;
    /**
     * Pattern templates shared by all instances and keyed by pattern string.
     * getClonedDecimalFormat hands out clones, so callers who change a format never change the
     * template.
     */
    private static HashMap DECIMAL_FORMAT_TEMPLATES = new HashMap(10);

    public FXRateC() {
    }

    /**
     * Stores rate_ as given, without rounding, and leaves spot and forward points at zero. Later
     * setter calls will recompute rate from those zeros.
     */
    public FXRateC(double rate_, Currency base, Currency var) {
        this();
        this.fxRateConvention = new ValueHolder();
        this.rate = rate_;
        setBaseCurrency(base);
        setVariableCurrency(var);
    }

    /**
     * Clears both caches and rebuilds the currency pair at once from the persisted currencies, or
     * sets it to null if either currency is missing.
     */
    public void resetTransients() {
        super.resetTransients();
        this.tmpFXRateBasis = null;
        this.mde = null;
        this.currencyPair = ((getBaseCurrency() != null) && (getVariableCurrency() != null) ? CurrencyFactory.getCurrencyPair(getBaseCurrency(), getVariableCurrency())
                :
                null);
    }

    /**
     * Builds the pair on first use only when both currencies are set. Until then it returns null.
     */
    public CurrencyPair getCurrencyPair() {
        if ((this.currencyPair == null) && (getBaseCurrency() != null) && (getVariableCurrency() != null)) {
            this.currencyPair = CurrencyFactory.getCurrencyPair(getBaseCurrency(), getVariableCurrency());
        }
        return this.currencyPair;
    }


    /**
     * ccyPair must not be null. The holders are written directly, and the basis cache is cleared
     * so the next rounding looks the basis up again for the new pair.
     */
    public void setCurrencyPair(CurrencyPair ccyPair) {
        Currency base = ccyPair.getBaseCurrency();
        Currency var = ccyPair.getVariableCurrency();
        this.baseCurrency.setValue(base);
        this.variableCurrency.setValue(var);
        this.currencyPair = ((base != null) && (var != null) ? CurrencyFactory.getCurrencyPair(base, var) : null);

        this.tmpFXRateBasis = null;
    }

    /**
     * Converts a variable-currency amount to base by dividing by rate. The digit count comes from
     * the base currency's tick value: a tick of 0.01 gives log10 = -2, and abs gives 2 digits, so
     * 150 at rate 1.5 yields 100.00. A zero rate yields zero, which is still passed through the
     * currency's rounding.
     */
    public double getAmountOfBase(double amountOfVariableCurrency) {
        double amountOfBaseCurrency = 0.0;
        if (this.rate != 0.0) {
            int digits = Math.abs((int) Math.round(Math.log(getBaseCurrency().getTickValue()) / Math.log(10.0)));

            amountOfBaseCurrency = MathUtilC.divide(amountOfVariableCurrency, this.rate, digits,
                    getBaseCurrency().getRoundingType());
        }

        return getBaseCurrency().round(amountOfBaseCurrency);
    }

    /**
     * Converts a base amount to the variable currency, for example 100 at rate 1.25 gives 125,
     * rounded by the variable currency.
     */
    public double getAmountOfVariable(double amountOfBaseCurrency) {
        return getVariableCurrency().round(MathUtilC.multiply(this.rate, amountOfBaseCurrency));
    }

    /**
     * Same division as the public overload, but the digits come from the convention's instrument
     * tick value and the rounding from the convention.
     */
    private double getAmountOfBase(double amountOfVariableCurrency, InstrumentConvention ccyConvention) {
        double amountOfBaseCurrency = 0.0;
        if (this.rate != 0.0) {
            int digits = Math.abs((int) Math.round(Math.log(ccyConvention.getInstrument().getTickValue()) / Math.log(10.0)));

            amountOfBaseCurrency = MathUtilC.divide(amountOfVariableCurrency, this.rate, digits, ccyConvention.getRoundingType());
        }

        return ccyConvention.round(amountOfBaseCurrency);
    }

    private double getAmountOfVariable(double amountOfBaseCurrency, InstrumentConvention ccyConvention) {
        return ccyConvention.round(MathUtilC.multiply(this.rate, amountOfBaseCurrency));
    }

    /**
     * ccy names the currency the amount is in. A base amount is multiplied into variable, and a
     * variable amount is divided into base. A currency that is neither side yields 0.0.
     */
    public double getAmount(double amount, Currency ccy) {
        if (getBaseCurrency().isSameAs(ccy)) {
            return getAmountOfVariable(amount);
        }
        if (getVariableCurrency().isSameAs(ccy)) {
            return getAmountOfBase(amount);
        }
        return 0.0;
    }

    /**
     * A match on the base currency takes the dividing path and a match on the variable currency
     * takes the multiplying path, both rounded per the given convention. A match on neither yields
     * 0.0.
     */
    public double getAmount(double amount, InstrumentConvention ccyConvention) {
        if (getBaseCurrency().isSameAs(ccyConvention.getInstrument())) {
            return getAmountOfBase(amount, ccyConvention);
        }
        if (getVariableCurrency().isSameAs(ccyConvention.getInstrument())) {
            return getAmountOfVariable(amount, ccyConvention);
        }
        return 0.0;
    }

    /**
     * Gives the clone fresh holders so that setting values on the copy never writes through to
     * this rate. Side rates are cloned one level deep. Any exception is logged and null is
     * returned.
     */
    public Object clone() {
        try {
            FXRateC fxRate = (FXRateC) super.clone();

            fxRate.baseCurrency = new ValueHolder(getBaseCurrency());
            fxRate.variableCurrency = new ValueHolder(getVariableCurrency());
            fxRate.fxRateConvention = new ValueHolder(getFXRateConvention());
            // fxRateBasis may still be null because it is created lazily, so the clone gets an
            // empty holder instead.
            fxRate.fxRateBasis = (this.fxRateBasis != null ? new ValueHolder(this.fxRateBasis.getValue()) : new ValueHolder());



            // The clone always owns its own side-rate holder, even when this rate has no side
            // rates.
            fxRate.sideRates = new ValueHolder();
            if (getSideRates() != null) {
                fxRate.sideRates.setValue(FXFactory.newFXSideRates());

                if (getSideRates().getBaseCurrencySideRate() != null) {
                    fxRate.getSideRates().setBaseCurrencySideRate((FXRate) getSideRates().getBaseCurrencySideRate().clone());
                }
                if (getSideRates().getVariableCurrencySideRate() != null) {
                    fxRate.getSideRates().setVariableCurrencySideRate((FXRate) getSideRates().getVariableCurrencySideRate().clone());
                }
            }

            return fxRate;
        }
        catch (Exception e) {
            log.error("FXRateC.clone.ERROR : Exception while cloning the fx rate.", e);
        }
        return null;
    }

    /**
     * The order matters. The convention and currencies are set first so that the basis used for
     * rounding is in place. Points then spot then rate ends with setRate, which keeps the spot and
     * derives the points when both are nonzero, so all three match the source.
     */
    public void copy(FXRate from) {
        setFXRateConvention(from.getFXRateConvention());
        setBaseCurrency(from.getBaseCurrency());
        setVariableCurrency(from.getVariableCurrency());
        setForwardPoints(from.getForwardPoints());
        setSpotRate(from.getSpotRate());
        setRate(from.getRate());
    }

    public FXRate copy() {
        return (FXRate) clone();
    }

    public Currency getBaseCurrency() {
        return (Currency) this.baseCurrency.getValue();
    }

    public double getForwardPoints() {
        return this.forwardPoints;
    }

    public double getSpotRate() {
        return this.spotRate;
    }

    public double getRate() {
        return this.rate;
    }

    public Currency getVariableCurrency() {
        return (Currency) this.variableCurrency.getValue();
    }

    /**
     * Clears both caches, since the basis and pair depend on the currencies. Stored rates are not
     * re-rounded.
     */
    public void setBaseCurrency(Currency currency) {
        this.baseCurrency.setValue(currency);

        this.tmpFXRateBasis = null;
        this.currencyPair = null;
    }

    /**
     * Rounds the spot, then sets rate to the spot when there are no forward points, or else to the
     * rounded spot plus points. For example, spot 1.2345 with points 0.0012 gives rate 1.2357.
     */
    public void setSpotRate(double rate_) {
        this.spotRate = roundSpotRate(rate_);
        this.rate = (this.forwardPoints != 0.0 ? roundForwardRate(this.spotRate + this.forwardPoints)
                : this.spotRate);
    }

    /**
     * Like setSpotRate, but passes rounding type 3 to MathUtil.round instead of the basis rounding
     * type. The offer variants pass 2.
     */
    public void setBidSpotRate(double rate_) {
        this.spotRate = roundSpotRate(rate_, 3);
        this.rate = (this.forwardPoints != 0.0 ? roundForwardRate(this.spotRate + this.forwardPoints)
                : this.spotRate);
    }

    public void setOfferSpotRate(double rate_) {
        this.spotRate = roundSpotRate(rate_, 2);
        this.rate = (this.forwardPoints != 0.0 ? roundForwardRate(this.spotRate + this.forwardPoints)
                : this.spotRate);
    }

    /**
     * Rounds the points, then always recomputes rate as spot plus points, even when the points are
     * zero.
     */
    public void setForwardPoints(double points) {
        this.forwardPoints = roundForwardRate(points);
        this.rate = roundForwardRate(this.spotRate + this.forwardPoints);
    }

    public void setBidForwardPoints(double rate_) {
        setForwardPoints(roundForwardRate(rate_, 3));
    }

    public void setOfferForwardPoints(double rate_) {
        setForwardPoints(roundForwardRate(rate_, 2));
    }

    /**
     * When both spot and points are nonzero, the spot is kept and the points become rate minus
     * spot: spot 1.2345 and setRate(1.2360) give points 0.0015. Otherwise the points are kept and
     * the spot is derived, so with zero points the spot equals the rate.
     */
    public void setRate(double rate_) {
        this.rate = roundForwardRate(rate_);
        if ((this.spotRate != 0.0) && (this.forwardPoints != 0.0)) {
            this.forwardPoints = roundForwardRate(this.rate - this.spotRate);
        } else {
            this.spotRate = roundForwardRate(this.rate - this.forwardPoints);
        }
    }

    public void setBidRate(double rate_) {
        setRate(roundForwardRate(rate_, 3));
    }

    public void setOfferRate(double rate_) {
        setRate(roundForwardRate(rate_, 2));
    }

    /**
     * Mid rates use the basis's own rounding type, unlike the bid and offer setters.
     */
    public void setMidRate(double rate_) {
        setRate(rate_);
    }

    public void setVariableCurrency(Currency vCurrency) {
        this.variableCurrency.setValue(vCurrency);

        this.tmpFXRateBasis = null;
        this.currencyPair = null;
    }

    public FXRateConvention getFXRateConvention() {
        return (FXRateConvention) this.fxRateConvention.getValue();
    }

    /**
     * A non-null convention clears the explicit basis so that the basis is re-derived from the new
     * convention. A null convention leaves any explicit basis in place.
     */
    public void setFXRateConvention(FXRateConvention rateConvention) {
        this.fxRateConvention.setValue(rateConvention);
        if (rateConvention != null) {
            this.tmpFXRateBasis = null;
            setFXRateBasis(null);
        }
    }

    /**
     * Resolves in order: cached value, then explicitly stored basis, then the convention's basis
     * for the currency pair, caching whichever is found. It can return null, and every caller then
     * falls back to unrounded, unscaled behaviour.
     */
    public FXRateBasis getFXRateBasis() {
        FXRateBasis rb = this.tmpFXRateBasis;
        if (rb == null) {
            if ((this.fxRateBasis != null) && (this.fxRateBasis.getValue() != null)) {
                this.tmpFXRateBasis = ((FXRateBasis) this.fxRateBasis.getValue());
            } else if (getFXRateConvention() != null) {
                this.tmpFXRateBasis = getFXRateConvention().getFXRateBasis(getBaseCurrency(), getVariableCurrency());
            }
        }
        return rb != null ? rb : this.tmpFXRateBasis;
    }

    /**
     * Creates the holder on first use. Passing null removes the explicit basis, so the next lookup
     * falls back to the convention.
     */
    public void setFXRateBasis(FXRateBasis rateBasis) {
        if (this.fxRateBasis == null) {
            this.fxRateBasis = new ValueHolder();
        }
        this.fxRateBasis.setValue(rateBasis);
        this.tmpFXRateBasis = rateBasis;
    }

    /**
     * Ensures the holder exists so callers can set a value on it. The returned side rates may
     * still be null.
     */
    public FXSideRates getSideRates() {
        if (this.sideRates == null) {
            this.sideRates = new ValueHolder();
        }
        return (FXSideRates) this.sideRates.getValue();
    }

    /**
     * The side rate that carries this rate's base currency, as either of its currencies, becomes
     * the base side. The currencies are compared by reference. For a EUR/JPY rate given EUR/USD
     * and USD/JPY, EUR/USD is the base side. The cross rate is then recalculated.
     */
    public void setSideRates(FXRate sideRate1, FXRate sideRate2) {
        if (getSideRates() == null) {
            this.sideRates.setValue(FXFactory.newFXSideRates());
        }
        if ((sideRate1.getBaseCurrency() == getBaseCurrency())
                || (sideRate1.getVariableCurrency() == getBaseCurrency())) {
            getSideRates().setBaseCurrencySideRate(sideRate1);
            getSideRates().setVariableCurrencySideRate(sideRate2);
        } else {
            getSideRates().setBaseCurrencySideRate(sideRate2);
            getSideRates().setVariableCurrencySideRate(sideRate1);
        }

        setSideRates(getSideRates());

        calculateRate(getSideRates());
    }

    /**
     * Builds a cross rate as base side (base/X) times variable side (X/variable), inverting a side
     * whose currencies are the other way round. For example, EUR/USD 1.10 and USD/JPY 150 give
     * EUR/JPY spot 165.0. rates must hold both side rates. If either side lacks the needed
     * currency, this rate is left unchanged.
     */
    public void calculateRate(FXSideRates rates) {
        if (rates != null) {
            FXRate varFXRate = rates.getVariableCurrencySideRate();
            double varSpotRate = varFXRate.getSpotRate();
            double varRate = varFXRate.getRate();
            if (varFXRate.getVariableCurrency() != getVariableCurrency()) {
                if (varFXRate.getBaseCurrency() == getVariableCurrency()) {
                    varSpotRate = 1.0D / varSpotRate;
                    varRate = 1.0D / varRate;
                } else {
                    varFXRate = null;
                }
            }
            FXRate baseFXRate = rates.getBaseCurrencySideRate();
            double baseSpotRate = baseFXRate.getSpotRate();
            double baseRate = baseFXRate.getRate();
            if (baseFXRate.getBaseCurrency() != getBaseCurrency()) {
                if (baseFXRate.getVariableCurrency() == getBaseCurrency()) {
                    baseSpotRate = 1.0D / baseSpotRate;
                    baseRate = 1.0D / baseRate;
                } else {
                    baseFXRate = null;
                }
            }
            if ((varFXRate != null) && (baseFXRate != null)) {
                setSpotRate(varSpotRate * baseSpotRate);
                // When neither side has forward points, the cross stays a pure spot rate.
                // Otherwise its points are the product of the side all-in rates minus the new
                // spot.
                if ((varFXRate.getForwardPoints() == 0.0D) && (baseFXRate.getForwardPoints() == 0.0D)) {
                    setForwardPoints(0.0D);
                } else {
                    setForwardPoints(varRate * baseRate - getSpotRate());
                }
            }
        }
    }

    /**
     * Replaces the side rates without recalculating the cross rate.
     */
    public void setSideRates(FXSideRates rates) {
        if (this.sideRates == null) {
            this.sideRates = new ValueHolder();
        }
        this.sideRates.setValue(rates);
    }

    /**
     * Applies the basis currency factors to the stored rate, swapping them when the rate is
     * inverted. With a variable factor of 100 and a base factor of 1, a rate of 0.0091 is shown as
     * 0.91.
     */
    public double getScaledRate() {
        FXRateBasis rb = getFXRateBasis();
        if (rb == null) {
            return this.rate;
        }
        if (isRateInverted()) {
            return this.rate * rb.getBaseCurrencyFactor() / rb.getVariableCurrencyFactor();
        }
        return this.rate * rb.getVariableCurrencyFactor() / rb.getBaseCurrencyFactor();
    }

    /**
     * Reverses getScaledRate and rounds to the forward-rate precision for the orientation. Only
     * rate changes. The spot and points are not brought into line, and without a basis the value
     * is stored unrounded.
     */
    public void setScaledRate(double rate_) {
        FXRateBasis rb = getFXRateBasis();
        if (rb == null) {
            this.rate = rate_;
            return;
        }
        double rate_d = rate_;
        if (isRateInverted()) {
            rate_d = rate_ / rb.getBaseCurrencyFactor() * rb.getVariableCurrencyFactor();
            this.rate = MathUtil.round(rate_d, rb.getInverseForwardRatePrecision(),
                    rb.getRoundingType());
        } else {
            rate_d = rate_ / rb.getVariableCurrencyFactor() * rb.getBaseCurrencyFactor();
            this.rate = MathUtil.round(rate_d, rb.getForwardRatePrecision(), rb.getRoundingType());
        }
    }

    /**
     * Turns pips into raw points by dividing by the pips factor: with a factor of 10000, 12.5
     * becomes 0.00125. setForwardPoints then rounds the points and recomputes rate.
     */
    public void setScaledForwardPoints(double points) {
        FXRateBasis rb = getFXRateBasis();
        if (rb != null) {
            if (isRateInverted()) {
                points /= rb.getInversePipsFactor();
            } else {
                points /= rb.getPipsFactor();
            }
        }

        setForwardPoints(points);
    }

    public void setForwardPips(double pips) {
        setScaledForwardPoints(pips);
    }

    /**
     * The inverse of setScaledForwardPoints. Without a basis the raw points are returned.
     */
    public double getScaledForwardPoints() {
        FXRateBasis rb = getFXRateBasis();
        if (rb != null) {
            if (isRateInverted()) {
                return this.forwardPoints * rb.getInversePipsFactor();
            }
            return this.forwardPoints * rb.getPipsFactor();
        }
        return this.forwardPoints;
    }

    public double getForwardPips() {
        return getScaledForwardPoints();
    }

    /**
     * Scales the spot the same way getScaledRate scales the all-in rate.
     */
    public double getScaledSpotRate() {
        FXRateBasis rb = getFXRateBasis();
        if (rb == null) {
            return this.spotRate;
        }
        if (isRateInverted()) {
            return this.spotRate * rb.getBaseCurrencyFactor() / rb.getVariableCurrencyFactor();
        }
        return this.spotRate * rb.getVariableCurrencyFactor() / rb.getBaseCurrencyFactor();
    }

    /**
     * Unscales like setScaledRate. setSpotRate then rounds the spot and recomputes rate from the
     * spot and the current forward points.
     */
    public void setScaledSpotRate(double rate_) {
        FXRateBasis rb = getFXRateBasis();
        if (rb == null) {
            setSpotRate(rate_);
            return;
        }
        double rate_d = rate_;
        if (isRateInverted()) {
            rate_d = rate_ / rb.getBaseCurrencyFactor() * rb.getVariableCurrencyFactor();
            this.rate = MathUtil.round(rate_d, rb.getInverseSpotPrecision(), rb.getRoundingType());
        } else {
            rate_d = rate_ / rb.getVariableCurrencyFactor() * rb.getBaseCurrencyFactor();
            this.rate = MathUtil.round(rate_d, rb.getSpotPrecision(), rb.getRoundingType());
        }

        setSpotRate(rate_d);
    }

    /**
     * Spot points need no scaling, so both scaled accessors delegate to the unscaled ones.
     */
    public double getScaledSpotPoints() {
        return getSpotPoints();
    }

    public void setScaledSpotPoints(double points) {
        setSpotPoints(points);
    }

    /**
     * Scales the spot by the pips factor and passes it to MathUtil.remainder. Without a basis the
     * factor is 10000 and the divisor 100, so spot 1.2345 gives 12345 with divisor 100. With a
     * basis, pips factor 10000, spot precision 5 and points precision 3 give divisor 10000 / 10^2
     * = 100.
     */
    public double getSpotPoints() {
        double sp = 0.0D;

        FXRateBasis rb = getFXRateBasis();
        if (rb == null) {
            sp = getSpotRate() * 10000.0D;
            return MathUtil.remainder(sp, MathUtil.pow10(2));
        }
        if (isRateInverted()) {
            sp = getSpotRate() * rb.getInversePipsFactor();
            return MathUtil.remainder(sp,
                    rb.getInversePipsFactor() / MathUtil.pow10(rb.getInverseSpotPrecision() - rb.getInverseSpotPointsPrecision()));
        }
        sp = getSpotRate() * rb.getPipsFactor();
        return MathUtil.remainder(sp,
                rb.getPipsFactor() / MathUtil.pow10(rb.getSpotPrecision() - rb.getSpotPointsPrecision()));
    }

    /**
     * Truncates the spot at the step 10^(pointsPrecision - spotPrecision), for example 10^(3 - 5)
     * = 0.01. Without a basis the step is 10^-2.
     */
    public double getSpotBigFigure() {
        FXRateBasis rb = getFXRateBasis();
        if (rb == null) {
            return MathUtil.truncate(getSpotRate(), MathUtil.pow10(-2));
        }
        if (isRateInverted()) {
            return MathUtil.truncate(getSpotRate(),
                    MathUtil.pow10(rb.getInverseSpotPointsPrecision() - rb.getInverseSpotPrecision()));
        }
        return MathUtil.truncate(getSpotRate(),
                MathUtil.pow10(rb.getSpotPointsPrecision() - rb.getSpotPrecision()));
    }

    /**
     * Applies the basis currency factors to the big figure, as getScaledSpotRate does for the
     * spot.
     */
    public double getScaledSpotBigFigure() {
        FXRateBasis rb = getFXRateBasis();
        double bf = getSpotBigFigure();
        if (rb == null) {
            return bf;
        }
        if (isRateInverted()) {
            return bf * rb.getBaseCurrencyFactor() / rb.getVariableCurrencyFactor();
        }
        return bf * rb.getVariableCurrencyFactor() / rb.getBaseCurrencyFactor();
    }

    /**
     * Replaces only the points part of the spot. The scaled spot minus the current points plus the
     * new points is divided back: 12345 - 45 + 60 = 12360 gives 1.2360 at factor 10000. Without a
     * basis nothing changes.
     */
    public void setSpotPoints(double points) {
        FXRateBasis rb = getFXRateBasis();
        if (rb == null) {
            return;
        }
        double f = isRateInverted() ? rb.getInversePipsFactor()
                : rb.getPipsFactor();

        double sp = getSpotRate() * f;
        sp -= getSpotPoints();
        sp += points;
        setSpotRate(sp / f);
    }

    /**
     * Inverted means the basis's variable currency differs from this rate's, compared by object
     * id. A missing basis or currency counts as not inverted.
     */
    public boolean isRateInverted() {
        FXRateBasis r = getFXRateBasis();
        if ((r == null) || (r.getVariableCurrency() == null) || (getVariableCurrency() == null)) {
            return false;
        }
        return r.getVariableCurrency().getObjectID() != getVariableCurrency().getObjectID();
    }

    /**
     * The currencies are swapped first so the basis cache clears and the new spot and rate are
     * rounded for the new orientation. The spot becomes its reciprocal. When there are forward
     * points, setRate(1 / old rate) then keeps the new spot and rederives the points.
     */
    public void invert() {
        Currency tmp = getBaseCurrency();
        setBaseCurrency(getVariableCurrency());
        setVariableCurrency(tmp);

        double oldRate = this.rate;
        setSpotRate(1.0D / this.spotRate);
        if (getForwardPoints() != 0.0D) {
            setRate(1.0D / oldRate);
        }
    }

    /**
     * Same steps as invert, but the inverted spot and rate use the offer rounding type, because a
     * bid in one direction becomes an offer in the other.
     */
    public void invertBidRate() {
        Currency tmp = getBaseCurrency();
        setBaseCurrency(getVariableCurrency());
        setVariableCurrency(tmp);

        double oldRate = this.rate;
        setOfferSpotRate(1.0D / this.spotRate);
        if (getForwardPoints() != 0.0D) {
            setOfferRate(1.0D / oldRate);
        }
    }

    /**
     * Mirror of invertBidRate: the inverted values use the bid rounding type.
     */
    public void invertOfferRate() {
        Currency tmp = getBaseCurrency();
        setBaseCurrency(getVariableCurrency());
        setVariableCurrency(tmp);

        double oldRate = this.rate;
        setBidSpotRate(1.0D / this.spotRate);
        if (getForwardPoints() != 0.0D) {
            setBidRate(1.0D / oldRate);
        }
    }

    /**
     * Takes the inverted all-in rate from the amount ratio rather than from 1 / rate. With no
     * points, setRate sets both rate and spot to the ratio: 100 over 15000 gives 0.0066667 before
     * rounding. With points, the spot is inverted and the points become the ratio minus the new
     * spot.
     */
    public void invert(double baseAmount, double varAmount) {
        Currency tmp = getBaseCurrency();
        setBaseCurrency(getVariableCurrency());
        setVariableCurrency(tmp);

        if (getForwardPoints() == 0.0D) {
            setRate(baseAmount / varAmount);
        } else {
            setSpotRate(1.0D / this.spotRate);

            double final_rate = baseAmount / varAmount;
            setForwardPoints(final_rate - this.spotRate);
        }
    }

    /**
     * Inverts a clone, so this rate is left unchanged.
     */
    public FXRate getInverted() {
        FXRate newFXRate = (FXRate) clone();
        newFXRate.invert();
        return newFXRate;
    }

    /**
     * Rounds forward points to the forward-points precision for the orientation. Without a basis
     * the value is returned as is.
     */
    public double roundPoints(double points) {
        FXRateBasis rb = getFXRateBasis();
        if (rb != null) {
            if (isRateInverted()) {
                points = MathUtil.round(points, rb.getInverseForwardPointsPrecision(),
                        rb.getRoundingType());
            } else {
                points = MathUtil.round(points, rb.getForwardPointsPrecision(), rb.getRoundingType());
            }
        }

        return points;
    }

    /**
     * Used for rates and forward points alike. The precision comes from the overridable hooks
     * below, and the rounding type from the basis.
     */
    public double roundForwardRate(double rate_) {
        FXRateBasis rb = getFXRateBasis();
        if (rb != null) {
            if (isRateInverted()) {
                rate_ = MathUtil.round(rate_, getRateBasisInverseForwardRatePrecision(rb), rb.getRoundingType());
            } else {
                rate_ = MathUtil.round(rate_, getRateBasisForwardRatePrecision(rb), rb.getRoundingType());
            }
        }

        return rate_;
    }


    /**
     * These hooks let a subclass change the precision used by roundForwardRate and roundSpotRate
     * and the maximum digits of the formats. The explicit-rounding-type overloads and the minimum
     * fraction digits read the basis directly.
     */
    protected int getRateBasisInverseForwardRatePrecision(FXRateBasis rb) {
        return rb.getInverseForwardRatePrecision();
    }


    protected int getRateBasisForwardRatePrecision(FXRateBasis rb) {
        return rb.getForwardRatePrecision();
    }

    /**
     * Same as roundForwardRate but with the caller's rounding type. The precision is read from the
     * basis, not from the hooks.
     */
    private double roundForwardRate(double rate_, int roundingType) {
        FXRateBasis rb = getFXRateBasis();
        if (rb != null) {
            if (isRateInverted()) {
                rate_ = MathUtil.round(rate_, rb.getInverseForwardRatePrecision(), roundingType);
            } else {
                rate_ = MathUtil.round(rate_, rb.getForwardRatePrecision(), roundingType);
            }
        }

        return rate_;
    }

    /**
     * A zero spot is returned at once, without a basis lookup.
     */
    public double roundSpotRate(double rate_) {
        if (rate_ != 0.0D) {
            FXRateBasis rb = getFXRateBasis();
            if (rb != null) {
                if (isRateInverted()) {
                    rate_ = MathUtil.round(rate_, getRateBasisInverseSpotPrecision(rb), rb.getRoundingType());
                } else {
                    rate_ = MathUtil.round(rate_, getRateBasisSpotPrecision(rb), rb.getRoundingType());
                }
            }
        }

        return rate_;
    }


    protected int getRateBasisSpotPrecision(FXRateBasis rb) {
        return rb.getSpotPrecision();
    }


    protected int getRateBasisInverseSpotPrecision(FXRateBasis rb) {
        return rb.getInverseSpotPrecision();
    }

    public double getBaseSpotRate() {
        return this.baseSpotRate;
    }


    /**
     * Same logic as setBidSpotRate, applied to the separate base triple.
     */
    public void setBidBaseSpotRate(double base) {
        this.baseSpotRate = roundSpotRate(base, 3);
        this.baseRate = ((this.baseForwardPoints != 0.0D) ? roundForwardRate(this.baseSpotRate +
                this.baseForwardPoints) : this.baseSpotRate);
    }


    public void setOfferBaseSpotRate(double base) {
        this.baseSpotRate = roundSpotRate(base, 2);
        this.baseRate = ((this.baseForwardPoints != 0.0D) ? roundForwardRate(this.baseSpotRate +
                this.baseForwardPoints) : this.baseSpotRate);
    }


    public double getBaseRate() {
        return this.baseRate;
    }


    public void setBidBaseRate(double base) {
        setBaseRate(roundForwardRate(base, 3));
    }


    public void setOfferBaseRate(double base) {
        setBaseRate(roundForwardRate(base, 2));
    }


    public double getBaseForwardPoints() {
        return this.baseForwardPoints;
    }


    public void setBidBaseForwardPoints(double points) {
        setBaseForwardPoints(roundForwardRate(points, 3));
    }


    public void setOfferBaseForwardPoints(double points) {
        setBaseForwardPoints(roundForwardRate(points, 2));
    }


    /**
     * Stores base unrounded. When both the rate and points are nonzero, the points become rate
     * minus spot. Otherwise the spot becomes rate minus points, so with zero points the spot
     * equals the rate.
     */
    public void setBaseRate(double base) {
        this.baseRate = base;
        if ((this.baseRate != 0.0D) && (this.baseForwardPoints != 0.0D)) {
            this.baseForwardPoints = roundForwardRate(this.baseRate - this.baseSpotRate);
        } else {
            this.baseSpotRate = roundForwardRate(this.baseRate - this.baseForwardPoints);
        }
    }

    /**
     * Rounds the base points and recomputes the base rate from the base spot plus the points.
     */
    private void setBaseForwardPoints(double points) {
        this.baseForwardPoints = roundForwardRate(points);
        this.baseRate = roundForwardRate(this.baseSpotRate + this.baseForwardPoints);
    }

    /**
     * Same as roundSpotRate, but with the caller's rounding type and the precision read directly
     * from the basis.
     */
    private double roundSpotRate(double rate_, int roundingType) {
        if (rate_ != 0.0D) {
            FXRateBasis rb = getFXRateBasis();
            if (rb != null) {
                if (isRateInverted()) {
                    rate_ = MathUtil.round(rate_, rb.getInverseSpotPrecision(), roundingType);
                } else {
                    rate_ = MathUtil.round(rate_, rb.getSpotPrecision(), roundingType);
                }
            }
        }

        return rate_;
    }

    /**
     * Delegates the spot date to the basis. Without a basis it returns null.
     */
    public IdcDate getSpotDate(IdcDate tradeDate) {
        FXRateBasis rb = getFXRateBasis();
        if (rb != null) {
            return rb.getSpotDate(tradeDate);
        }
        return null;
    }

    public DecimalFormat getSpotRateFormat(String format) {
        return getSpotRateFormat((Object) format);
    }

    /**
     * The maximum digits come from the overridable hook, and the minimum comes straight from the
     * basis spot precision.
     */
    public DecimalFormat getSpotRateFormat(Object format) {
        DecimalFormat df = getDecimalFormat(format);

        FXRateBasis rb = getFXRateBasis();
        if (rb != null) {
            if (!isRateInverted()) {
                df.setMaximumFractionDigits(getRateBasisSpotPrecision(rb));
                df.setMinimumFractionDigits(rb.getSpotPrecision());
            } else {
                df.setMaximumFractionDigits(getRateBasisInverseSpotPrecision(rb));
                df.setMinimumFractionDigits(rb.getInverseSpotPrecision());
            }
        }

        return df;
    }

    public DecimalFormat getForwardPointsFormat(String format) {
        return getForwardPointsFormat((Object) format);
    }

    /**
     * The maximum digits follow the forward-rate precision, while the minimum follows the spot
     * precision.
     */
    public DecimalFormat getForwardPointsFormat(Object format) {
        DecimalFormat df = getDecimalFormat(format);

        FXRateBasis rb = getFXRateBasis();
        if (rb != null) {
            if (!isRateInverted()) {
                df.setMaximumFractionDigits(getRateBasisForwardRatePrecision(rb));
                df.setMinimumFractionDigits(rb.getSpotPrecision());
            } else {
                df.setMaximumFractionDigits(getRateBasisInverseForwardRatePrecision(rb));
                df.setMinimumFractionDigits(rb.getInverseSpotPrecision());
            }
        }

        return df;
    }

    public DecimalFormat getScaledForwardPointsFormat(String format) {
        return getScaledForwardPointsFormat((Object) format);
    }

    /**
     * The fraction digits are the forward-rate precision minus log10 of the pip factor: 6 - 4 = 2,
     * so pips show as 12.50.
     */
    public DecimalFormat getScaledForwardPointsFormat(Object format) {
        DecimalFormat df = getDecimalFormat(format);

        FXRateBasis rb = getFXRateBasis();
        if (rb != null) {
            int fractionDigits;
            if (!isRateInverted()) {
                fractionDigits = rb.getForwardRatePrecision() - rb.getLog10PipFactor();

                df.setMaximumFractionDigits(fractionDigits);
                df.setMinimumFractionDigits(fractionDigits);
            } else {
                fractionDigits = rb.getInverseForwardRatePrecision() - rb.getLog10InversePipFactor();

                df.setMaximumFractionDigits(fractionDigits);
                df.setMinimumFractionDigits(fractionDigits);
            }
        }

        return df;
    }

    public DecimalFormat getRateFormat(String format) {
        return getRateFormat((Object) format);
    }

    /**
     * Pads to the forward precision only when the rate carries forward points. A pure spot rate is
     * padded to the spot precision.
     */
    public DecimalFormat getRateFormat(Object format) {
        DecimalFormat df = getDecimalFormat(format);

        FXRateBasis rb = getFXRateBasis();
        if (rb != null) {
            if (!isRateInverted()) {
                df.setMaximumFractionDigits(getRateBasisForwardRatePrecision(rb));
                df.setMinimumFractionDigits(getForwardPoints() != 0.0D ? rb.getForwardRatePrecision()
                        : rb.getSpotPrecision());
            } else {
                df.setMaximumFractionDigits(getRateBasisInverseForwardRatePrecision(rb));
                df.setMinimumFractionDigits(getForwardPoints() != 0.0D ? rb.getInverseForwardRatePrecision()
                        : rb.getInverseSpotPrecision());
            }
        }

        return df;
    }

    /**
     * A DecimalFormat argument is returned as itself, so the callers above change the caller's own
     * instance. A String gets a clone of the cached template, and any other value gets the default
     * pattern.
     */
    protected DecimalFormat getDecimalFormat(Object format) {
        if ((format instanceof DecimalFormat)) {
            return (DecimalFormat) format;
        }
        if ((format instanceof String)) {
            return getClonedDecimalFormat((String) format);
        }
        return getClonedDecimalFormat("0.0000####");
    }

    /**
     * Builds and caches a template on the first request for a pattern, then returns a clone each
     * time.
     */
    private DecimalFormat getClonedDecimalFormat(String format) {
        DecimalFormat df = (DecimalFormat) DECIMAL_FORMAT_TEMPLATES.get(format);
        if (df == null) {
            df = new DecimalFormat(format);
            DECIMAL_FORMAT_TEMPLATES.put(format, df);
        }
        return (DecimalFormat) df.clone();
    }

    /**
     * Measures against the forward-rate precision, or against 6 places when there is no basis.
     */
    public int getForwardPointsDecimalPlaces() {
        FXRateBasis rb = getFXRateBasis();
        if (rb != null) {
            if (isRateInverted()) {
                return MathUtil.significantDecimalPlaces(getForwardPoints(), rb.getInverseForwardRatePrecision());
            }
            return MathUtil.significantDecimalPlaces(getForwardPoints(), rb.getForwardRatePrecision());
        }
        return MathUtil.significantDecimalPlaces(getForwardPoints(), 6);
    }

    /**
     * Measures against the forward-points precision, or against 2 places when there is no basis.
     */
    public int getScaledForwardPointsDecimalPlaces() {
        FXRateBasis rb = getFXRateBasis();
        if (rb != null) {
            if (isRateInverted()) {
                return MathUtil.significantDecimalPlaces(getScaledForwardPoints(),
                        rb.getInverseForwardPointsPrecision());
            }
            return MathUtil.significantDecimalPlaces(getScaledForwardPoints(), rb.getForwardPointsPrecision());
        }

        return MathUtil.significantDecimalPlaces(getScaledForwardPoints(), 2);
    }

    /**
     * Measures against the spot precision, or against 4 places when there is no basis.
     */
    public int getSpotRateDecimalPlaces() {
        FXRateBasis rb = getFXRateBasis();
        if (rb != null) {
            if (isRateInverted()) {
                return MathUtil.significantDecimalPlaces(getSpotRate(), rb.getInverseSpotPrecision());
            }
            return MathUtil.significantDecimalPlaces(getSpotRate(), rb.getSpotPrecision());
        }
        return MathUtil.significantDecimalPlaces(getSpotRate(), 4);
    }

    /**
     * Measures against the forward-rate precision, or against 6 places when there is no basis.
     */
    public int getForwardRateDecimalPlaces() {
        FXRateBasis rb = getFXRateBasis();
        if (rb != null) {
            if (isRateInverted()) {
                return MathUtil.significantDecimalPlaces(getRate(), rb.getInverseForwardRatePrecision());
            }
            return MathUtil.significantDecimalPlaces(getRate(), rb.getForwardRatePrecision());
        }
        return MathUtil.significantDecimalPlaces(getRate(), 6);
    }

    /**
     * Scales the forward points in proportion to a new spot: points 0.0020 with spot 1.25 and
     * spotRate_ 1.30 give 0.0020 × 1.04 = 0.00208 before rounding.
     */
    public double getForwardPoints(double spotRate_) {
        double fwdPoints = getForwardPoints();
        double fsrPoints = fwdPoints * (spotRate_ / getSpotRate());
        return roundForwardRate(fsrPoints);
    }

    /**
     * Same proportional scaling, but against the caller's reference spot instead of the stored
     * one.
     */
    public double getForwardPoints(double spotRate_, double mdsSpotRate) {
        double fwdPoints = getForwardPoints();
        double fsrPoints = fwdPoints * (spotRate_ / mdsSpotRate);
        return roundForwardRate(fsrPoints);
    }

    public String getMarketDataId() {
        return this.marketDataId;
    }

    public void setMarketDataId(String id) {
        this.marketDataId = id;
    }

    /**
     * Resolves the element from marketDataId through an EntityReference and caches whatever it
     * returns. With no id it returns the current cache, which is null.
     */
    public FXMarketDataElement getFXMarketDataElement() {
        if (this.mde != null) {
            return this.mde;
        }
        if (getMarketDataId() != null) {
            EntityReference ref = MessageFactory.newEntityReference();
            ref.setClassName(FXMarketDataElement.class.getName());
            ref.setReferenceId(getMarketDataId());
            this.mde = ((FXMarketDataElement) ref.getEntity());
        }
        return this.mde;
    }

    /**
     * Keeps the id in step with the element. Passing null clears only the cache, so the next get
     * resolves again from the old id.
     */
    public void setFXMarketDataElement(FXMarketDataElement fxmde) {
        this.mde = fxmde;
        if (fxmde != null) {
            setMarketDataId(fxmde.getReferenceId());
        }
    }

    /**
     * Orders rates by the all-in rate only. The argument must be an FXRate.
     */
    public int compareTo(Object fxRate) {
        return getRate() > ((FXRate) fxRate).getRate() ? 1
                : getRate() < ((FXRate) fxRate).getRate() ? -1 : 0;
    }

    /**
     * The *Field setters round and write a single field. They leave the other two as they are, so
     * the caller must keep rate, spot and points consistent.
     */
    public void setSpotRateField(double spotRate_) {
        this.spotRate = roundSpotRate(spotRate_);
    }

    public void setForwardPointsField(double forwardPoints_) {
        this.forwardPoints = roundForwardRate(forwardPoints_);
    }

    public void setRateField(double rate_) {
        this.rate = roundForwardRate(rate_);
    }
    /**
     * Joins the currency pair, spot, forward points and all-in rate with colons.
     */
    public String getToString() {
        return new StringBuilder(100).append(getCurrencyPair())
                .append(':').append(this.spotRate)
                .append(':').append(this.forwardPoints)
                .append(':').append(this.rate).toString();
    }
}
