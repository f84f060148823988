/*
 * Marker type extending ExDividendDateCalculator without adding methods.
 */
package com.galtaren.finance.dateGeneration;

public interface BusinessCalendarExDividendDateCalculator extends ExDividendDateCalculator {
}
