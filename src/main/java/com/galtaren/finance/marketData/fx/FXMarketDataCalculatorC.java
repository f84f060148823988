/*
 * Computes FX market data elements for the currency pair a mask describes. A cached element the
 * mask accepts is returned first. Otherwise, direct rates from the data set are interpolated to a
 * value date, or, when there are none, a cross rate is built from two legs through the data set's
 * cross currency. Computed and interpolated elements go into a concurrent map keyed by pair name
 * plus value date. Later calls for the same key update that same element object in place, so a
 * caller holding an earlier result sees its price change.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.calculator.Calculator;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateInterpolator;
import com.galtaren.finance.fx.FXRateLinearInterpolatorC;
import com.galtaren.finance.interpolator.InsufficientDataException;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

import org.apache.commons.collections.CollectionUtils;

/**
 * Keeps the cache of computed elements, and a default linear interpolator for market data sets
 * that supply none.
 */
@SuppressWarnings("unchecked")
public class FXMarketDataCalculatorC extends CalculatorC implements FXMarketDataCalculator {

    // TODO LOW handle expiration of the cache
    private final transient Map<String, FXMarketDataElement> cachedElementsMap = new ConcurrentHashMap<>(32);
    /**
     * Fallback used only when the market data set has no interpolator of its own. Being transient,
     * Java serialization leaves it out, like the cache.
     */
    private transient FXRateInterpolator interpolator = new FXRateLinearInterpolatorC();

    /**
     * Returns a clone made by the superclass. If cloning throws, the exception is only logged at
     * info level and null is returned.
     */
    @Override
    public Calculator getSessionInstance() {
        FXMarketDataCalculatorC timerMdCalc = null;
        try {
            timerMdCalc = (FXMarketDataCalculatorC) super.clone();
        } catch (Exception ex1) {
            if (log.isInfoEnabled()) {
                log.info("FXMarketDataCalculatorC: clone exception", ex1);
            }
        }
        if (timerMdCalc == null) {
            return null;
        }
        return timerMdCalc;
    }

    /**
     * Returns the map's live values view rather than a snapshot, so later puts to the cache show
     * through to whoever holds it.
     */
    public Collection getCachedElements() {
        return cachedElementsMap.values() != null ? cachedElementsMap.values() : new ArrayList();
    }

    /**
     * Hands out the cache map itself, not a copy, so callers can read, clear or replace entries
     * directly.
     */
    public Map getCachedElementsMap() {
        return this.cachedElementsMap;
    }

    /**
     * Compute fx rate for a market data set, or a set of market data sets, which 
     * includes computing cross rates and safe less common interpolated rates.
     */
    @Override
    public FXMarketDataElement computeFXRate(FXMarketDataSet mds, FXMask fxMask,
            FXMarketDataElement spotMde) {
        Collection cacheResult;
        synchronized (this.cachedElementsMap) {
            // The mask serves as the predicate: select copies every cached element the mask
            // accepts into a new collection.
            cacheResult = CollectionUtils.select(getCachedElements(), fxMask);
        }
        if (cacheResult.size() > 0) {
            // When several cached elements match, the first one in the map's iteration order wins.
            FXMarketDataElement result = (FXMarketDataElement) cacheResult.iterator().next();
            if (log.isDebugEnabled()) {
                log.debug("FXMarketDataCalculatorC: found computed FXMarketDataElement in cache=" + result);
            }
            return result;
        }

        // Direct rates for the mask's pair, passing along the condition's inverted-match flag.
        Collection<FXMarketDataElement> mdes = mds.getFXRates(fxMask.getCurrencyPairCondition().getCurrencyPair(),
                fxMask.getCurrencyPairCondition().isMatchInverted());
        // A null result and an empty result both fall through to the cross rate path.
        if (mdes == null || mdes.size() == 0) {
            // no direct rates, try a cross rate
            return computeCrossFXRate(mds, fxMask);
        } else {
            return interpolateFXRate(mdes, mds, fxMask, spotMde);
        }
    }

