/*
 * Acts as a mid rate built on FXRateC whose precision getters each return one more than FXRateC
 * gives for the same basis. Its rate, spot and forward-points setters write the stored fields
 * directly.
 */
package com.galtaren.finance.fx;

public class FXMidRateC extends FXRateC implements FXMidRate {

    @Override
    public void setSpotRate(double rate) {
        setSpotRateField(rate);
    }

    @Override
    public void setBidSpotRate(double rate) {
        // Bid, offer and plain spot all write the same spot field, so whichever of the three is
        // called last wins.
        setSpotRateField(rate);
    }

    @Override
    public void setOfferSpotRate(double rate) {
        setSpotRateField(rate);
    }

    @Override
    public void setForwardPoints(double points) {
        setForwardPointsField(points);
    }

    @Override
    public void setRate(double rate) {
        setRateField(rate);
    }

    protected int getRateBasisInverseForwardRatePrecision(FXRateBasis fxRateBasis) {
        return super.getRateBasisInverseForwardRatePrecision(fxRateBasis) + 1;
    }

    protected int getRateBasisForwardRatePrecision(FXRateBasis fxRateBasis) {
        return super.getRateBasisForwardRatePrecision(fxRateBasis) + 1;
    }

    protected int getRateBasisSpotPrecision(FXRateBasis fxRateBasis) {
        return super.getRateBasisSpotPrecision(fxRateBasis) + 1;
    }

    protected int getRateBasisInverseSpotPrecision(FXRateBasis fxRateBasis) {
        return super.getRateBasisInverseSpotPrecision(fxRateBasis) + 1;
    }

}
