package com.galtaren.broker.price;

import com.galtaren.finance.fx.FXRateBasis;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.math.MathUtil;
import com.galtaren.user.Organization;
import com.galtaren.util.MathUtilC;

import java.math.BigDecimal;

/**
 * The RFSPriceC model class represents a broker quote price for a specific RFS request.
 * 
 */ 
public class RFSPriceC extends PriceC
{

    /** the spot rate. */
    private double spotRate;

    /** the forward points. */
    private double forwardPoints;

    /**
     * the end time of quote in seconds.
     */
    private int timeToLive;

    /**
     * The flag indicating whether rate should be treated as a bid or offer. false == treat as offer true == treat as bid
     */
    protected boolean isBidRate;

    /** the fx rate basis. */
    protected FXRateBasis rateBasis;

    /**
     * The original rate.
     */
    private double origRate;

    /**
     * The original spot rate.
     */
    private double origSpotRate;

    /**
     * The original forward points.
     */
    private double origForwardPoints;

    /** mid rate of quote. */
    private Double midRate;

    /** the log. */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * Create the broker model object.
     * 
     * @param rate the rate
     * @param spotRate the spot rate
     * @param forwardPoints the forward points
     * @param amount the rate quote amount
     * @param timeToLive the time left to trade
     * @param fxRateBasis the fx rate basis
     * @param isBidRate whether rate should be treated as a bid or offer (to counterparty)
     * @param organization the provider organization
     */
    public RFSPriceC(double rate, double spotRate, double forwardPoints, double amount,
        int timeToLive, FXRateBasis fxRateBasis, boolean isBidRate, Organization organization)
    {
        // A null organization gives an empty provider name rather than failing.
        super(rate, amount, organization == null ? "" : organization.getShortName());
        // rateBasis and isBidRate must be set before updateRates, because subclass overrides may
        // read them during construction.
        rateBasis = fxRateBasis;
        this.isBidRate = isBidRate;
        updateRates(rate, spotRate, forwardPoints);
        // The original rates capture the values as first quoted, before any spread or rounding, so
        // later adjustments can be compared against them.
        setOrigRates(rate, spotRate, forwardPoints);
        this.timeToLive = timeToLive;
        this.organization = organization;
    }

    /**
     * Checks if this is a bid rate.
     * 
     * @return true, if is bid rate
     */
    public boolean isBidRate()
    {
        return isBidRate;
    }

    /**
     * Gets the spot rate.
     * 
     * @return the spot rate
     */
    public double getSpotRate()
    {
        return spotRate;
    }

    /**
     * Sets the spot rate, which may have had spread and skew applied at this point.
     * 
     * @param spotRate the spot rate
     */
    public void setSpotRate(double spotRate)
    {
        this.spotRate = spotRate;
    }

    /**
     * Gets the forward points.
     * 
     * @return the forward points
     */
    public double getForwardPoints()
    {
        return forwardPoints;
    }

    /**
     * Sets the forward points, which may have had spread and skew applied at this point. Updates the price rate.
     * 
     * @param forwardPoints the forward points
     */
    public void setForwardPoints(double forwardPoints)
    {
        this.forwardPoints = forwardPoints;
        // With forward points present, rate is always spot plus points. This overrides whatever
        // rate was set just before.
        if (forwardPoints != 0)
        {
            // For example, spot 1.1000 plus points 0.0025 gives rate 1.1025.
            super.setRate(MathUtilC.add(spotRate, this.forwardPoints));
        }
        else
        {
            // With zero points, rate equals spot, so for spot a prior setRate call is overwritten.
            super.setRate(spotRate);
        }
    }

    /**
     * Gets the time to live of quote.
     * 
     * @return the time to live
     */
    public int getTimeToLive()
    {
        return timeToLive;
    }

