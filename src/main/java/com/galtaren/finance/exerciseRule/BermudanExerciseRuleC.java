package com.galtaren.finance.exerciseRule;

/**
 * Models the Bermudan Exercise Rule    
 * This exercise style gives the buyer the right to exercise on a series of days. 
 * <p> 
 * The exercise is defined as the right only to exercise on a date or series of dates 
 * <p>
 * Any one or more of the specified Exercise Dates may then be chosen to exercise the
 * Exercise Rights 
 */

public class BermudanExerciseRuleC extends ExerciseRuleC implements BermudanExerciseRule {

}
