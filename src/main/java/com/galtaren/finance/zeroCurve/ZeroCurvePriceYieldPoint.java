/*
 * Quoted price or yield of one curve element on one zero curve, stored as a persistent entity,
 * with maturity and tenor name derived from that element and curve.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;

public interface ZeroCurvePriceYieldPoint extends Entity {
    IdcDate getMaturityDate();

    double getPriceYield();

    String getTenorName();

    double getYield();

    ZeroCurve getZeroCurve();

    ZeroCurveElement getZeroCurveElement();

    void setPriceYield(double d);

    void setZeroCurve(ZeroCurve zeroCurve);

    void setZeroCurveElement(ZeroCurveElement zeroCurveElement);
}
