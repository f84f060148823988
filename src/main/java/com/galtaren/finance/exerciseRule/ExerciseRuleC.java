package com.galtaren.finance.exerciseRule;

import com.galtaren.finance.calculator.CalculatorC;

/**
 * Models the dates on which exercise of the Exercise Right can occur.
 * 
 */
public class ExerciseRuleC extends CalculatorC implements ExerciseRule {

}
