package com.galtaren.finance.exerciseCondition;

import com.galtaren.util.Factory;

/**
 * This is the Factory class for ExerciseCondition objects. It insulates the products from
 * having to refer to specific ExerciseCondition implementation classes in their construction logic.
 */
public class ExerciseConditionFactory extends Factory
{
    /** This ivar will refer to the object that currently implements the methods for the ExerciseCondition Factory. */
    protected static ExerciseConditionFactory current = new ExerciseConditionFactory();

    /**
     * Creates an Exercise Condition object
     *
     * @return a new object
     */
    protected ExerciseCondition _newExerciseCondition()
    {
        // Subclasses can override this to hand out another ExerciseCondition implementation, and
        // the static method picks that up.
        return new ExerciseConditionC();
    }

    /**
     * Returns an Exercise Condition object
     *
     * @return a new object
     */
    public static ExerciseCondition newExerciseCondition()
    {
        // Every caller is sent through whatever factory instance current holds, so replacing
        // current changes what all later calls create.
        return current._newExerciseCondition();
    }
}
