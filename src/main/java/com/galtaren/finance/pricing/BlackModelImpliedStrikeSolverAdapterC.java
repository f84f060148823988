/*
 * Newton-Raphson adapter that solves for the strike at which the Black price of the option equals
 * the parameter's expected PV. getFOfX prices at strike x and subtracts that target, getDFOfX
 * gives the slope of the price in strike, and getInitX starts the search at the forward. Both
 * functions scale by the base class discount factor exp(-Rf·T) and by the underlying amount.
 */
package com.galtaren.finance.pricing;

public class BlackModelImpliedStrikeSolverAdapterC extends BlackModelSolverAdapterC {

    public BlackModelImpliedStrikeSolverAdapterC(OptionPricingParameter optParam, boolean isCall, double underlyingAmt, int allowedMaxIterNum, double allowedErrRange) {
        super(optParam, isCall,underlyingAmt, allowedMaxIterNum, allowedErrRange);
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.pricing.BlackModelSolverAdapter#getDFOfX(double)
     */
    public double getDFOfX(double x) {
        // This is the chain-rule expansion of the price's strike derivative. Since F·n(d1) equals
        // K·n(d2) in the Black model, the first two terms cancel in exact arithmetic, leaving
        // −N(d2) for a call and N(−d2) for a put. Strike x must be positive for the log to be
        // finite, and zero volatility or time divides by zero.
        double result = 0.0;
        double fwd = optionParameter.getF();
        double strike = x;
        double vol = optionParameter.getSigma();
        double t = optionParameter.getTT();
        double voltsqrt = vol * Math.sqrt(t);

        double strikevoltsqrt = strike * voltsqrt;
        double vol2 = vol * vol;

        double d1 = (Math.log(fwd / strike) + vol2 * t / 2.0) / voltsqrt;
        double d2 = d1 - voltsqrt;

        if (isCallOption){
            result = - fwd / strikevoltsqrt * DoublePrecisionOptionPricingUtilityC.computeDensityOfNormalDistributionFunction(d1)
            + 1.0 / voltsqrt * DoublePrecisionOptionPricingUtilityC.computeDensityOfNormalDistributionFunction(d2) - DoublePrecisionOptionPricingUtilityC.computeN(d2);
        } else {
            result = DoublePrecisionOptionPricingUtilityC.computeN(-d2) + 1.0 / voltsqrt * DoublePrecisionOptionPricingUtilityC.computeDensityOfNormalDistributionFunction(-d2) - fwd / strikevoltsqrt * DoublePrecisionOptionPricingUtilityC.computeDensityOfNormalDistributionFunction(-d1);
        }
        result *= discountFactor * underlyingAmount;
        
        return result;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.pricing.BlackModelSolverAdapterC#getFOfX(double)
     */
    public double getFOfX(double x) {
        double result = 0.0;
        double fwd = optionParameter.getF();
        double strike = x;
        double vol = optionParameter.getSigma();
        double t = optionParameter.getTT();
        double voltsqrt = vol * Math.sqrt(t);
        double vol2 = vol * vol;

        // Time here is getTT. At the starting strike x = F the log term vanishes, so with σ = 0.2
        // and TT = 1 the code gives d1 = 0.1 and d2 = −0.1.
        double d1 = (Math.log(fwd / strike) + vol2 * t / 2.0) / voltsqrt;
        double d2 = d1 - voltsqrt;

        if (isCallOption){
            result = fwd * DoublePrecisionOptionPricingUtilityC.computeN(d1) - strike * DoublePrecisionOptionPricingUtilityC.computeN(d2);
        } else {
            result = strike * DoublePrecisionOptionPricingUtilityC.computeN(-d2) - fwd * DoublePrecisionOptionPricingUtilityC.computeN(-d1);
        }
        result *= discountFactor * underlyingAmount;
        // Subtracting the target makes the root of this function the implied strike.
        result -= optionParameter.getExpectedPV();
        
        return result;
    }

    /* (non-Javadoc)
     * @see com.galtaren.finance.pricing.BlackModelSolverAdapterC#getInitX()
     */
    public double getInitX() {
        // Starting at the forward puts the first guess at the money.
        return optionParameter.getF();
    }
}
