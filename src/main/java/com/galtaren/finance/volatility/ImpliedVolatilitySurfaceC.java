package com.galtaren.finance.volatility;

import com.galtaren.exception.IdcUnimplementedException;
import com.galtaren.finance.curve.CurveFactory;
import com.galtaren.finance.curve.DatePeriodDoubleCurvePoint;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.marketData.MarketDataElementC;
import com.galtaren.finance.marketData.MarketDataElementMask;
import com.galtaren.finance.pricing.OptionPricingParameter;
import com.galtaren.time.DatePeriod;

import java.util.Vector;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The surface keeps its ATM points and correction points in two Vectors held in value holders, and
 * it mirrors them into the interpolator owned by the surface definition. Every change to a Vector
 * must also reach the interpolator, or volatility lookups will use stale data. Without a
 * definition there is no interpolator, and only the Vectors change.
 */
public class ImpliedVolatilitySurfaceC extends MarketDataElementC implements ImpliedVolatilitySurface {

    /**
     * The instrument which data on the surface refers to.
     */
    protected ValueHolderInterface instrument;

    /**
     * volatility interpolator
     */
    protected VolatilitySurfaceInterpolator volInterpolator;

    /**
     * Persistent instance of the volatility surface definition.
     */
    protected ValueHolderInterface volSurfaceDef;

    /**
     * The col of DatePeriodDoubleCurvePoints which represent at the money vols for
     * defined tenors.
     */
    protected ValueHolderInterface datePeriodDoubleCurvePointsHolder;
    /**
     * The Vector of VolatilityCorrectionPoints that define this volatility surface by their delta against the
     * reference ATM vol for their tenor.
     */
    protected ValueHolderInterface correctionPointsHolder;


    /**
     * Creates an empty ImpliedVolatilitySurface.
     */
    public ImpliedVolatilitySurfaceC() {
        super();

        // The holders start with empty Vectors, so the loops below never see a null list unless a
        // setter installs a holder without one.
        datePeriodDoubleCurvePointsHolder = new ValueHolder(new Vector());

        correctionPointsHolder = new ValueHolder(new Vector());

        instrument = new ValueHolder();

        volSurfaceDef = new ValueHolder();
    }

    /**
	 * Adds an at-the-money volatility curve point.
	 * 
	 * @param curve
	 * 
	 */
	public void add(DatePeriodDoubleCurvePoint curve) {

		// The point is stored first, replacing any point with the same tenor, and only then handed
		// to the interpolator. The interpolator's own handling of a duplicate tenor is not
		// controlled here.
		replaceATMCurvePoint(curve);

		if (getVolatilityInterpolator() != null) {
			getVolatilityInterpolator().add(curve);
		}
	}

	/**
	 * Add a strike volatility correction point
	 * 
	 * @param volatilityCorstrikeQuote
	 */
	public void add(VolatilityCorrectionPoint volatilityCorstrikeQuote) {

		// A point whose tenor and strike correction are both equal to an existing point's replaces
		// it in the Vector. Strike corrections are compared with exact double equality.
		replaceCorrectionPoint(volatilityCorstrikeQuote);

		if (getVolatilityInterpolator() != null) {
			getVolatilityInterpolator().add(volatilityCorstrikeQuote);
		}
	}

	/**
	 * checks the volatility surface's integrity. Generally, this method is
	 * empty unless overridden.
	 * 
	 */
	protected void checkVolatilitySurfaceIntegrity() {
	}

	/**
     * Removes all points from the surface and resets the interpolator.
     */
    public void clear() {
        // Both Vectors are emptied before the interpolator is rebuilt, so the rebuild loads no
        // points. Without a definition, only the Vectors are emptied.
        Vector curvePoints;

        curvePoints = (Vector) getDatePeriodDoubleCurvePointsHolder().getValue();
        curvePoints.removeAllElements();

        curvePoints = (Vector) getVolatilityCorrectionPointsHolder().getValue();
        curvePoints.removeAllElements();

        initializeInterpolator(getVolatilityInterpolator());

    }

