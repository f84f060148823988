package com.galtaren.finance.methodologyConfiguration;

/**
 * Implements absolute scenario value modification that is f(orig, value) = value.
 */
public class AbsoluteModifierTypeC extends ModifierTypeC {

    /**
     *  Returns an absolute type modifier calculated as the new value.
     */
    public double calculateModifierValue(double originalValue, double newValue) {
        // The original value is ignored, so modify(x, calculateModifierValue(x, y)) returns y for
        // any x.
        return newValue;
    }

    /**
     *  Returns a modifier value as an original value modified by an absolute value.
     */
    public double modify(double originalValue, double modificationValue) {
        // The original value is ignored; the result is the modification value itself, e.g.
        // modify(5, 7) is 7.
        return modificationValue;
    }
}
