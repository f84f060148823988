package com.galtaren.finance.exerciseCondition;

import com.galtaren.finance.calculator.Calculator;

/**
 * Model for common elements of any ExerciseCondition
 */
public interface ExerciseCondition extends Calculator {

}