    /**
	 * Computes the atthemoney strike for the option param.
	 * 
	 * @return double
	 * @param optionParam
	 *            com.galtaren.finance.pricing.OptionPricingParameter
	 */
	protected double computeATMStrikePrice(OptionPricingParameter optionParam) {
		double atmStrikePrice;
		// The ATM strike is taken to be the forward, which matches the at-the-money point that
		// DeltaCorrectionC builds.
		atmStrikePrice = optionParam.getF();
		return atmStrikePrice;
	}

	/**
     * Returns the atm volatility for a tenor along the volatility surface.
     *
     * @return double
     * @param tenor com.galtaren.time.DatePeriod
     */
    public double getAtTheMoneyVolatility(DatePeriod tenor) {

        // Returns 0.0 when no point has a matching tenor, and the first match wins. Callers cannot
        // tell a missing tenor from a stored zero volatility.
        double vol = 0.0;
        Vector points = (Vector) getDatePeriodDoubleCurvePointsHolder().getValue();
        for (int i = 0; i < points.size(); i++) {
            DatePeriodDoubleCurvePoint currentPoint = (DatePeriodDoubleCurvePoint) points.elementAt(i);
            if (currentPoint.getDatePeriod().isSameAs(tenor)) {
                vol = currentPoint.getValue();
                break;
            }
        }

        return vol;
    }
    /**
     * Accessor for the datePeriodDoubleCurvePointsHolder attribute.
     *
     * @return ValueHolderInterface
     */
    public ValueHolderInterface getDatePeriodDoubleCurvePointsHolder() {
        return datePeriodDoubleCurvePointsHolder;
    }
    /**
     * Accessor for the instrument.
     *
     * @return Instrument
     */
    public Instrument getInstrument() {
        return (Instrument) instrument.getValue();
    }
    /**
     * no dependency
     *
     * @return null
     */
    public MarketDataElementMask getMarketDataElementMask() {
        return null;
    }

    /**
	 * Method to get the strike correction at a specific tenor and strike.
	 * 
	 * Note: getStrikeCorrection uses the strike correction quote to find the
	 * strike correction quote point for a particular strike correction and
	 * tenor
	 *  
	 * @param volatilityTenor
	 * @param strikeCorrection
	 * @return Strike correction quote point
	 */
	public VolatilityCorrectionPoint getStrikeCorrection(DatePeriod volatilityTenor, double strikeCorrection) {

        // The loop does not stop at a match, so if several points share the strike correction, the
        // last one is returned. Returns null when none match. The comparison is exact double
        // equality, so a value that has been recomputed may not match.
        VolatilityCorrectionPoint ret = null;

		Vector points = getStrikeCorrections(volatilityTenor);
		for (int i = 0; i < points.size(); i++) {
			VolatilityCorrectionPoint currentPoint = (VolatilityCorrectionPoint) points.elementAt(i);
			if (currentPoint.getStrikeCorrection() == strikeCorrection) {
				ret = currentPoint;
			}
		}
		return ret;
	}

	/**
	 * Returns all of the correction points of the surface.
	 * 
	 * @return java.util.Vector
	 */
	public Vector getStrikeCorrections() {
		// This is the live Vector, not a copy. Changing it directly bypasses the interpolator.
		return (Vector) getVolatilityCorrectionPointsHolder().getValue();
	}

	/**
     * Returns the strike correction structure for a specific tenor.
     *
     * @return java.util.Vector
     */
    public Vector getStrikeCorrections(DatePeriod volatilityTenor) {

        // Builds a new Vector of the points whose tenor matches, in stored order. The result is
        // empty when none match.
        Vector points = (Vector) getVolatilityCorrectionPointsHolder().getValue();
        Vector ret = new Vector(points.size());

        for (int i = 0; i < points.size(); i++) {
            VolatilityCorrectionPoint currentPoint = (VolatilityCorrectionPoint) points.elementAt(i);
            if (currentPoint.getTenor().isSameAs(volatilityTenor)) {
                ret.addElement(currentPoint);
            }
        }
        return ret;
    }

