/*
 * Declares the step that turns a surface definition into an implied volatility surface.
 */
package com.galtaren.finance.volatility;

import com.galtaren.finance.calculator.Calculator;

public interface VolatilitySurfaceBuilder
    extends Calculator
{
    ImpliedVolatilitySurface buildVolatilitySurface(
        VolatilitySurfaceDefinition surfaceDef );
}
