package com.galtaren.util;

import java.math.BigDecimal;

/**
 * 
 * MathUtilC
 */
public class MathUtilC {
	/**
	 * 
	 * CORRECTION_FACTOR
	 */
	public static final double CORRECTION_FACTOR = 1000000000.0;

	/**
	 * Constructor for MathUtilC. This is made private to avoid any general
	 * instantiation.
	 */
	private MathUtilC() {

	}

	/**
	 * Float point numbers will often not exactly round-trip because a finite set
	 * of binary numbers cannot exactly represent an infinite set of decimal
	 * numbers.<br/>
	 * 
	 * The value is scaled by CORRECTION_FACTOR, rounded to the nearest whole
	 * number and scaled back, which drops the floating point noise beyond the
	 * ninth decimal place.
	 **/
	public static double correctFloatingPointsCalculationPrecision(double rate) {

		// Scaling by 1e9 and rounding keeps nine decimal places, e.g. 0.1+0.2 =
		// 0.30000000000000004 becomes 300000000.00000006, rounds to 300000000 and returns 0.3.
		rate *= MathUtilC.CORRECTION_FACTOR;
		// Math.round returns a long, so values whose scaled magnitude passes Long.MAX_VALUE (about
		// 9.2e9 before scaling) are clamped.
		rate = Math.round(rate);
		rate /= MathUtilC.CORRECTION_FACTOR;

		return rate;
	}

	/**
	 * Counts significant decimal places from the shortest decimal string of the double, e.g.
	 * 8.1200 gives 2, 1.5E-5 gives 1 + 5 = 6, and 1.23E2 gives 0.
	 */
	public static int getNumberOfPrecision(double value) {
		int precision = 0;
		String valueStr = String.valueOf(value);
		int decimalPointPos = valueStr.indexOf('.');
		int ExponentialPos = valueStr.indexOf('E');

		// Plain notation: trailing zeros are stripped, so 3.0 gives 0 rather than 1.
		if (decimalPointPos != -1 && ExponentialPos == -1) {
			String decimalValueStr = valueStr.substring(decimalPointPos + 1);
			while (decimalValueStr.endsWith("0")) {
				decimalValueStr = decimalValueStr.substring(0, decimalValueStr.length() - 1);
			}
			precision = decimalValueStr.length();
		} else if (ExponentialPos != -1) {
			String mantissaStr = valueStr.substring(0, ExponentialPos);
			String exponentStr = valueStr.substring(ExponentialPos + 1);

			/* get full precision */
			if (exponentStr.indexOf('-') != -1) {
				int exponent = Math.abs(Integer.parseInt(exponentStr));
				precision = getNumberOfPrecision(new Double(mantissaStr)) + exponent;
			} else {
				int exponent = Math.abs(Integer.parseInt(exponentStr));
				int mantissaPrecision = getNumberOfPrecision(new Double(mantissaStr));
				// A positive exponent absorbs that many places; when it absorbs all of them the
				// result stays 0.
				if (mantissaPrecision > exponent) {
					precision = mantissaPrecision - exponent;
				}
			}
		}
		return precision;
	}

	/**
	 * It truncates the additional digits to a given length. That is 8.123456
	 * truncated at 4 digits precision will yield 8.1234 and not 8.1235.
	 * Values that already have no more than numberOfDecimalPlaces digits are
	 * returned unchanged.
	 * 
	 * @param value
	 * @param numberOfDecimalPlaces
	 * @return
	 * @throws Exception
	 */
	public static double truncateDouble(double value, int numberOfDecimalPlaces) throws Exception {
		// Values already within the requested places come back untouched, skipping the scaling
		// round trip.
		int precision = getNumberOfPrecision(value);

		if (precision <= numberOfDecimalPlaces)
			return value;

		double truncatedValue = value;

		int radixDecimal = 10;
		double truncateFactor = Math.pow(radixDecimal, numberOfDecimalPlaces);
		// Cleaning the noise first stops values such as 0.29999999999 from flooring a whole unit
		// too low, e.g. 8.123456 at 4 places gives floor(81234.56) / 10^4 = 8.1234.
		truncatedValue = Math.signum(value) * Math
				.floor(Math.abs(MathUtilC.correctFloatingPointsCalculationPrecision(value)) * truncateFactor) / truncateFactor;

		return truncatedValue;
	}

	/**
	 * It rounds off the additional digits to the nearest position specified by
	 * 'numberOfDecimalPlaces' which is the number of digits after decimal.
	 * 
	 * @param value
	 * @param numberOfDecimalPlaces
	 * @return
	 * @throws Exception
	 */
	public static double roundDouble(double value, int numberOfDecimalPlaces) throws Exception {
		int precision = getNumberOfPrecision(value);
		if (precision <= numberOfDecimalPlaces)
			return value;

		double roundedValue = value;

		int radixDecimal = 10;
		double roundingFactor = Math.pow(radixDecimal, numberOfDecimalPlaces);

		// Math.round rounds half up toward positive infinity, so -2.5 at 0 places gives -2.0.
		roundedValue = Math.round(MathUtilC.multiply(value, roundingFactor)) / roundingFactor;

		return roundedValue;
	}

	/**
	 * It add of 2 double values best results.
	 * 
	 * @param value1
	 * @param value2
	 * @return
	 */
	public static double add(double value1, double value2) {
		// BigDecimal.valueOf uses the double's shortest decimal string, so 0.1 + 0.2 gives 0.3
		// here.
		return BigDecimal.valueOf(value1).add(BigDecimal.valueOf(value2)).doubleValue();
	}

	/**
	 * It multiple 2 double values best results.
	 * 
	 * @param value1
	 * @param value2
	 * @return
	 */
	public static double multiply(double value1, double value2) {
		return BigDecimal.valueOf(value1).multiply(BigDecimal.valueOf(value2)).doubleValue();
	}

	/**
	 * 
	 * @param value1
	 * @param value2
	 * @param precision
	 *            Number of decimal places 2 = .## and 3 = .###
	 * @param roundingMode
	 * @return
	 */
	public static double divide(double value1, double value2, int precision, int roundingMode) {
		// roundingMode takes the BigDecimal ROUND_ constants; a zero divisor throws
		// ArithmeticException.
		return BigDecimal.valueOf(value1).divide(BigDecimal.valueOf(value2), precision, roundingMode).doubleValue();
	}

	/**
	 * 
	 * @param value1
	 * @param value2
	 * @return
	 */
	public static double subtract(double value1, double value2) {
		return BigDecimal.valueOf(value1).subtract(BigDecimal.valueOf(value2)).doubleValue();
	}

	/**
	 * Tolerance for comparing currency amounts; epsEXACT is zero, so only identical values are
	 * equal.
	 */
	public static double epsCCYAMOUNT = 1e-9;
	public static double epsEXACT = 0.;

	public static boolean equalZero(double d, double eps) {
		return d == 0. || Math.abs(d) < eps;
	}

	public static boolean equal(double a, double b, double eps) {
		return a == b || Math.abs(a - b) < eps;
	}

	/**
	 * Returns 0.0 within eps, otherwise -1.0 or 1.0 as a double.
	 */
	public static double compare(double a, double b, double eps) {
		double d = a - b;
		if (Math.abs(d) < eps)
			return 0.0;
		return Math.signum(d);
	}
}
