/*
 * Holds a zero curve definition in EclipseLink value holders and turns its elements into an
 * ordered, filtered list of price yield points. createPriceYieldPoints asks each element in turn
 * for its points for the curve. It then passes the combined list to the builder instrument
 * selector, first through sortFrom and then through selectFrom. Elements are kept in a Vector, and
 * setZeroCurveElements links each one back to this definition.
 */
package com.galtaren.finance.zeroCurve;

import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.marketData.MarketDataElementCurveDefinitionC;
import com.galtaren.util.IdcUtilC;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class ZeroCurveDefinitionC
    extends MarketDataElementCurveDefinitionC
    implements ZeroCurveDefinition {

    protected InterestRateUnits interestRateUnits;
	protected ValueHolderInterface discountFactorInterpolator;

    protected InterestRateUnits interpolationInterestRateUnits;
	protected ValueHolderInterface zeroCurveBuilder;
	protected ValueHolderInterface builderInstrumentSelector;
	protected ValueHolderInterface zeroCurveElementsHolder;

    public ZeroCurveDefinitionC() {
        super();
        // The elements holder starts with an empty Vector, so a new definition yields an empty
        // iterator. The other holders start empty, so their getters return null until set.
        zeroCurveElementsHolder = new ValueHolder(new Vector());
		builderInstrumentSelector = new ValueHolder();
		discountFactorInterpolator = new ValueHolder();
		zeroCurveBuilder = new ValueHolder();
	}
    public List createPriceYieldPoints(ZeroCurve aZeroCurve) {
        // collect the points of all elements
        ListIterator iterOfElements = getZeroCurveElements();
        // Points from all elements are appended here in element order.
        List listOfPoints = new ArrayList();
        while (iterOfElements.hasNext()) {
            ZeroCurveElement element = (ZeroCurveElement)iterOfElements.next();
            listOfPoints.addAll(element.createPriceYieldPoints(aZeroCurve));
        }
        // sort and select the points.
        listOfPoints =
                getBuilderInstrumentSelector().sortFrom(listOfPoints);
        // Selection runs on the already sorted list, and each result replaces the list. The
        // builder instrument selector must be set, or a NullPointerException follows.
        listOfPoints =
                getBuilderInstrumentSelector().selectFrom(listOfPoints);
        return listOfPoints;
    }

    public ZeroCurveBuilderInstrumentSelector getBuilderInstrumentSelector() {
		return (ZeroCurveBuilderInstrumentSelector) builderInstrumentSelector.getValue();
	}

    public ZeroCurveDiscountFactorInterpolator
            getDiscountFactorInterpolator() {
		return (ZeroCurveDiscountFactorInterpolator) discountFactorInterpolator.getValue();
	}
    public InterestRateUnits getInterestRateUnits() {
    	return interestRateUnits;
    }
    public InterestRateUnits getInterpolationInterestRateUnits() {
		return interpolationInterestRateUnits;
    }

    public ZeroCurveBuilder getZeroCurveBuilder() {
		return (ZeroCurveBuilder) zeroCurveBuilder.getValue();
	}

    public ListIterator getZeroCurveElements() {
        // Serves the stored Vector through a ListIterator.
        return IdcUtilC.getListIteratorFromJUVector(getZeroCurveElementsVector());
	}
    public ValueHolderInterface getZeroCurveElementsHolder() {
		return zeroCurveElementsHolder;
	}
    protected Vector getZeroCurveElementsVector() {
        return (Vector) getZeroCurveElementsHolder().getValue();
    }

    public void setBuilderInstrumentSelector(ZeroCurveBuilderInstrumentSelector newBuilderInstrumentSelector) {
		builderInstrumentSelector.setValue(newBuilderInstrumentSelector);
	}

    public void setDiscountFactorInterpolator(
            ZeroCurveDiscountFactorInterpolator aDiscountFactorInterpolator) {
		discountFactorInterpolator.setValue(aDiscountFactorInterpolator);
	}
    public void setInterestRateUnits(InterestRateUnits newInterestRateUnits) {
    	interestRateUnits = newInterestRateUnits;
    }
    public void
            setInterpolationInterestRateUnits(InterestRateUnits
                    anInterestRateUnits) {
		interpolationInterestRateUnits = anInterestRateUnits;
    }

    public void setZeroCurveBuilder(ZeroCurveBuilder newZeroCurveBuilder) {
		zeroCurveBuilder.setValue(newZeroCurveBuilder);
	}

    public void setZeroCurveElements(ListIterator newZeroCurveElements) {
    	// Reads the iterator to the end and installs a new Vector in place of the old one, rather
    	// than changing the old one.
    	Vector newVector = new Vector();
    	while (newZeroCurveElements.hasNext()) {
    	    ZeroCurveElement element = (ZeroCurveElement)newZeroCurveElements.next();
            // Gives each element a link back to this definition.
            element.setZeroCurveDefinition(this);
            newVector.addElement(element);
    	}
    	getZeroCurveElementsHolder().setValue(newVector);
	}

    public void setZeroCurveElementsHolder(ValueHolderInterface aHolder) {
    	zeroCurveElementsHolder = aHolder;
    }
}
