package com.galtaren.broker.price;

import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.math.MathUtil;
import com.galtaren.user.Organization;
import com.galtaren.util.MathUtilC;

import java.math.BigDecimal;

/**
 * The SwapPrice model class represents the details of a swap RFS price.
 * 
 */
public class SwapPriceC extends RFSPriceC
{

    /** the far amount. */
    private double farAmount;

    /** the far rate. */
    private double farRate;

    /** the far spot rate. */
    private double farSpotRate;

    /** the far forward points. */
    private double farForwardPoints;

    /**
     * The flag indicating whether rate should be treated as a bid or offer. false == treat as offer true == treat as bid.
     */
    private boolean isFarBidRate;

    /**
     * The flag indicating whether this is a firm swap rate with concurrent ability to hedge both legs.
     */
    private boolean isFSR;

    /**
     * The original far rate.
     */
    private double origFarRate;

    /**
     * The original far spot rate.
     */
    private double origFarSpotRate;

    /**
     * The original far forward points.
     */
    private double origFarForwardPoints;

    /** mid rate of far quote. */
    private Double farMidRate;

    /**
     * Create the broker model object.
     * @param rate the rate
     * @param farRate the far rate
     * @param spotRate the spot rate
     * @param farSpotRate the far spot rate
     * @param forwardPoints the forward points
     * @param farForwardPoints the far forward points
     * @param amount the amount of the swap required
     * @param farAmount the amount on the forward leg
     * @param timeToLive the time left to trade
     * @param fxRateBasis the fx rate basis
     * @param isBidRate whether rate should be treated as a bid or offer (to counterparty)
     * @param organization the provider organization
     * @param isFSR whether this is a firm swap rate with concurrent ability to hedge both legs
     */
    public SwapPriceC(double rate, double farRate, double spotRate, double farSpotRate, double forwardPoints,
        double farForwardPoints, double amount, double farAmount, int timeToLive, FXRateBasis fxRateBasis,
        boolean isBidRate, Organization organization, boolean isFSR)
    {
        super(rate, spotRate, forwardPoints, amount, timeToLive, fxRateBasis, isBidRate, organization);
        // The far leg is on the opposite side of the near leg, so the two legs round in opposite
        // directions.
        this.isFarBidRate = !isBidRate; // by default, far side is on opposite sense of near side
        this.farAmount = farAmount;
        this.isFSR = isFSR;
        // The near rates are set again after the superclass did so, and the far rates depend on
        // the near rates being set.
        updateRates(rate, spotRate, forwardPoints);
        updateFarRates(farRate, farSpotRate, farForwardPoints);
        setOrigRates(rate, spotRate, forwardPoints);
        setOrigFarRates(farRate, farSpotRate, farForwardPoints);
    }

    /**
     * Gets the far rate.
     * 
     * @return the far rate
     */
    public double getFarRate()
    {
        return farRate;
    }

    /**
     * Sets the far rate.
     * 
     * @param farRate the far rate
     */
    public void setFarRate(double farRate)
    {
        this.farRate = farRate;
    }

    /**
     * Gets the far spot rate.
     * 
     * @return the far spot rate
     */
    public double getFarSpotRate()
    {
        return farSpotRate;
    }

    /**
     * Sets the far spot rate.
     * 
     * @param farSpotRate the far spot rate
     */
    public void setFarSpotRate(double farSpotRate)
    {
        this.farSpotRate = farSpotRate;
    }

    /**
     * Gets the far forward points.
     * 
     * @return the far forward points
     */
    public double getFarForwardPoints()
    {
        return farForwardPoints;
    }

    /**
     * Sets the far forward points.
     * 
     * @param farForwardPoints the far forward points
     */
    public void setFarForwardPoints(double farForwardPoints)
    {
        this.farForwardPoints = farForwardPoints;
        // Far rate is always far spot plus far points, even when the points are zero, unlike the
        // near setter.
        farRate = MathUtilC.add(farSpotRate, this.farForwardPoints);
    }

    /**
     * Gets the far amount.
     * 
     * @return the far amount
     */
    public double getFarAmount()
    {
        return farAmount;
    }

    /**
     * Sets the far amount.
     * 
     * @param farAmount the far amount
     */
    public void setFarAmount(double farAmount)
    {
        this.farAmount = farAmount;
    }

    /**
     * Gets the near rate.
     * 
     * @return the near rate
     */
    public double getNearRate()
    {
        return super.getRate();
    }

    /**
     * Sets the near rate.
     * 
     * @param rate the near rate
     */
    public void setNearRate(double rate)
    {
        super.setRate(rate);
    }

    /**
     * Gets the swap points, the far forward points less the near forward points.
     * 
     * @return the swap points
     */
    public double getRate()
    {
        // Swap points, for example far points 0.0050 minus near points 0.0020, give 0.0030.
        // getRate therefore does not return the near all-in rate; use getNearRate for that.
        return MathUtilC.subtract(farForwardPoints, super.getForwardPoints());
    }

    /**
     * Round far forward rate based on price type.
     * 
     * @param rate the rate
     * @return the rounded far forward rate
     */
    protected double roundFarForwardRate(double rate)
    {
        if (rateBasis != null)
        {
            if (isFarBidRate)
            {
                rate = MathUtil.round(rate, rateBasis.getForwardRatePrecision(), BigDecimal.ROUND_FLOOR);
            }
            else
            {
                rate = MathUtil.round(rate, rateBasis.getForwardRatePrecision(), BigDecimal.ROUND_CEILING);
            }
        }
        return rate;
    }

