package com.galtaren.finance.exerciseRule;

/**
 * Model for common elements of any EuropeanExerciseRule
 */
public interface EuropeanExerciseRule extends ExerciseRule {

}
