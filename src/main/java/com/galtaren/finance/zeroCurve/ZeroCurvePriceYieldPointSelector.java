/*
 * Marker type that adds nothing to ZeroCurveBuilderInstrumentSelector.
 */
package com.galtaren.finance.zeroCurve;

public interface ZeroCurvePriceYieldPointSelector extends ZeroCurveBuilderInstrumentSelector {
}