    /**
     * Update the far rates.
     * 
     * @param farRate the far rate
     * @param farSpotRate the far spot rate
     * @param farForwardPoints the far forward points
     */
    public void updateFarRates(double farRate, double farSpotRate, double farForwardPoints)
    {
        setFarRate(farRate);
        setFarSpotRate(farSpotRate);
        setFarForwardPoints(farForwardPoints);
        if (log.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder(100);
            sb.append(getClass()).append(".updateFarRates: ");
            sb.append(", getNearRate()=").append(getNearRate());
            sb.append(", getSpotRate()=").append(getSpotRate());
            sb.append(", getForwardPoints()=").append(getForwardPoints());
            sb.append(", farRate=").append(farRate);
            sb.append(", farSpotRate=").append(farSpotRate);
            sb.append(", farForwardPoints=").append(farForwardPoints);
            log.debug(sb.toString());
        }
    }

    /**
     * Round spot rate based on price type.
     * 
     * @param rate the rate
     * @return the rounded spot rate
     */
    protected double roundSpotRate(double rate)
    {
        if (rateBasis != null)
        {
            // The spot side follows the larger leg: for a bid swap, spot is a bid when near is at
            // least far, and for an offer swap, spot is a bid when far is bigger than near.
            if (isSpotRateBid())
            {
                rate = MathUtil.round(rate, rateBasis.getSpotPrecision(), BigDecimal.ROUND_FLOOR);
            }
            else
            {
                rate = MathUtil.round(rate, rateBasis.getSpotPrecision(), BigDecimal.ROUND_CEILING);
            }
        }
        return rate;
    }

    /**
     * Ensures rates are rounded to desired decimal places. Bid rates are rounded down and offer rates rounded up.
     */
    public void roundRates()
    {
        setSpotRate(roundSpotRate(getSpotRate()));
        setForwardPoints(roundForwardRate(getForwardPoints()));
        setNearRate(MathUtilC.add(getSpotRate(), getForwardPoints()));
        // second spot is same as first spot, as spot always same
        setFarSpotRate(getSpotRate());
        // The far points round by the far leg's own side, which is opposite to the near side by
        // default.
        setFarForwardPoints(roundFarForwardRate(getFarForwardPoints()));
        setFarRate(MathUtilC.add(getFarSpotRate(), getFarForwardPoints()));
        if (log.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder(100);
            sb.append(getClass()).append(".roundRates: ");
            sb.append(" nearRate=").append(getNearRate());
            sb.append(", spotRate=").append(getSpotRate());
            sb.append(", forwardPoints=").append(getForwardPoints());
            sb.append(", farRate=").append(getFarRate());
            sb.append(", farSpotRate=").append(getFarSpotRate());
            sb.append(", farForwardPoints=").append(getFarForwardPoints());
            sb.append(", rate=").append(getRate());
            log.debug(sb.toString());
        }
    }

    /**
     * Determines if the spot rate should be a bid rate based on comparison of near amount and far amount.
     * 
     * @return true, if is spot rate bid
     */
    public boolean isSpotRateBid()
    {
        // With equal amounts this follows isBidRate.
        return (isBidRate && getAmount() >= getFarAmount()) || (!isBidRate && getFarAmount() > getAmount());
    }

    /**
     * Checks if is there a mis-match between near and far amounts.
     * 
     * @return true, if is mis match
     */
    public boolean isMisMatch()
    {
        return getFarAmount() != getAmount();
    }

    /**
     * Is this a firm swap rate with concurrent ability to hedge both legs?.
     * 
     * @return true if is firm swap rate
     */
    public boolean isFSR()
    {
        return isFSR;
    }

    /**
     * Gets the short string representation.
     * 
     * @return the short string
     */
    public String toString()
    {
        StringBuilder s = new StringBuilder(200);
        s.append(super.toString());
        s.append('{');
        s.append("farRate=").append(farRate);
        s.append(", farSpotRate=").append(farSpotRate);
        s.append(", farForwardPoints=").append(farForwardPoints);
        s.append(", swapPoints=").append(getRate());
        s.append(", isFSR=").append(isFSR());
        s.append('}');
        return s.toString();
    }

    /**
     * Set the original far rates.
     * 
     * @param rate the rate
     * @param spotRate the spot rate
     * @param forwardPoints the forward points
     */
    public void setOrigFarRates(double rate, double spotRate, double forwardPoints)
    {
        double[] origRates = new double[3];
        origRates[0] = rate;
        origRates[1] = spotRate;
        origRates[2] = forwardPoints;
        setOrigFarRates(origRates);
    }

    /**
     * Set the original far rate array.
     * 
     * @param origFarRates the original rate array
     */
    public void setOrigFarRates(double[] origFarRates)
    {
        origFarRate = origFarRates[0];
        origFarSpotRate = origFarRates[1];
        origFarForwardPoints = origFarRates[2];
    }

    /**
     * Gets the original far rate array.
     * 
     * @return the original far rate array
     */
    public double[] getOrigFarRates()
    {
        double[] origRates = new double[3];
        origRates[0] = origFarRate;
        origRates[1] = origFarSpotRate;
        origRates[2] = origFarForwardPoints;
        return origRates;
    }
    
    
    /**
     * Sets the mid rate on the far leg.
     * 
     * @param farMidRate the mid FX rate
     */
    public void setFarMidRate(Double farMidRate)
    {
        this.farMidRate = farMidRate;
    }

    /**
     * Gets the mid rate on the far leg.
     * 
     * @return Double the far mid FX rate
     */
    public Double getFarMidRate()
    {
        return farMidRate;
    }
}