    /**
     * Gets an vector of DatePeriods that represent volatility tenor definition
     * dates for a ImpliedVolatilitySurface.
     *
     * @return
     */
    public Vector getTenors() {
        // Tenors come back in the same order as the ATM points are stored.
        Vector points = (Vector) getDatePeriodDoubleCurvePointsHolder().getValue();
        Vector ret = new Vector(points.size());

        for (int i = 0; i < points.size(); i++) {
            DatePeriodDoubleCurvePoint currentPoint = (DatePeriodDoubleCurvePoint) points.elementAt(i);
            ret.addElement(currentPoint.getDatePeriod());
        }
        return ret;
    }

    /** Get the volatility for a specific strike correction and tenor.
     *
     * @return volatility at strike and tenor
     * @param tenor expiry
     * @param strikeCorrection correction to apply to tenor-defined at-the-money
     */
    public double getVolatility(DatePeriod tenor, double strikeCorrection) {
        // This throws a NullPointerException when the surface has no definition, because the
        // interpolator is then null.
        return getVolatilityInterpolator().interpolate(strikeCorrection, tenor);
    }

    /**
     * Gets the volatility value for optionParams.
     *
     * @return double
     * @param optionParam finance.pricing.OptionPricingParameter
     */
    public double getVolatility(OptionPricingParameter optionParam) {

        double atmStrike = computeATMStrikePrice(optionParam);

        return getVolatility(optionParam, atmStrike);
    }

    /**
	 * Gets the volatility value for an strike volatility correction tenor pair.
	 * Note: The period from the valuation date to the end date is used as the
	 * volatility tenor in this version of the call.
	 * 
	 * @return double
	 * @param optionParam
	 *            finance.pricing.OptionPricingParameter
	 * @param atmStrike
	 *            double
	 */
	public double getVolatility(OptionPricingParameter optionParam, double atmStrike) {
		// The tenor runs from the valuation date to the end date, not from the start date.
		double volatility = 0;

		// tenor to use for implied vol surface is the valuation date to the
		// instrument end date.
		DatePeriod tenor = optionParam.getValuationDate().datePeriodTo(optionParam.getEndDate());

		// Sigma is set on the caller's parameter object to the ATM volatility for this tenor,
		// which is 0.0 if the tenor is missing. This must happen before the correction is
		// computed, because the delta convention reads sigma. The change stays on the caller's
		// object after the call returns.
		optionParam.setSigma(getAtTheMoneyVolatility(tenor));

		// get the strike volatility correction from the correction calculator
		double strikeCorrection = getVolatilityCorrectionCalculator().computeStrikeCorrectionValue(optionParam,
				atmStrike);

		// perform a surface integrity check, implementation is in subclass
		checkVolatilitySurfaceIntegrity();

		// The correction value must use the same convention as the correction points stored on
		// this surface.
		volatility = getVolatility(tenor, strikeCorrection);

		return volatility;
	}

	/**
     * Accessor for the volatilityCorrectionCalculator
     *
     * @return VolatilityCorrectionCalculator
     */
    public VolatilityCorrectionCalculator getVolatilityCorrectionCalculator() {
        // This throws a NullPointerException when no definition is set.
        return getVolatilitySurfaceDefinition().getVolatilityCorrectionCalculator();
    }

    /**
     * Accessor for the volatilityCorrectionPointsHolder attribute.
     *
     * @return ValueHolderInterface
     */
    public ValueHolderInterface getVolatilityCorrectionPointsHolder() {
        return correctionPointsHolder;
    }

    /**
     * Accesses the volatility interpolator. The value may be null if the surface is not properly configured.
     *
     * @return VolatilitySurfaceInterpolator
     */
    public VolatilitySurfaceInterpolator getVolatilityInterpolator() {

        // Returns null when there is no definition. The add and remove methods check for this
        // case, but the volatility lookups do not.
        if (getVolatilitySurfaceDefinition() != null) {
            return (VolatilitySurfaceInterpolator) getVolatilitySurfaceDefinition().getInterpolator();
        }
        return null;
    }

