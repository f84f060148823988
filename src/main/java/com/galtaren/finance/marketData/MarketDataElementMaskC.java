package com.galtaren.finance.marketData;

import com.galtaren.rule.ClassificationCondition;
import com.galtaren.rule.DateTimeCondition;
import com.galtaren.rule.InstanceOfCondition;
import com.galtaren.rule.PredicateConditionC;
import com.galtaren.rule.RuleCondition;
import com.galtaren.rule.RuleFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * MarketDataElementMaskC defines predicate conditions for selecting or creating expected market
 * data elements. This class should be subclassed for domain specific behaviour.
 */
public abstract class MarketDataElementMaskC extends PredicateConditionC implements
        MarketDataElementMask {
    /**
     * Each of the three conditions is held in its own holder and is also kept in the owned
     * conditions, so it takes part in the AND evaluation; setCustomCondition keeps the two in
     * step.
     */
    private ValueHolderInterface instanceOfCondition;
    private ValueHolderInterface classificationCondition;
    private ValueHolderInterface effectiveDateTimeCondition;
    private boolean calculate = true;

    /**
     * Sole constructor for this instance.
     */
    public MarketDataElementMaskC() {
        // The AND switch determines whether the composite masks owned conditions are OR'd together
        // or AND'ed.
        setMethod("AND");
        // The holders are created before any setter runs, because the setters and getters read
        // them without a null check.
        effectiveDateTimeCondition = new ValueHolder();
        instanceOfCondition = new ValueHolder();
        classificationCondition = new ValueHolder();
    }

    /**
     * Select from the parameter collection the market data elements this mask applies to.
     */
    public Collection select(Collection marketDataElements) {
        // Keeps the input order; an empty input gives an empty list, and a non-element in the
        // input fails the cast.
        Collection result = new ArrayList(10);
        Iterator it = marketDataElements.iterator();

        while (it.hasNext()) {
            MarketDataElement currentElement = (MarketDataElement)it.next();

            if (isMatch(currentElement)) {
                result.add(currentElement);
            }
        }

        return result;
    }

    /**
     * Return the market data element classification.
     */
    public MarketDataElementClassification getClassification() {
        // Null when no classification condition has been attached yet.
        if (classificationCondition.getValue() != null) {
            return (MarketDataElementClassification)((ClassificationCondition)classificationCondition
                    .getValue()).getClassification();
        }

        return null;
    }

    /**
     * Return the classification condition.
     */
    public ClassificationCondition getClassificationCondition() {
        return (ClassificationCondition)classificationCondition.getValue();
    }

    /**
     * Return the effective date time condition.
     */
    public DateTimeCondition getEffectiveDateTimeCondition() {
        return (DateTimeCondition)effectiveDateTimeCondition.getValue();
    }

    /**
     * Return the instance of condition.
     */
    public InstanceOfCondition getInstanceOfCondition() {
        return (InstanceOfCondition)instanceOfCondition.getValue();
    }

    /**
     * Sets the classification of the classification condition. If there is no classification
     * condition yet, one named 'classification' is created first.
     */
    public void setClassification(MarketDataElementClassification aClassification) {
        // Creates and attaches the condition lazily, so a mask with no classification puts no
        // classification test into the AND.
        if (getClassificationCondition() == null) {
            ClassificationCondition c = RuleFactory.newClassificationCondition();
            c.setName(MarketDataElementMask.CLASSIFICATION_CONDITION);
            setCustomCondition(classificationCondition, c);
        }

        // A null classification is passed on to the condition as it is; the condition stays in the
        // owned conditions.
        getClassificationCondition().setClassification(aClassification);
    }

    /**
     * Set the classification condition.
     */
    public void setClassificationCondition(ClassificationCondition rc) {
        // Attached before naming, so a null argument replaces the old condition and then fails on
        // setName.
        setCustomCondition(classificationCondition, rc);
        rc.setName(MarketDataElementMask.CLASSIFICATION_CONDITION);
    }

    /**
     * Return the market data element interface. This is a class name. The mask will only select
     * elements that support or implement this class. Returns null if there is no instance of
     * condition.
     */
    public Class getMarketDataElementInterface() {
        // Null when no instance-of condition has been attached yet.
        if (instanceOfCondition.getValue() != null) {
            return ((InstanceOfCondition)instanceOfCondition.getValue()).getMatchingClass();
        }

        return null;
    }

    /**
     * Repeat of getClassification().
     */
    public MarketDataElementClassification getMarketDataElementClassification() {
        return getClassification();
    }

    /**
     * Set the instance of attribute. This is a market data element interface. The mask will select
     * all elements that match this instance of condition as well as it's classification condition
     * and associated date condition.
     */
    public void setMarketDataElementInterface(Class anInterface) {
        if (getInstanceOfCondition() == null) {
            InstanceOfCondition c = RuleFactory.newInstanceOfCondition();
            c.setName(MarketDataElementMask.INSTANCE_OF_CONDITION);
            setCustomCondition(instanceOfCondition, c);
        }

        getInstanceOfCondition().setMatchingClass(anInterface);
    }

    /**
     * Set the instance of condition.
     */
    public void setInstanceOfCondition(InstanceOfCondition rc) {
        setCustomCondition(instanceOfCondition, rc);
        rc.setName(MarketDataElementMask.INSTANCE_OF_CONDITION);
    }

    /**
     * Sets the effective date time condition, and name it.
     */
    public void setEffectiveDateTimeCondition(DateTimeCondition c) {
        // Attached before naming, so a null argument removes the old condition and then fails on
        // setName.
        setCustomCondition(effectiveDateTimeCondition, c);
        c.setName(MarketDataElementMask.EFFECTIVE_DATETIME_CONDITION);
    }

    /**
     * Sets the custom condition for the given spot to the given value. If this spot previously had
     * a condition it is removed from the owned conditions, then this condition is put in the
     * holder and added to the owned conditions.
     */
    protected void setCustomCondition(ValueHolderInterface holder, RuleCondition rc) {
        // Setting the same instance again is a no-op, which keeps it from being removed and added
        // twice.
        if (rc == holder.getValue()) {
            return;
        }

        if (holder.getValue() != null) {
            // The old condition leaves the owned conditions, so a replaced condition no longer
            // takes part in matching.
            getOwnedConditions().remove(holder.getValue());
        }

        holder.setValue(rc);

        // A null condition empties the slot without adding anything to the owned conditions.
        if (rc != null) {
            this.getOwnedConditions().add(rc);
        }
    }

    /**
     * Repeat of setClassification(...)
     * 
     * @param aClassification
     */
    public void setMarketDataElementClassification(
            MarketDataElementClassification aClassification) {
        setClassification(aClassification);
    }

	/**
	 * Return true if the given element matches this mask.
	 * @param element
	 */
	public boolean matches(MarketDataElement element) {
		return isMatch(element);
	}

    /**
     * Subclasses may override this for extra attribute checks; by default it is the whole
     * predicate match.
     */
    protected boolean attributesMatch(MarketDataElement mde) {
        return isMatch(mde);
    }

    public boolean isCalculate() {
        return calculate;
    }

    public void setCalculate(boolean flag) {
        calculate = flag;
    }
    
    /**
     * Create the concrete market data element for this mask.
     */
    protected abstract MarketDataElement createMarketDataElement();

    /**
     * Create a new market data element and set its classification from the mask.
     */
    public MarketDataElement newMarketDataElement() {
        // The subclass picks the concrete type; the classification is copied from the mask and may
        // be null.
        MarketDataElement mde = createMarketDataElement();
        mde.setClassification(getClassification());
        return mde;
    }    
}
