package com.galtaren.finance.volatility;

/**
 *  The Strike-to-Volatility mapping, for a specified tenor.
 *   Used for  retrieving Volatilities out of the 
 *   VolatilitySurface class.
 */
public class StrikeVolPair  {

    /**
     * Both values default to 0.0 until they are set.
     */
    protected double strike = 0.0;
    protected double volatility = 0.0;

/**  Accessor for the strike.
 * @return double
 */
public double getStrike() {
	return strike;
}

/**
 * Accessor for the volatility.
 * @return double
 */
public double getVolatility() {
	return volatility;
}

/**  Sets the strike.
 * @param s  double
 */
public void setStrike(double s) {
	strike = s;
}

/**
 * Sets the volatility.
 * @param v double
 */
public void setVolatility(double v) {
	volatility = v;
}

}
