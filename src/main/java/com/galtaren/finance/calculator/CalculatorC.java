/*
 * Base for calculator entities: each instance acts as its own session instance, turns on custom
 * fields built by CalculatorFactory, and keeps its classification behind an EclipseLink value
 * holder.
 */
package com.galtaren.finance.calculator;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.NamedEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class CalculatorC extends NamedEntityC implements Calculator, Cloneable {

    public CalculatorC() {
    }

    /** Return a session instance of this calculator.
     */
    public Calculator getSessionInstance() {
        // No separate copy is made, so callers share this same object and its state.
        return this;
    }

    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    protected boolean supportsCustomFieldFeature() {
        return true;
    }

    public CustomField newCustomField(String aKey, Object aValue) {
        return CalculatorFactory.newCalculatorCustomField(aKey, aValue);
    }

    /**
     * An EclipseLink indirection holder, so the persistence layer can load the classification
     * lazily; it starts empty, so getClassification returns null until set.
     */
    private ValueHolderInterface classification = new ValueHolder();

    /** Return the classifier for this calculator.
     * @see CalculatorClassification
     */
    public CalculatorClassification getClassification() {
        return (CalculatorClassification) classification.getValue();
    }

    /** Set the classifier.
     * @see CalculatorClassification
     */
    public void setClassification(CalculatorClassification clsf) {
        classification.setValue(clsf);
    }
}
