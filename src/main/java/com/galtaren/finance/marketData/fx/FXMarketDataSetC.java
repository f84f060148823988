/*
 * Holds a collection of FX market data elements and answers rate lookups by currency pair, tenor
 * or value date. When no direct rate is valid it falls back to cross-currency computation,
 * interpolation, alias currencies, index rate conventions and an extended set. Lookups go through
 * a lazily built two-level map keyed by base then variable currency short name, and a square table
 * of the latest spot element per pair indexed by currency index. Both structures are cleared after
 * element changes and rebuilt on the next lookup, though adds first try an incremental update.
 * Realtime sets that are not session instances forward spot and FX mask lookups to their session
 * instance, and all computation goes through one FXMarketDataCalculator cached per set.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyFactory;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.fx.FXRateInterpolator;
import com.galtaren.finance.marketData.MarketDataElement;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.marketData.MarketDataElementNotFoundException;
import com.galtaren.finance.marketData.MarketDataSetC;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.cache.ReferenceDataCacheC;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class FXMarketDataSetC extends MarketDataSetC implements FXMarketDataSet {

    /**
     * Set to true by the constructor. It gates interpolation in mask lookups and spot fallbacks,
     * and also the cross-currency computation, which returns null whenever this is false.
     */
    private boolean autoInterpolate;
    /**
     * EclipseLink value holders keep the interpolator, cross currency, calculator and convention
     * references lazily loadable. Each accessor unwraps one with getValue and casts the result.
     */
    private ValueHolderInterface interpolator;
    private ValueHolderInterface crossCurrency;
    private ValueHolderInterface fxMarketDataCalculator;
    private ValueHolderInterface fxRateConvention;

    /**
     * Maps base currency short name to variable short name to every FX element quoted in that
     * direction. Inverse quotes sit under the opposite key order and are merged only on inverted
     * lookups. getCcyMap replaces it wholesale, and reinitializeCcyMap clears it in place.
     */
    private transient Map<String, Map<String, Collection<FXMarketDataElement>>> ccyMap = new ConcurrentHashMap<String, Map<String, Collection<FXMarketDataElement>>>(
            100);
    /**
     * Cached result of getFXMarketDataCalc. It is nulled whenever elements change or transients
     * reset, so the calculator is resolved again on next use.
     */
    private transient FXMarketDataCalculator fxCalc;
    /**
     * Orders candidate elements so that the first one after sorting is the one a lookup returns.
     */
    private transient Comparator elementComparator = new FXMarketDataElementComparator();
    /**
     * Indexed as [base currency index][variable currency index], so each quoting direction holds
     * at most one spot element. Its size comes from the reference cache's maximum currency index
     * at build time, so a currency registered later falls outside it.
     */
    private transient FXMarketDataElement[][] spotElements;
    /**
     * Guards building, clearing and incremental updating of the map and spot table as one unit.
     */
    private final Object LOCK = new Object();
    /**
     * Volatile so that the unlocked first check in getCcyMap and getSpotElements sees a build
     * completed under LOCK by another thread.
     */
    private transient volatile boolean spotElementsInitialized = false;
    /**
     * Compared with a currency's instrument classification short name to decide whether the
     * rate-basis cross currency may be tried in the spot fallback chain.
     */
    public static final String INDEX_CLSF = "INDEX";
    /**
     * Cached by getRateConvention. Only a non-null value spares the next call from scanning
     * elements.
     */
    private transient FXRateConvention oFXRateConvention;

    /**
     * Constructor for FXMarketDataSetC.
     */
    public FXMarketDataSetC() {
        super();
        // Each reference starts as an empty value holder, so the getters return null rather than
        // failing before anything is set or loaded.
        this.interpolator = new ValueHolder();
        this.crossCurrency = new ValueHolder();
        this.fxMarketDataCalculator = new ValueHolder();
        this.fxRateConvention = new ValueHolder();
        this.autoInterpolate = true;
    }

    /**
     * Reset transients
     */
    public void resetTransients() {
        log.warn(new StringBuilder(200).append("MDS.resetTransients.INFO : fxMds=").append(this).append(
                ",sessionInstance=").append(isSessionInstance()).toString());
        super.resetTransients();
        // Drops every cache derived from elements or references. The map and spot table are
        // rebuilt on the next lookup, and the calculator and convention on next use.
        reinitializeCcyMap();
        fxCalc = null;
        oFXRateConvention = null;
    }

    /**
     * @see FXMarketDataSet#isAutoInterpolate()
     */
    public boolean isAutoInterpolate() {
        return this.autoInterpolate;
    }

    /**
     * @see FXMarketDataSet#setAutoInterpolate(boolean)
     */
    public void setAutoInterpolate(boolean flag) {
        this.autoInterpolate = flag;
    }

    /**
     * @see FXMarketDataSet#getInterpolator()
     */
    public FXRateInterpolator getInterpolator() {
        // Returns null until an interpolator is set or loaded.
        return (FXRateInterpolator) this.interpolator.getValue();
    }

    /**
     * @see FXMarketDataSet#setInterpolator(FXRateInterpolator)
     */
    public void setInterpolator(FXRateInterpolator calculator) {
        this.interpolator.setValue(calculator);
    }

    /**
     * @see FXMarketDataSet#getFXRateConvention()
     */
    public FXRateConvention getFXRateConvention() {
        return (FXRateConvention) fxRateConvention.getValue();
    }

    /**
     * @see FXMarketDataSet#setFXRateConvention(FXRateConvention)
     */
    public void setFXRateConvention(FXRateConvention fxrc) {
        this.fxRateConvention.setValue(fxrc);
    }

    /**
     * @see FXMarketDataSet#getCrossCurrency()
     */
    public Currency getCrossCurrency() {
        // Consulted when a mask lookup finds no quotes and in the first cross step of the spot
        // fallback chain. A null value disables both of those uses.
        return (Currency) this.crossCurrency.getValue();
    }

    /**
     * @see FXMarketDataSet#setCrossCurrency(Currency)
     */
    public void setCrossCurrency(Currency ccy) {
        this.crossCurrency.setValue(ccy);
    }

    /**
     * Get the FXMarketDataCalculator instance held by this set.
     * 
     * @return FXMarketDataCalculator -- the FXMarketDataCalculator instance.
     */
    public FXMarketDataCalculator getFXMarketDataCalculator() {
        return (FXMarketDataCalculator) this.fxMarketDataCalculator.getValue();
    }

    /**
     * Set the FXMarketDataCalculator instance held by this set.
     * 
     * @param calc -- a FXMarketDataCalculator instance.
     */
    public void setFXMarketDataCalculator(FXMarketDataCalculator calc) {
        this.fxMarketDataCalculator.setValue(calc);
    }

    /**
     * Set the collection of MarketDataElements for this set.
     * 
     * @param elements -- a collection of MarketDataElements.
     */
    public void setMarketDataElements(Collection elements) {
        super.setMarketDataElements(elements);
        // Now that we have FXMarketData elements, let's initialize
        // ccy Map
        reinitializeCcyMap();
        // Dropping the cached calculator makes getFXMarketDataCalc resolve it again on the next
        // computation.
        fxCalc = null;
    }

    /**
     * @see com.galtaren.finance.marketData.MarketDataSet#addMarketDataElement(com.galtaren.finance.marketData.MarketDataElement)
     */
    public boolean addMarketDataElement(MarketDataElement mde) {
        // The currency map is touched only if the superclass accepted the element. The incremental
        // add reports true only when the element became its pair's spot entry. Any other result
        // clears the map for a full rebuild, including a non-spot element that was appended or a
        // map that was not built yet.
        if (super.addMarketDataElement(mde)) {
            if (!addMarketDataElementToCcyMap(mde)) {
                reinitializeCcyMap();
            }
            fxCalc = null;
            return true;
        }
        return false;
    }

    /**
     * @see com.galtaren.finance.marketData.MarketDataSet#removeMarketDataElement(com.galtaren.finance.marketData.MarketDataElement)
     */
    public boolean removeMarketDataElement(MarketDataElement mde) {
        if (super.removeMarketDataElement(mde)) {
            // No incremental removal exists, so any accepted removal clears the map and spot table
            // for a rebuild on the next lookup.
            reinitializeCcyMap();
            fxCalc = null;
            return true;
        }
        return false;
    }

    /**
     * Organize the FXMarketDataElements by CurrencyPair.
     * 
     * @return Map<String, Map<String, Collection<FxMarketDataElement>>> -- Map of Maps of Collections of
     *         FXMarketDataElements by CurrencyPair.
     */
    protected Map<String, Map<String, Collection<FXMarketDataElement>>> getCcyMap() {
        // Double-checked build: the table and map are allocated outside the lock, filled and
        // published under it, and the flag is set last. A reader that sees the flag true therefore
        // also sees both new structures.
        if (!spotElementsInitialized) {
            // Sized so every currency index the reference cache knows at this moment is a valid
            // row and column. With a maximum index of 3, the table is 4 by 4.
            int size = ReferenceDataCacheC.getInstance().getCurrencyMaxIndex() + 1;
            FXMarketDataElement[][] spotMdes = new FXMarketDataElement[size][size];
            Map<String, Map<String, Collection<FXMarketDataElement>>> tmpCcyMap = new ConcurrentHashMap<String, Map<String, Collection<FXMarketDataElement>>>(
                    100);
            getMarketDataElements();
            synchronized (LOCK) {
                if (!spotElementsInitialized) {
                    // With no elements the flag stays false, so every later call repeats this
                    // check, and the map and spot table are replaced by empty ones.
                    if (!getMarketDataElements().isEmpty()) {

                        for (Iterator iter = getMarketDataElements().iterator(); iter.hasNext();) {
                            MarketDataElement mde = (MarketDataElement) iter.next();

                            // Non-FX elements are skipped. They stay in the superclass collection
                            // but are invisible to currency lookups and the spot table.
                            if (mde instanceof FXMarketDataElement) {
                                FXMarketDataElement fxmde = (FXMarketDataElement) mde;
                                Currency baseCurrency = fxmde.getCurrencyPair().getBaseCurrency();
                                Currency varCurrency = fxmde.getCurrencyPair().getVariableCurrency();

                                String baseCcy = baseCurrency.getShortName();
                                String varCcy = varCurrency.getShortName();

                                Map<String, Collection<FXMarketDataElement>> baseCcyMap = tmpCcyMap.get(baseCcy);
                                if (baseCcyMap == null) {
                                    baseCcyMap = new ConcurrentHashMap<String, Collection<FXMarketDataElement>>(50);
                                    tmpCcyMap.put(baseCcy, baseCcyMap);
                                }

                                Collection<FXMarketDataElement> ccyElements = baseCcyMap.get(varCcy);
                                if (ccyElements == null) {
                                    ccyElements = new ArrayList<FXMarketDataElement>(20);
                                    baseCcyMap.put(varCcy, ccyElements);
                                }
                                // Every FX element, whatever its tenor, is listed under its pair.
                                // Spot elements are also tracked in the table below.
                                ccyElements.add(fxmde);

                                // keep the latest spot element per currency pair for fast spot lookups
                                if (fxmde.getTenor() != null && fxmde.getTenor().isSpot()) {
                                    FXMarketDataElement anFXMde = spotMdes[baseCurrency.getIndex()][varCurrency
                                            .getIndex()];
                                    // A later spot element replaces the stored one only when both
                                    // have effective times and the new one is strictly later. If
                                    // either time is null, the first one met is kept. Example:
                                    // stored at 10:00, a new one at 10:05 replaces it, but a new
                                    // one at 10:00 does not.
                                    if (anFXMde == null
                                            || (fxmde.getEffectiveDateTime() != null
                                                    && anFXMde.getEffectiveDateTime() != null && fxmde
                                                    .getEffectiveDateTime().isLaterThan(anFXMde.getEffectiveDateTime()))) {
                                        spotMdes[baseCurrency.getIndex()][varCurrency.getIndex()] = fxmde;
                                    }
                                }
                            }
                        }
                        // The map and table are assigned before the flag, so the unlocked path
                        // never sees the flag set with stale structures.
                        this.ccyMap = tmpCcyMap;
                        this.spotElements = spotMdes;
                        spotElementsInitialized = true;
                    } else {
                        this.ccyMap = tmpCcyMap;
                        this.spotElements = spotMdes;
                    }
                }
            }
        }
        // The map returned may be the empty one from a build over no elements, or one that a later
        // clear empties in place.
        return this.ccyMap;
    }

    /**
     * Get array of currency vs currency spot market data elements.
     * 
     * @return
     */
    public FXMarketDataElement[][] getSpotElements() {
        // Forces the lazy build. A set with no elements gives an empty table.
        if (!spotElementsInitialized)
            getCcyMap();
        return spotElements;
    }

    /**
     * Get all rates relevant to given currency pair.
     * 
     * @param ccyPair currency pair.
     * @param inverted also include rates of the inverted currency pair.
     * @return List of all FXMarketDataElements relevant the currency pair either directly or by inversion.
     */
    public List getFXRates(CurrencyPair ccyPair, boolean inverted) {
        Collection mdes = getFXRatesForCurrencyPair(ccyPair.getBaseCurrency(), ccyPair.getVariableCurrency(), inverted);

        // Copying into a new list keeps the sort below from reordering the map's own list, which
        // the non-inverted lookup hands out directly. An empty list is returned, never null.
        if (mdes != null) {
            List mdes_list = new ArrayList(mdes);
            if (mdes_list.size() > 1) {
                Collections.sort(mdes_list, this.elementComparator);
            }
            return mdes_list;
        }
        return new ArrayList();
    }

    /**
     * Return a collection of Fx market data elements that match conditions of currency pair.
     * 
     * @param baseCcy base currency of currency pair
     * @param varCcy variable currency of currency pair.
     * @param inverted search for inversion of rate
     * @return collection of matching FXMarketDataElements.
     */
    private Collection<FXMarketDataElement> getFXRatesForCurrencyPair(Currency baseCcy, Currency varCcy,
            boolean inverted) {
        // Returns null when nothing is stored for the pair in any searched direction. With
        // inversion it can instead return an empty set, when the base currency has a map without
        // this variable currency and no inverse quotes exist.
        Map<String, Map<String, Collection<FXMarketDataElement>>> map = getCcyMap();
        Set<FXMarketDataElement> mdes = null;

        // check in the usual direction
        Map<String, Collection<FXMarketDataElement>> elementMap = map
                .get(baseCcy.getShortName());
        if (elementMap != null) {
            Collection<FXMarketDataElement> elements = elementMap.get(varCcy.getShortName());
            // Without inversion, the map's live list is returned as is, or null if the pair is
            // absent.
            if (!inverted)
                return elements;

            // With inversion, the direct quotes are copied into a set that the inverse quotes then
            // join. The set is created even when no direct list exists.
            if (elements != null)
                mdes = new HashSet<FXMarketDataElement>(elements);
            else
                mdes = new HashSet<FXMarketDataElement>(8);
        }

        // check in the inverted direction
        if (inverted) {
            // Inverse quotes are those filed with the variable currency as base. For example, a
            // lookup for A/B also gathers the elements filed under B then A.
            elementMap = map.get(varCcy.getShortName());
            if (elementMap != null) {
                Collection<FXMarketDataElement> var_mdes = elementMap.get(baseCcy.getShortName());
                if (var_mdes != null) {
                    if (mdes == null) {
                        mdes = new HashSet<FXMarketDataElement>(var_mdes);
                    } else {
                        mdes.addAll(var_mdes);
                    }
                }
            }
        }
        return mdes;
    }

    /**
     * @see com.galtaren.finance.marketData.fx.FXMarketDataSet#findFXRate(com.galtaren.finance.currency.CurrencyPair,
     * com.galtaren.finance.trade.Tenor, boolean)
     */
    public FXMarketDataElement findFXRate(CurrencyPair ccyPair, Tenor tenor, boolean inverted) {
        // Spot goes through the full fallback chain: cross, interpolation, alias, index
        // convention, then the extended set. Other tenors use the superclass mask search.
        if (tenor != null && tenor.isSpot()) {
            return findSpotConversionMarketDataElement(ccyPair.getBaseCurrency(), ccyPair.getVariableCurrency(),
                    inverted);
        }
        return (FXMarketDataElement) this.findMarketDataElement(FXMarketDataFactory.newFXMask(ccyPair, inverted, tenor));
    }

    /**
     * @see com.galtaren.finance.marketData.fx.FXMarketDataSet#findFXRate(com.galtaren.finance.currency.CurrencyPair,
     * com.galtaren.time.IdcDate, boolean)
     */
    public FXMarketDataElement findFXRate(CurrencyPair ccyPair, IdcDate valueDate, boolean inverted) {
        // Value-date lookups have no spot shortcut and always use the mask search.
        return (FXMarketDataElement) this.findMarketDataElement(FXMarketDataFactory.newFXMask(ccyPair, inverted,
                valueDate));
    }

    /**
     * @see FXMarketDataSet#findFXRate(CurrencyPair,boolean,Tenor)
     */
    public FXMarketDataElement findFXRate(CurrencyPair ccyPair, boolean inverted, Tenor tenor) {
        // Same routing as the tenor-first overload; only the parameter order differs.
        if (tenor != null && tenor.isSpot()) {
            return findSpotConversionMarketDataElement(ccyPair.getBaseCurrency(), ccyPair.getVariableCurrency(),
                    inverted);
        }
        return (FXMarketDataElement) this.findMarketDataElement(FXMarketDataFactory.newFXMask(ccyPair, inverted, tenor));
    }

    /**
     * @see FXMarketDataSet#findFXRate(CurrencyPair,boolean,IdcDate)
     */
    public FXMarketDataElement findFXRate(CurrencyPair ccyPair, boolean inverted, IdcDate valueDate) {
        return (FXMarketDataElement) this.findMarketDataElement(FXMarketDataFactory.newFXMask(ccyPair, inverted,
                valueDate));
    }

    /**
     * @see MarketDataSet#getMarketDataElement(MarketDataElementMask)
     */
    public MarketDataElement getMarketDataElement(MarketDataElementMask mask) {
        // Masks that are not FX masks, and FX masks without a currency pair, use the superclass
        // search unchanged.
        if (!(mask instanceof FXMask))
            return super.getMarketDataElement(mask);

        FXMask fxMask = (FXMask) mask;
        CurrencyPair ccyPair = fxMask.getCurrencyPairCondition().getCurrencyPair();
        if (ccyPair == null)
            return super.getMarketDataElement(mask);

        // A realtime set that is not the session instance answers from its session instance.
        if (isRealtime() && !isSessionInstance()) {
            return getSessionInstance().getMarketDataElement(mask);
        }

        // The mask's own inversion flag decides whether inverse quotes are candidates.
        Collection mdes = getFXRatesForCurrencyPair(ccyPair.getBaseCurrency(), ccyPair.getVariableCurrency(), fxMask
                .getCurrencyPairCondition().isMatchInverted());

        // No mds elements, compute the rate
        if (mdes == null || mdes.size() == 0) {

            // if cross currency is set
            if ((getCrossCurrency() != null) && fxMask.isCalculate()) {
                if (log.isDebugEnabled())
                    log.debug("MDS.getMarketDataElement : Compute cross currency rates. this : " + this + " mask : "
                            + fxMask);
                return getComputedFXRate(fxMask, (FXMarketDataElement) null);
            }
            return null;
        }

        // The FX mask serves as the Commons Collections predicate, and select gathers the matching
        // candidates into a new list in iteration order.
        List fxRates = (List) CollectionUtils.select(mdes, fxMask);

        // If we could not find the rates explicitly
        if (fxRates.size() == 0) {

            // interpolate the rates
            if (this.isAutoInterpolate() && fxMask.isCalculate()) {
                if (log.isDebugEnabled())
                    log.debug("MDS.getMarketDataElement : interpolate rates. this : " + this + " mask : " + fxMask);
                return getComputedFXRate(fxMask, getSpotMarketDataElement(ccyPair.getBaseCurrency(),
                        ccyPair.getVariableCurrency(), true));
            }

            return null;
        }

        if (log.isDebugEnabled()) {
            log.debug("MDS.getMarketDataElement : found mde : " + this + " mask : " + fxMask + " mde : "
                    + fxRates.get(0));
        }

        // When several elements match, the comparator orders them and the first wins.
        if (fxRates.size() > 1)
            Collections.sort(fxRates, this.elementComparator);
        return (FXMarketDataElement) fxRates.get(0);

    }

    /**
     * @see FXMarketDataSet#getFXRate(CurrencyPair,boolean,Tenor)
     */
    public FXMarketDataElement getFXRate(CurrencyPair ccyPair, boolean inverted, Tenor tenor) {
        // A null pair or tenor yields null. Spot reads only the cached spot table, without the
        // fallbacks that findFXRate applies, while other tenors go through the FX mask path.
        if (ccyPair == null || tenor == null)
            return null;

        if (tenor.isSpot()) {
            return getSpotMarketDataElement(ccyPair.getBaseCurrency(), ccyPair.getVariableCurrency(), inverted);
        } // end if
        else {
            return (FXMarketDataElement) this.getMarketDataElement(FXMarketDataFactory
                    .newFXMask(ccyPair, inverted, tenor));
        }
    }

    /**
     * @see FXMarketDataSet#getFXRate(CurrencyPair,boolean,IdcDate)
     */
    public FXMarketDataElement getFXRate(CurrencyPair ccyPair, boolean inverted, IdcDate valueDate) {
        // A null pair or date yields null rather than an exception.
        if (ccyPair == null || valueDate == null)
            return null;

        return (FXMarketDataElement) this.getMarketDataElement(FXMarketDataFactory.newFXMask(ccyPair, inverted,
                valueDate));
    }

    /**
     * @see FXMarketDataSet#getFXRate(CurrencyPair,Tenor,boolean)
     */
    public FXMarketDataElement getFXRate(CurrencyPair ccyPair, Tenor tenor, boolean inverted) {
        // Mirror of the inverted-first overload, with the same spot-table shortcut.
        if (ccyPair == null || tenor == null)
            return null;

        if (tenor.isSpot()) {
            return getSpotMarketDataElement(ccyPair.getBaseCurrency(), ccyPair.getVariableCurrency(), inverted);
        } // end if
        else {
            return (FXMarketDataElement) this.getMarketDataElement(FXMarketDataFactory
                    .newFXMask(ccyPair, inverted, tenor));
        }
    }

    /**
     * @see FXMarketDataSet#getFXRate(CurrencyPair,IdcDate,boolean)
     */
    public FXMarketDataElement getFXRate(CurrencyPair ccyPair, IdcDate valueDate, boolean inverted) {
        if (ccyPair == null || valueDate == null)
            return null;

        return (FXMarketDataElement) this.getMarketDataElement(FXMarketDataFactory.newFXMask(ccyPair, inverted,
                valueDate));
    }

    /**
     * Get and compute market data element based on cross rate/interpolation
     * 
     * @param fxMask fx mask condition for finding/interpolating price.
     * @param spotMde spot market data element passed in, can be null.
     * @return cross rate/interpolated computed element.
     */
    protected FXMarketDataElement getComputedFXRate(FXMask fxMask, FXMarketDataElement spotMde) {

        // This local variable shadows the cached field and is filled through getFXMarketDataCalc.
        // The spot element may be null, as in the no-quotes case of getMarketDataElement.
        FXMarketDataCalculator fxCalc = getFXMarketDataCalc();
        return fxCalc.computeFXRate(this, fxMask, spotMde);
    }

    /**
     * @see com.galtaren.finance.marketData.fx.FXMarketDataSet#getFXRates(com.galtaren.finance.currency.CurrencyPair,
     * boolean, com.galtaren.finance.trade.Tenor)
     */
    public List getFXRates(CurrencyPair ccyPair, boolean inverted, Tenor tenor) {
        // Candidates come from the already sorted list, and select keeps their order, so the
        // filtered result stays sorted.
        Collection mdes = getFXRates(ccyPair, inverted);
        if (mdes == null || mdes.size() == 0)
            return new ArrayList();

        FXMask mask = FXMarketDataFactory.newFXMask(ccyPair, inverted, tenor);
        return (List) CollectionUtils.select(mdes, mask);
    }

    /**
     * @see com.galtaren.finance.marketData.fx.FXMarketDataSet#getFXRates(com.galtaren.finance.currency.CurrencyPair,
     * boolean, com.galtaren.time.IdcDate)
     */
    public List getFXRates(CurrencyPair ccyPair, boolean inverted, IdcDate valueDate) {
        // Same filtering as the tenor overload, here by value date.
        Collection mdes = getFXRates(ccyPair, inverted);
        if (mdes == null || mdes.size() == 0)
            return new ArrayList();

        FXMask mask = FXMarketDataFactory.newFXMask(ccyPair, inverted, valueDate);
        return (List) CollectionUtils.select(mdes, mask);
    }

    /**
     * @see com.galtaren.finance.marketData.fx.FXMarketDataSet#convert(double, com.galtaren.finance.currency.Currency,
     * com.galtaren.finance.currency.Currency, com.galtaren.finance.trade.Tenor)
     */
    public double convert(double amount, Currency ccy1, Currency ccy2, Tenor tenor)
            throws MarketDataElementNotFoundException {
        CurrencyPair ccyPair = CurrencyFactory.getCurrencyPair(ccy1, ccy2);

        // A null tenor means spot, which routes the lookup through the spot fallback chain.
        if (tenor == null)
            tenor = Tenor.SPOT_TENOR;

        // Inverse quotes are accepted, so a rate filed for ccy2/ccy1 can also serve this
        // conversion.
        FXMarketDataElement mde = findFXRate(ccyPair, true, tenor);

        if (mde == null) {
            if (log.isInfoEnabled())
                log.info("FXMarketDataSet: cannot find fx rate for: " + ccyPair + " on " + tenor);

            // A missing rate raises an exception carrying the mask that was sought; no default
            // rate is used.
            throw new MarketDataElementNotFoundException(FXMarketDataFactory.newFXMask(ccyPair, true, tenor));
        }

        FXRate fxRate = mde.getFXRate();
        // The amount is handed to the rate as denominated in ccy1.
        amount = fxRate.getAmount(amount, ccy1);
        return amount;
    }

    /**
     * @see com.galtaren.finance.marketData.fx.FXMarketDataSet#convert(double, com.galtaren.finance.currency.Currency,
     * com.galtaren.finance.currency.Currency, com.galtaren.time.IdcDate)
     */
    public double convert(double amount, Currency ccy1, Currency ccy2, IdcDate valueDate)
            throws MarketDataElementNotFoundException {
        // A null date falls back to the spot tenor overload and its fallback chain.
        if (valueDate == null)
            return convert(amount, ccy1, ccy2, Tenor.SPOT_TENOR);

        CurrencyPair ccyPair = CurrencyFactory.getCurrencyPair(ccy1, ccy2);
        // A dated lookup uses only the mask search, with inverse quotes allowed and no spot
        // fallbacks.
        FXMarketDataElement mde = findFXRate(ccyPair, true, valueDate);

        if (mde == null) {
            if (log.isInfoEnabled())
                log.info("FXMarketDataSet: cannot find fx rate for: " + ccyPair + " on " + valueDate);

            throw new MarketDataElementNotFoundException(FXMarketDataFactory.newFXMask(ccyPair, true, valueDate));
        }

        FXRate fxRate = mde.getFXRate();
        amount = fxRate.getAmount(amount, ccy1);
        return amount;

    }

    /**
     * @see com.galtaren.finance.marketData.fx.FXMarketDataSet#getSpotMarketDataElement(com.galtaren.finance.currency.Currency,
     * com.galtaren.finance.currency.Currency, boolean)
     */
    public FXMarketDataElement getSpotMarketDataElement(Currency baseCcy, Currency varCcy, boolean inverted) {

        // Forwarded for realtime non-session sets, as mask lookups are.
        if (isRealtime() && !isSessionInstance()) {
            // TODO: Check if Exception need to be thrown or not
            return ((FXMarketDataSet) getSessionInstance()).getSpotMarketDataElement(baseCcy, varCcy, inverted);
        }

        FXMarketDataElement fxMde = null;
        try {
            // Reads the table directly. The direct direction wins, and the inverse cell is read
            // only when no direct element exists and inversion is allowed.
            fxMde = getSpotElements()[baseCcy.getIndex()][varCcy.getIndex()];
            if ((fxMde == null) && inverted) {
                fxMde = getSpotElements()[varCcy.getIndex()][baseCcy.getIndex()];
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            if (log.isDebugEnabled())
                log.debug(new StringBuilder(200).append("MDS.getSpotMarketDataElement : baseCcy=").append(baseCcy)
                        .append("varCcy=").append(varCcy).toString(), e);
            // fall through.
            reinitializeCcyMap();
        }
        return fxMde;
    }

    /**
     * @see com.galtaren.finance.marketData.fx.FXMarketDataSet#findSpotConversionMarketDataElement(com.galtaren.finance.currency.Currency,
     * com.galtaren.finance.currency.Currency, boolean)
     */
    public FXMarketDataElement findSpotConversionMarketDataElement(Currency baseCcy, Currency varCcy, boolean inverted) {
        // The public entry starts with the alias hop still allowed.
        return findSpotConversionMarketDataElement(baseCcy, varCcy, inverted, false);
    }

    /**
     * getFXMarketDataCalc. Either returns a locally created fx calculator or the session instance of the
     * referenced FXMarketDataCalculator.
     * 
     * @return FXMarketDataCalculator
     */
    public FXMarketDataCalculator getFXMarketDataCalc() {
        // Resolved once and cached until elements change or transients reset. Without a persisted
        // calculator, a default FXMarketDataCalculatorC is created; otherwise the referenced
        // calculator's session instance is used.
        if (fxCalc == null) {
            if (getFXMarketDataCalculator() == null) {
                fxCalc = new FXMarketDataCalculatorC();
            } else {
                fxCalc = (FXMarketDataCalculator) getFXMarketDataCalculator().getSessionInstance();
            }
        }
        return fxCalc;
    }

    private void reinitializeCcyMap() {
        // Clears the shared map in place, so a caller still holding it sees it empty, while the
        // spot table keeps its contents until the next build replaces it. Resetting the flag under
        // the lock forces that build.
        synchronized (LOCK) {
            spotElementsInitialized = false;
            this.ccyMap.clear();
        }
    }

    protected boolean addMarketDataElementToCcyMap(MarketDataElement mde) {
        // Runs under the same lock as a build, so it cannot interleave with one. It returns false
        // without change when nothing is built yet, and the next build picks the element up from
        // the collection.
        synchronized (LOCK) {
            if (!spotElementsInitialized)
                return false;
            if (mde instanceof FXMarketDataElement) {
                FXMarketDataElement fxmde = (FXMarketDataElement) mde;
                Currency baseCurrency = fxmde.getCurrencyPair().getBaseCurrency();
                Currency varCurrency = fxmde.getCurrencyPair().getVariableCurrency();
                String baseCcy = baseCurrency.getShortName();
                String varCcy = varCurrency.getShortName();

                Map<String, Collection<FXMarketDataElement>> baseCcyMap = ccyMap.get(baseCcy);
                if (baseCcyMap == null) {
                    baseCcyMap = new ConcurrentHashMap<String, Collection<FXMarketDataElement>>(50);
                    ccyMap.put(baseCcy, baseCcyMap);
                }

                Collection<FXMarketDataElement> ccyElements = baseCcyMap.get(varCcy);
                if (ccyElements == null) {
                    ccyElements = new ArrayList<FXMarketDataElement>(20);
                    baseCcyMap.put(varCcy, ccyElements);
                }
                ccyElements.add(fxmde);

                // keep the latest spot element per currency pair for fast spot lookups
                if (fxmde.getTenor() != null && fxmde.getTenor().isSpot()) {
                    // Uses the same latest-effective-time rule as the full build.
                    FXMarketDataElement anFXMde = spotElements[baseCurrency.getIndex()][varCurrency.getIndex()];
                    if (anFXMde == null
                            || (fxmde.getEffectiveDateTime() != null && anFXMde.getEffectiveDateTime() != null && fxmde
                                    .getEffectiveDateTime().isLaterThan(anFXMde.getEffectiveDateTime()))) {
                        spotElements[baseCurrency.getIndex()][varCurrency.getIndex()] = fxmde;
                        // True only when the element became the spot entry. Other successful
                        // appends still return false, which makes addMarketDataElement rebuild.
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Fetch/interpolate market data element for given currencies to spot date.
     * 
     * @param baseCcy base currency
     * @param varCcy variable currency
     * @return computed market data element.
     */
    protected FXMarketDataElement findSpotConversionMarketDataElement(Currency baseCcy, Currency varCcy,
            boolean inverted, boolean visited) {
        boolean isDebugEnabled = log.isDebugEnabled();
        if (isRealtime() && !isSessionInstance()) {
            // TODO: Check if Exception need to be thrown or not
            return ((FXMarketDataSet) getSessionInstance()).findSpotConversionMarketDataElement(baseCcy, varCcy,
                    inverted);
        }
        FXMarketDataElement fxMde = null;

        // An empty set skips every local step and goes straight to the extended set.
        if (!getMarketDataElements().isEmpty()) {
            // The spot table is tried first. An element counts as found only if its price exists
            // and is valid.
            fxMde = getSpotMarketDataElement(baseCcy, varCcy, inverted);
            if (fxMde != null && fxMde.getFXPrice() != null && fxMde.getFXPrice().isValidPrice()) {
                if (isDebugEnabled)
                    log.debug(new StringBuilder(200).append(
                            "MDS.findSpotConversionMarketDataElement.DEBUG : Element found in mds=").append(this)
                            .append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).append(",fxMde=")
                            .append(fxMde).append(",rate=").append(fxMde.getFXRate().getRate()).append(",ccyPair=")
                            .append(fxMde.getCurrencyPair()).toString());
            } else {
                // No valid spot element: try the cross currency first, then interpolation
                if (isDebugEnabled)
                    log.debug(new StringBuilder(200).append(
                            "MDS.findSpotConversionMarketDataElement : No element found. Begin cross ccy/interpolation check. in mds=").append(this).append(
                            ",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).append(",fxMde=").append(
                            fxMde).append(",rate=").append(
                            fxMde != null && fxMde.getFXRate() != null ? fxMde.getFXRate().getRate() : null).append(
                            ",crossCcy=").append(getCrossCurrency()).append(",autoInterpolate=").append(
                            isAutoInterpolate()).toString());

                // Uses the set's own cross currency. The result is null when there is no cross
                // currency, auto interpolation is off, either leg is missing or no rate basis is
                // found.
                fxMde = getCrossComputedFxMarketDataElement(baseCcy, varCcy, getCrossCurrency());

                if (isAutoInterpolate() && (fxMde == null || fxMde.getFXPrice() == null || !fxMde.getFXPrice().isValidPrice())) {
                    // Runs only when the cross result is still unusable. Every candidate for the
                    // pair, including inverse ones when allowed, goes to the calculator.
                    Collection<FXMarketDataElement> mdes = this.getFXRatesForCurrencyPair(baseCcy, varCcy, inverted);
                    if (mdes != null && !mdes.isEmpty()) {
                        FXMarketDataElement mde = mdes.iterator().next();
                        // The spot date comes from the first candidate's rate basis at that
                        // element's current base date, so the order of the collection decides
                        // which basis is used.
                        IdcDate spotDate = mde.getFXRate().getFXRateBasis().getSpotDate(mde.getCurrentBaseDate());
                        fxMde = getFXMarketDataCalc().getInterpolatedFXMarketDataElement(this, mdes, null, baseCcy,
                                varCcy, spotDate);
                    }
                }
            }

            // Each step below runs only while the result is still null or lacks a valid price.
            if (fxMde == null || fxMde.getFXPrice() == null || !fxMde.getFXPrice().isValidPrice()) {
                if (isDebugEnabled)
                    log.debug(new StringBuilder(200).append(
                            "MDS.findSpotConversionMarketDataElement.DEBUG : No element or zero rate in mds=").append(
                            this).append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).append(
                            ",fxMde=").append(fxMde).append(",rate=").append(
                            fxMde != null && fxMde.getFXRate() != null ? fxMde.getFXRate().getRate() : null).toString());

                // visited marks a call made for alias currencies, so the alias hop happens at most
                // once per chain. Example: if A aliases to C, a miss for A/B retries C/B once, and
                // that inner call does not follow C's alias.
                if (!visited) // do not go look at the alias ccy more than once
                {
                    String baseAlias = baseCcy.getAlias();
                    String varAlias = varCcy.getAlias();
                    if (baseAlias != null || varAlias != null) {

                        // Try next checking in Alias Currency
                        Currency baseAliasCcy = baseAlias != null ? CurrencyFactory.getCachedCurrency(baseAlias) : null;
                        // Each side falls back to itself when it has no alias or its alias is not
                        // cached, so only one side may be swapped.
                        Currency varAliasCcy = varAlias != null ? CurrencyFactory.getCachedCurrency(varAlias) : null;
                        if (baseAliasCcy != null || varAliasCcy != null) {
                            fxMde = findSpotConversionMarketDataElement((baseAliasCcy != null) ? baseAliasCcy : baseCcy,
                                    (varAliasCcy != null) ? varAliasCcy : varCcy, inverted, true);
                            // The alias result is relabelled to the requested pair. An inner
                            // result that is null or invalid becomes null here.
                            fxMde = cloneMarketDataElementForCcyPair(fxMde, baseCcy, varCcy);
                            if (isDebugEnabled)
                                log.debug(new StringBuilder(200).append(
                                        "MDS.findSpotConversionMarketDataElement.DEBUG : Cloned element from alias currency. mds=").append(
                                        this).append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).append(
                                        ",baseAlias=").append(baseAlias).append(",varAlias=").append(varAlias).append(
                                        ",fxMde=").append(fxMde).append(",rate=").append(
                                        fxMde != null && fxMde.getFXRate() != null ? fxMde.getFXRate().getRate()
                                                : null).toString());
                        }
                    }
                } // if

                if (fxMde == null || fxMde.getFXPrice() == null || !fxMde.getFXPrice().isValidPrice()) {
                    // Only when either currency is classified INDEX is a second cross computation
                    // tried. It goes through the cross currency named by the pair's rate basis,
                    // and only if that differs from the set's cross currency, which was already
                    // tried above.
                    if (((baseCcy.getInstrumentClassification() != null && INDEX_CLSF.equals(baseCcy
                            .getInstrumentClassification().getShortName())) || (varCcy.getInstrumentClassification() != null && INDEX_CLSF
                            .equals(varCcy.getInstrumentClassification().getShortName())))) {

                        FXRateConvention conv = getRateConvention();
                        if (conv != null) {
                            FXRateBasis rb = conv.getFXRateBasis(baseCcy, varCcy);
                            if (rb != null
                                    && rb.getCrossCurrency() != null
                                    && (getCrossCurrency() == null || !rb.getCrossCurrency()
                                            .isSameAs(getCrossCurrency()))) {
                                // This computation still requires auto interpolation and both spot
                                // legs through the basis cross currency.
                                fxMde = this.getCrossComputedFxMarketDataElement(baseCcy, varCcy, rb.getCrossCurrency());
                                if (log.isDebugEnabled())
                                    log.debug("MDS.findSpotConversionMarketDataElement : baseCcy=" + baseCcy
                                            + ",varCcy=" + varCcy + ",this=" + this + ",fxMde=" + fxMde);
                            } else
                                log
                                        .info("MDS.findSpotConversionMarketDataElement : either there is no fxrate basis or cross ccy is same. skipping additional cross ccy computation. baseCcy="
                                                + baseCcy + ",varCcy=" + varCcy + ",this=" + this + ",rb=" + rb);

                        } else
                            log
                                    .info("MDS.findSpotConversionMarketDataElement : Convention is null for index currencies. skipping additional cross ccy computation. baseCcy="
                                            + baseCcy + ",varCcy=" + varCcy + ",this=" + this);
                    } else {
                        if (log.isDebugEnabled())
                            log
                                    .debug("MDS.findSpotConversionMarketDataElement : currencies are not INDEX type. skipping additional cross ccy computation. baseCcy="
                                            + baseCcy + ",varCcy=" + varCcy + ",this=" + this);
                    }
                } // zero rate chk

                if (fxMde == null || fxMde.getFXPrice() == null || !fxMde.getFXPrice().isValidPrice()) {
                    FXMarketDataSet extendedMds = (FXMarketDataSet) getExtendedMarketDataSet();
                    if (extendedMds != null) {
                        // Last resort: the extended set's public lookup, which runs its own full
                        // chain, alias step included.
                        fxMde = extendedMds.findSpotConversionMarketDataElement(baseCcy, varCcy, inverted);
                    }
                }

            }
        } // end if not empty
        else {
            if (isDebugEnabled)
                log.debug(new StringBuilder(200).append(
                        "MDS.findSpotConversionMarketDataElement : No mdes in mds=").append(this).append(",baseCcy=")
                        .append(baseCcy).append(",varCcy=").append(varCcy).toString());
            FXMarketDataSet extendedMds = (FXMarketDataSet) getExtendedMarketDataSet();
            if (extendedMds != null) {
                // With no local elements, the extended set is the only source. Without one, the
                // result is null.
                fxMde = extendedMds.findSpotConversionMarketDataElement(baseCcy, varCcy, inverted);
            }
        }

        return fxMde;
    }

    private FXMarketDataElement cloneMarketDataElementForCcyPair(FXMarketDataElement fxMde, Currency baseCcy,
            Currency varCcy) {
        FXMarketDataElement cloneMde = null;
        try {

            // Only a valid price is cloned; otherwise null is returned. The clone is relabelled on
            // the price itself and on each of its bid, offer and mid rates before its transients
            // are reset.
            if (fxMde != null && fxMde.getFXPrice() != null && fxMde.getFXPrice().isValidPrice()) {
                FXPrice newFXPrice = (FXPrice) fxMde.getFXPrice().clone();
                newFXPrice.setBaseCurrency(baseCcy);
                newFXPrice.setVariableCurrency(varCcy);

                FXRate bid = newFXPrice.getBidFXRate();
                FXRate offer = newFXPrice.getOfferFXRate();
                FXRate mid = newFXPrice.getMidFXRate();
                if (bid != null) {
                    bid.setBaseCurrency(baseCcy);
                    bid.setVariableCurrency(varCcy);
                }
                if (offer != null) {
                    offer.setBaseCurrency(baseCcy);
                    offer.setVariableCurrency(varCcy);
                }
                if (mid != null) {
                    mid.setBaseCurrency(baseCcy);
                    mid.setVariableCurrency(varCcy);
                }
                newFXPrice.resetTransients();

                // The new element belongs to this set and copies the source's tenor and value
                // date. It is not added to the element collection or the currency map.
                cloneMde = FXMarketDataFactory.newFXMarketDataElement();
                cloneMde.setDescription("AliasClone");

                cloneMde.setMarketDataSet(this);
                cloneMde.setFXPrice(newFXPrice);
                cloneMde.setTenor(fxMde.getTenor());
                cloneMde.setValueDate(fxMde.getValueDate());
            }
        } catch (Exception e) {
            // Any exception while cloning is logged, and null is returned to the fallback chain.
            log
                    .error(new StringBuilder(200)
                            .append(
                                    "MDS.cloneMarketDataElementForCcyPair : Exception while cloning the mde for alias currencies. this=")
                            .append(this).append(",mde.ccyPair=").append(fxMde != null ? fxMde.getCurrencyPair() : null)
                            .append(",baseCcy=").append(baseCcy).append(",varCcy=").append(varCcy).toString(), e);
        }
        return cloneMde;
    }

    /**
     * Builds the currency map and spot table eagerly after the superclass setup. Failures in
     * either are logged and swallowed, leaving the lazy build to later lookups.
     */
    public void initTransients() {
        try {
            super.initTransients();
            getCcyMap();
        } catch (Exception e) {
            log.error("MDS.initTransients : Exception while initializing the transient fields. this=" + this, e);
        }
    }

    private FXMarketDataElement getCrossComputedFxMarketDataElement(Currency baseCcy, Currency varCcy, Currency crossCcy) {
        FXMarketDataElement fxMde = null;
        // Skipped when the cross currency is missing or equals either side, or when auto
        // interpolation is off.
        if (crossCcy != null && isAutoInterpolate() && !crossCcy.isSameAs(baseCcy) && !crossCcy.isSameAs(varCcy)) {
            // The legs are base/cross and cross/variable, each taken from the spot table with
            // inversion allowed.
            FXMarketDataElement baseMde = getSpotMarketDataElement(baseCcy, crossCcy, true);
            if (baseMde != null) {
                FXMarketDataElement varMde = getSpotMarketDataElement(crossCcy, varCcy, true);
                if (varMde != null) {
                    FXRateConvention fxConv = getRateConvention();
                    if (fxConv != null) {
                        FXRateBasis fxRateBasis = fxConv.getFXRateBasis(baseCcy, varCcy);
                        if (fxRateBasis != null) {
                            Currency convBaseCcy = fxRateBasis.getBaseCurrency();
                            Currency convVarCcy = fxRateBasis.getVariableCurrency();
                            // The calculator receives first the leg that involves the convention's
                            // base currency. Example: for A/B via C, where the convention quotes
                            // B/A, isConvBase is false, so the C/B leg comes first and B then A
                            // are passed as base and variable.
                            boolean isConvBase = convBaseCcy.isSameAs(baseCcy);
                            fxMde = getFXMarketDataCalc()
                                    .getComputedFXMarketDataElement(this, isConvBase ? baseMde : varMde,
                                            isConvBase ? varMde : baseMde, convBaseCcy, convVarCcy);
                        }
                    }
                }
            }
        }
        return fxMde;
    }

    private FXRateConvention getRateConvention() {
        // The cached value is read once into a local.
        FXRateConvention conv = oFXRateConvention; // local copy of the cached convention
        if (conv == null) {
            FXRateConvention fxConv = getFXRateConvention();
            if (fxConv == null) {
                // fall back to the convention of the first element rate that has one
                for (Iterator iterator = getMarketDataElements().iterator(); iterator.hasNext();) {
                    FXMarketDataElement fxMde = (FXMarketDataElement) iterator.next();
                    FXPrice fxPrice = fxMde.getFXPrice();
                    FXRate fxRate = fxPrice.getBidFXRate() != null ? fxPrice.getBidFXRate() : fxPrice.getMidFXRate();
                    fxConv = (fxRate != null ? fxRate.getFXRateConvention() : null);
                    if (fxConv != null) {
                        break;
                    }
                }
            }
            conv = fxConv;
            // A null result is stored too, which leaves the cache empty, so the next call searches
            // again.
            oFXRateConvention = fxConv;
        }
        return conv;
    }
}
