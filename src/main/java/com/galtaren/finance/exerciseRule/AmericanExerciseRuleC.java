package com.galtaren.finance.exerciseRule;

/**
 * Models the American style exercise rule. There can be exercise on any
 * business day within the exercise period.
 */

public class AmericanExerciseRuleC extends ExerciseRuleC implements
        AmericanExerciseRule {

}
