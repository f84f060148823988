package com.galtaren.finance.marketData.fx;

import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.fx.FXRate;
import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.finance.fx.FXRateConvention;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.finance.trade.Tenor;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.util.MathUtilC;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * FXMDESampleBlitter averages the spot prices of a source {@link FXMarketDataSet} into a sink.
 * <p/>
 * It associates each Spot mde of the sink with two special values, kept in the forward pips:
 * <ol>
 *   <li>Sum is the sum of the sampled prices (today tenor)
 *   <li>Count is the number of positive samples (tomorrow tenor)
 * </ol>
 * Both are zeroed by the first sample blit ({@link FXMDEFirstSampleBlitter}).
 *
 * Each blit takes the current prices, updating
 * Sum.Bid = Sum.Bid + Current.Bid
 * Sum.Ask = Sum.Ask + Current.Ask
 * Count.Bid++ (if Current.Bid > 0)
 * Count.Ask++ (if Current.Ask > 0)
 * Spt.Bid = Sum.Bid/Count.Bid (0 if Count.Bid is 0)
 * Spt.Ask = Sum.Ask/Count.Ask (0 if Count.Ask is 0)
 */
public class FXMDESampleBlitter extends FXMDEBlitter {

    Tenor COUNT = Tenor.TOMORROW_TENOR;
    Tenor SUM = Tenor.TODAY_TENOR;

    /** the default constructor */
    public FXMDESampleBlitter() {
    }