    /**
     * Round spot rate based on price type.
     * 
     * @param rate the rate
     * @return the rounded spot rate
     */
    protected double roundSpotRate(double rate)
    {
        // With a null rate basis the rate is returned unrounded.
        if (rateBasis != null)
        {
            if (isBidRate)
            {
                // Bid rates round down and offer rates round up, so rounding never gives the
                // counterparty a better price. For example, a bid of 1.234567 at 4 digits gives
                // 1.2345.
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
     * Round forward rate based on price type.
     * 
     * @param rate the rate
     * @return the rounded forward rate
     */
    protected double roundForwardRate(double rate)
    {
        if (rateBasis != null)
        {
            if (isBidRate)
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
     * Update the rates.
     * 
     * @param rate the rate
     * @param spotRate the spot rate
     * @param forwardPoints the forward points
     */
    public void updateRates(double rate, double spotRate, double forwardPoints)
    {
        // The order matters: setForwardPoints runs last and recomputes rate from spot, so the rate
        // argument only sticks if it already equals spot plus points.
        setRate(rate);
        setSpotRate(spotRate);
        setForwardPoints(forwardPoints);
        if (log.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder(100);
            sb.append(getClass()).append(".updateRates: ");
            sb.append(" rate=").append(rate);
            sb.append(", spotRate=").append(spotRate);
            sb.append(", forwardPoints=").append(forwardPoints);
            log.debug(sb.toString());
        }
    }

    /**
     * Set the original rates.
     * 
     * @param rate the rate
     * @param spotRate the spot rate
     * @param forwardPoints the forward points
     */
    public void setOrigRates(double rate, double spotRate, double forwardPoints)
    {
        // The array layout is index 0 for rate, 1 for spot, 2 for forward points. getOrigRates
        // returns the same layout.
        double[] origRates = new double[3];
        origRates[0] = rate;
        origRates[1] = spotRate;
        origRates[2] = forwardPoints;
        setOrigRates(origRates);
    }

    /**
     * Set the original rate array.
     * 
     * @param origRates the original rate array
     */
    public void setOrigRates(double[] origRates)
    {
        // The array must hold at least three entries.
        origRate = origRates[0];
        origSpotRate = origRates[1];
        origForwardPoints = origRates[2];
    }

    /**
     * Gets the original rate array.
     * 
     * @return the original rate array
     */
    public double[] getOrigRates()
    {
        // Returns a fresh array each time, so callers cannot modify the stored originals.
        double[] origRates = new double[3];
        origRates[0] = origRate;
        origRates[1] = origSpotRate;
        origRates[2] = origForwardPoints;
        return origRates;
    }

    /**
     * Sets the mid rate on the quote.
     * 
     * @param midRate the mid FX rate
     */
    public void setMidRate(Double midRate)
    {
        this.midRate = midRate;
    }

    /**
     * Gets the mid rate on the quote.
     * 
     * @return Double the mid FX rate
     */
    public Double getMidRate()
    {
        return midRate;
    }

    /**
     * Ensures rates are rounded to desired decimal places.
     * Bid rates are rounded down and offer rates rounded up.
     */
    public void roundRates()
    {
        // Spot must be rounded first, because setForwardPoints derives rate from the spot already
        // stored.
        setSpotRate(roundSpotRate(getSpotRate()));
        setForwardPoints(roundForwardRate(getForwardPoints()));
        // Sets rate explicitly from the rounded parts. This also covers zero points, where
        // setForwardPoints already used spot.
        setRate(MathUtilC.add(getSpotRate(), getForwardPoints()));
        if (log.isDebugEnabled())
        {
            StringBuilder sb = new StringBuilder(100);
            sb.append(getClass()).append(".roundRates: ");
            sb.append(" rate=").append(getRate());
            sb.append(", spotRate=").append(spotRate);
            sb.append(", forwardPoints=").append(forwardPoints);
            log.debug(sb.toString());
        }
    }

    /**
     * Gets the short string representation.
     * 
     * @return the short string
     */
    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder(200);
        s.append(super.toString());
        s.append('{');
        s.append("spotRate=").append(spotRate);
        s.append(", forwardPoints=").append(forwardPoints);
        s.append(", timeToLive=").append(timeToLive);
        s.append(", isBidRate=").append(isBidRate);
        s.append('}');
        return s.toString();
    }

}
