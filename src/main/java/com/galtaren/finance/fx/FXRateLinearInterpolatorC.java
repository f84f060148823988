package com.galtaren.finance.fx;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyPair;
import com.galtaren.finance.interpolator.InsufficientDataException;
import com.galtaren.finance.marketData.fx.FXMarketDataElement;
import com.galtaren.finance.price.fx.FXPrice;
import com.galtaren.time.IdcDate;
import lombok.SneakyThrows;

import java.util.Map;

/**
 * Linear interpolator for points. Used to interpolate rate points rimed to value dates across the
 * yield curve. Interpolation is used to derive point values that dont exist in the curve. It uses
 * the 2 existing points from the curve that are closest to the missing point along the time axis.
 * Linear interpolation of point values for a valueDate d of the form <br><br> <center>
 * <code>P(d) = P(d1) + (d-d1).(P(d2)-P(d1))/(d2-d1)</code>. </center>
 *
 */

public class FXRateLinearInterpolatorC extends FXRateInterpolatorC implements FXRateInterpolator {

    /**
     * {@inheritDoc}.
     */
    public Object interpolate(
            Map map,
            IdcDate valueDate,
            boolean useFollowingTenor,
            Currency baseCcy,
            Currency varCcy,
            FXMarketDataElement spotElement) {

        // The map is walked in iteration order and the loop stops at the first key after
        // valueDate, so the result is only meaningful when the map iterates keys in ascending date
        // order.
        Map.Entry afterEntry = null;
        Map.Entry beforeEntry = null;
        IdcDate afterDate = null;
        IdcDate beforeDate = null;

        //iterate through all the values in the intermediate Map values and get rate before and
        //after the valueDate . Note that these rates may be forward pts , forward rates or fx Price
        for (Object o : map.entrySet()) {
            Map.Entry currentEntry = (Map.Entry) o;
            IdcDate currentDate = (IdcDate) currentEntry.getKey();

            //keep overwriting the after date until the after date is greater than the value date
            //and before date less than valuedate.
            if (currentDate.compare(valueDate) < 0) {

                // Every earlier date shifts the previous "before" into "after", so until a later
                // date is found afterEntry may hold a date that is also before valueDate.
                afterEntry = beforeEntry;
                beforeEntry = currentEntry;

                afterDate = beforeDate;
                beforeDate = currentDate;
            } else if (currentDate.compare(valueDate) > 0) {
                // The first date past valueDate replaces whatever was shifted into afterEntry,
                // giving the bracketing pair; a key equal to valueDate is neither before nor after
                // and is skipped.
                afterEntry = currentEntry;
                afterDate = currentDate;
                //if after date is greater then break
                break;
            }
        }

        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append(
                    "FLI.interpolate : Interpolating between ").append(beforeDate).append(
                    " and ").append(afterDate).append(" for value date=").append(valueDate).append(
                    ",useFollowingTenor=").append(
                    useFollowingTenor).toString());

        }

        //if following tenor use after date
        if (useFollowingTenor) {

            //if both after and before entry exist then return the value of the farther one.
            if ((afterEntry != null) && (beforeEntry != null)) {

                //if the afterDate is greater(farther) than before then return afterEntry value
                if (afterDate.compare(beforeDate) > 0) {
                    // With a later neighbour present this returns it; if all dates precede
                    // valueDate, the two latest earlier dates are compared and the later one is
                    // returned.
                    return afterEntry.getValue();
                }
                //else return beforeEntry value
                else {
                    return beforeEntry.getValue();
                }

            }
            //if both entry are not present then return whichever is present
            else {
                if (afterEntry != null) {
                    return afterEntry.getValue();
                }

                if (beforeEntry != null) {
                    return beforeEntry.getValue();
                }

                // An empty map, or one whose only key equals valueDate, gives null.
                return null;
            }
        }
        //else return previous tenor or do interpolation
        else {

            //if only before entry exist then return it
            if (afterEntry == null) {
                // Also reached when every key equals valueDate or the map is empty, returning
                // null.
                return (beforeEntry != null) ? beforeEntry.getValue() : null;
            }
            //if only after entry exist then return it
            else if (beforeEntry == null) {
                return afterEntry.getValue();
            }
            //if both entry exist then do the interpolation
            else {
                // Both entries may lie before valueDate (no later key found), so the farther and
                // nearer dates are chosen by comparison rather than by role.
                IdcDate fartherDate =
                        (afterDate.compare(beforeDate) > 0) ? afterDate : beforeDate;
                Map.Entry fartherEntry = (afterDate.compare(beforeDate) > 0) ? afterEntry
                        : beforeEntry;

                IdcDate nearerDate =
                        (afterDate.compare(beforeDate) > 0) ? beforeDate : afterDate;
                Map.Entry nearerEntry =
                        (afterDate.compare(beforeDate) > 0) ? beforeEntry : afterEntry;

                //if the value date is greater(farther) than the farther of afterDate and beforeDate
                //return the one which is farther.
                if (valueDate.compare(fartherDate) > 0) {
                    // Past the last known date the value is held flat at the farthest point, with
                    // no extrapolation.
                    return fartherEntry.getValue();
                }
                //if the value date is less(near) than the near of afterDate and beforeDate 
                // return the near on.
                else if (valueDate.compare(nearerDate) < 0) {
                    // Before the nearest known date the value is held flat at that point.
                    return nearerEntry.getValue();
                }
                else {

                    if (log.isDebugEnabled()) {
                        log.debug(new StringBuilder(200).append(
                                "FRLI.interpolate : going to interpolate for value date=").append(
                                valueDate).append(",beforeDate=").append(beforeDate).append(
                                ",afterDate=").append(afterDate).toString());
                    }
                    // if the value date lies inside the before and after date then interpolate
                    return interpolate(valueDate, beforeEntry, afterEntry, baseCcy, varCcy,
                                       spotElement);
                }
            }
        }
    }

    /**
     * Helper function for interpolate.Interpolates between the 2 values content in the beforeEntry
     * and afterEntry. These 2 entries are separated by the provided valueDate.
     */
    Object interpolate(IdcDate valueDate, Map.Entry beforeEntry, Map.Entry afterEntry,
                       Currency baseCcy, Currency varCcy,
                       FXMarketDataElement spotElement) {
        //if interpolating between the fx Price
        if (beforeEntry.getValue() instanceof FXPrice) {
            // The value type of beforeEntry decides the path, so both entries must be of the same
            // type or the casts in the helpers fail.
            return interpolateFXPrice(valueDate, beforeEntry, afterEntry, baseCcy, varCcy,
                                      spotElement);
        }
        //if interpolating between the fx rate
        else if (beforeEntry.getValue() instanceof FXRate) {
            return interpolateFXRate(valueDate, beforeEntry, afterEntry, baseCcy, varCcy);
        }
        else {
            String msg = "FXLinearRateInterpolator: Cannot interpolate type: "
                    + beforeEntry.getValue().getClass().getName();
            log.error(msg);
            // Any other value type, such as plain forward points, is rejected instead of returned
            // uninterpolated.
            throw new IdcIllegalArgumentException(msg);
        }

    }

    /**
     * helper to linearly interpolate the rate between the date pairs.
     *
     * @return Interpolated forward pt between the <code>r1</code> and <code>r2</code>
     */
    protected FXRate interpolateFXRate(IdcDate valueDate,
            Map.Entry beforeEntry,
            Map.Entry afterEntry,
            Currency baseCcy,
            Currency varCcy) {

        IdcDate d1 = (IdcDate) beforeEntry.getKey();
        IdcDate d2 = (IdcDate) afterEntry.getKey();

        FXRate r1 = (FXRate) beforeEntry.getValue();
        FXRate r2 = (FXRate) afterEntry.getValue();

        //if the baseccy and var ccy are the inverted of the fxrate being looked
        //then interpolate using the inverted fxrate pt
        if (isInverted(r1, baseCcy, varCcy)) {
            // Rates quoted the other way round are inverted first, so both ends share the
            // requested base/variable orientation before the difference is taken.
            r1 = r1.getInverted();

        }

        if (isInverted(r2, baseCcy, varCcy)) {
            r2 = r2.getInverted();
        }

        // Compute slope (forward pts / time)
        double slope = (double) (valueDate.asDays() - d1.asDays())
                / (d2.asDays() - d1.asDays());

        //get the interpolated value based on the date.
        double rateFactor = slope * (r2.getForwardPoints() - r1.getForwardPoints());

        // Compute rate
        FXRate fxRate = (FXRate) r1.clone();

        // Side rates copied from r1 no longer match the new forward points, so they are dropped.
        fxRate.setSideRates(null);

        fxRate.setForwardPoints(r1.getForwardPoints() + rateFactor);

        return fxRate;
    }

    /**
     * helper to linearly interpolate between the date pairs .
     *
     * @return Interpolated fxPrice between the before and after fxPrice in provided valueDate pair.
     */
    @SneakyThrows
    protected FXPrice interpolateFXPrice(IdcDate valueDate,
            Map.Entry beforeEntry,
            Map.Entry afterEntry,
            Currency baseCcy,
            Currency varCcy,
            FXMarketDataElement spotElement) {
        IdcDate d1 = (IdcDate) beforeEntry.getKey();
        IdcDate d2 = (IdcDate) afterEntry.getKey();

        FXPrice r1 = (FXPrice) beforeEntry.getValue();
        FXPrice r2 = (FXPrice) afterEntry.getValue();

        //if the baseccy and var ccy are the inverted of the fxptice being looked
        //then interpolate using the inverted fxrate pt
        if (isInverted(r1, baseCcy, varCcy)) {

            // Inversion is normalised against the spot element so the inverted forward points are
            // taken relative to the same spot for both ends.
            r1 = invertFXPriceWithSpotNormalization(r1, spotElement);

        }
        if (isInverted(r2, baseCcy, varCcy)) {
            r2 = invertFXPriceWithSpotNormalization(r2, spotElement);
        }

        // Compute slope (forward pts / time)
        double slope = (double) (valueDate.asDays() - d1.asDays())
                / (d2.asDays() - d1.asDays());

        // The clone keeps r1's structure; only forward points and side rates are overwritten per
        // side, so a side missing from r1 stays missing.
        FXPrice price = (FXPrice) r1.clone();

        if (price.getBidFXRate() != null) {

            if (r2.getBidFXRate() != null) {
                //interpolate the bid rate
                double bidRateFactor = slope * (r2.getBidFXRate().getForwardPoints()
                        - r1.getBidFXRate().getForwardPoints());

                // Bid points: p1 + slope*(p2-p1), e.g. p1=10, p2=40, slope 0.333 gives 20.
                price.getBidFXRate().setForwardPoints(
                        r1.getBidFXRate().getForwardPoints() + bidRateFactor);

                // this line clears out the one-sided/discrete side rates if hanging around
                // this should be cloned & inverted
                price.getBidFXRate().setSideRates(null);
            }
            else {
                // A bid present in r1 but absent from r2 cannot be interpolated; the checked
                // exception passes through undeclared via @SneakyThrows.
                throw new InsufficientDataException("No_BidRate");
            }
        }

        // do the same for the offer rates
        if (price.getOfferFXRate() != null) {
            if (r2.getOfferFXRate() != null) {
                double offerRateFactor = slope * (r2.getOfferFXRate().getForwardPoints()
                        - r1.getOfferFXRate().getForwardPoints());

                price.getOfferFXRate().setForwardPoints(
                        r1.getOfferFXRate().getForwardPoints()
                                + offerRateFactor);

                // this should be cloned & inverted
                price.getOfferFXRate().setSideRates(null);
            }
            else {
                // As for bid, an offer in r1 without one in r2 aborts interpolation.
                throw new InsufficientDataException("No_OfferRate");
            }
        }

        if (price.getMidFXRate() != null) {

            // Unlike bid and offer, a missing mid on r2 falls back to the computed mid instead of
            // throwing.
            FXRate r2MidRate =
                    (r2.getMidFXRate() != null) ? r2.getMidFXRate() : r2.getComputedMidFXRate();

            double midRateFactor = slope * (r2MidRate.getForwardPoints()
                    - r1.getMidFXRate().getForwardPoints());

            price.getMidFXRate().setForwardPoints(
                    r1.getMidFXRate().getForwardPoints() + midRateFactor);

            // this should be cloned & inverted
            price.getMidFXRate().setSideRates(null);
        }

        //for every modified fx rate in fx Price that is not null then 
        //set the spot rate from the spot element.
        if (spotElement != null) {
            FXPrice spotFXPrc = spotElement.getFXPrice();

            //TODO figure out whether spot needs to be inverted before copying ???
            //check if it is same as cr ccy then no need to invert the rate
            // normalization between the spot rate and the forward points is not done here
            if (isInverted(spotFXPrc, baseCcy, varCcy)) {
                // Spot is turned to the requested orientation so its spot rates match the
                // interpolated forward rates.
                spotFXPrc = spotFXPrc.getInverted();
            }

            FXRate bidSpotFXRate = spotFXPrc.getBidFXRate();

            if ((bidSpotFXRate != null) && (price.getBidFXRate() != null)) {
                // Each side's spot rate is replaced only where both spot and result have that
                // side; other sides keep r1's spot.
                price.getBidFXRate().setSpotRate(bidSpotFXRate.getSpotRate());
            }

            FXRate offerSpotFXRate = spotFXPrc.getOfferFXRate();

            if ((offerSpotFXRate != null) && (price.getOfferFXRate() != null)) {
                price.getOfferFXRate().setSpotRate(offerSpotFXRate.getSpotRate());
            }

            FXRate midSpotFXRate = spotFXPrc.getMidFXRate();

            if ((midSpotFXRate != null) && (price.getMidFXRate() != null)) {
                price.getMidFXRate().setSpotRate(midSpotFXRate.getSpotRate());
            }

        }

        if (log.isDebugEnabled()) {
            log.debug(new StringBuilder(200).append(
                    "FRLI.interpolateFXPrice : interpolation result=").append(price.getToString()).
                    append(",before=").append(((FXPrice) beforeEntry.getValue()).
                    getToString()).append(",after=").append(
                    ((FXPrice) afterEntry.getValue()).getToString()).append(",r1=").
                    append(
                            r1.getToString()).append(r2.getToString()).toString());
        }

        return price;
    }

    /**
     * Indicate if the given FXRate needs inversion based on the FXRate Base and Variable pair.
     *
     * @param fxRate  The FXRate to check for possible inversion
     * @param baseCcy The pair base currency for this context.
     * @param varCcy  The pair variable currency for this context.
     * @return true if one must invert the FXRate
     */
    private boolean isInverted(FXRate fxRate,
                                 Currency baseCcy,
                                 Currency varCcy) {
        return ((baseCcy != null) && (varCcy != null) && (fxRate != null) && baseCcy.isSameAs(
                fxRate.getVariableCurrency()));
    }

    /**
     * fx Price has one of these FXRate being populated with valid values .check for the variable
     * ccy of the fxrate being populated .if it same as passed in basecurrency the that would
     * indicate need for inverting the fxRate .
     *
     * @param fxPrice fx price whose bid,offer,mid fxrate is checked for the populated fxrate.
     * @param baseCcy currency used to check against fx rate variable ccy for inverting fx rate.
     * @param varCcy  currency used to check against fx rate variable ccy for inverting fx rate.
     * @return true if need for inverting the fxRate exist. Else false.
     */

    private boolean isInverted(FXPrice fxPrice,
                                 Currency baseCcy,
                                 Currency varCcy) {
        // Orientation is judged from the first side present (bid, then offer, then mid); with no
        // sides present the price is never inverted.
        FXRate fxRate = (fxPrice.getBidFXRate() != null) ? fxPrice.getBidFXRate()
                : ((fxPrice.getOfferFXRate() != null) ? fxPrice.getOfferFXRate()
                : fxPrice.getMidFXRate());
        return ((baseCcy != null) && (varCcy != null) && (fxRate != null) && baseCcy.isSameAs(
                fxRate.getVariableCurrency()));
    }

    /**
     * fx Price has one of these FXRate being populated with valid values pick the first fxrate
     * available.
     *
     * @param fxPrice provides the fxrate to get the currency pair.
     * @return fxrate currency pair or else null .
     */
    private CurrencyPair getCurrencyPair(FXPrice fxPrice) {
        FXRate fxRate = (fxPrice.getBidFXRate() != null) ? fxPrice.getBidFXRate()
                : ((fxPrice.getOfferFXRate() != null) ? fxPrice.getOfferFXRate()
                : fxPrice.getMidFXRate());
        // Null when the price has no bid, offer or mid rate.
        return (fxRate != null) ? fxRate.getCurrencyPair() : null;

    }

    /**
     * Invert the given FXPrice and recompute the spot rates to normalize.
     *
     * @param prc The FXPrice to invert
     * @param spotMde The Fx marketdata element from where spot rates is derived.
     * @return The inverted FXPrice
     */
    @SneakyThrows
    private FXPrice invertFXPriceWithSpotNormalization(FXPrice prc,
            FXMarketDataElement spotMde) {
        if (spotMde != null) {
            // The clone receives the spot rates, so the caller's price is left unchanged.
            FXPrice clone = (FXPrice) prc.clone();

            // Use the spotMde to normalize the inverted rates relative to one another
            FXPrice spotFXPrc = spotMde.getFXPrice();
            // The pairs are compared by equality, which is order-sensitive, so spot quoted in the
            // other direction is inverted before its spot rates are copied.
            CurrencyPair spotCcyPair = getCurrencyPair(spotFXPrc);
            CurrencyPair ccyPair = getCurrencyPair(prc);
            // normalization between the spot rate and the forward points is done here.
            if (ccyPair.equals(spotCcyPair)) {
                // normalization between the spot rate and the forward points is done here.
                copySpotRates(spotFXPrc, clone);
                // Spot rates are copied while still in the price's own orientation, then the whole
                // price is inverted so spot and points invert together.
                return clone.getInverted();
            }

            FXPrice invertedSpotFXPrc = spotFXPrc.getInverted();
            // normalization between the spot rate and the forward points is done here.
            copySpotRates(invertedSpotFXPrc, clone);
            return clone.getInverted();
        }

        // Without a spot element the price is inverted as it stands, with no normalisation.
        return prc.getInverted();
    }

    /**
     * Normalizing the target fx Price by copying the spot rate as it was supplied.
     */
    private void copySpotRates(FXPrice source, FXPrice target) {
        // Only sides present in both prices are copied; forward points on the target are
        // untouched.
        if ((source.getBidFXRate() != null) && (target.getBidFXRate() != null)) {
            target.getBidFXRate().setSpotRate(source.getBidFXRate().getSpotRate());
        }
        if ((source.getOfferFXRate() != null) && (target.getOfferFXRate() != null)) {
            target.getOfferFXRate().setSpotRate(source.getOfferFXRate().getSpotRate());
        }
        if ((source.getMidFXRate() != null) && (target.getMidFXRate() != null)) {
            target.getMidFXRate().setSpotRate(source.getMidFXRate().getSpotRate());
        }
    }

}
