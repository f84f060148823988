package com.galtaren.finance.marketData.fx;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.calculator.CalculatorFactory;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationFactory;
import com.galtaren.finance.marketData.configuration.MarketDataConfigurationMBean;
import com.galtaren.finance.marketData.fx.calculator.ExternalMarketDataExtractionCalculator;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.price.fx.FXPriceFactory;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Default implementation for updating FX MarketDataSets.
 */
public class FXMarketDataSetUpdateHandlerC implements MessageHandler {
    /**
     * Log for this class.
     */
    private Log log = LogFactory.getLog(getClass());
    /**
     * Configuration parameters for application.
     */
    private MarketDataConfigurationMBean marketDataConfig = MarketDataConfigurationFactory.getMarketDataConfigurationMBean();
    /**
     * Reference to staticFXMds FXMarketDataSet.
     */
    private FXMarketDataSet staticFXMds = null;
    /**
     * Reference to realTimeFXMds FXMarketDataSet.
     */
    private FXMarketDataSet realTimeFXMds = null;

    /**
     * Handles a message and returns the same message.
     *
     * @param message the message to handle.
     * @return the same message.
     * @throws IdcException if exception occurs.
     */
    public Message handle(Message message) throws IdcException {
        long t0 = System.currentTimeMillis();
        //
        // Check whether the end of day static market data set update is enabled
        //
        if (marketDataConfig.isEndOfDayStaticMarketDataSetUpdateEnabled()) {
            //
            // Get reference to the static market data set name
            //
            String staticMdsName = marketDataConfig.getStaticMarketDataSet();
            log.info("MDH.handle : Begin Updating static market data set=" + staticMdsName);
            //
            // Get the market data set by name from database, this is the static market data set
            //
            FXMarketDataSet staticFXMds = getStaticMarketDataSet(staticMdsName);
            if (staticFXMds != null) {
                //
                // Reset the effect and base datetime
                //
                if (!updateEffectiveDateTime(staticFXMds)) {
                    // A false result means either the set was already current for this business
                    // date or the date update failed. In both cases no rates are refreshed.
                    return message;
                }

                // When external data is enabled, the realtime source set is not consulted at all.
                // A null url only logs a warning, and the static set keeps its newly reset dates
                // with no new rates.
                if (marketDataConfig.isExternalRealTimeMarketData()) {
                    String url = marketDataConfig.getExternalMarketDataUrl();
                    if (url != null) {
                        //
                        // This is the external live market data set to the static market data set.
                        // Using the implementation classs, update the static from the external
                        //
                        updateStaticMarketDataSetWithExternalMarketData(staticFXMds, url);
                    } else {
                        log.warn("MDH.handle : No url specified for external market data.");
                    }
                } else {
                    String realtimeMdsName = marketDataConfig.getSourceMarketDataSetForStaticMarketDataUpdate();
                    //
                    // Get the market data set by name from database, this is "live" market data set
                    //
                    FXMarketDataSet liveFXMds = getRealTimeMarketDataSet(realtimeMdsName);
                    // A null here covers a missing name, a failed read, or an earlier failed
                    // lookup. None of these cache a value, so the lookup is retried next time.
                    if (liveFXMds != null) {
                        //
                        // Update the static market data set using the live market data set.
                        //
                        updateStaticMarketDataSetFromRealTimeMarketDataSet(staticFXMds, liveFXMds);
                        log.info("MDH.handle: Finished updating static market data set from realtime market data set=" + realtimeMdsName);
                    } else {
                        log.info("MDH.handle : No live market data set found with name=" + realtimeMdsName);
                    }
                }
            } else {
                log.info("MDH.handle : No static market data set found with name=" + staticMdsName);

            }
        } else if (log.isDebugEnabled()) {
            log.debug("MDH.handle : End of day static market dataset update is not enabled.");
        }

        long t1 = System.currentTimeMillis();
        // The elapsed time covers the whole run, including the skipped and disabled paths.
        log.info("MDH.handle : Finished updating static market data set=" + staticFXMds + " took ms=" + (t1 - t0));

        return message;
    }


    /**
     * Use the implementation of ExternalMarketDataExtractionCalculator to create market data.
     *
     * @param fxMds The fx market data set to update
     * @param url   The external market data details
     */
    private void updateStaticMarketDataSetWithExternalMarketData(FXMarketDataSet fxMds, String url) {
        if (log.isDebugEnabled()) {
            log.debug("MDH.updateStaticMarketDataSetWithExternalMarketData : fxMds=" + fxMds + ",url=" + url);
        }
        ExternalMarketDataExtractionCalculator calc =
                (ExternalMarketDataExtractionCalculator) CalculatorFactory.getCalculator("ExternalMarketDataExtractionCalculator", FXMarketDataSet.class);
        // If no calculator is registered under this name, the rates are left unchanged and only an
        // info line is logged.
        if (calc != null) {
            calc.extractMarketData(url, fxMds);
        } else {
            log.info("MDH.updateStaticMarketDataSetWithExternalMarketData.INFO : No calculator found. fxMds=" + fxMds);
        }
    }

