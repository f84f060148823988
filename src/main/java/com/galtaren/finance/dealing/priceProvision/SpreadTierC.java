/*
 * Persistent tier of a price provision rule: an amount range from low to high, with bid, offer and
 * mid spread values, a bid/offer mode flag and the spread calculator to apply within that range.
 * Only the rule link goes through a value holder; every other field is a plain value stored as
 * given, with no check that low does not exceed high.
 */
package com.galtaren.finance.dealing.priceProvision;

import com.galtaren.finance.price.SpreadPriceTypeCalculator;
import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Implements spread tier, used to determine the spread values based on tier range.
 *
 */
public class SpreadTierC extends EntityC implements SpreadTier
{
    private ValueHolderInterface priceProvisionRule = null;
    /**
     * Kept as a direct reference, not behind a value holder like the rule.
     */
    private SpreadPriceTypeCalculator spreadCalculator;
    private double lowTierAmount;
    private double highTierAmount;
    private int bidOfferMode;
    private double bidSpreadValue;
    private double offerSpreadValue;
    private double midSpreadValue;

    public SpreadTierC()
    {
        // Created empty so that getPriceProvisionRule returns null, rather than failing, until a
        // rule is set.
        priceProvisionRule = new ValueHolder();
    }


    public PriceProvisionRule getPriceProvisionRule()
    {
        return (PriceProvisionRule) priceProvisionRule.getValue();
    }

    public void setPriceProvisionRule(PriceProvisionRule priceProvisionRule)
    {
        this.priceProvisionRule.setValue(priceProvisionRule);
    }

    public SpreadPriceTypeCalculator getSpreadCalculator()
    {
        return spreadCalculator;
    }

    public void setSpreadCalculator(SpreadPriceTypeCalculator spreadCalculator)
    {
        this.spreadCalculator = spreadCalculator;
    }

    public double getLowTierAmount()
    {
        return lowTierAmount;
    }

    public void setLowTierAmount(double lowTierAmount)
    {
        this.lowTierAmount = lowTierAmount;
    }

    public double getHighTierAmount()
    {
        return highTierAmount;
    }

    public void setHighTierAmount(double highTierAmount)
    {
        this.highTierAmount = highTierAmount;
    }

    public int getBidOfferMode()
    {
        return bidOfferMode;
    }

    /**
     * Stored as given; no range of modes is checked here.
     */
    public void setBidOfferMode(int bidOfferMode)
    {
        this.bidOfferMode = bidOfferMode;
    }

    public double getBidSpreadValue()
    {
        return bidSpreadValue;
    }

    public void setBidSpreadValue(double bidSpreadValue)
    {
        this.bidSpreadValue = bidSpreadValue;
    }

    public double getOfferSpreadValue()
    {
        return offerSpreadValue;
    }

    public void setOfferSpreadValue(double offerSpreadValue)
    {
        this.offerSpreadValue = offerSpreadValue;
    }

	public double getMidSpreadValue()
	{
		return midSpreadValue;
	}

	/**
	 * The mid spread is held separately and is not derived from the bid and offer values.
	 */
	public void setMidSpreadValue(double midSpreadValue)
	{
		this.midSpreadValue = midSpreadValue;
	}
}