    /**
     * blit using the sample method
     * @param srcMDS source mds (transient)
     * @param snkMDSUnregistered the sink
     * @param crossCcy if non-null... must be sink's crossCcy
     * @param xferCcys what ccys to xfer
     */
    @Override
    public void blitSrcSnk(FXMarketDataSet srcMDS, FXMarketDataSet snkMDSUnregistered, Currency crossCcy, Set<CurrencyPair> xferCcys) {

        try {

            // The cross currency, when given, must match the sink's; otherwise nothing is done and
            // no unit of work is opened.
            if ((crossCcy != null)&&!crossCcy.isSameAs(snkMDSUnregistered.getCrossCurrency())) {
                log.warn(".blitSrcSnk() src:" + srcMDS +
                        ", sink: " + snkMDSUnregistered + " sink crossCcy("+snkMDSUnregistered.getCrossCurrency()+") != argument("+crossCcy+")");
                return;
            }

            boolean persist = !snkMDSUnregistered.isRealtime();
            UnitOfWork uow = null;

            FXMarketDataSet snkMDS = snkMDSUnregistered;

            if (persist) {
                uow = PersistenceFactory.newSession().acquireUnitOfWork();
                uow.removeReadOnlyClass(FXMarketDataSetC.class);
                uow.removeReadOnlyClass(FXMarketDataElementC.class);
                snkMDS = (FXMarketDataSet) uow.registerObject(snkMDSUnregistered);
            }

            // Plain sample blits keep adding to earlier sums and counts; only the first-sample
            // subclass zeroes them here.
            maybeInitSumCount(snkMDS, xferCcys);

            for (Iterator srcMDEsIter = srcMDS.getMarketDataElements().iterator(); srcMDEsIter.hasNext();) {
                // get the fx market data
                FXMarketDataElement srcMDE = (FXMarketDataElement) srcMDEsIter.next();

                CurrencyPair ccyPair = srcMDE.getCurrencyPair();
                Tenor mdeTenor = srcMDE.getTenor();
                FXPrice fxPrice = srcMDE.getFXPrice();

                // A spot with a missing bid or offer is skipped, so the other pairs are still committed.
                if (((xferCcys == null) || xferCcys.contains(ccyPair)) && (fxPrice != null) && (ccyPair != null) &&
                        ((crossCcy == null) || ccyPair.getBaseCurrency().isSameAs(crossCcy) ||
                                ccyPair.getVariableCurrency().isSameAs(crossCcy)) && (mdeTenor != null) &&
                        mdeTenor.isSpot() && (fxPrice.getBidFXRate() != null) && (fxPrice.getOfferFXRate() != null)) {

                    // Spot, count and sum elements are created as needed, so the first blit for a
                    // pair also builds its count and sum elements.
                    FXMarketDataElement snkMDESpot   =   getOrCreateFXRateMDESafely(srcMDE,              Tenor.SPOT_TENOR, snkMDS, uow);

                    FXMarketDataElement snkMDECount =   getOrCreateFXRateMDESafely(srcMDE, COUNT,         snkMDS, uow);
                    FXMarketDataElement snkMDESum =     getOrCreateFXRateMDESafely(srcMDE, SUM,           snkMDS, uow);

                    // bid, ask spot of the source element
                    double srcBidSpot = srcMDE.getFXPrice().getBidFXRate().getSpotRate();
                    double srcAskSpot = srcMDE.getFXPrice().getOfferFXRate().getSpotRate();

                    // Copies pair, convention and basis from the source with zeroed rates, then
                    // reads the running count kept in forward pips.
                    snkMDECount.copyFromWithZeroedRates(srcMDE);
                    double bidCount = snkMDECount.getFXPrice().getBidFXRate().getForwardPips();
                    // Only positive prices are counted; a zero or negative bid still adds to the
                    // sum but not to the count.
                    if (srcBidSpot > 0.0) {
                        bidCount += 1.0;
                    }
                    double offerCount = snkMDECount.getFXPrice().getOfferFXRate().getForwardPips();
                    if (srcAskSpot > 0.0) {
                        offerCount += 1.0;
                    }
                    // the counts are computed on the currents elements basis and convention
                    setDebasedBOFwdPips(snkMDECount, bidCount, offerCount);


                    snkMDESum.copyFromWithZeroedRates(srcMDE);

                    // Example: sum 2.4 after two samples plus a 1.3 bid gives 3.7; with count 3
                    // the spot bid becomes about 1.2333.
                    double bidSum = srcBidSpot + snkMDESum.getFXPrice().getBidFXRate().getForwardPips();
                    double offerSum = srcAskSpot + snkMDESum.getFXPrice().getOfferFXRate().getForwardPips();
                    // the sums are computed on the currents elements basis and convention
                    setDebasedBOFwdPips(snkMDESum, bidSum, offerSum);

                    // the snkSpot
                    snkMDESpot.copyFromWithZeroedRates(srcMDE);

                    // the Sum bid are based on the current elements convetion and basis, so this must be set
                    snkMDESpot.getFXPrice().getBidFXRate().setSpotRate((MathUtilC.equalZero(bidCount, 1e-9)) ?
                            0.0 : bidSum / bidCount);
                    // A count within 1e-9 of zero gives a spot of 0 instead of dividing by zero.
                    snkMDESpot.getFXPrice().getOfferFXRate().setSpotRate((MathUtilC.equalZero(offerCount, 1e-9)) ?
                            0.0 : offerSum / offerCount);

                    // The debug line divides without that guard, so it can show NaN or Infinity.
                    if (log.isDebugEnabled()) {
                        log.debug(".blitSrcSnk() src " + ccyPair.getDisplayName() + ": " +
                                " bid: " + bidSum + "/" + bidCount + "=" + (bidSum / bidCount) +
                                " ask: " + offerSum + "/" + offerCount + "=" + (offerSum / offerCount));
                    }
                }
            }

            // Persistence : conditional commit
            if (uow != null) {
                uow.commit();
            }
        } catch (Exception e) {
            // Errors are logged and swallowed; before commit the sink keeps its previous values.
            log.error(".blitSrcSnk() : src mds=" + snkMDSUnregistered + (snkMDSUnregistered.isRealtime() ? "(Realtime)" : "")
                    + ", sink mds=" + srcMDS + (srcMDS.isRealtime() ? "(Realtime)" : ""), e);
        }
    }

    /**
     * Does nothing here, so sums and counts keep building across blits.
     */
    void maybeInitSumCount(FXMarketDataSet snkMDS, Set<CurrencyPair> xferCcys) {
    }

