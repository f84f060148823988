package com.galtaren.finance.calculator;

import com.galtaren.persistence.NamedEntity;

/**
 * This interface represents a Calculator that may be able to calculate
 * various scalar values in the context of an equity, bond etc.
 * Ex: VaR, deltaShift etc..
 *
 */
public interface Calculator extends NamedEntity {
    /** Return a session instance of this calculator.
     */
    Calculator getSessionInstance();

    /** Return the classifier for this calculator. 
     * @see CalculatorClassification
     */
    public CalculatorClassification getClassification();
    
    /** Set the classifier.
     * @see CalculatorClassification
     */
    public void setClassification(CalculatorClassification clsf);
}
