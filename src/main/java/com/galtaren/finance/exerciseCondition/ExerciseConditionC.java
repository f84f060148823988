package com.galtaren.finance.exerciseCondition;

import com.galtaren.finance.calculator.CalculatorC;

/**
 * Models rules for when exercise of the Exercise Right can occur.
 * 
 */
public class ExerciseConditionC extends CalculatorC implements
        ExerciseCondition {

}