    /**
     * Updates the static market data set from real time market data set. This implementation will update
     * only spot currency pairs in the realtime market data set. Forward tenor rates will be generated using
     * available forward points with the updated spot as the anchor rates.
     *
     * @param staticMds   The instance of the static market data set to update
     * @param realTimeMds The instance of the real time market data set
     */
    private void updateStaticMarketDataSetFromRealTimeMarketDataSet(FXMarketDataSet staticMds, FXMarketDataSet realTimeMds) {
        try {
            //
            // Create a unit of work that we can modify to persist the static market data
            //
            UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
            //
            // Register the market data set instances for persistence later on
            //
            FXMarketDataSet registeredStaticMds = (FXMarketDataSet) uow.registerObject(staticMds);
            //
            // Get the cross currency of the static market data set
            //
            Currency crossCcy = registeredStaticMds.getCrossCurrency();
            // Without a cross currency, or when the source is not realtime, nothing is registered
            // or committed.
            if (crossCcy != null && realTimeMds.isRealtime()) {
                //
                // Get the list of market data elements from the real time market data set
                //
                Collection mdes = realTimeMds.getSessionInstance().getMarketDataElements();
                if (log.isDebugEnabled())
                  log.debug("MDH.updateStaticMarketDataSetFromRealTimeMarketDataSet : Real time mds elements size=" + mdes.size());
                //
                // Instance of a map to hold the currency pairs we need to derive the forward
                // tenors for.
                //
                Map<String, FXMarketDataElement> ccyPairMap = new HashMap<String, FXMarketDataElement>(mdes.size());
                //
                // Get an iterator to the market data elements
                //
                Iterator mdeIter = mdes.iterator();
                //
                // Loop through all the market data elements, updating the static with the
                // real time spot values.
                //
                while (mdeIter.hasNext()) {
                    FXMarketDataElement fxMde = (FXMarketDataElement) mdeIter.next();
                    //
                    // Get market data element properties
                    //
                    CurrencyPair ccyPair = fxMde.getCurrencyPair();
                    Tenor mdeTenor = fxMde.getTenor();
                    FXPrice fxPrice = fxMde.getFXPrice();
                    //
                    // If the currency pair contains the cross currency and is a spot tenor
                    //
                    if (fxPrice != null && ccyPair != null
                            && (ccyPair.getBaseCurrency().isSameAs(crossCcy) || ccyPair.getVariableCurrency().isSameAs(crossCcy))
                            && mdeTenor != null && mdeTenor.isSpot()) {
                        //
                        // Find an existing market data element for the static market data set
                        //
                        FXMarketDataElement staticFXMde = staticMds.getFXRate(ccyPair, false, Tenor.SPOT_TENOR);
                        if (staticFXMde == null) {
                            //
                            // If not found, create a new one
                            //
                            staticFXMde = FXMarketDataFactory.newFXMarketDataElement();
                        }
                        //
                        // Register the market data element so we can modify it and persist it later
                        //
                        FXMarketDataElement registeredMde = (FXMarketDataElement) uow.registerObject(staticFXMde);
                        registeredStaticMds.getMarketDataElements().add(registeredMde);
                        //
                        // Set the new effective date
                        //
                        registeredMde.setEffectiveDate(fxMde.getEffectiveDate());
                        //
                        // Copy the real time market data element values to the static market data element instance
                        //
                        copyFXMarketDataElement(fxMde, registeredMde);
                        //
                        // Add the currency pair to the list so we can derive the forward tenors later
                        //
                        ccyPairMap.put(ccyPair.getName(), fxMde);
                    }
                }
                // Forwards are derived only after all spots are copied, once per currency pair. If
                // the live set has duplicates for a pair, the last one seen by name wins and
                // supplies the bid and offer anchors.
                for (FXMarketDataElement fxMde : ccyPairMap.values()) {
                    // This reads the live element's bid and offer spot rates directly. A pair with a
                    // missing bid or offer is skipped, so the other pairs are still committed.
                    FXRate liveBid = fxMde.getFXPrice().getBidFXRate();
                    FXRate liveOffer = fxMde.getFXPrice().getOfferFXRate();
                    if (liveBid == null || liveOffer == null) {
                        continue;
                    }
                    updateForwardTenorMarketDataElements(fxMde.getCurrencyPair(), registeredStaticMds, uow,
                            liveBid.getSpotRate(),
                            liveOffer.getSpotRate());
                }
                // One commit persists every spot and forward change together. If an exception
                // occurs before this point, nothing from this run is saved.
                uow.commit();
            }
        } catch (Exception e) {
            log.error("MDH.updateStaticMarketDataSetFromRealTimeMarketDataSet : Static mds=" + staticMds + ",realTime mds=" + realTimeMds, e);
        }
    }

