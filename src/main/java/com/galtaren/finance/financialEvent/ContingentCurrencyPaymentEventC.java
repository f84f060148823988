package com.galtaren.finance.financialEvent;

import com.galtaren.finance.fx.FXFactory;
import com.galtaren.finance.fx.FXRate;

/**
 * Representation of a currency option.
 */
public class ContingentCurrencyPaymentEventC extends ContingentPaymentEventC implements ContingentCurrencyPaymentEvent
{
	/** Strike for the option */
	private FXRate strikeFXRate = FXFactory.newFXRate();

	/** Returns the ContingentCurrencyPaymentEvent's StrikeFXRate value */
	public FXRate getStrikeFXRate()
    {
        return strikeFXRate;
    }

	/** Returns the strike price taken from the StrikeFXRate */
	public double getStrikePrice()
    {
        // Reads from the FXRate object rather than the strikePrice field kept by the superclass.
        return getStrikeFXRate().getRate();
    }

    /**
     * Sets the strikeFXRate
     * 
     * @param strikeRate,
     *            FX rate for the strike price.
     */
    public void setStrikeFXRate(FXRate strikeRate)
    {
        strikeFXRate = strikeRate;
    }

	/**
	 * Sets the strike price and the rate of the StrikeFXRate
	 * 
	 * @param strikePrice - Fx rate to execute on strike price.
	 */
	public void setStrikePrice(double strikePrice)
    {
        super.setStrikePrice(strikePrice);
        // Both the superclass field and the FX rate are updated, so getStrikePrice here and
        // super.getStrikePrice stay in step.
        getStrikeFXRate().setRate(strikePrice);
    }

}
