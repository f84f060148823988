/*
 * Holds spread settings for two stages, pre and post. Each stage has its own mode and calculation
 * basis, stored as integer ids, along with bid, offer and one-way amounts, and both stages share a
 * single mid value. Every side getter checks the stage's mode first: a disabled mode gives zero,
 * MIDONLY halves the mid value, and otherwise the isBid flag picks the bid or offer amount.
 * getSpreadSimple returns this object for the pre stage, or a TenorPostSpreadProxyC around it for
 * the post stage.
 */
package com.galtaren.broker.model;

import com.galtaren.persistence.EntityC;

public class SpreadC extends EntityC implements Spread {
    /**
     * Modes are kept as ids and converted on every read. Both stages start DISABLED, so every side
     * getter returns 0.0 until a mode is set.
     */
    private int type = SpreadType.DISABLED.getId();
    private int typePost = SpreadType.DISABLED.getId();
    private int calculationBasis = CalculationBasis.PIPS.getId();
    private int calculationPostBasis = CalculationBasis.PIPS.getId();
    
    private double bidSpread;
    private double offerSpread; 
    private double bidPostSpread;
    private double offerPostSpread;
    /**
     * Only one mid value exists; both the pre and the post MIDONLY paths halve it.
     */
    private double midSpread;
    
    private double oneWaySpread;
    private double oneWayPostSpread;
    private boolean spreadPreserved;
    
    /**
     * Returns null when the stored id has no SpreadType, because the id lookup yields null for an
     * unknown id. Any exception is logged with this object and the id, and null is returned after
     * that too.
     */
    protected SpreadType getSpreadType(int st) {
        try {
            return SpreadType.valueOf(st);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(" unable to get spread type ").append(st);
            log.error(sb.toString(), e);
        }
        return null;
    }
    
    public SpreadType getType() {
        return getSpreadType(type);
    }

    /**
     * The argument must be non-null, since only its id is read and kept.
     */
    public void setType(SpreadType type) {
        this.type = type.getId();
    }

    public SpreadType getTypePost() {
        return getSpreadType(typePost);
    }
    
    public void setTypePost(SpreadType type) {
        this.typePost = type.getId();
    }

    protected CalculationBasis getCalculationBasis(int basis) {
        try {
            return CalculationBasis.valueOf(basis);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder(100);
            sb.append(this).append(" unable to get calculation basis ").append(basis);
            log.error(sb.toString(), e);
        }
        return null;
    }
    
    public CalculationBasis getCalculationBasis() {
        return getCalculationBasis(calculationBasis);
    }
    
    public void setCalculationBasis(CalculationBasis calculationBasis) {
        this.calculationBasis = calculationBasis.getId();
    }
    
    public CalculationBasis getCalculationPostBasis() {
        return getCalculationBasis(calculationPostBasis);
    }
    
    public void setCalculationPostBasis(CalculationBasis calculationPostBasis) {
        this.calculationPostBasis = calculationPostBasis.getId();
    }
    
    public double getBidSpread() {
        return bidSpread;
    }

    public void setBidSpread(double bidSpread) {
        this.bidSpread = bidSpread;
    }

    public double getOfferSpread() {
        return offerSpread;
    }

    public void setOfferSpread(double offerSpread) {
        this.offerSpread = offerSpread;
    }

    public double getBidPostSpread() {
        return bidPostSpread;
    }

    public void setBidPostSpread(double bidPostSpread) {
        this.bidPostSpread = bidPostSpread;
    }

    public double getOfferPostSpread() {
        return offerPostSpread;
    }

    public void setOfferPostSpread(double offerPostSpread) {
        this.offerPostSpread = offerPostSpread;
    }
    
    public double getMidSpread() {
        return midSpread;
    }

    public void setMidSpread(double midSpread) {
        this.midSpread = midSpread;
    }

    public double getOneWaySpread() {
        return oneWaySpread;
    }

    public void setOneWaySpread(double oneWaySpread) {
        this.oneWaySpread = oneWaySpread;
    }

    public double getOneWayPostSpread() {
        return oneWayPostSpread;
    }

    public void setOneWayPostSpread(double oneWayPostSpread) {
        this.oneWayPostSpread = oneWayPostSpread;
    }
    
    public boolean isSpreadPreserved() {
        return spreadPreserved;
    }

    public void setSpreadPreserved(boolean spreadPreserved) {
        this.spreadPreserved = spreadPreserved;
    }

    /**
     * Modes are tested in the order DISABLED, MIDONLY, then bid/offer. With a mid of 3.0 in
     * MIDONLY mode, each side gets 1.5. An id with no SpreadType reads as null and falls through
     * to the bid/offer branch.
     */
    public double getSpreadSide(boolean isBid) {
        if (getType() == SpreadType.DISABLED) {
            return 0.0;
        } else {
            if (getType() == SpreadType.MIDONLY) {
                return getMidSpread() / 2.0;
            } else {
                return isBid ? getBidSpread() : getOfferSpread();
            }
        }
    }
    
    /**
     * Unlike the pre side, this has no MIDONLY branch: any post mode other than DISABLED returns
     * the bid or offer post value.
     */
    public double getSpreadPostSide(boolean isBid) {
        if (getTypePost() == SpreadType.DISABLED) {
            return 0.0;
        } else {
            return isBid ? getBidPostSpread() : getOfferPostSpread();
        }
    }

    /**
     * A one-way request takes the single one-way value whatever the mode, but DISABLED is checked
     * first and still returns 0.0.
     */
    public double getSideSpreadForIsOneWay(boolean isBid, boolean isOneWayRequest) {
        if (getType() == SpreadType.DISABLED) {
            return 0.0;
        } else {
            if (isOneWayRequest) {
                return getOneWaySpread();
            } else {
                if (getType() == SpreadType.MIDONLY) {
                    return getMidSpread() / 2.0;
                } else {
                    return isBid ? getBidSpread() : getOfferSpread();
                }
            }
        }
    }
    
    /**
     * MIDONLY on the post stage reads the shared mid value, halved, since no separate post mid is
     * stored.
     */
    public double getSidePostSpreadForIsOneWay(boolean isBid, boolean isOneWayRequest) {
        if (getTypePost() == SpreadType.DISABLED) {
            return 0.0;
        } else {
            if (isOneWayRequest) {
                return getOneWayPostSpread();
            } else {
                if (getTypePost() == SpreadType.MIDONLY) {
                    return getMidSpread() / 2.0;
                } else {
                    return isBid ? getBidPostSpread() : getOfferPostSpread();
                }
            }
        }
    }
    
    public SpreadSimple getSpreadSimple(boolean isPre) {
        return isPre ? this : new TenorPostSpreadProxyC(this);
    }

    /**
     * Every field declared here is a primitive, so the clone shares no state through them;
     * resetTransients runs on the copy only.
     */
    public SpreadC persistableCopy() throws CloneNotSupportedException {
        SpreadC c =  (SpreadC)super.clone();
        c.resetTransients();
        return c;
    }
}