    /**
     * Derive the forward rates using the forward points from the static market data set
     * and the anchor rates from the live market data set.
     *
     * @param ccyPair The currency pair to derive the forward tenor rates for
     * @param fxMds   The market data set to retrieve the forwards rates from
     * @param uow     The unit of work used for persistence
     * @param bidRate The anchor bid rate
     * @param offerRate The anchor offer rate
     */
    private void updateForwardTenorMarketDataElements(CurrencyPair ccyPair, FXMarketDataSet fxMds, UnitOfWork uow, double bidRate, double offerRate) {
        try {
            //
            // Get all of the forward rates for the currency pair. Known in this static market data set as forward points.
            //
            Collection<FXMarketDataElement> fxMdes = fxMds.getFXRates(ccyPair, true);
            for (FXMarketDataElement fxMde : fxMdes) {
                //
                // Just a check in case the static market data set contains a spot rate.
                //
                if (fxMde.getTenor() == null || !fxMde.getTenor().isSpot()) {
                    //
                    // Register the market data element so we can update and persist it
                    //
                    FXMarketDataElement registeredFXMde = (FXMarketDataElement) uow.registerObject(fxMde);
                    //
                    //Set the effective date as now
                    //
                    registeredFXMde.setEffectiveDateTime(DateTimeFactory.newDateTime());
                    //
                    //Get the fx price
                    //
                    FXPrice fxPrc = registeredFXMde.getFXPrice();
                    //
                    // Retrieve the base rate, this will determine if we need to invert normal and 1/normal
                    //
                    FXRate fxRate = registeredFXMde.getFXRate();
                    // Forward elements can be stored quoted the other way round from the live spot
                    // pair. The price is inverted first so the anchor spot rates set below are on
                    // the same side as ccyPair.
                    if (!ccyPair.getBaseCurrency().isSameAs(fxRate.getBaseCurrency())) {
                        fxPrc.invert();
                    }
                    //
                    // Get the FXRate instances from the FXprice instance
                    //
                    FXRate bid = fxPrc.getBidFXRate();
                    if (bid != null) {
                        bid.setCurrencyPair(ccyPair);
                        //
                        // Derive the forward rate using the bid spot rate from the live fx market data set and the
                        // forward points from the static fx market data set.
                        //
                        bid.setSpotRate(bidRate);
                    }
                    FXRate offer = fxPrc.getOfferFXRate();
                    if (offer != null) {
                        offer.setCurrencyPair(ccyPair);
                        //
                        // Derive the forward rate using the offer spot rate from the live fx market data set and the
                        // forward points from the static fx market data set.
                        //
                        offer.setSpotRate(offerRate);
                    }
                    //
                    // Remove the mid as it could have been computed with the old spots
                    fxPrc.setMidFXRate(null);
                }
            }
        } catch (Exception e) {
            log.warn("MDH.updateForwardTenorMarketDataElements : Error updating forward tenor elements. fxMds=" + fxMds + ",ccyPair=" + ccyPair, e);
        }
    }

    /**
     * Copy the rates from the source to target to synchronize the instances.
     *
     * @param sourceMde The source instance containing the new rates
     * @param targetMde The target instance to update
     */
    private void copyFXMarketDataElement(FXMarketDataElement sourceMde, FXMarketDataElement targetMde) {
        //
        // Create an fx price instance if we need it.
        //
        FXPrice targetFXPrice = targetMde.getFXPrice();
        if (targetFXPrice == null) {
            // A newly created element has no price yet, so one is created before the rates are
            // copied into it.
            targetFXPrice = FXPriceFactory.newFXPrice();
            targetMde.setFXPrice(targetFXPrice);
        }
        //
        // Get the bid rate from the source market data element
        //
        FXRate sourceBidFXRate = sourceMde.getFXPrice().getBidFXRate();
        //
        // Get the offer rate from the source market data element
        //
        FXRate sourceOfferFXRate = sourceMde.getFXPrice().getOfferFXRate();
        // The copy happens only when both sides are present and strictly positive. A zero or
        // missing side leaves the target's previous rates in place, although the effective date
        // has already been reset by the caller.
        if (sourceBidFXRate != null && sourceOfferFXRate != null
                && sourceBidFXRate.getRate() > 0.00D && sourceOfferFXRate.getRate() > 0.00D) {
            //
            // Set the bid and offer fx rates in target
            //
            targetFXPrice.setBidFXRate(sourceBidFXRate.copy());
            targetFXPrice.setOfferFXRate(sourceOfferFXRate.copy());
            //
            // Remove mid as it could have a value based on the old spots
            //
            targetFXPrice.setMidFXRate(null);
        }
    }

