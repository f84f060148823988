package com.galtaren.finance.exerciseRule;

/**
 * Models the European Exercise Rule
 * This exercise style gives the buyer the right to exercise on exactly one single day
 * The exercise date is defined as the right only to exercise on a particular date
 */

public class EuropeanExerciseRuleC extends ExerciseRuleC implements
        EuropeanExerciseRule {

}
