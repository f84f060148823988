package com.galtaren.math;

public class Util
{
    public static double round(double x, double precision)
    {
        // Math.round rounds ties up, e.g. -2.5 goes to -2, unlike MathUtil.round.
        return Math.round(x/precision)*precision;
    }

    public static double truncate(double x, double precision)
    {
        // The long cast truncates toward zero, so a quotient beyond the long range is clamped.
        return (long)(x/precision)*precision;
    }
    public static double ceil(double x, double precision)
        {return Math.ceil(x/precision)*precision;}
    public static double floor(double x, double precision)
        {return Math.floor(x/precision)*precision;}

    public static double sign(double a, double b)
        {return (b >= 0.0 ? Math.abs(a) : -Math.abs(a));}
    
    /** square a number */
    public static double square(double x)
        {return x*x;}
    
    /** sum the rows element-wise: psum[j] = sum over i of p[i][j]
     * @param p the parameters
     * @param psum the vector of row sums
     */
    public static void getRowSums(double[][] p, double[] psum){
        // Assumes p is not empty and every row is at least as long as p[0].
        for (int j=0; j<p[0].length; ++j){
            psum[j]=0.0;
            for(int i=0; i<p.length; ++i)
                psum[j] += p[i][j];
        }
    }

    /**
     * <p>golden ratio (sqrt(5)-1)/2 = 0.618...</p>
     */
    public final static double GOLD     = 0.61803399;
    
    /**
     * <p>1 - golden ratio = (3-sqrt(5))/2 = 0.382...</p>
     */
    public final static double CGOLD    = 0.38196601;
    
    /**
     * <p>golden ratio + 1 = (1+sqrt(5))/2 = 1.618...</p>
     */
    public final static double GOLDPLUSONE    = 1.61803399;
}
