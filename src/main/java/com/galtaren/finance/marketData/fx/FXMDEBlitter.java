/*
 * Copies spot FX prices from a source market data set into a sink set. Copying can be limited to a
 * set of currency pairs and to pairs that contain a cross currency. For each copied spot, the
 * sink's non-spot elements for that pair get the new bid and offer spot rates. A sink that is not
 * realtime is changed through one EclipseLink UnitOfWork, which is committed at the end. Any other
 * sink is changed in memory only.
 */
package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.DateTimeFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * FXMDEBlitter Blits from one FXMarketDataSet to another.
 */
public class FXMDEBlitter {
    /**
     * Uses getClass(), so subclasses log under their own class name.
     */
    protected Log log = LogFactory.getLog(getClass());

    /** the default constructor */
    public FXMDEBlitter() {
    }

    public void blitSrcSnk(FXMarketDataSet srcMDS, FXMarketDataSet snkMDS) {
        blitSrcSnk(srcMDS, snkMDS, snkMDS.getCrossCurrency());
    }

    /**
     * blits FXMarketDataSet tie elements from the src to the snk
     * if the sink is persistent (non-realTime) perform an insert.
     *
     * @param crossCcy optional, if specified then only perform the blitting
     * for market data elements a cross ccy in the pair.
     * @param snkMDSUnregistered the sink whose market data elements are updated
     */
    public void blitSrcSnk(FXMarketDataSet srcMDS, FXMarketDataSet snkMDSUnregistered, Currency crossCcy) {
        // A null pair set means no pair filter, so every spot pair that passes the other checks is
        // copied.
        blitSrcSnk(srcMDS, snkMDSUnregistered, crossCcy, null);
    }

    public void blitSrcSnk(FXMarketDataSet srcMDS, FXMarketDataSet snkMDSUnregistered, Currency crossCcy,
                           Set<CurrencyPair> xferCcys) {

        // Null means all pairs, but an empty set means none, so the call logs a warning and
        // returns without acquiring a UnitOfWork.
        if ((xferCcys != null) && xferCcys.isEmpty()) {
            log.warn(".blitSrcSnk(" + srcMDS + ", " + snkMDSUnregistered + ", " + crossCcy + ", " + xferCcys +
                ") empty xferCcys specified.");
            return;
        }

        try {
            // Realtime sinks are edited in place, with no UnitOfWork and no commit.
            boolean persist = !snkMDSUnregistered.isRealtime();
            UnitOfWork uow=null;

            FXMarketDataSet snkMDS = snkMDSUnregistered;

            if (persist) {
                uow = PersistenceFactory.newSession().acquireUnitOfWork();
                // Clears the read-only flag on both classes in this UnitOfWork so that registered
                // clones of the set and its elements can be changed and written at commit.
                uow.removeReadOnlyClass(FXMarketDataSetC.class);
                uow.removeReadOnlyClass(FXMarketDataElementC.class);
                snkMDS = (FXMarketDataSet) uow.registerObject(snkMDSUnregistered);
            }

            // If a cross currency is given and differs from the sink's, nothing is copied and the
            // UnitOfWork is never committed.
            if ((crossCcy == null) || crossCcy.isSameAs(snkMDS.getCrossCurrency())) {
                Collection srcMDEs = srcMDS.getMarketDataElements();
    
                if (log.isDebugEnabled()) {
                    log.debug(".blitSrcSnk() : src time mds elements size=" + srcMDEs.size());
                }
                // Keyed by pair name, so if the source holds two spot elements for one pair, the
                // later one in iteration order drives the forward update.
                Map<String,FXMarketDataElement> ccyPairMap = new HashMap<String,FXMarketDataElement>(srcMDEs.size());
                for (Iterator srcMDEsIter=srcMDEs.iterator(); srcMDEsIter.hasNext(); ) {
                    // get the fx market data
                    FXMarketDataElement srcMDE = (FXMarketDataElement) srcMDEsIter.next();
                    CurrencyPair ccyPair = srcMDE.getCurrencyPair();
                    Tenor mdeTenor = srcMDE.getTenor();
                    FXPrice fxPrice = srcMDE.getFXPrice();
                    // Example with crossCcy USD: EUR/USD spot passes, EUR/GBP spot fails the cross
                    // check, and EUR/USD with a non-spot tenor fails the spot check. Elements with
                    // no price, pair or tenor are skipped.
                    if (((xferCcys == null) || xferCcys.contains(ccyPair))
                        && (fxPrice != null)
                        && (ccyPair != null)
                        && ((crossCcy == null)
                            ||ccyPair.getBaseCurrency().isSameAs(crossCcy)
                            ||ccyPair.getVariableCurrency().isSameAs(crossCcy))
                        && (mdeTenor != null)
                        && mdeTenor.isSpot())
                    {
                        // Looks up the sink's spot element for the pair. When it is absent, a new
                        // element is created and filled by copyFrom.
                        FXMarketDataElement snkExistingMDE = MDSUtil.getFXRateMDESafely(ccyPair,
                                                                                        Tenor.SPOT_TENOR,
                                                                                        snkMDS, false, log);
                        FXMarketDataElement snkMDE = (snkExistingMDE == null) ? FXMarketDataFactory.newFXMarketDataElement()
                                                                              : snkExistingMDE;
                        if (persist) {
                            // New elements are registered as new so that the commit inserts them.
                            // Existing ones are registered as existing so that it updates them.
                            snkMDE = (snkExistingMDE == null)
                                        ? (FXMarketDataElement) uow.registerNewObject(snkMDE)
                                        : (FXMarketDataElement) uow.registerExistingObject(snkMDE);
                        }
    
                        double was=srcMDE.getFXRate().getSpotRate();
                        snkMDE.copyFrom(srcMDE);
                        // Only new elements are added to the set, so an existing spot element is
                        // never added twice.
                        if (snkExistingMDE == null) {
                            snkMDS.addMarketDataElement(snkMDE);
                        }
    
                        if (log.isDebugEnabled()) {
                            log.debug(".blitSrcSnk() src " + ccyPair.getDisplayName() + ": " +
                                      srcMDE.getFXRate().getSpotRate() + " -> " + snkMDE.getFXRate().getSpotRate()
                                      +"["+was+"]");
                        }
                        ccyPairMap.put(ccyPair.getName(), srcMDE);
                    }
                }
                // Runs only after every spot is copied, once per pair name. The uow is null for
                // realtime sinks, and the callee does not use it in that case.
                for (FXMarketDataElement srcMDE : ccyPairMap.values()) {
                     updateForwardTenorMarketDataElements(srcMDE, snkMDS, uow);
                }
    
                // Persistence : conditional commit to avoid overhead of a
                //   pointless create/destroy of the UnitOfWork.
                if (uow != null) {
                    uow.commit();
                }
            }
        } catch (Exception e) {
            // Any exception stops the remaining work, skips the commit and is only logged, so
            // callers cannot tell that it failed.
            log.error(".blitSrcSnk() : src mds=" + snkMDSUnregistered + ",realTime mds=" + srcMDS, e);
        }
    }

