/*
 * Newton-Raphson adapter that solves for the volatility at which the Black price equals the
 * parameter's expected PV, keeping forward, strike and time fixed. getFOfX is the price at
 * volatility x minus that target, and getDFOfX is its slope in volatility (vega). getInitX starts
 * from the parameter's own sigma. Both functions scale by the base class discount factor and the
 * underlying amount.
 */
package com.galtaren.finance.pricing;

public class BlackModelImpliedVolSolverAdapterC extends BlackModelSolverAdapterC {

    
    public BlackModelImpliedVolSolverAdapterC(OptionPricingParameter optParam, boolean isCall, double underlyingAmt, int allowedMaxIterNum, double allowedErrRange) {
        super(optParam, isCall, underlyingAmt, allowedMaxIterNum, allowedErrRange);
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.pricing.BlackModelSolverAdapterC#getDFOfX(double)
     */
    public double getDFOfX(double x) {
        double fwd = optionParameter.getF();
        double strike = optionParameter.getX();
        double vol = x;

        double t = optionParameter.getTT();
        double voltsqrt = vol * Math.sqrt(t);
        double vol2 = vol * vol;

        // Volatility x must be nonzero, because d1 and the final scaling both divide by it.
        double d1 = (Math.log(fwd / strike) + vol2 * t / 2.0) / voltsqrt;
        double d2 = d1 - voltsqrt;

        double result = 0.0;
        if (isCallOption) {
            result = fwd * d2 * DoublePrecisionOptionPricingUtilityC.computeDensityOfNormalDistributionFunction(d1) - strike * d1 * DoublePrecisionOptionPricingUtilityC.computeDensityOfNormalDistributionFunction(d2);
        } else {
            result = fwd * d2 * DoublePrecisionOptionPricingUtilityC.computeDensityOfNormalDistributionFunction(-d1) - strike * d1 * DoublePrecisionOptionPricingUtilityC.computeDensityOfNormalDistributionFunction(-d2);
        }
        // Using F·n(d1) = K·n(d2), the bracket equals −σ√t·F·n(d1), so after this scaling the
        // result is the vega DF·A·F·n(d1)·√t, the same for calls and puts. Example: F = K = 100, σ
        // = 0.2 and t = 1 give d1 = 0.1 and a vega of about 39.7·DF·A.
        result *= -underlyingAmount * discountFactor / vol;
        
        return result;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.pricing.BlackModelSolverAdapterC#getFOfX(double)
     */
    public double getFOfX(double x) {
        double fwd = optionParameter.getF();
        double strike = optionParameter.getX();
        double vol = x;

        double t = optionParameter.getTT();
        double voltsqrt = vol * Math.sqrt(t);
        double vol2 = vol * vol;

        double d1 = (Math.log(fwd / strike) + vol2 * t / 2.0) / voltsqrt;
        double d2 = d1 - voltsqrt;

        double result = 0.0;
        if (isCallOption) {
            result = fwd * DoublePrecisionOptionPricingUtilityC.computeN(d1) - strike * DoublePrecisionOptionPricingUtilityC.computeN(d2);
        } else {
            result = strike * DoublePrecisionOptionPricingUtilityC.computeN(-d2) - fwd * DoublePrecisionOptionPricingUtilityC.computeN(-d1);            
        }
        result *= discountFactor * underlyingAmount;
        // The root of this function in x is the implied volatility.
        result -= optionParameter.getExpectedPV();
        
        return result;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.pricing.BlackModelSolverAdapterC#getInitX()
     */
    public double getInitX() {
        // Starts from the sigma already held in the parameter.
        return optionParameter.getSigma();
    }

}
