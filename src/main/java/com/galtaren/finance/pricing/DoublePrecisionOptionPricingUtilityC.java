package com.galtaren.finance.pricing;

public final class DoublePrecisionOptionPricingUtilityC {

  /**
   * Coefficients of a fifth-order polynomial approximation of the cumulative normal; GAMMA scales
   * x inside t and A1..A5 weight the powers of t.
   */
  private static final double GAMMA = 0.2316419;
  private static final double A1 = 0.31938153;
  private static final double A2 = -0.356563782;
  private static final double A3 = 1.781477937;
  private static final double A4 = -1.821255978;
  private static final double A5 = 1.330274429;

  public DoublePrecisionOptionPricingUtilityC() {
  }

  // Compute N(x)

  /**
   * Basically the N() function in Hull
   * @param x double
   * @return double
   */
  public static double computeN(double x) {
    // The approximation only holds for x >= 0, so negative x uses the symmetry N(x) = 1 - N(-x).
    if (x < 0d) {
      return 1d - cumulativeNormalDistribution(-x);
    }
    else {

      return cumulativeNormalDistribution(x);
    }
  }

  // Cumulative normal distribution function
  protected static double cumulativeNormalDistribution(double x) {
    // let t(x) = 1/(1.0 + yx)
    // A(t) = (A1)t + (A2)t^2 + (A3)t^3 + (A4)t^4 + (A5)t^5
    // then N(x) = 1.0 - N'(x)A(t)

    double nPrimeOfX = computeDensityOfNormalDistributionFunction(x);
    double t = 1.0 / (1.0 + GAMMA * x);
    // The polynomial is evaluated in Horner form, (((A5 t + A4) t + A3) t + A2) t + A1, times t.
    // This uses fewer multiplications than summing the separate powers.
    return 1.0 -
        nPrimeOfX * ((((A5 * t + A4) * t + A3) * t + A2) * t + A1) * t;
  }

  // Density function of the standard normal distribution
  protected static double computeDensityOfNormalDistributionFunction(double
      x) {
    // Standard normal density exp(-x^2/2)/sqrt(2*pi); it is about 0.3989 at x = 0.
    return 1 / Math.sqrt(2 * Math.PI) * Math.exp( -x * x / 2);
  }

}
