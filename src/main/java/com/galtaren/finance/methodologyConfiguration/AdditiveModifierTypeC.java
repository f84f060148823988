package com.galtaren.finance.methodologyConfiguration;

/**
 * Implements additive scenario value modification that is f(orig, value) = orig + value.
 */
public class AdditiveModifierTypeC extends ModifierTypeC {

    /**
     *  Returns an additive type modifier calculated as newValue - originalValue.
     */
    public double calculateModifierValue(double originalValue, double newValue) {
        // This is the inverse of modify: for original 5 and new 8 the modifier is 3, and modify(5,
        // 3) gives 8 again.
        return newValue - originalValue;
    }

    /**
     *  Returns a modifier value as an original value modified by an additive value.
     */
    public double modify(double originalValue, double modificationValue) {
        // Plain addition, e.g. 5 + 3 = 8; the order of the operands does not change the result.
        return originalValue + modificationValue;
    }
}
