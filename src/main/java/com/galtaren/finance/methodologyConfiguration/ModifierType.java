package com.galtaren.finance.methodologyConfiguration;

import com.galtaren.finance.calculator.Calculator;

//****************************************************************************
//                               ModifierType
//****************************************************************************
/**
 * The modifier architecture provides a mechanism to determine the type of modifier
 * (factor) to use in order to generate new values from a scenario element value and
 * a scalar value.
 * <p>
 */

public interface ModifierType extends Calculator {

    /**
     *  Returns a modifier calculated from original and new values.
     */
    double calculateModifierValue(double originalValue, double newValue);

    /**
     *  Returns a modifier value as an original value modified by a second value (modifier).
     */
    double modify(double originalValue, double modificationValue);
}
