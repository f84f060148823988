/*
 * Holds one shared factory instance, created when the class loads. getInstance returns it, and a
 * subclass can replace it through setInstance, which changes what every later getInstance call
 * returns.
 */
package com.galtaren.finance.volatility;

import com.galtaren.util.Factory;

public class VolatilitySurfaceFactory
    extends Factory
{
    protected static VolatilitySurfaceFactory current;

    static
    {
        current = new VolatilitySurfaceFactory();
    }

    /**
     * Returns the factory instance currently in use.
     * @return com.galtaren.finance.volatility.VolatilitySurfaceFactory
     */
    public static VolatilitySurfaceFactory getInstance()
    {
        return current;
    }

    protected void setInstance( VolatilitySurfaceFactory factoryInstance )
    {
        current = factoryInstance;
    }
}