    void initSumCount(FXMarketDataSet mds, Set<CurrencyPair> xferCcys) {
        for (Iterator mdesIter = mds.getMarketDataElements().iterator(); mdesIter.hasNext();) {
            FXMarketDataElement mde = (FXMarketDataElement) mdesIter.next();
            // Only the count and sum elements of the selected pairs are zeroed; null selects all
            // pairs.
            if (((xferCcys == null) || xferCcys.contains(mde.getCurrencyPair())) &&
                    (COUNT.equals(mde.getTenor()) || SUM.equals(mde.getTenor()))) {
                mde.getFXPrice().getBidFXRate().setForwardPips(0.0);
                mde.getFXPrice().getOfferFXRate().setForwardPips(0.0);
            }
        }

    }

    /**
     * forces the mde into the given rateConvention/rateBasis
     * @param rxrc the rate convention
     * @param fxrb the rate basis
     * @post mde will be in the given conventions and basis
     */
    public void rebaseMDE(FXMarketDataElement fxmde, FXRateConvention rxrc, FXRateBasis fxrb) {
        fxmde.getFXPrice().getBidFXRate().setFXRateConvention(rxrc);
        fxmde.getFXPrice().getBidFXRate().setFXRateBasis(fxrb);
        fxmde.getFXPrice().getOfferFXRate().setFXRateConvention(rxrc);
        fxmde.getFXPrice().getOfferFXRate().setFXRateBasis(fxrb);
    }

    /**
     * sets the bid and offer forward points from pips, converted with the element's rate basis
     * @param fxmde the mde to set
     * @param bidPips the bid forward pips
     * @param askPips the ask forward pips
     */
    public void setDebasedBOFwdPips(FXMarketDataElement fxmde, double bidPips, double askPips) {
        FXRateConvention fxrc = fxmde.getFXPrice().getBidFXRate().getFXRateConvention();
        FXRateBasis fxrb = fxmde.getFXPrice().getBidFXRate().getFXRateBasis();
        FXRate bfxrate =  fxmde.getFXPrice().getBidFXRate();
        FXRate afxrate = fxmde.getFXPrice().getOfferFXRate();
        boolean ainv = afxrate.isRateInverted();
        boolean binv = bfxrate.isRateInverted();
        // The convention and basis are cleared so the forward points are stored without
        // conversion, then restored below.
        rebaseMDE(fxmde, null, null);

        // Pips are divided by the pips factor, using the inverse factor when the rate is inverted;
        // the bid uses the offer's inversion flag and the offer the bid's.
        bfxrate.setForwardPoints(bidPips/(ainv?fxrb.getInversePipsFactor():fxrb.getPipsFactor()));
        afxrate.setForwardPoints(askPips/(binv?fxrb.getInversePipsFactor():fxrb.getPipsFactor()));

        rebaseMDE(fxmde, fxrc, fxrb);
    }

    /**
     * gets the Mde, newing if necessary
     * @param srcMDE the source (full price) mde
     * @param t the desired tenor
     * @param snkMDS the sink set
     * @return the mde
     */
    FXMarketDataElement getOrCreateFXRateMDESafely(FXMarketDataElement srcMDE, Tenor t, FXMarketDataSet snkMDS,
            UnitOfWork uow) {
        FXMarketDataElement snkExistingMDE = MDSUtil.getFXRateMDESafely(srcMDE.getCurrencyPair(), t, snkMDS, false, log);
        FXMarketDataElement snkMDE = (snkExistingMDE == null) ? FXMarketDataFactory.newFXMarketDataElement() : snkExistingMDE;
        if (uow != null) {
            snkMDE = (snkExistingMDE == null) ? (FXMarketDataElement) uow.registerNewObject(snkMDE)
                                              : (FXMarketDataElement) uow.registerExistingObject(snkMDE);
        }

        // Only new elements take the source's fields and the requested tenor; existing ones keep
        // their stored values.
        if (snkExistingMDE == null) {
            snkMDE.copyFromWithZeroedRates(srcMDE);
            snkMDE.setTenor(t);
        }
        if (snkExistingMDE == null) {
            snkMDS.addMarketDataElement(snkMDE);
        }
        return snkMDE;
    }
};
