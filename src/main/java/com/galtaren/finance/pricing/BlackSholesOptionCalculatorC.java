package com.galtaren.finance.pricing;

import com.galtaren.finance.calculator.CalculatorC;

/**
 *  BlackSholes Implementation for Analytic solution of european
 *  option priced via the Black Scholes model.
 **/
public class BlackSholesOptionCalculatorC extends CalculatorC implements
    BlackSholesOptionCalculator {
  /**
   *  Compute delta of an European call option based on the BlackSholes model.
   **/
  public double computeCallOptionDelta(OptionPricingParameter optionParam) {
    // Black model call delta, the discount factor exp(-Rf*T) times N(d1); uses getT for
    // discounting while d1 uses getTT.
    return Math.exp(-optionParam.getRf() * optionParam.getT())
        * optionParam.getNOfD1();
  }


  /**
   *  Compute the price of an European call option.
   **/
  public double computeCallOptionPrice(OptionPricingParameter optionParam) {
    // Discounting uses getT; for Rf 0.05 and T 1 the factor is about 0.9512.
    double discountFactor = Math.exp( -optionParam.getRf() * optionParam.getT());
    double dNOfD1 = optionParam.getNOfD1();
    double dNOfD2 = optionParam.getNOfD2();

    // Price is discounted forward minus discounted strike, each weighted by N(d1) and N(d2) that
    // the parameter object supplies.
    double price = discountFactor * (optionParam.getF() * dNOfD1 - optionParam.getX() * dNOfD2);
    return price;
  }


  /**
   *  Compute the d1 term of the Black model from forward, strike, volatility and time.
   **/
  protected double computeD1(OptionPricingParameter optionParam) {
    double forwardPrice=optionParam.getF();
    double strike=optionParam.getX();
    double vol=optionParam.getSigma();
    double t=optionParam.getTT();

    // d1 = (ln(F/X) + sigma^2/2 * TT) / (sigma * sqrt(TT)); with F 100, X 100, sigma 0.2, TT 1
    // this gives 0.1. A zero sigma or TT divides by zero.
    return (Math.log(forwardPrice / strike) + vol*vol/2 * t)  / (vol * Math.sqrt(t));
  }


  /**
   *  Compute the d2 term of the Black model.
   **/
  protected double computeD2(OptionPricingParameter optionParam) {
    // d2 = d1 - sigma*sqrt(TT); with the numbers above, 0.1 - 0.2 = -0.1.
    return computeD1(optionParam) - optionParam.getSigma() * Math.sqrt(optionParam.getTT());
  }


  /**
   *  Compute the Gamma of an option.
   **/
  public double computeGamma(OptionPricingParameter optionParam) {
    // Volatility below this threshold makes gamma return 0 instead of dividing by a near-zero
    // sigma.
    final double SMALL = 0.0000000001;

    if (optionParam.getSigma() < SMALL) {
      return 0;
    }

    double dDerivativeOfNOfD1 = optionParam.getDerivativeOfNOfD1();
    // Divides by spot, sigma and sqrt(TT), so a zero spot or TT still yields infinity or NaN.
    return dDerivativeOfNOfD1 * Math.exp(-optionParam.getRf() * optionParam.getT()) / (optionParam.getS() * optionParam.getSigma() * Math.sqrt(optionParam.getTT()));
  }


  /**
   *  Compute delta of an European put option.
   **/
  public double computePutOptionDelta(OptionPricingParameter optionParam) {
    // Put delta is the call delta shifted by the discount factor, exp(-Rf*T)*(N(d1)-1), so it
    // always lies between -exp(-Rf*T) and 0.
    return Math.exp(-optionParam.getRf() * optionParam.getT())
        * (optionParam.getNOfD1() - 1);
  }


  /**
   *  Compute the price of an European put option via put-call parity.
   **/
  public double computePutOptionPrice(OptionPricingParameter optionParam) {

    // Same discount factor as the call, so put-call parity holds exactly for the same parameter
    // object.
    double discountFactor = Math.exp( -optionParam.getRf() * optionParam.getT());
    double call = computeCallOptionPrice(optionParam);
    // Put = call - DF*(F - X); for F 100, X 90, DF 0.95 the put is the call minus 9.5.
    return call - discountFactor * (optionParam.getF() - optionParam.getX());
  }


  /**
   *  Compute the Rho of the call option
   **/
  public double computeRhoForCallOption(OptionPricingParameter optionParam) {
    // Call rho scales with strike, TT and N(d2); TT here but T in the exponent.
    return optionParam.getX() * optionParam.getTT()
        * Math.exp(-optionParam.getRf() * optionParam.getT())
        * optionParam.getNOfD2();
  }


  /**
   *  Compute the Rho of the put option
   **/
  public double computeRhoForPutOption(OptionPricingParameter optionParam) {
    // Put rho uses 1 - N(d2), so it is never positive when X and TT are non-negative.
    return -optionParam.getX() * optionParam.getTT()
        * Math.exp(-optionParam.getRf() * optionParam.getT())
        * (1 - optionParam.getNOfD2());
  }


  /**
   *  Compute the Theta of the call option
   **/
  public double computeThetaForCallOption(OptionPricingParameter optionParam) {

    // Time-decay term from volatility; divides by sqrt(TT), so TT of zero gives infinity.
    double term1 = -optionParam.getS() * optionParam.getDerivativeOfNOfD1()
        * optionParam.getSigma() * Math.exp( -optionParam.getRf() * optionParam.getT())
        / (2 * Math.sqrt(optionParam.getTT()));

    double term2 = optionParam.getRf() * optionParam.getS()
        * Math.exp(-optionParam.getRf() * optionParam.getT())
        * optionParam.getNOfD1();

    // The strike term uses getQ as its rate, not getRf.
    double term3 = -optionParam.getQ() * optionParam.getX()
        * Math.exp(-optionParam.getRf() * optionParam.getT())
        * optionParam.getNOfD2();

    return term1 + term2 + term3;
  }


  /**
   *  Compute the Theta of the put option
   **/
  public double computeThetaForPutOption(OptionPricingParameter optionParam) {

    double term1 = -optionParam.getS()*optionParam.getDerivativeOfNOfD1() 
      * optionParam.getSigma() * Math.exp( -optionParam.getRf() * optionParam.getT()) 
      / (2 * Math.sqrt( optionParam.getTT()));
    double term2 =  optionParam.getRf()*optionParam.getS() 
      * Math.exp( -optionParam.getRf()*optionParam.getT())
      *(1-optionParam.getNOfD1());
    double term3 = optionParam.getQ()*optionParam.getX() 
      * Math.exp( -optionParam.getRf()*optionParam.getT())
      *(1-optionParam.getNOfD2());

    // Put theta subtracts term2 and adds term3, mirroring the call with N replaced by 1 - N.
    return term1 - term2 + term3;
  }


  /**
   *  Compute the Vega. The sensitivity of the option value with the volatility.
   **/
  public double computeVega(OptionPricingParameter optionParam) {
    // Vega is spot times sqrt(TT) times N'(d1) times the discount factor; it is zero when TT is
    // zero.
    return optionParam.getS() * Math.sqrt(optionParam.getTT())
        * optionParam.getDerivativeOfNOfD1()
        * Math.exp(-optionParam.getRf() * optionParam.getT());
  }
}
