package com.galtaren.finance.exerciseRule;

import com.galtaren.util.Factory;

/**
 * This is the Factory class for ExerciseRule objects. It insulates the products from
 * having to refer to specific ExerciseRule implementation classes in their construction logic.
 */
public class ExerciseRuleFactory extends Factory
{
    /** This ivar will refer to the object that currently implements the methods for the ExerciseRule Factory. */
    protected static ExerciseRuleFactory current = new ExerciseRuleFactory();

    /**
     * Creates an AmericanExerciseRule object
     *
     * @return a new object
     */
    protected AmericanExerciseRule _newAmericanExerciseRule()
    {
        // This hook and the two below are the override points; a subclass installed as current
        // changes the rule classes handed out.
        return new AmericanExerciseRuleC();
    }

    /**
     * Creates a BermudanExerciseRule object
     *
     * @return a new object
     */
    protected BermudanExerciseRule _newBermudanExerciseRule()
    {
        return new BermudanExerciseRuleC();
    }

    /**
     * Creates an EuropeanExerciseRule object
     *
     * @return a new object
     */
    protected EuropeanExerciseRule _newEuropeanExerciseRule()
    {
        return new EuropeanExerciseRuleC();
    }

    /**
     * Creates an AmericanExerciseRule object
     *
     * @return a new object
     */
    public static AmericanExerciseRule newAmericanExerciseRule()
    {
        // The static creators only delegate to current, so which concrete rule comes back depends
        // on the factory installed there.
        return current._newAmericanExerciseRule();
    }

    /**
     * Creates a BermudanExerciseRule object
     *
     * @return a new object
     */
    public static BermudanExerciseRule newBermudanExerciseRule()
    {
        return current._newBermudanExerciseRule();
    }

    /**
     * Creates a EuropeanExerciseRule object
     *
     * @return a new object
     */
    public static EuropeanExerciseRule newEuropeanExerciseRule()
    {
        return current._newEuropeanExerciseRule();
    }
}
