package com.galtaren.math;

/**
 * error thrown when a minimum cannot be found 
 */
public class MinimumNotFoundException extends MathException
{
    /**
     * Thrown by the minimizers when the search fails.
     */
    public MinimumNotFoundException()
        {super();}
}
