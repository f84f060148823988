/*
 * Declares interpolation of a cap/floor surface's volatility at a tenor, as called by
 * CapFloorVolatilitySurfaceC.getVolatility.
 */
package com.galtaren.finance.capFloorVolatility;

import com.galtaren.finance.volatility.VolatilitySurfaceInterpolator;
import com.galtaren.time.DatePeriod;

public interface CapFloorVolatilitySurfaceInterpolator extends VolatilitySurfaceInterpolator {

	double interpolate(DatePeriod tenor, CapFloorVolatilitySurface volSurface);
}