    /**
     * Accessor for the volatility surface definition.
     *
     * @return VolatilitySurfaceDefinition
     */
    public VolatilitySurfaceDefinition getVolatilitySurfaceDefinition() {
        return (VolatilitySurfaceDefinition) volSurfaceDef.getValue();
    }

    /**
	 * Occurs after TopLink reads the implied vol surface.
	 * 
	 * @param event
	 *      the TopLink event
	 */
	public void initializeForTopLink(DescriptorEvent event) {

		// The interpolator is not persisted, so it is rebuilt from the stored points each time the
		// surface is read.
		initializeInterpolator(getVolatilityInterpolator());
	}

	/**
	 * Loads the points on the surface into the interpolator.
	 *  
	 * @param surfaceInterpolator
	 *            com.galtaren.finance.volatility.VolatilitySurfaceInterpolator
	 */
	protected void initializeInterpolator(VolatilitySurfaceInterpolator surfaceInterpolator) {

		if (surfaceInterpolator != null) {
			// The interpolator is cleared first, so it ends up holding exactly the stored points:
			// ATM points first, then correction points.
			surfaceInterpolator.clearData();
			// add atm volatility to interpolator
			initializeInterpolatorWithATMVolatilityData(surfaceInterpolator);
			// add strike corrections to interpolator
			initializeInterpolatorWithVolCorrectionData(surfaceInterpolator);
		}
	}

	/**
	 * Loads the at-the-money points on the surface into the interpolator.
	 *  
	 * @param surfaceInterpolator
	 *            com.galtaren.finance.volatility.VolatilitySurfaceInterpolator
	 */
	protected void initializeInterpolatorWithATMVolatilityData(VolatilitySurfaceInterpolator surfaceInterpolator) {

		Vector points = (Vector) getDatePeriodDoubleCurvePointsHolder().getValue();
		for (int i = 0; i < points.size(); i++) {
			surfaceInterpolator.add((DatePeriodDoubleCurvePoint) points.elementAt(i));
		}
	}

	/**
	 * Loads the correction points on the surface into the interpolator.
	 *  
	 * @param surfaceInterpolator
	 *            com.galtaren.finance.volatility.VolatilitySurfaceInterpolator
	 */
	protected void initializeInterpolatorWithVolCorrectionData(VolatilitySurfaceInterpolator surfaceInterpolator) {

		Vector correctionPoints = (Vector) getVolatilityCorrectionPointsHolder().getValue();
		for (int i = 0; i < correctionPoints.size(); i++) {
			surfaceInterpolator.add((VolatilityCorrectionPoint) correctionPoints.elementAt(i));
		}
	}

	/**
	 * Removes a volatility strike correction from the ImpliedVolatilitySurface.
	 * 
	 *  
	 * @param volatilityTenor
	 *            the volatility tenor of the correction
	 * @param strikeCorrection
	 *            the correction to apply to tenor-defined at-the-money
	 */
	public void removeStrikeCorrection(DatePeriod volatilityTenor, double strikeCorrection) {

		// The point is removed from the Vector in every case. Without a definition, only the
		// Vector changes.
		VolatilitySurfaceInterpolator volatilitySurfaceInterpolator = getVolatilityInterpolator();

		if (volatilitySurfaceInterpolator != null) {

			// The interpolator is cleared and refilled with the ATM points, then with the
			// correction points that are kept.
			volatilitySurfaceInterpolator.clearData();
			initializeInterpolatorWithATMVolatilityData(volatilitySurfaceInterpolator);
		}

		Vector points = (Vector) getVolatilityCorrectionPointsHolder().getValue();
		for (int i = 0; i < points.size(); i++) {
			VolatilityCorrectionPoint currentPoint = (VolatilityCorrectionPoint) points.elementAt(i);
			if (currentPoint.getTenor().isSameAs(volatilityTenor)
					&& currentPoint.getStrikeCorrection() == strikeCorrection) {
				points.removeElementAt(i);
				// Steps back after a removal so the element that shifted into slot i is
				// examined next. Every point matching both tenor and strike is removed.
				i--;
			}
			// add back current point to interpolator
			else if (volatilitySurfaceInterpolator != null) {
				volatilitySurfaceInterpolator.add(currentPoint);
			}
		}
	}

