package com.galtaren.math;

import com.galtaren.finance.calculator.CalculatorC;

/**
 * Calculates a definite integral using Simpson's rule. The domain of integration is adaptively divided into smaller chunks in 
 * regions where the integrand is not smooth.
 * 
 * @see Integrator
 */
public class AdaptiveSimpsonC extends CalculatorC implements Integrator
{
    /**
     * Reference tolerance. integrate scales its error estimate by tol/eps, so passing TOLERANCE
     * leaves the scale at 1.
     */
    public static final double eps = TOLERANCE;
	/**
	 * main method added for testing and debugging. 
	 * @param args 
	 */		
	public static void main(String[] args)
	{
	    Function f = new Function()
	    {
            public double value(double x)
            {
                double a = Math.sin(x);
                return a;
            }
	    };
	    
	    // Integrates sin over 100 half periods with a very tight tolerance. The exact result is 0,
	    // which exercises the case where the a-priori estimate is near zero.
	    new AdaptiveSimpsonC().integrate(f, 0, Math.PI*100, 1.0e-13);
	}
	
	/**
	 * Overload of function <code>integrate(Function, double, double, double)</code> which specifies a default tolerance.
	 */
	public double integrate(Function f, double a, double b)
	{
        return integrate(f, a, b, TOLERANCE);
	}
	
	/**
	 * Here, the function is integrated using Adaptive Simpson's rule.
	 */
	public double integrate(Function f, double a, double b, double tol)
	{
		double fa = f.value(a);
		double fm = f.value((a+b)/2);
		double fb = f.value(b);
		double Is = Math.abs((b-a)/6.0 * (fa + 4*fm + fb)); // a priori estimate of integral
		// Adding (b-a) keeps the scale above zero when the integral is near zero, so the test in
		// adapt can still end the recursion. For example, with Is=0, b-a=2 and tol=eps, the scale
		// is 1.
		Is = (Is + b - a)/2 * tol/eps; // scale the estimate by the requested tolerance
		return adapt(f, a, b, fa, fm, fb, Is);
	}
	
	private double adapt(Function f, double a, double b, double fa, double fm, double fb, double Is)
	{
		double m = (a+b)/2;
		double h = (b-a)/4;

		double fml = f.value(a + h);
		double fmr = f.value(b - h);

		double I1 = h/1.5 * (fa + 4*fm + fb);
		double I2 = h/3 * (fa + 4*(fml + fmr) + 2*fm + fb);
		
		// Stops when the two Simpson estimates differ by less than the floating-point resolution
		// of Is. A larger Is, meaning a looser tolerance, stops the recursion sooner.
		return Is + I1 == Is + I2 ? I1 : adapt(f, a, m, fa, fml, fm, Is)
									+ adapt(f, m, b, fm, fmr, fb, Is);
									
	}
}
