package com.galtaren.finance.volatility;

import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.pricing.PricingDataElement;
import com.galtaren.finance.pricing.PricingMarketDataElementC;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * The element compares itself field by field through positional lists. Subclasses that add fields
 * must add them to the lists in the same order.
 */
public abstract class ImpliedVolatilitySurfacePricingDataElementC extends PricingMarketDataElementC implements
		ImpliedVolatilitySurfacePricingDataElement {

    /**
     * Volatility Surfaces are dependent on the instrument.
     */
    protected ValueHolderInterface requirementInstrument;

    protected ValueHolderInterface maskInstrument;

/**
 * Internal variable that tells what purpose the element is to be used for.
 */
protected int purpose = 1;

/**
 * Creates a new element.
 */
public ImpliedVolatilitySurfacePricingDataElementC() {
	super();

    requirementInstrument = new ValueHolder();
    maskInstrument = new ValueHolder();

}

/**
 * Copies the attributes of another element into this one.
 * @param pde finance.pricing.PricingDataElement
 */
protected void copyAttributesFrom(PricingDataElement pde) {
	super.copyAttributesFrom(pde);
    ImpliedVolatilitySurfacePricingDataElement impliedVolSurfacePDE = (ImpliedVolatilitySurfacePricingDataElement) pde;

    setRequirementInstrument(impliedVolSurfacePDE.getRequirementInstrument());

    setMaskInstrument(impliedVolSurfacePDE.getMaskInstrument());

	setPurpose(impliedVolSurfacePDE.getPurpose());
}

/**
 * The lists are compared by position, so both must be built in the same order. Lists of different
 * sizes never match.
 */
protected boolean multipleFieldsMatch(List list1, List list2) {

    if (list1.size() != list2.size()) {
        return false;
    }

    for (int i = 0; i < list1.size(); i++) {
        if (!fieldsMatch(list1.get(i), list2.get(i))) {
            return false;
        }
    }
    return true;
}

/**
 * Gets the list to compare for the isSameAs
 * @return java.util.List
 */
public List fieldsToCompareForIsSameAs() {
    // Extends the match list with the mask instrument, so this list depends on
    // fieldsToCompareForMatch returning a new, modifiable list each time.
    List list = fieldsToCompareForMatch();
    list.add(getMaskInstrument());
	return list;
}

/**
 * Gets the fieldsToCompareForMatch to compare for the matches() system
 * @return java.util.List
 */

public List fieldsToCompareForMatch() {
    ArrayList list = new ArrayList();
    list.add(getRequirementInstrument());
    return list;
}

/**
 * Getter for the mask Instrument.
 * @return Instrument
 */
public Instrument getMaskInstrument() {
    return (Instrument) maskInstrument.getValue();
}

/**
 * Getter for the purpose.
 * @return int
 */
public int getPurpose() {
	return purpose;
}

/**
 * Getter for the requirement Instrument.
 * @return Instrument
 */
public Instrument getRequirementInstrument() {
    return (Instrument) requirementInstrument.getValue();
}

/**
 * Does this element match the snapshot element?
 */
protected boolean matches(ImpliedVolatilitySurfacePricingDataElement anElement) {

    // Elements with different purposes never match, whatever their instruments are.
    if (getPurpose() != anElement.getPurpose()) {
        return false;
    }

    return multipleFieldsMatch(anElement.fieldsToCompareForMatch(), fieldsToCompareForMatch());
}

public boolean isSameAs(Object anObject) {
    ImpliedVolatilitySurfacePricingDataElement other = null;

    try {
        other = (ImpliedVolatilitySurfacePricingDataElement) anObject;
    }
    catch (ClassCastException e) {
        return false;
    }

    return multipleFieldsMatch(fieldsToCompareForIsSameAs(), other.fieldsToCompareForIsSameAs());
}

/**
 * Setter for the mask Instrument.
 * @param aMaskInstrument Instrument
 */
public void setMaskInstrument(Instrument aMaskInstrument) {
    maskInstrument.setValue(aMaskInstrument);
}

/**
 * Setter for the purpose.
 * @param aPurpose int
 */
public void setPurpose(int aPurpose) {
	purpose = aPurpose;
}

/**
 * Setter for the requirement Instrument.
 * @param aRequirementInstrument Instrument
 */
public void setRequirementInstrument(Instrument aRequirementInstrument) {
    requirementInstrument.setValue(aRequirementInstrument);
}
}