    /**
     * Fixes the value date and then delegates to getInterpolatedFXMarketDataElement. The mask's
     * value date is used if set; otherwise the mask's tenor is rolled from an element's current
     * base date using that element's rate basis. With neither a value date nor a tenor, it returns
     * null.
     */
    protected FXMarketDataElement interpolateFXRate(Collection<FXMarketDataElement> mdes, FXMarketDataSet mds, FXMask fxMask, FXMarketDataElement spotMde) {
        log.debug("FXMarketDataCalculatorC: compute interpolated rate.");
        IdcDate valueDate = fxMask.getValueDate();
        if (valueDate == null) {
            Tenor tenor = fxMask.getTenor();
            if (tenor == null) {
                if (log.isInfoEnabled()) {
                    log.info("FXMarketDataCalculatorC: cannot interpolate rate, no value date or tenor");
                }
                return null;
            }
            // Which element anchors the tenor calculation depends on the collection's iteration
            // order, since the first array slot is taken.
            FXMarketDataElement mde = mdes.toArray(new FXMarketDataElement[]{})[0];
            valueDate = mde.getFXRate().getFXRateBasis().getValueDate(mde.getCurrentBaseDate(), tenor);
        }
        // Base and variable currency come from the mask and are passed to the interpolator.
        return getInterpolatedFXMarketDataElement(mds, mdes, spotMde, fxMask.getCurrencyPair().getBaseCurrency(), fxMask.getCurrencyPair().getVariableCurrency(), valueDate);
    }

