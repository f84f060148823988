/*
 * Filters and orders the price/yield points that feed a zero curve builder, classing each point by
 * its element type: deposit index 1, deposit future 2, par swap 3, and anything else 0. sortFrom
 * groups points by ascending type code and, within a type, by ascending maturity day. selectFrom
 * walks a list in its given order. Where the instrument type changes, it drops points so that each
 * newly kept point of the new type matures after the last kept point.
 */
package com.galtaren.finance.zeroCurve;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * <code>ZeroCurvePriceYieldPointSelectorC</code> implements a
 * zero curve deposit element selector to be used with zero curve builders.
 */
public class ZeroCurvePriceYieldPointSelectorC extends
		ZeroCurveBuilderInstrumentSelectorC implements
		ZeroCurveBuilderInstrumentSelector {
	protected static final int FIRST_INST_TYPE = 1;
	protected static final int LAST_INST_TYPE = 3;
	protected static final int UNKNOWN_INST_TYPE = 0;
	protected static final int DEPOSIT_INDEX = 1;
	protected static final int DEPOSIT_FUTURE = 2;
	protected static final int PARSWAP_INDEX = 3;
	private static final boolean DEBUG = true;

	/**
	 * The tests run in this order, so an element that matches more than one type gets the first
	 * match. An element of none of these types, or null, gives UNKNOWN_INST_TYPE.
	 */
	protected int getInstrumentType(ZeroCurveElement aZeroCurveElement) {
		if (aZeroCurveElement instanceof ZeroCurveDepositIndexElement)
			return DEPOSIT_INDEX;
		else if (aZeroCurveElement instanceof ZeroCurveParSwapIndexElement)
			return PARSWAP_INDEX;
		else if (aZeroCurveElement instanceof ZeroCurveDepositFuturesElement)
			return DEPOSIT_FUTURE;
		else
			return UNKNOWN_INST_TYPE;
	}

	protected int getInstrumentType(ZeroCurvePriceYieldPoint aYieldPoint) {
		return getInstrumentType(aYieldPoint.getZeroCurveElement());
	}

	public List selectFrom(List priceYieldPoints) {
		ArrayList newPriceYieldPoints = new ArrayList();
		boolean isPreviousRemoved = false;
		ZeroCurvePriceYieldPoint currentPoint = null;
		// Starting at FIRST_INST_TYPE with maturity 0 means leading deposit-index points take the
		// same-type branch, so they are kept without any maturity check.
		int currentType = FIRST_INST_TYPE;
		int currentMaturityAsDays = 0;
		ZeroCurvePriceYieldPoint previousPoint = null;
		int previousType = FIRST_INST_TYPE;
		int previousMaturityAsDays = 0;
		for (int i = 0; i < priceYieldPoints.size(); i++) {
			currentPoint = (ZeroCurvePriceYieldPoint) priceYieldPoints.get(i);
			currentType = getInstrumentType(currentPoint);
			currentMaturityAsDays = currentPoint.getMaturityDate().asDays();
			// Example: D30, D90, D180, F120, F210 (type letter, maturity days). The D points are
			// all kept. F120 is not after 180, so D180 is removed and F120 is compared with D90
			// instead; 120 > 90, so F120 is kept. F210 shares its type and is kept, giving D30,
			// D90, F120, F210.
			if (currentType != previousType) {
				if (currentMaturityAsDays > previousMaturityAsDays) {
					newPriceYieldPoints.add(currentPoint);
					previousType = currentType;
					previousMaturityAsDays = currentMaturityAsDays;
					isPreviousRemoved = false;
				} else if (!isPreviousRemoved) {
					// At most one kept point is removed per run of rejections. Once this flag is
					// set, later out-of-order points of another type are just dropped until some
					// point is kept again.
					isPreviousRemoved = true;
					// Remove the added prev pt that is after current pt
					newPriceYieldPoints
							.remove(newPriceYieldPoints.size() - 1);
					// get the previous added point in newPriceYieldPoints
					if (newPriceYieldPoints.isEmpty()) {
						// With nothing kept, any maturity counts as later, so the current point is
						// added below.
						previousMaturityAsDays = Integer.MIN_VALUE;
					} else {
						previousPoint = (ZeroCurvePriceYieldPoint) newPriceYieldPoints
								.get(newPriceYieldPoints.size() - 1);
						previousType = getInstrumentType(previousPoint);
						previousMaturityAsDays = previousPoint.getMaturityDate()
								.asDays();
					}
					if (currentMaturityAsDays > previousMaturityAsDays) {
						newPriceYieldPoints.add(currentPoint);
						previousType = currentType;
						previousMaturityAsDays = currentMaturityAsDays;
						isPreviousRemoved = false;
					}
				}
			} else {
				// A point of the same type as the last kept point is always kept, even when its
				// maturity is not later.
				newPriceYieldPoints.add(currentPoint);
				previousType = currentType;
				previousMaturityAsDays = currentMaturityAsDays;
				isPreviousRemoved = false;
			}
		}
		return newPriceYieldPoints;
	}

	public List sortFrom(List priceYieldPoints) {
		TreeMap mapOfType = new TreeMap();
		TreeMap mapOfMaturity = null;
		for (int i = 0; i < priceYieldPoints.size(); i++) {
			ZeroCurvePriceYieldPoint point = (ZeroCurvePriceYieldPoint) priceYieldPoints
					.get(i);
			Integer type = new Integer(getInstrumentType(point));
			if (mapOfType.containsKey(type))
				mapOfMaturity = (TreeMap) mapOfType.get(type);
			else {
				mapOfMaturity = new TreeMap();
				mapOfType.put(type, mapOfMaturity);
			}
			Integer days = new Integer(point.getMaturityDate().asDays());
			// A later point with the same type and the same maturity day replaces the earlier one,
			// so only the last of such duplicates survives.
			mapOfMaturity.put(days, point);
		}
		ArrayList newPriceYieldPoints = new ArrayList();
		// TreeMap values iterate in ascending key order, so the output lists type 0 first, then
		// types 1 to 3, with each type's points in ascending maturity.
		Object[] instrumentTypes = mapOfType.values().toArray();
		for (int i = 0; i < instrumentTypes.length; i++)
			newPriceYieldPoints
					.addAll(((TreeMap) instrumentTypes[i]).values());
		return newPriceYieldPoints;
	}
}
