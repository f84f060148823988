package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.businessCalendar.BusinessCalendar;
import com.galtaren.finance.businessCalendar.BusinessCalendarFactory;
import com.galtaren.finance.dateGeneration.DateGenerationFactory;
import com.galtaren.finance.pricing.PricingModel;
import com.galtaren.persistence.EntityC;
import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * A zero curve element is a point on a yield curve.
 */
public abstract class ZeroCurveElementC extends EntityC implements ZeroCurveElement {
    /**
     * Both the definition and the pricing model sit in ValueHolders and are read through getValue.
     */
    protected ValueHolderInterface zeroCurveDefinitionHolder = new ValueHolder();

    protected ValueHolderInterface pricingModel = new ValueHolder();
public ZeroCurveElementC() {
    super();
}
/**
 * By default an element contributes a single price/yield point to the
 * given zero curve.
 *
 * @param aZeroCurve ZeroCurve
 * @return java.util.List
 */
public List createPriceYieldPoints(ZeroCurve aZeroCurve) {
    List newPoints = new ArrayList();
    // Each call makes a new point linked back to both this element and the given curve; subclasses
    // may return several points.
    ZeroCurvePriceYieldPoint pyp = ZeroCurveFactory.newZeroCurvePriceYieldPoint();
    pyp.setZeroCurve(aZeroCurve);
    pyp.setZeroCurveElement(this);
    newPoints.add(pyp);
    return newPoints;
}
/**
 * We need to know our maturity date.  For each type of curve element, it can differ.
 * @return IdcDate
 * @param quoteDate IdcDate
 */
public abstract IdcDate getMaturityDate(IdcDate quoteDate);
/**
 * @return PricingModel
 */
public PricingModel getPricingModel() {
    return (PricingModel)pricingModel.getValue();
}
/**
 * getQuoteDate answers the date on which the quoted price is set for this
 * Curve Element: the curve effective date, rolled back to a business day
 * of the settlement calendar if needed.
 * @param curveEffectiveDate IdcDate
 * @return IdcDate
 */
public IdcDate getQuoteDate(IdcDate curveEffectiveDate) {
    BusinessCalendar settlementCalendar = getSettlementCalendar();
    // A copy of the settlement calendar is changed so the preceding roll does not alter the
    // element's own calendar.
    BusinessCalendar calendarForQuoteDate = BusinessCalendarFactory.newBusinessCalendar(settlementCalendar);
    calendarForQuoteDate.setRollConvention(DateGenerationFactory.newPrecedingRollConvention());
    // A curve effective date on a non-business day rolls back to the prior business day, never
    // forward, so the quote date is never after the effective date.
    return calendarForQuoteDate.businessDateFor(curveEffectiveDate);
}
    /**
     * @return BusinessCalendar
     */
    abstract protected BusinessCalendar getSettlementCalendar();
    /**
     * @return ZeroCurveDefinition
     */
    public ZeroCurveDefinition getZeroCurveDefinition() {
        return (ZeroCurveDefinition)getZeroCurveDefinitionHolder().getValue();
    }
    /**
     * @return ValueHolderInterface
     */
    public ValueHolderInterface getZeroCurveDefinitionHolder() {
        return zeroCurveDefinitionHolder;
    }
/**
 * @param newPricingModel PricingModel
 */
public void setPricingModel(PricingModel newPricingModel) {
    pricingModel.setValue(newPricingModel);
}
/**
 * Set the zero curve definition.
 * @param aZeroCurveDefinition ZeroCurveDefinition
 */
public void setZeroCurveDefinition(ZeroCurveDefinition aZeroCurveDefinition) {
    getZeroCurveDefinitionHolder().setValue(aZeroCurveDefinition);
}
/**
 * @param valueHolderInterface ValueHolderInterface
 */
public void setZeroCurveDefinitionHolder(ValueHolderInterface valueHolderInterface) {
    zeroCurveDefinitionHolder = valueHolderInterface;
}
}
