package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.persistence.Entity;
import com.galtaren.time.DatePeriod;
import com.galtaren.time.IdcDate;

import java.util.List;

/**
 * A zero curve element is a point on a yield curve.
 */
public interface ZeroCurveElement extends Entity {
/**
 * createPriceYieldPoints answers the price/yield points this element
 * contributes to the given zero curve.
 * @param aZeroCurve ZeroCurve
 * @return java.util.List
 */
List createPriceYieldPoints(ZeroCurve aZeroCurve);
/**
 * We need to know our maturity date.  For each type of curve element, it can differ.
 * @return IdcDate
 * @param quoteDate IdcDate
 */
IdcDate getMaturityDate(IdcDate quoteDate);
/**
 * @return PricingModel
 */
PricingModel getPricingModel();
/**
 * getQuoteDate answers the date on which the quoted price is set for this
 * Curve Element.
 * @param curveEffectiveDate IdcDate
 * @return IdcDate
 */
IdcDate getQuoteDate(IdcDate curveEffectiveDate);
/**
 * @return DatePeriod
 */
DatePeriod getTenorPeriod();
/**
 * @return ZeroCurveDefinition
 */
ZeroCurveDefinition getZeroCurveDefinition();
/**
 * @param newPricingModel PricingModel
 */
void setPricingModel(PricingModel newPricingModel);
/**
 * @param aZeroCurveDefinition ZeroCurveDefinition
 */
void setZeroCurveDefinition(ZeroCurveDefinition aZeroCurveDefinition);
}
