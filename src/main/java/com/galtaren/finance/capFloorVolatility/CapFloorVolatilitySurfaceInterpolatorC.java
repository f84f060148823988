/*
 * Interpolates cap/floor volatility by tenor. It finds the stored tenors on either side of the
 * requested one, reads their at-the-money volatilities from the surface and blends them with the
 * date-period interpolator set in the constructor.
 */
package com.galtaren.finance.capFloorVolatility;

import com.galtaren.finance.interpolator.InterpolatorFactory;
import com.galtaren.finance.volatility.VolatilitySurfaceInterpolatorC;
import com.galtaren.time.DatePeriod;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class CapFloorVolatilitySurfaceInterpolatorC extends VolatilitySurfaceInterpolatorC implements CapFloorVolatilitySurfaceInterpolator {

	public CapFloorVolatilitySurfaceInterpolatorC() {
		super();

		setFirstDimensionInterpolator(InterpolatorFactory.newDoubleDoubleInterpolator());
		setSecondDimensionInterpolator(InterpolatorFactory.newDatePeriodDoubleInterpolator());
	}
	
	/**
	 * Interpolates the at-the-money volatility between the nearest tenors on either side of the given tenor;
	 * if only one side exists, its volatility is returned.
	 */
	public double interpolate(DatePeriod tenor, CapFloorVolatilitySurface volSurface) {

		Iterator keys;
		getAtTheMoneyVolatility(tenor);

		DatePeriod earlierTenor = null, laterTenor = null, thisTenor;
		for (keys = volData.keySet().iterator(); keys.hasNext();) {

			thisTenor = (DatePeriod) keys.next();
			// Keys above the tenor compete for the smallest later tenor; all others, including an
			// exact match, compete for the largest earlier one. For keys 1Y, 2Y and 5Y with tenor
			// 3Y, this picks 2Y and 5Y.
			if (thisTenor.isGreaterThan(tenor)) {
				if ((laterTenor == null) || (laterTenor.isGreaterThan(thisTenor))) {
					laterTenor = thisTenor;
				}
			}
			else {
				if ((earlierTenor == null) || (earlierTenor.isLessThan(thisTenor))) {
					earlierTenor = thisTenor;
				}
			}
		}
		double earlierVol = Double.NaN, laterVol = Double.NaN;

		if (earlierTenor != null) {
			earlierVol = volSurface.getAtTheMoneyVolatility(earlierTenor);
		}
		if (laterTenor != null) {
			laterVol = volSurface.getAtTheMoneyVolatility(laterTenor);
		}

		// Outside the stored range the nearest volatility is returned flat, so tenor 6M with keys
		// from 1Y gives the 1Y volatility. With no keys, both tenors are null and NaN is returned.
		if (earlierTenor == null) {
			return laterVol;
		}
		else if (laterTenor == null) {
			return earlierVol;
		}
		else {

			SortedMap map = new TreeMap();
			map.put(earlierTenor, new Double(earlierVol));
			map.put(laterTenor, new Double(laterVol));
			Double vol = (Double) getSecondDimensionInterpolator().interpolate(tenor, map);

			return vol.doubleValue();
		}
	}
}
