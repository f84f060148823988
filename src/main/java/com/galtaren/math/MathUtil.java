package com.galtaren.math;

public class MathUtil
{
    //efficiency storage
    private static double[] pow10Values = 
        { 1E-9, 1E-8, 1E-7, 1E-6, 1E-5, 1E-4, 1E-3, 1E-2, 1E-1,
          1E0,
          1E1, 1E2, 1E3, 1E4, 1E5, 1E6, 1E7, 1E8, 1E9 };
    
    /**
     * Index offset into pow10Values: exponent e is stored at MAX_POW10 + e, so e = -9 maps to 0
     * and e = 9 to 18.
     */
    private static int MAX_POW10 = 9;
    
    /**
     * Nudge added before truncating so products like 2.9999999999 still land on the intended
     * integer.
     */
    private static double MIN_DOUBLE = 1.0E-8;
    
    /**
     * Exponents in [-9, 9] come from the table; anything outside falls back to Math.pow.
     */
    public static double pow10(int precision) {
        if ((precision >= -MAX_POW10) && (precision <= MAX_POW10))
            return pow10Values[MAX_POW10 + precision];
        return Math.pow(10.0,precision);
    }
    
    /**
     * Counts decimal places up to max that are nonzero after rounding to max places, e.g. x =
     * 1.250, max = 4 gives x_int 12500 and returns 2.
     */
    public static int significantDecimalPlaces(double x, int max){
        // The int cast limits max to 9, and x*scale must fit in an int.
        int scale = (int) pow10(max);
        int x_int = (int) Math.rint(x*scale);
        
        int factor = 10;
        for ( int i = 0; i < max; ++i ) {
            // The first nonzero remainder, tested from the last place upward, fixes the count. A
            // value of zero or an integer returns 0.
            if((x_int % factor) != 0) return max - i;
            factor *= 10;
        }
        return 0;
    }
    
    // x minus the whole multiples of y, quotient truncated toward zero
    public static double remainder(double x, double y){
         // The long cast truncates toward zero, so the result keeps the sign of x, e.g.
         // remainder(-7, 3) = -1.
         double q = (long)(x/y);
         return x-y*q;
    }

    /**
     * scale is the reciprocal of the step, e.g. 100 rounds to 0.01. Modes 0 to 7 are listed below,
     * and any other mode returns x unchanged.
     */
    public static double roundByScale(double x, double scale, int roundingMode){
        int sign = x < 0 ? -1 : 1;
        switch(roundingMode){
        case 0:   // away from zero
            // An exact multiple of the step must be returned as is, or adding almost one step
            // would push it up a whole step.
            if((long)(x*scale)/scale == x) return x; //Exact
            return (long)(x*scale + sign*(1 - MIN_DOUBLE))/scale;
        case 1:   // toward zero
            return (long)(x*scale + sign*MIN_DOUBLE)/scale;   //Rounding Double errors
        case 2:   // toward positive infinity
            if(x >= 0.0)
                return roundByScale(x, scale, 0);
            return roundByScale(x, scale, 1);
        case 3:   // toward negative infinity
            if(x >= 0.0)
                return roundByScale(x, scale, 1);
            return roundByScale(x, scale, 0);
        case 4:   // half away from zero
            // Adding half a step then truncating rounds half away from zero, e.g. 2.345 at scale
            // 100 gives 234.5 + 0.5, truncated to 235, so 2.35.
            return (long)(x*scale + sign*(0.5 + MIN_DOUBLE))/scale;          //Rounding Double errors
        case 5:   // half toward zero
            // xx is the fractional part of the scaled value. At exactly .5 it truncates toward
            // zero.
            double xx = Math.abs(x*scale-(long)(x*scale));
            if(xx <= .5)
                return (long)(x*scale + sign*MIN_DOUBLE)/scale;   //Rounding Double errors    
            return (long)(x*scale + sign*(0.5 + MIN_DOUBLE))/scale;   //Rounding Double errors  
        case 6:   // half even
            // Math.rint rounds ties to the even integer.
            return Math.rint(x*scale)/scale;
        case 7:   // no rounding
            return x;
        default:
            return x;
        }
    }

    public static double round(double x, double precision, int roundingMode) {
        // The reciprocal is rounded to a whole number, so precision 0.01 gives scale exactly 100
        // despite floating point error.
        double scale = 1.0/precision;
        scale = (scale >= 0.0 ? (double)(long)(scale + 0.5)
                              : (long)(scale - 0.5));
        return roundByScale(x, scale, roundingMode);
    }
    /**
     * precision is a decimal exponent here, so 2 gives scale 100 and 0.01 steps.
     */
    public static double round(double x, int precision, int roundingMode) {
        return roundByScale(x, pow10(precision), roundingMode);
    }

    public static double round(double x, double precision)
    {
        // Math.rint ties go to even, unlike Util.round, which uses Math.round.
        return Math.rint(x/precision)*precision;
    }
    
    public static double truncate(double x, double precision)
    {
        return (long)(x/precision)*precision;
    }
    public static double ceil(double x, double precision)
    {
        return Math.ceil(x/precision)*precision;
    }
    public static double floor(double x, double precision)
        {return Math.floor(x/precision)*precision;}

    public static double sign(double a, double b)
    {
        // Magnitude of a with the sign of b. A b of zero counts as positive.
        return (b >= 0.0 ? Math.abs(a) : -Math.abs(a));
    }
    
    /** square a number */
    public static double square(double x)
    {
        return x*x;
    }
    
    /** sum the rows element-wise: psum[j] = sum over i of p[i][j]
     * @param p the parameters
     * @param psum the vector of row sums
     */
    public static void getRowSums(double[][] p, double[] psum)
    {
        // The column count comes from the first row, so every row needs at least p[0].length
        // entries and p must not be empty.
        for (int j=0; j<p[0].length; ++j){
            psum[j] = 0.0;
            for(double[] aP : p)
                psum[j] += aP[j];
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
