/*
 * Computes variance-covariance Value at Risk for trades, trade legs and lists of payment events.
 * Each input's payment events are mapped into a CashflowMap of amounts on RiskMetrics vertices,
 * each signed by which side pays. The VaR of a map is z·sqrt(h·xᵀVx), where z comes from the
 * confidence level and h is the horizon in days. EvaluatePortfolio is the entry point: it loads
 * daily or monthly market data, calls initialize with that data's matrix, computes each trade's
 * stand-alone VaR, and sums all trade maps into one portfolio map for a diversified total. The pay
 * and receive fields are shared state that the Trade and TradeLeg overloads set before the List
 * overload reads them to choose each event's sign.
 */
package com.galtaren.finance.riskMetrics;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.dayCount.DayCount;
import com.galtaren.finance.financialEvent.ContingentCurrencyPaymentEvent;
import com.galtaren.finance.financialEvent.ContingentPaymentEvent;
import com.galtaren.finance.financialEvent.FinancialEventCollection;
import com.galtaren.finance.financialEvent.InterestCalculationEvent;
import com.galtaren.finance.financialEvent.InterestPaymentEvent;
import com.galtaren.finance.financialEvent.PaymentEvent;
import com.galtaren.finance.financialEvent.SingleInterestRateResetEvent;
import com.galtaren.finance.financialEvent.filter.ConditionFactory;
import com.galtaren.finance.instrument.Instrument;
import com.galtaren.finance.interestRate.FixedInterestRate;
import com.galtaren.finance.interestRate.InterestRateUnits;
import com.galtaren.finance.interestRateOption.InterestRateOptionCalculationEvent;
import com.galtaren.finance.trade.FloatingInterestTradeLeg;
import com.galtaren.finance.trade.Trade;
import com.galtaren.finance.trade.TradeLeg;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcSimpleDateFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public class VARCalculator {
   protected Log log = LogFactory.getLog(getClass());
   protected static Log slog = LogFactory.getLog("com.galtaren.finance.riskMetrics.VARCalculator");

   /**
    * Variance-covariance matrix indexed by vertex id, set by initialize; calculateVAR reads only
    * its lower triangle and diagonal.
    */
   double[][] vcv;

   /**
    * Paying side of the trade or leg being extracted; the List overload negates events whose
    * receiver is this party.
    */
   Counterparty pay;

   /**
    * Receiving side of the trade or leg being extracted; the List overload negates events that
    * this party pays.
    */
   Counterparty receive;

   private boolean DEBUG = false;

   /**
    * Written only when DEBUG is on, and flushed at the end of EvaluatePortfolio.
    */
   private PrintWriter TRADE_LOG = null;

   /**
    * Holds the leg while a FloatingInterestTradeLeg's events are extracted; it is null at all
    * other times.
    */
   private FloatingInterestTradeLeg currentFloatingLeg = null;

   /**
    * Coefficients of the polynomial tail approximation in cumulativeStandardNormal; sqrt_two_pi is
    * the square root of 2π, the normal density's divisor.
    */
   final static double r = 0.2316419,
           a1 = 0.31938153,
           a2 = -0.356563782,
           a3 = 1.781477937,
           a4 = -1.821255978,
           a5 = 1.330274429,
           sqrt_two_pi = 2.50662827463;

   /**
    * Upper bound on bisection steps in inverseStandardNormal; after that many steps it returns
    * 0.0.
    */
   private static final int JMAX = 10000;


   // Calculate the VAR (absolute value) of a cashflow vector
   protected double calculateVAR(CashflowMap map, double timeHorizon,
                                 double confidenceLevel)
           throws VARCalculatorException {

      // Vertex ids index this array directly, so every id must be below 500 and vcv.length must
      // not exceed 500.
      double[] cashFlowVector = new double[500];
      // A missing map, or one without vertices or values, contributes no risk.
      if (map == null) {
         return 0.0;
      }

      // vertices() and values() are read as parallel arrays: values[i] is the cashflow at vertex
      // v[i].
      int[] v = map.vertices();
      double[] values = map.values();
      if (v == null || values == null) {
         return 0.0;
      }

      // Inverse cumulative normal distribution (e.g., InverseNormal(0.99))
      double timesStdDeviation = inverseStandardNormal(confidenceLevel);

      if (DEBUG) {
         log.debug("xxx = " + (float)timesStdDeviation);
      }

      /*
         currency identifiers are numeric, so use them directly as the index
         to the cashflow vector.
       */

      // copy the values from the hashtable to the cashflow vector
      for (int i = 0; i < v.length; i++) {
         // A negative vertex id ends the copy, so any later pairs are ignored.
         if (v[i] < 0)
            break;
         cashFlowVector[v[i]] = values[i];
         if (DEBUG) {
            log.debug("cfvector[" + v[i] + "] = " + (float)values[i]);
         }
      }

      // Sum up the xij weights, only visiting those entries that we need
      double varSum = 0, lastVS = -999;
      // Builds xᵀVx one row at a time; the diagonal term adds x_i²·V_ii.
      for (int i = 0; i < vcv.length; i++) {
         varSum += (cashFlowVector[i] * cashFlowVector[i] * vcv[i][i]);
         // Each off-diagonal pair appears once here and is doubled, which equals the full sum only
         // when vcv is symmetric.
         for (int j = 0; j < i; j++) {
            varSum += (2 * cashFlowVector[i] * cashFlowVector[j] * vcv[i][j]);
         }
         if (DEBUG && lastVS != varSum) {
            log.debug("varSum[" + i + "]= " + (float)varSum);
            lastVS = varSum;
         }
      }
      // Scales the standard deviation to the horizon and confidence: cashflow 100 at one vertex
      // with variance 0.0004, horizon 10 and z≈1.645 gives varSum 4, sqrt(40)=6.325, VaR≈10.40.
      varSum = timesStdDeviation * Math.sqrt(varSum * timeHorizon);
      if (DEBUG) {
         log.debug("varSum[F]= " + (float)varSum);
      }

      return varSum;

   }

   /**
    * Returns the standard normal cumulative probability; at d=0 the coefficients sum to 1.2533 and
    * the density is 0.39894, so the result is 0.5000.
    */
   private static double cumulativeStandardNormal(double d) {
      double k = 1.0 / (1.0 + r * Math.abs(d));
      double k2 = k * k;
      double k3 = k2 * k;
      double k4 = k2 * k2;
      double k5 = k3 * k2;

      // standard normal density function
      double N = Math.exp(-d * d * 0.5) / sqrt_two_pi;

      // Tail probability beyond |d|, formed from the density times a fifth-degree polynomial in k.
      double result = N *
              (a1 * k + a2 * k2 + a3 * k3 + a4 * k4 + a5 * k5);

      // Uses symmetry: for positive d the probability below d is one minus the upper tail.
      if (d > 0.0) return 1.0 - result;
      return result;
   }

   /**
    * Returns a table keyed by trade id or input object, holding a Double VaR, the string "NO RISK
    * DATA" or the exception raised, plus the "__Portfolio__" total and the "__Data Set__" label.
    * dailyOrMonthly 0 selects daily data, and any other value selects monthly data.
    */
   public static Hashtable EvaluatePortfolio(Vector trades,
                                             IdcDate baseDate,
                                             int dailyOrMonthly,
                                             double confidenceLevel,
                                             int horizonInDays) throws VARCalculatorException {
      // A null trade list yields null rather than an empty table.
      if (trades == null)
         return null;

      int size = trades.size();

      // package the results
      Hashtable result = new Hashtable();
      // Fixed keys for the data set label and, further down, the portfolio total; they share the
      // table with the trade keys.
      String dataSetKey = "__Data Set__";
      String dataSetValue = null;

      // Create a vector of cash flows, each element corresponding to a trade.
      CashflowMap[] tradeMaps = new CashflowMap[size];

      RiskMetricsMarketDataSource rmData = null;

      VARCalculator calculator = new VARCalculator();

      // default - we don't want to DEBUG the calculator
      calculator.DEBUG = false;
      if (calculator.DEBUG) {
         try {
            String prop = "";
            if (prop == null) {
               calculator.TRADE_LOG = null;
            }
            else {
               calculator.TRADE_LOG = new PrintWriter(new FileOutputStream(prop));
            }
         }
         catch (IOException ioe) {
            slog.error("Invalid TRADE_LOG specification.", ioe);
            calculator.TRADE_LOG = null;
         }
      }

      try {
         if (dailyOrMonthly == 0) {
            rmData =
                    RiskMetricsFactory.getDailyRiskMetricsMarketDataSource(baseDate);
            dataSetValue = "USD Daily " + shortDate(rmData.getDate());
         }
         else {
            rmData =
                    RiskMetricsFactory.getMonthlyRiskMetricsMarketDataSource(baseDate);
            dataSetValue = "USD Monthly " + shortDate(rmData.getDate());
         }
      }
      catch (RiskMetricsMarketDataException rmde) {
         // No data available for that date.

         slog.debug("rmde caught", rmde);
         // A data source failure, including a NullPointerException from the factory or getDate,
         // ends the whole evaluation with no partial results; location -1 and the base date in
         // days go into the exception.
         throw new VARCalculatorException(baseDate.toString() + " data not available", -1, baseDate.asDays());
      }
      catch (NullPointerException npe) {
         // No data available for that date.
         slog.debug("npe caught", npe);
         throw new VARCalculatorException(baseDate.toString() + " data not available", -1, baseDate.asDays());
      }

      // Must run before any calculateVAR call, because calculateVAR reads vcv.
      calculator.initialize(rmData.getVCVMatrix());

      // Create a global cash flow map to store the payments for the entire portfolio
      CashflowMap globalMap = new CashflowMap();

      // i counts the non-null inputs that were handled without an exception
      int i = 0;
      // Null elements are skipped, and they neither get an entry nor advance i.
      Enumeration tradeEnum = trades.elements();
      while (tradeEnum.hasMoreElements()) {
         Object input = tradeEnum.nextElement();
         if (input == null)
            continue;

         // An input that is not a Trade is keyed by the object itself.
         Object key = input;  // Default

         try {

            if (input instanceof Trade) {
               // Get trade ID if available; fall back to the object id.

               key = ((Trade)input).getFrontOfficeID();
               // A front office id of "0" counts as unset, so the object id as a string becomes
               // the key.
               if (key.equals("0"))
                  key = String.valueOf(((Trade)input).getObjectID());

            }

            // Turn this *new* trade object into an array of daily payments (including fixings).
            // If any of the trade's payments falls outside of our data set, bail out now,

            if (!calculator.isRiskMetricsDataAvailable(input, rmData)) {
               // A trade with any payment or underlying currency missing from the data is reported
               // but left out of the portfolio map.
               result.put(key, "NO RISK DATA");
            }
            else {         

               // i advances only after a handled input, so this slot index stays below
               // trades.size().
               tradeMaps[i] =
                       calculator.extractMapsFromTrade(input,
                               rmData, baseDate);

               // Compute the VaR (absolute value) for this trade,
               // excluding diversification effects from other trades.

               double VaR =
                       calculator.calculateVAR(tradeMaps[i],
                               horizonInDays, confidenceLevel);

               // Compute the vector sum of this trade and the rest of the portfolio ...
               globalMap.aggregate(tradeMaps[i]);

               if (calculator.DEBUG) {
                  slog.debug("tradeMap[" + i + "] : " + tradeMaps[i]);

                  slog.debug("GlobalMap[" + i + "]: " + globalMap);
               }

               // This figure ignores offsetting with other trades; only the portfolio entry
               // reflects correlations between trades.
               result.put(key, new Double(VaR));
            }

            // Reached also for NO RISK DATA inputs; an exception skips this, so the next trade
            // reuses the slot.
            i++;
         }
         catch (VARCalculatorException vce) {
            // Records the slot index in the exception before its parameters are refreshed and it
            // is stored as the result.
            vce.location = i;
            vce.updateParameters();
            slog.error("Error VaR calculator exception for input = " + input.toString(), vce);
            result.put(key, vce);
         }
         catch (NoRiskMetricsDataException noDataEx) {
            // Each RiskMetrics failure is wrapped in a VARCalculatorException carrying the slot
            // index and the failure's own number (denominator, determinant or root product).
            result.put(key,
                    new VARCalculatorException("NoRiskData",
                            i, 0.0));
            slog.error("Error -- no risk metrics data for currency " + noDataEx.getCurrency(), noDataEx);

         }
         catch (RiskMetricsZeroDivideException zeroDivide) {
            result.put(key,
                    new VARCalculatorException("ZeroDivide",
                            i, zeroDivide.denominator));
            slog.error("Error -- risk metrics divide by zero exception when calculating VaR for input = " + input.toString(), zeroDivide);

         }
         catch (RiskMetricsImaginaryRootException imaginaryRoot) {
            result.put(key,
                    new VARCalculatorException("ImaginaryRoot",
                            i, imaginaryRoot.determinant));
            slog.error("Error -- RiskMetrics imaginary root exception when calculating VaR for input = " + input.toString(), imaginaryRoot);
         }

         catch (RiskMetricsIllConditionedException illConditioned) {
            result.put(key,
                    new VARCalculatorException("Ill-conditioned",
                            i, illConditioned.rootProduct));
            slog.error("Error -- RiskMetrics ill-conditioned exception when calculating VaR for input = " + input.toString(), illConditioned);
         }

         catch (Exception ex) {
            slog.error("General exception caught on trade " + i, ex);
            result.put(input, ex);
         }

      }

      // The portfolio VaR uses globalMap, the vertex-wise sum of every trade map that was
      // extracted.
      String totalString = "__Portfolio__";
      try {
         double globalVaR = calculator.calculateVAR(globalMap,
                 horizonInDays, confidenceLevel);
         result.put(totalString, new Double(globalVaR));
      }

      catch (VARCalculatorException vce) {
         // -32767 marks an error that belongs to no single trade.
         vce.location = -32767;
         vce.updateParameters();
         result.put(totalString, vce);
         slog.error("Error -- Var calculator exception when computing globalVaR", vce);
      }

      catch (Exception ex) {

         result.put(totalString, ex);
         slog.error("Error -- exception when computing globalVaR", ex);
      }

      // Label such as "USD Daily " plus the data date; it is always set here, because a data
      // failure has already thrown.
      result.put(dataSetKey, dataSetValue);

      // TRADE_LOG is only opened when DEBUG is on, so it is usually null here.
      if (calculator.TRADE_LOG != null)
         calculator.TRADE_LOG.flush();

      return result;
   }

   /**
    * Maps an FX option payment to its delta cashflows: a long position in the underlying currency
    * and a short one in the strike currency, each scaled by a Black-Scholes delta.
    */
   protected CashflowMap extractMapsFromPaymentEvent(ContingentCurrencyPaymentEvent theEvent, RiskMetricsMarketDataSource rmData, IdcDate baseDate) throws RiskMetricsZeroDivideException,
                                        RiskMetricsImaginaryRootException, RiskMetricsIllConditionedException, NoRiskMetricsDataException, VARCalculatorException {

      CashflowMap tradeMap = new CashflowMap();

      // Days from the base date to payment; zero or negative means expiry is reached.
      int term = DateTimeFactory.newDatePeriodFromDaysBetweenDates(baseDate, theEvent.getPaymentDate()).asDays();
      // +1 for a call and -1 for a put, used to flip both the payoff and the deltas.
      int phi = (theEvent.isCallOption()) ? +1 : -1;
      Currency I1 = theEvent.getStrikeFXRate().getBaseCurrency();

      Currency I2 = theEvent.getStrikeFXRate().getVariableCurrency();

      double K = theEvent.getStrikeFXRate().getRate();

      // Compared by reference. If the underlying is the variable currency, the roles swap and K is
      // inverted, so K is always strike-currency units per underlying unit.
      if (theEvent.getUnderlyingInstrument() != I1) { // swap them
         Currency tempI = I1;
         I1 = I2;
         I2 = tempI;
         K = 1.0 / K;
      }

      // u_2 is the strike amount, paid in the other currency against u_1 of the underlying.
      double u_1 = theEvent.getUnderlyingAmount();
      double u_2 = K * u_1;

      int fxrf1 = rmData.getFXRiskFactorId(I1);

      int fxrf2 = rmData.getFXRiskFactorId(I2);

      // Spot defaults to 1 when the risk factor id is not positive.
      double X_1 = (fxrf1 > 0) ? rmData.getSpot(fxrf1) : 1;

      double X_2 = (fxrf2 > 0) ? rmData.getSpot(fxrf2) : 1;

      double vol1 = rmData.getVolatility(fxrf1);
      double vol2 = rmData.getVolatility(fxrf2);
      double corr = rmData.getCorrelation(fxrf1, fxrf2);

      double Z_1 = rmData.getDiscountFactorOver(I1, 0, term);
      double Z_2 = rmData.getDiscountFactorOver(I2, 0, term);

      // Volatility of the cross rate: the variance of a difference of two correlated log returns.
      double volatility = Math.sqrt(vol1 * vol1 - 2 * corr * vol1 * vol2 + vol2 * vol2);

      // With no volatility, or no time left to the payment, only the intrinsic value of the forward
      // is booked, and only when it is positive.
      if (volatility == 0 || term <= 0) { // If there is no volatility or term, the payment is the max of the deterministic part or zero

         // Intrinsic value of the forward: phi·u_1·(forward ratio − K), with forward ratio
         // X_1Z_1/(X_2Z_2); it is booked at term only when positive.
         double S = phi * u_1 * ((X_1 * Z_1) / (X_2 * Z_2) - K);

         if (S > 0) {
            tradeMap.addPayment(I1.getShortName(), S, term, rmData);
         }
      }
      else { // If there is volatility to deal with, do Black Scholes
         // Construct the maps for the base and variable components of the payment
         CashflowMap map1 = new CashflowMap();
         CashflowMap map2 = new CashflowMap();

         // Both legs are first mapped at full size and then scaled by their deltas.
         map1.addPayment(I1.getShortName(), u_1, term, rmData);
         map2.addPayment(I2.getShortName(), u_2, term, rmData);

         // T is the square root of the year fraction on a 360-day basis; a term of 90 gives
         // sqrt(0.25)=0.5.
         double T = Math.sqrt(term / 360.0);

         // With forward ratio equal to K, volatility 0.1 and term 360, the log is 0 and T is 1, so
         // d_1=0.05 and d_2=-0.05.
         double d_1 = Math.log((X_1 * Z_1) / (X_2 * K * Z_2)) / (volatility * T) + 0.5 * volatility * T;

         double d_2 = d_1 - volatility * T;

         // Scale the maps
         double delta1 = phi * cumulativeStandardNormal(phi * d_1);
         double delta2 = -phi * cumulativeStandardNormal(phi * d_2);

         map1.scalarMultiply(delta1);
         map2.scalarMultiply(delta2);

         // Aggregate the scaled maps
         tradeMap.aggregate(map1);
         tradeMap.aggregate(map2);
      }
      return tradeMap;
   }

   /**
    * Returns null when the payment instrument is not a Currency, which callers pass on to
    * aggregate.
    */
   protected CashflowMap extractMapsFromPaymentEvent(InterestPaymentEvent theEvent, RiskMetricsMarketDataSource rmData, IdcDate baseDate) throws RiskMetricsZeroDivideException,
                                        RiskMetricsImaginaryRootException, RiskMetricsIllConditionedException, NoRiskMetricsDataException, VARCalculatorException {
      CashflowMap tradeMap = new CashflowMap();

      Instrument instr = theEvent.getPaymentInstrument();
      if (instr != null && (instr instanceof Currency)) {
         int term = DateTimeFactory.newDatePeriodFromDaysBetweenDates(baseDate, theEvent.getPaymentDate()).asDays();
         Iterator icEvents = theEvent.getInterestCalculationEvents().iterator();

         while (icEvents.hasNext()) {

            InterestCalculationEvent icEvent = (InterestCalculationEvent)(icEvents.next());
            double notional = icEvent.getNotionalAmount();
            double fraction = 0.5;
            FixedInterestRate rate = icEvent.getFixedInterestRate();
            InterestRateUnits iru;
            DayCount dc;
            IdcDate beginDate;
            IdcDate endDate;
            // Year fraction source, in order: the day count of the fixed rate's units, then the
            // calculation-period day count, then the stored day-count fraction; the first two need
            // both dates present.
            if (rate != null
                && (iru = rate.getInterestRateUnits()) != null
                && (dc = iru.getDayCount()) != null
                && (beginDate = icEvent.getBeginDate()) != null
                && (endDate = icEvent.getEndDate()) != null)
               fraction = dc.fractionOfYear(beginDate, endDate);
            else {
               DayCount dc1;
               IdcDate beginDate1;
               IdcDate endDate1;
               if ((dc1 = icEvent.getCalculationPeriodDayCount()) != null
                   && (beginDate1 = icEvent.getBeginDate()) != null
                   && (endDate1 = icEvent.getEndDate()) != null)
                  fraction = dc1.fractionOfYear(beginDate1, endDate1);
               else
                  fraction = icEvent.getCalculationPeriodDayCountFraction();
            }

            icEvent.getInterestRateCalculationEvent();
         }

      }
      else {
         slog.debug("extractMapsFromTrade: payment instrument of " + theEvent + " is not a currency: " + instr);
         return null;
      }

      return tradeMap;

   }

   /**
    * Maps a plain payment to one cashflow of its amount in its currency at the term in days; it
    * returns null when the amount is unset or the instrument is not a Currency.
    */
   protected CashflowMap extractMapsFromPaymentEvent(PaymentEvent theEvent, RiskMetricsMarketDataSource rmData, IdcDate baseDate) throws RiskMetricsZeroDivideException,
                                        RiskMetricsImaginaryRootException, RiskMetricsIllConditionedException,
                                        NoRiskMetricsDataException, VARCalculatorException {
      CashflowMap tradeMap = new CashflowMap();

      if (!(theEvent.isPaymentAmountSet())) {
         log.debug("extractMapsFromTrade: payment event with amount not set ... ignoring");
         return null;
      }

      Instrument instr = theEvent.getPaymentInstrument();
      if (instr != null && (instr instanceof Currency)) {
         int term = DateTimeFactory.newDatePeriodFromDaysBetweenDates(baseDate, theEvent.getPaymentDate()).asDays();

         tradeMap.addPayment(instr.getShortName(), theEvent.getPaymentAmount(), term, rmData);
      }
      else {
         log.debug("extractMapsFromTrade: payment instrument of " + theEvent + " is not a currency: " + instr);
         return null;
      }

      return tradeMap;

   }

   /**
    * Sets the trade orientation, with counterparty A receiving and B paying, before the List
    * overload signs each event.
    */
   protected CashflowMap extractMapsFromTrade(Trade theTrade, RiskMetricsMarketDataSource rmData, IdcDate baseDate) throws RiskMetricsZeroDivideException,
                                        RiskMetricsImaginaryRootException, RiskMetricsIllConditionedException,
                                        NoRiskMetricsDataException, VARCalculatorException {
      CashflowMap tradeMap = new CashflowMap();

      if (DEBUG && TRADE_LOG != null) {
         TRADE_LOG.println("# Trade: " + theTrade);
      }

      receive = theTrade.getCounterpartyA();
      pay = theTrade.getCounterpartyB();

      List paymentEvents = theTrade.getFinancialEventCollection().getEvents();

      if (DEBUG) {
         log.debug("Handling trade: " + theTrade);
      }

      if (paymentEvents != null) {
         // The static type List selects the List overload directly.
         CashflowMap eventMap = extractMapsFromTrade(paymentEvents, rmData, baseDate);

         tradeMap.aggregate(eventMap);
      }

      return tradeMap;

   }

   /**
    * Same as the Trade overload, but the leg's own paying and receiving parties define the signs
    * while its events are extracted.
    */
   protected CashflowMap extractMapsFromTrade(TradeLeg theTradeLeg, RiskMetricsMarketDataSource rmData, IdcDate baseDate) throws RiskMetricsZeroDivideException,
                                        RiskMetricsImaginaryRootException, RiskMetricsIllConditionedException, NoRiskMetricsDataException, VARCalculatorException {

      CashflowMap tradeMap = new CashflowMap();

      if (DEBUG) {
         log.debug("Handling trade leg: " + theTradeLeg);
         if (TRADE_LOG != null) {
            TRADE_LOG.println("# TradeLeg: " + theTradeLeg);
         }
      }

      // Saves the enclosing orientation so it can be put back after this leg's events are done.
      Counterparty oldpay = pay;
      Counterparty oldreceive = receive;

      pay = theTradeLeg.getPayingCounterparty();
      receive = theTradeLeg.getReceivingCounterparty();

      if (theTradeLeg instanceof FloatingInterestTradeLeg)
         currentFloatingLeg = (FloatingInterestTradeLeg)theTradeLeg;
      else
         currentFloatingLeg = null;

      List paymentEvents = theTradeLeg.getFinancialEventCollection().getEvents();

      if (paymentEvents != null) {
         CashflowMap eventMap = extractMapsFromTrade(paymentEvents, rmData, baseDate);

         tradeMap.aggregate(eventMap);
      }

      // Restores the state on normal return, so later events of an enclosing trade keep their own
      // signs.
      currentFloatingLeg = null;
      pay = oldpay;
      receive = oldreceive;
      return tradeMap;

   }

   /**
    * Java picks an overload by static type, so this Object overload dispatches on the runtime
    * class to the Trade, TradeLeg or List overload.
    */
   protected CashflowMap extractMapsFromTrade(Object tradeObject, RiskMetricsMarketDataSource rmData, IdcDate baseDate) throws RiskMetricsZeroDivideException,
                                        RiskMetricsImaginaryRootException, RiskMetricsIllConditionedException, NoRiskMetricsDataException, VARCalculatorException {

      if (tradeObject instanceof Trade)

         return extractMapsFromTrade((Trade)tradeObject, rmData, baseDate);

      else if (tradeObject instanceof TradeLeg)

         return extractMapsFromTrade((TradeLeg)tradeObject, rmData, baseDate);

      else if (tradeObject instanceof List)

         return extractMapsFromTrade((List)tradeObject, rmData, baseDate);

      else {

         log.debug("com.galtaren.finance.riskMetrics.VARCalculator.extractMapsFromTrade: inappropriate first arg: " + tradeObject);
         // Unknown inputs give an empty map, not null, so they add nothing to the VaR.
         return new CashflowMap();
      }

   }

   /**
    * Sums the maps of all PaymentEvents in the list, each signed by pr; other entries are skipped.
    */
   protected CashflowMap extractMapsFromTrade(List paymentEvents, RiskMetricsMarketDataSource rmData, IdcDate baseDate) throws RiskMetricsZeroDivideException,
                                        RiskMetricsImaginaryRootException, RiskMetricsIllConditionedException, NoRiskMetricsDataException, VARCalculatorException {

      CashflowMap tradeMap = new CashflowMap();
      int pr = 1;

      if (DEBUG) {
         for (int ii = 0; ii < paymentEvents.size(); ii++) {
            Object o = paymentEvents.get(ii);

            if (o instanceof PaymentEvent) {
               PaymentEvent pe = (PaymentEvent)o;

               log.debug("Event " + ii + ": " + pe + "; " + pe.getPayingCounterparty() + "===>" + pe.getReceivingCounterparty() + ",Amount=" + pe.getPaymentAmount() + ' ' + pe.getPaymentInstrument() + " on " + pe.getPaymentDate());
            } else if (o instanceof SingleInterestRateResetEvent) {
               SingleInterestRateResetEvent irre = (SingleInterestRateResetEvent)o;
            } else
               log.debug("Event " + ii + ": " + paymentEvents.get(ii));
         }

         log.debug("End of events.");
      }

      if (paymentEvents != null) {

         Iterator payIterator = paymentEvents.iterator();
         while (payIterator.hasNext()) {
            Object obj = payIterator.next();

            // Only PaymentEvents are mapped; the debug listing above still prints the others.
            if (!(obj instanceof PaymentEvent)) {
              // may want to do something special here.
               log.debug("extractMapsFromTrade: List does not contain PaymentEvents: " + obj);
               continue;
            }
            else {
               // pr is −1 when the event runs opposite to the current orientation, i.e. it is paid
               // by the receive party or received by the pay party; otherwise it stays +1, as for
               // events between unrelated parties.
               pr = 1;
               if (((PaymentEvent) obj).getPayingCounterparty() == receive || ((PaymentEvent) obj).getReceivingCounterparty() == pay)
                   pr = -1;
            }

            if (DEBUG) {
               log.debug("---\r\n\r\nHandling event:\r\n" + obj);
               log.debug(" pr = " + pr + "\r\n\r\n---");
            }

            // The more specific event types are tested first; the last branch takes every
            // remaining PaymentEvent as a plain payment.
            if (obj instanceof InterestRateOptionCalculationEvent) {
               // Ignore that event -- it's just used in the valuation process.
               // Go to the next event.

               continue;

            } else if (obj instanceof ContingentCurrencyPaymentEvent) {
               // aggregate with a sign adds the event map multiplied by pr into the trade map.
               tradeMap.aggregate( extractMapsFromPaymentEvent( (ContingentCurrencyPaymentEvent) obj, rmData, baseDate), pr);

            } else if (obj instanceof InterestPaymentEvent) {
               tradeMap.aggregate(extractMapsFromPaymentEvent( (InterestPaymentEvent) obj, rmData, baseDate), pr);

            } else if (obj instanceof ContingentPaymentEvent) {
               // Contingent payments that are not currency options are dropped and contribute no
               // risk.
               log.debug("extractMapsFromTrade: can't handle ContingentPaymentEvents ... ignoring");
               continue;
               // currently, just throw them out.

            } else if (obj instanceof PaymentEvent) {
               tradeMap.aggregate( extractMapsFromPaymentEvent( (PaymentEvent) obj, rmData, baseDate), pr);
            }

         }

      }

      return tradeMap;
   }

   /**
    * Installs the matrix and clears the orientation, so a trade starts with no leftover
    * counterparties.
    */
   protected void initialize(double[][] vcv) {
      this.vcv = vcv;
      pay = null;
      receive = null;
   }

   /**
    * Bisection for z with N(z)=p over [0, 1000]; p=0.95 first tests 500, where N≈1>p, so the upper
    * bound halves until N is within 1e-6 of 0.95, near 1.645.
    */
   private static double inverseStandardNormal(double p) throws VARCalculatorException {
      // Only confidence levels from 0.5 to 1 are accepted, which keeps the root at or above 0.
      if (p < 0.5 || p > 1) { // assert
         throw new VARCalculatorException("probability out of range", -32767, p);
      }

        // N(0)=0.5 and N(1000)=1, so any p in the accepted range starts bracketed.
        double  x1 = 0.0,                //set up initial interval containing the root.
                x2 = 1000.0,
                f1, f2;

        for (int j=1; j<JMAX; j++) { //loop over allowed iterations.

            f1 = cumulativeStandardNormal(x1);
            f2 = cumulativeStandardNormal(x2);

            // The product is negative only when p has left [f1, f2].
            if ((p - f1) * (f2 - p) < 0.0) //Failure of assumption; this should never happen - the function is monotonic in x.
              throw new VARCalculatorException("jumped out of brackets in inverseNormal function", -32767, p);

           double xmid = (x1 + x2) / 2.0,
                   fmid = cumulativeStandardNormal (xmid);

           // The tolerance applies to the probability, not to x, and the midpoint is returned.
           if (Math.abs(p - fmid) < 0.000001) {
             return xmid;
           }
           else { // We've got the root bracketed between x1 and x2 ... narrow it down!
              // which one to keep?
              if (fmid < p)
                x1 = xmid;  // keep the right half
              else
                x2 = xmid;  // keep the left half

           }

        }

        // ... if anything, it's safe to return 0.  It implies we can be 50/50 confident of being correct.

        return 0.0;
   }

   // Determine whether the risk metrics data is available
   protected boolean isRiskMetricsDataAvailable(Currency aCurrency, RiskMetricsMarketDataSource rmData) {
      // USD is always treated as available, without a risk factor lookup.
      if (aCurrency.getISOName().equals("USD"))
         return true;

      // An id of -1 means the data set has no FX risk factor for the currency.
      int fxriskfactorid = rmData.getFXRiskFactorId(aCurrency);
      if (fxriskfactorid == -1)
         return false;
      return true;

   }

  // Determine whether the risk metrics data is available
   protected boolean isRiskMetricsDataAvailable(Object anObject, RiskMetricsMarketDataSource rmData) {
      // Only Trade objects are checked, and any other input reports data as available. The check
      // also covers the underlying currency of contingent payments; instruments that are not
      // currencies are skipped, as the extraction skips them.
      if (Trade.class.isAssignableFrom(anObject.getClass())) {   // given a trade object
         // The where filter keeps only PaymentEvents, so the cast below holds.
         FinancialEventCollection aCollection = ((Trade)anObject).getFinancialEventCollection().where(ConditionFactory.newIsInstanceOf(PaymentEvent.class));
         ListIterator paymentEvents = aCollection.getEvents().listIterator();

         while (paymentEvents.hasNext()) {
            PaymentEvent aPaymentEvent = (PaymentEvent)(paymentEvents.next());
            if (aPaymentEvent.getPaymentInstrument() instanceof Currency && !isRiskMetricsDataAvailable((Currency)aPaymentEvent.getPaymentInstrument(), rmData))
               return false;
            // For contingent payments, the underlying currency must have data as well as the
            // payment currency.
            if (ContingentPaymentEvent.class.isAssignableFrom(aPaymentEvent.getClass()))
               if(((ContingentPaymentEvent)aPaymentEvent).getUnderlyingInstrument() instanceof Currency && !isRiskMetricsDataAvailable((Currency)((ContingentPaymentEvent)aPaymentEvent).getUnderlyingInstrument(), rmData))
                  return false;
         }

      }

      return true;
   }


   // Instead of just using date.toString , this function returns a formatted date.

   protected static String shortDate(IdcDate d) {
      // The pattern gives a two-digit day, the full month name and a four-digit year joined by
      // hyphens; it feeds the data set label.
      IdcSimpleDateFormat dateFormat = DateTimeFactory.newIdcSimpleDateFormat("dd-MMMM-yyyy");

      return dateFormat.format(d);
   }
}
