package com.galtaren.finance.exerciseRule;

import com.galtaren.finance.calculator.Calculator;

/**
 * Model for common elements of any ExerciseRule
 */
public interface ExerciseRule extends Calculator {

}
