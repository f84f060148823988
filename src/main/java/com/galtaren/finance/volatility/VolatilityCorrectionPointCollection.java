/*
 * Declares a dependent collection of volatility correction points that can add a point, remove a
 * point and return them as a list.
 */
package com.galtaren.finance.volatility;

import com.galtaren.persistence.Dependent;

import java.util.List;

public interface VolatilityCorrectionPointCollection extends Dependent {
	
void add(VolatilityCorrectionPoint volatilityCorrectionPoint);

List getCorrectionPoints();

void remove(VolatilityCorrectionPoint volatilityCorrectionPoint);
}
