/*
 * Adds four plain double values to the inherited quote leg, each held in its own field with a
 * getter and setter that store any value as given, negative, NaN or infinite included.
 */
package com.galtaren.finance.dealing.fx;

import com.galtaren.finance.dealing.QuoteLegC;

/**
 * Implementation of extended FX quote leg.
 */
public class FXQuoteLegC extends QuoteLegC implements FXQuoteLeg {
	/**
	 * Like the other three fields, this reads 0.0 until its setter is called.
	 */
	private double quoteLimit;
	private double baseRate;
	private double spotSpread;
	private double pointsSpread;

	public double getQuoteLimit() {
		return quoteLimit;
	}

	public void setQuoteLimit(double val) {
		this.quoteLimit = val;
	}

	public double getBaseRate() {
		return baseRate;
	}

	public void setBaseRate(double baseRate) {
		this.baseRate = baseRate;
	}

	public double getSpotSpread() {
		return spotSpread;
	}

	public void setSpotSpread(double spotSpread) {
		this.spotSpread = spotSpread;
	}

	public double getPointsSpread() {
		return pointsSpread;
	}

	public void setPointsSpread(double pointsSpread) {
		this.pointsSpread = pointsSpread;
	}

}
