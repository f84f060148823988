package com.galtaren.finance.exerciseRule;

/**
 * Model for common elements of any AmericanExerciseRule
 */
public interface AmericanExerciseRule extends ExerciseRule {

}
