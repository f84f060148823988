package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.finance.calculator.CalculatorC;

//****************************************************************************
//                               ModifierTypeC
//****************************************************************************
/**
 * Abstract implementation of the <i>ModifierType</i> interface.
 * Implements modifier methods.
 * <p>
 */

public abstract class ModifierTypeC extends CalculatorC implements ModifierType {

    //methods
    /**
     *  Returns a modifier calculated from original and new values.
     *  This abstract method is implemented by subclasses.
     */
    @Override
    abstract public double calculateModifierValue(double originalValue, double newValue);

    /**
     *  Returns a modifier value as an original value modified by a second value (modifier).
     *  This abstract method is implemented by subclasses.
     */
    @Override
    abstract public double modify(double originalValue, double modificationValue);
}
