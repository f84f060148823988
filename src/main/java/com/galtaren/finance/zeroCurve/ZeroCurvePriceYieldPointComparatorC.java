/*
 * Orders price/yield points by ascending maturity date, recomputing each point's getMaturityDate
 * on every comparison, so every point compared needs its curve and element set.
 */
package com.galtaren.finance.zeroCurve;

import java.io.Serializable;
import java.util.Comparator;

public class ZeroCurvePriceYieldPointComparatorC implements Comparator, Serializable {
    @Override
    public int compare(Object first, Object second) {
        ZeroCurvePriceYieldPoint pt1 = (ZeroCurvePriceYieldPoint) first;
        ZeroCurvePriceYieldPoint pt2 = (ZeroCurvePriceYieldPoint) second;
        return pt1.getMaturityDate().compareTo(pt2.getMaturityDate());
    }
}