    /**
     * Splits the requested pair into two legs through the cross currency. For example, EUR/JPY
     * with USD as the cross currency gives legs EUR/USD and USD/JPY. Both legs are then combined
     * by getComputedFXMarketDataElement.
     */
    protected FXMarketDataElement computeCrossFXRate(FXMarketDataSet mds, FXMask fxMask) {
        if (log.isDebugEnabled()) {
            log.debug("FXMarketDataCalculatorC: compute cross rate");
        }

        // Look for a cross currency
        if (mds.getCrossCurrency() == null) {
            if (log.isDebugEnabled()) {
                log.debug("FXMarketDataCalculatorC: cannot compute cross FXRate, no cross currency");
            }
            return null;
        }

        // Currencies are compared by reference here. A pair that already contains the cross
        // currency cannot be crossed through it and yields null.
        if (fxMask.getCurrencyPair().getBaseCurrency() != mds.getCrossCurrency() &&
                fxMask.getCurrencyPair().getVariableCurrency() != mds.getCrossCurrency()) {
            // Cross currency identified, try to compute the rate
            IdcDate valueDate = fxMask.getValueDate();
            Tenor tenor = fxMask.getTenor();
            if (valueDate == null && tenor == null) {
                log.info("FXMarketDataCalculatorC: cannot compute cross FXRate, no value date or tenor");
                return null;
            }
            Currency baseCcy = fxMask.getCurrencyPair().getBaseCurrency();
            Currency varCcy = fxMask.getCurrencyPair().getVariableCurrency();

            // get base and var rates, then and get a computed rate from them
            CurrencyPair base = CurrencyFactory.getCurrencyPair(baseCcy, mds.getCrossCurrency());
            CurrencyPair var = CurrencyFactory.getCurrencyPair(mds.getCrossCurrency(), varCcy);

            FXMarketDataElement baseMde;
            FXMarketDataElement varMde;
            // When the mask has both a tenor and a value date, the tenor wins for both leg
            // lookups.
            if (tenor != null) {
                baseMde = mds.findFXRate(base, true, tenor);
                varMde = mds.findFXRate(var, true, tenor);
            } else {
                baseMde = mds.findFXRate(base, true, valueDate);
                varMde = mds.findFXRate(var, true, valueDate);
            }
            // A leg that was not found reaches this call as null, and the method below then
            // returns null.
            return getComputedFXMarketDataElement(mds, baseMde, varMde, baseCcy, varCcy);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("FXMarketDataCalculatorC: cannot compute cross FXRate, cross currency same as base or variable currency");
            }
            return null;
        }
    }

    /**
     * Caches one cross element per pair and date. The key is the pair name concatenated with the
     * string form of the base leg's value date. Any element already cached under that key is
     * passed to the cross computation to be updated in place, then stored again under the same
     * key.
     */
    @Override
    public FXMarketDataElement getComputedFXMarketDataElement(FXMarketDataSet mds, FXMarketDataElement baseMde,
            FXMarketDataElement varMde, Currency baseCcy, Currency varCcy) {
        if (baseMde == null || varMde == null) {
            if (log.isDebugEnabled()) {
                StringBuilder buf = new StringBuilder(200);
                buf.append("FXMarketDataCalculatorC.getComputedFXMarketDataElement.DEBUG : cannot compute cross rate for ");
                buf.append(CurrencyFactory.getCurrencyPairName(baseCcy, varCcy));
                buf.append(", no base or variable rate found.");

                log.debug(buf.toString());
            }
            return null;
        }
        String key = CurrencyFactory.getCurrencyPairName(baseCcy, varCcy) + baseMde.getValueDate();
        FXMarketDataElement mde = this.cachedElementsMap.get(key);

        mde = computeCrossFXRate(baseCcy, varCcy, baseMde, varMde, mde);
        this.cachedElementsMap.put(key, mde);

        if (log.isDebugEnabled()) {
            StringBuilder buf1 = new StringBuilder(200);
            buf1.append("FXMarketDataCalculatorC.getComputedFXMarketDataElement.DEBUG : ");
            buf1.append("cross computed mde. ccyPair : ").append(mde.getFXRate().getCurrencyPair());
            buf1.append(" spot rate : ").append(mde.getFXRate().getSpotRate());
            buf1.append(" rate : ").append(mde.getFXRate().getRate());
            buf1.append(" base ccyPair : ").append(baseMde.getFXRate().getCurrencyPair());
            buf1.append(" base spot rate : ").append(baseMde.getFXRate().getSpotRate());
            buf1.append(" base rate : ").append(baseMde.getFXRate().getRate());
            buf1.append("var ccyPair : ").append(varMde.getCurrencyPair());
            buf1.append(" var spot rate : ").append(varMde.getFXRate().getSpotRate());
            buf1.append(" var rate : ").append(varMde.getFXRate().getRate());

            log.debug(buf1.toString());
        }
        return mde;
    }

    @Override
    public FXMarketDataElement getInterpolatedFXMarketDataElement(FXMarketDataSet mds, Collection<FXMarketDataElement> mdes,
            FXMarketDataElement spotMde, Currency baseCcy, Currency varCcy, IdcDate valueDate) {
        // Uses a session instance of the data set's interpolator when the data set has one, else
        // this calculator's shared linear interpolator.
        FXRateInterpolator interp = mds.getInterpolator() != null ? (FXRateInterpolator) mds.getInterpolator().getSessionInstance() : interpolator;

        Map<IdcDate, FXPrice> map = new TreeMap<>(); // we keep the value date sorted using a tree map

        for (FXMarketDataElement fxMde : mdes) {
            // Points are ordered by value date. When several elements share a date, only the first
            // one met is kept.
            if (map.get(fxMde.getValueDate()) == null) {
                map.put(fxMde.getValueDate(), fxMde.getFXPrice());
            }
        }

        FXPrice interpolatedFXPrc = null;

        try {
            // inverse the fx interpolation if market data set interpolation is not specifed (false in this case, so inverse of that is true)
            interpolatedFXPrc = (FXPrice) interp.interpolate(map, valueDate, !mds.isInterpolate(), baseCcy, varCcy, spotMde);
        } catch (InsufficientDataException ide) {
            // Too little data is logged and leaves the price null, so the method returns null
            // instead of throwing.
            log.error("FXMarketDataCalculatorC.getInterpolatedFXMarketDataElement.ERROR: Insufficient data for fx rate interpolation", ide);
        }

        if (interpolatedFXPrc != null) {
            // Keyed by pair name plus the requested value date. A new element is created only once
            // per key; later calls replace only its price, so its market data set and description
            // stay as first set.
            String key = CurrencyFactory.getCurrencyPairName(baseCcy, varCcy) + valueDate;
            FXMarketDataElement mde = this.cachedElementsMap.get(key);
            if (mde == null) {
                mde = FXMarketDataFactory.newFXMarketDataElement();
                mde.setMarketDataSet(mds);
                mde.setValueDate(valueDate);
                mde.setDescription("InterpolatedRate");

                this.cachedElementsMap.put(key, mde);

            }
            mde.setFXPrice(interpolatedFXPrc);
            return mde;
        }
        if (log.isDebugEnabled()) {
            log.debug("FXMarketDataCalculatorC: null price returned from interpolator for " + CurrencyFactory.getCurrencyPairName(baseCcy, varCcy));
        }
        return null;
    }

    /**
     * SneakyThrows lets the checked exception from clone() propagate unchecked. On first use it
     * builds a new element from a clone of the base leg's price, relabeled with the requested
     * currencies on each side rate present. On later calls it reuses the cached element's price.
     * Either way it then fills bid and offer from the two legs.
     */
    @SneakyThrows
    protected FXMarketDataElement computeCrossFXRate(Currency baseCcy, Currency varCcy, FXMarketDataElement baseMde,
            FXMarketDataElement varMde, FXMarketDataElement crossMde) {
        if (log.isDebugEnabled()) {
            StringBuilder buf = new StringBuilder(200);
            buf.append("FXMarketDataCalculatorC.computeCrossFXRate.DEBUG : ");
            buf.append("cross mde from cache=");
            buf.append(crossMde);
            buf.append(",baseCcy=");
            buf.append(baseCcy);
            buf.append(",varCcy=");
            buf.append(varCcy);

            log.debug(buf.toString());
        }
        FXPrice crossFXPrice;
        if (crossMde == null) {
            // Market data set, value date and tenor are copied from the base leg. The effective
            // time is stamped only here, so a reused element keeps its first timestamp.
            crossMde = FXMarketDataFactory.newFXMarketDataElement();
            crossMde.setMarketDataSet(baseMde.getMarketDataSet());
            crossMde.setValueDate(baseMde.getValueDate());
            crossMde.setTenor(baseMde.getTenor());
            crossMde.setDescription("CrossComputedRate");
            crossMde.setEffectiveDateTime(DateTimeFactory.newDateTime());

            crossFXPrice = (FXPrice) baseMde.getFXPrice().clone();
            crossFXPrice.resetTransients();
            crossMde.setFXPrice(crossFXPrice);
            if (crossFXPrice.getBidFXRate() != null) {
                crossFXPrice.getBidFXRate().setBaseCurrency(baseCcy);
                crossFXPrice.getBidFXRate().setVariableCurrency(varCcy);
            }
            if (crossFXPrice.getOfferFXRate() != null) {
                crossFXPrice.getOfferFXRate().setBaseCurrency(baseCcy);
                crossFXPrice.getOfferFXRate().setVariableCurrency(varCcy);
            }
            if (crossFXPrice.getMidFXRate() != null) {
                crossFXPrice.getMidFXRate().setBaseCurrency(baseCcy);
                crossFXPrice.getMidFXRate().setVariableCurrency(varCcy);
            }
            if (crossFXPrice.getComputedMidFXRate() != null) {
                crossFXPrice.getComputedMidFXRate().setBaseCurrency(baseCcy);
                crossFXPrice.getComputedMidFXRate().setVariableCurrency(varCcy);
            }
        } else {
            crossFXPrice = crossMde.getFXPrice();
            crossFXPrice.resetTransients();
        }
        FXPrice price1 = baseMde.getFXPrice();
        FXPrice price2 = varMde.getFXPrice();
        // Each leg's currencies are read from its bid rate, so both prices need a bid rate.
        Currency price1BaseCcy = price1.getBidFXRate().getBaseCurrency();
        Currency price1VarCcy = price1.getBidFXRate().getVariableCurrency();
        Currency price2BaseCcy = price2.getBidFXRate().getBaseCurrency();
        Currency price2VarCcy = price2.getBidFXRate().getVariableCurrency();

        // Leg orientation decides how the sides pair up. When both legs face the requested
        // direction, as EUR/USD and USD/JPY do for EUR/JPY, whole prices are combined. When the
        // variable leg is quoted the other way, bid is built from the base leg's bid and the
        // variable leg's offer, and offer from the reverse.
        if (baseCcy.isSameAs(price1BaseCcy)) {
            if (varCcy.isSameAs(price2VarCcy)) {
                crossFXPrice.setSideRates(price1, price2);
            } else {
                crossFXPrice.getBidFXRate().setSideRates(price1.getBidFXRate(), price2.getOfferFXRate());
                crossFXPrice.getOfferFXRate().setSideRates(price1.getOfferFXRate(), price2.getBidFXRate());
            }
        } else if (varCcy.isSameAs(price1VarCcy)) {
            if (baseCcy.isSameAs(price2BaseCcy)) {
                crossFXPrice.setSideRates(price2, price1);
            } else {
                crossFXPrice.getBidFXRate().setSideRates(price1.getBidFXRate(), price2.getOfferFXRate());
                crossFXPrice.getOfferFXRate().setSideRates(price1.getOfferFXRate(), price2.getBidFXRate());
            }
        } // last two cases are error cases so order doesn't matter

        else if (varCcy.isSameAs(price2VarCcy)) {
            // In both remaining cases price2's side comes first in each pairing, bid against
            // offer.
            crossFXPrice.getBidFXRate().setSideRates(price2.getBidFXRate(), price1.getOfferFXRate());
            crossFXPrice.getOfferFXRate().setSideRates(price2.getOfferFXRate(), price1.getBidFXRate());
        }

        else {
            crossFXPrice.getBidFXRate().setSideRates(price2.getBidFXRate(), price1.getOfferFXRate());
            crossFXPrice.getOfferFXRate().setSideRates(price2.getOfferFXRate(), price1.getBidFXRate());
        }

        // A mid rate, when present, takes spot rate and forward points from the computed mid rate,
        // provided that one exists too.
        FXRate mid = crossFXPrice.getMidFXRate();
        if (mid != null) { // we have a best price
            FXRate computedMid = crossFXPrice.getComputedMidFXRate();
            if (computedMid != null) {
                mid.setSpotRate(computedMid.getSpotRate());
                mid.setForwardPoints(computedMid.getForwardPoints());
            }
        }

        // When a cached element was passed in, the same object comes back, now updated.
        return crossMde;
    }

}