	/**
     * Adds a volatility CurvePoint to the ImpliedVolatilitySurface, replacing
     * this curve point if it already exists.
     *
     * @param aPoint finance.curve.DatePeriodDoubleCurvePoint
     */
    public void replaceATMCurvePoint(DatePeriodDoubleCurvePoint aPoint) {

        // At most one point per tenor is kept: the first point with the same tenor is overwritten
        // in place, which keeps its position. Otherwise the new point is appended.
        Vector points = (Vector) getDatePeriodDoubleCurvePointsHolder().getValue();
        for (int i = 0; i < points.size(); i++) {
            DatePeriodDoubleCurvePoint currentPoint = (DatePeriodDoubleCurvePoint) points.elementAt(i);
            if (currentPoint.getDatePeriod().isSameAs(aPoint.getDatePeriod())) {
                points.setElementAt(aPoint, i);
                return;
            }
        }

        points.addElement(aPoint);
    }

    /**
	 * Adds a correction point, replacing an existing one with the same tenor
	 * and strike correction.
	 * 
	 *  
	 */
	protected void replaceCorrectionPoint(VolatilityCorrectionPoint volatilityCorrectionPoint) {

		Vector correctionPoints = (Vector) getVolatilityCorrectionPointsHolder().getValue();

		for (int i = 0; i < correctionPoints.size(); i++) {
			VolatilityCorrectionPoint currentPoint = (VolatilityCorrectionPoint) correctionPoints.elementAt(i);
			if (currentPoint.getTenor().isSameAs(volatilityCorrectionPoint.getTenor())
					&& currentPoint.getStrikeCorrection() == volatilityCorrectionPoint.getStrikeCorrection()) {
				correctionPoints.setElementAt(volatilityCorrectionPoint, i);
				return;
			}
		}

		correctionPoints.addElement(volatilityCorrectionPoint);
	}

	/**
	 * Sets or adds, if necessary, the atm volatility for a tenor along the
	 * volatility surface.
	 * 
	 * @param tenor
	 * @param volatility
	 *  
	 */
	public void setAtTheMoneyVolatility(DatePeriod tenor, double volatility) {

		// Goes through add, so the interpolator is updated along with the Vector. The new point
		// names this surface as its owner.
		add(CurveFactory.newDatePeriodDoubleCurvePoint(tenor, volatility, this));
	}

	/**
     * Accessor for the datePeriodDoubleCurvePointsHolder attribute.
     *
     * @param aHolder ValueHolderInterface
     */
    public void setDatePeriodDoubleCurvePointsHolder(ValueHolderInterface aHolder) {
        datePeriodDoubleCurvePointsHolder = aHolder;
    }

    /**
     * Accessor for the instrument.
     *
     * @param anInstrument Instrument
     */
    public void setInstrument(Instrument anInstrument) {
        instrument.setValue(anInstrument);
    }

    /**
	 * Not supported.
	 *  
	 * @param optionStrike
	 *            double
	 * @param expiry
	 *            com.galtaren.time.DatePeriod
	 *  
	 */
	public void setVolatility(double optionStrike, DatePeriod expiry, double volatility) {

		// Always throws an exception.
		throw new IdcUnimplementedException();

	}

	/**
     * Accessor for the volatilityCorrectionPointsHolder attribute.
     *
     * @param aHolder ValueHolderInterface
     */
    public void setVolatilityCorrectionPointsHolder(ValueHolderInterface aHolder) {
        correctionPointsHolder = aHolder;
    }

    /**
     * Accessor for the volatility surface definition.
     *
     * @param volSurDef VolatilitySurfaceDefinition
     */
    public void setVolatilitySurfaceDefinition(VolatilitySurfaceDefinition volSurDef) {
        // The surface's instrument is overwritten with the definition's instrument. Passing a null
        // definition throws a NullPointerException.
        volSurfaceDef.setValue(volSurDef);
        setInstrument(volSurDef.getInstrument());
    }
}
