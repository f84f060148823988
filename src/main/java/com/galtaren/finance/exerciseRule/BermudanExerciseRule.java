package com.galtaren.finance.exerciseRule;

/**
 * Model for common elements of any BermudanExerciseRule
 */
public interface BermudanExerciseRule extends ExerciseRule {

}