    /**
     * updates the non-spot elements of the sink set for the currency pair of the given spot element
     * with its bid and offer spot rates
     * @param srcMDE the source real time FxMarketDataElement
     * @param fxMds the sink market data set
     */
    protected void updateForwardTenorMarketDataElements(FXMarketDataElement srcMDE, FXMarketDataSet fxMds, UnitOfWork uow) {
        // Declared outside the try so the warning can name the pair even when a later step fails.
        CurrencyPair ccyPair = null;
        try {
            boolean persist = !fxMds.isRealtime();
            ccyPair = srcMDE.getCurrencyPair();
            Collection<FXMarketDataElement> fxMdes = fxMds.getFXRates(ccyPair, true);
            double srcBidRate = srcMDE.getFXPrice().getBidFXRate().getSpotRate();
            double srcOfferRate = srcMDE.getFXPrice().getOfferFXRate().getSpotRate();

            for (FXMarketDataElement fxMde : fxMdes) {
                // Only elements whose tenor is not spot, or is null, are touched. The spot element
                // itself was already written by copyFrom.
                if ((fxMde.getTenor() == null) || !fxMde.getTenor().isSpot()) {
                    FXMarketDataElement snkMde = persist ? (FXMarketDataElement) uow.registerObject(fxMde) : fxMde;
                    snkMde.setEffectiveDateTime(DateTimeFactory.newDateTime());
                    FXPrice fxPrc = snkMde.getFXPrice();
                    FXRate fxRate = snkMde.getFXRate();

                    // recast baseCurrency
                    if(!ccyPair.getBaseCurrency().isSameAs(fxRate.getBaseCurrency())) {
                        fxPrc.invert();
                    }

                    // adjust bid and offer
                    FXRate bid = fxPrc.getBidFXRate();
                    // A side with no rate is left absent and is not created.
                    if (bid != null) {
                         bid.setCurrencyPair(ccyPair);
                         bid.setSpotRate(srcBidRate);
                    }

                    FXRate offer = fxPrc.getOfferFXRate();
                    if (offer != null) {
                         offer.setCurrencyPair(ccyPair);
                         offer.setSpotRate(srcOfferRate);
                    }
                    // Clears the mid rate, since bid and offer were just overwritten.
                    fxPrc.setMidFXRate(null);
               }
            }
        } catch (Exception e) {
            log.warn(".updateForwardTenorMarketDataElements() : Error updating forward tenor elements. fxMds=" + fxMds +
                ",ccyPair=" + ccyPair , e);
        }
    }

    /**
     * obtain the market data set from persistent store
     * @param name market data set name
     * @return the named FX market data set
     */
    protected FXMarketDataSet getFXMarketDataSet(String name) {
        FXMarketDataSet fxMds = null;
        try {
            ExpressionBuilder eb = new ExpressionBuilder();
            // Matches the set whose shortName attribute equals the given name.
            Expression expr = eb.get("shortName").equal(name);
            fxMds = (FXMarketDataSet)PersistenceFactory.newSession().readObject(FXMarketDataSet.class, expr);
        } catch (Exception e) {
            // On a failed read, the method logs a warning and returns null rather than throwing.
            log.warn(".getFXMarketDataSet(" + name + ") : Error while getting market data set=" + name, e);
        }
        // For a realtime set, the session instance is returned in place of the object read from
        // the store. Non-realtime sets and null are returned as read.
        fxMds = ((fxMds != null) && fxMds.isRealtime()) ? (FXMarketDataSet)fxMds.getSessionInstance() : fxMds;
        return fxMds;
    }
};