    /**
     * Retrieves the static market data set.
     *
     * @param name The name of the static market data set
     * @return FXMarketDataSet The static market data set, null if not found
     */
    private FXMarketDataSet getStaticMarketDataSet(String name) {
        // The static set is looked up once and then cached on this handler, so later messages
        // reuse the same instance even if the configured name changes. A null lookup is not cached
        // and is retried on the next message.
        if (staticFXMds == null) {
            //
            // Get the market data set from database by name
            //
            staticFXMds = getFXMarketDataSet(name);
        }
        return staticFXMds;
    }

    /**
     * Retrieves the real time market data set.
     *
     * @param name The name of the real time market data set
     * @return FXMarketDataSet The real time market data set, null if not found
     */
    private FXMarketDataSet getRealTimeMarketDataSet(String name) {
        if (realTimeFXMds == null) {
            //
            // Get the market data set from database by name
            //
            FXMarketDataSet mds = getFXMarketDataSet(name);
            //
            // Ensure that we have the session instance of the real time market data set else it wont have the fx rate elements
            //
            realTimeFXMds = (mds != null && mds.isRealtime()) ? (FXMarketDataSet) mds.getSessionInstance() : mds;
        }
        return realTimeFXMds;
    }

    /**
     * Retrieves a market data set by name.
     *
     * @param name The name of the market data set
     * @return FXMarketDataSet The found market data set
     */
    private FXMarketDataSet getFXMarketDataSet(String name) {
        FXMarketDataSet fxMds = null;
        try {
            //
            // Expression builder
            //
            ExpressionBuilder eb = new ExpressionBuilder();
            //
            // Select the market data set by its short name
            //
            Expression expr = eb.get("shortName").equal(name);
            //
            // Get the first market data set found
            //
            fxMds = (FXMarketDataSet) PersistenceFactory.newSession().readObject(FXMarketDataSet.class, expr);
        } catch (Exception e) {
            log.warn("MDH.getFXMarketDataSet : Error while getting market data set=" + name, e);
        }
        return fxMds;
    }

    /**
     * Updates effective and base date time of the market data set if current else does not update
     *
     * @param fxMds The market data set instance to update
     * @return true if the market data set is updated false if not
     */
    private boolean updateEffectiveDateTime(FXMarketDataSet fxMds) {
        try {
            //
            // Retrieve base date of the market data set
            //
            IdcDate baseDate = fxMds.getBaseDate();
            IdcDate currentBusinessDate = fxMds.getBusinessCenter().getCurrentRolledDate();
            // The set is updated at most once per rolled business date. If the base date already
            // equals the business center's current rolled date, nothing is written and the caller
            // stops. For example, a base date of the 4th with a rolled date of the 5th triggers an
            // update, and a second run on the 5th is skipped.
            if (baseDate == null || !baseDate.equals(currentBusinessDate)) {
                //
                // Create a unit of work we can persist too
                //
                UnitOfWork uow = PersistenceFactory.newSession().acquireUnitOfWork();
                //
                // Remove the read only setting on this class so it can be modified.
                //
                uow.removeReadOnlyClass(FXMarketDataSetC.class);
                //
                // Register the market object to we can update and persist it
                //
                FXMarketDataSet registeredFXMds = (FXMarketDataSet) uow.registerObject(fxMds);
                //
                // Set the effective date to the current time
                //
                registeredFXMds.setEffectiveDateTime(DateTimeFactory.newDateTime());
                //
                // Set the base date - this currently makes the assumption that all
                // rates in the market data set belong to the one base date.
                //
                registeredFXMds.setBaseDate(registeredFXMds.getBusinessCenter().getCurrentRolledDate());
                //
                // Persist the modified market data set
                //
                uow.commit();
                //
                // Return.. The market data set was updated.
                //
                return true;
            } else {
                log.info("MDH.getFXMarketDataSet : Base date and effective date are current. Skipping market data update.");
            }
        } catch (Exception e) {
            // Any exception while reading or committing is treated the same as "already current":
            // false is returned and handle returns without touching rates.
            log.info("MDH.getFXMarketDataSet : Market data set is already updated. Skipping market data update.");
        }
        return false;
    }
}
