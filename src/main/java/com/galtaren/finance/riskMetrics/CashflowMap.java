package com.galtaren.finance.riskMetrics;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * A cashflow map: the present values, in the base currency (USD) of the RiskMetrics data, that a
 * set of payments puts on the RiskMetrics vertices. A vertex is a risk factor id of the data
 * source, so it also indexes the variance-covariance matrix.
 * <p>
 * A payment is discounted to today on its currency's curve, converted at the spot rate, and split
 * between the two interest rate vertices that bracket its term so that the present value and the
 * variance of the payment are both kept; its present value is also put on the currency's fx
 * vertex.
 */
public class CashflowMap {

   /**
    * Vertex id (Integer) to present value (Double).
    */
   private Hashtable cashflows = new Hashtable();

   /**
    * Maps a payment onto the vertices of the data source and adds it to this map.
    *
    * @param currencyName the three letter ISO name of the payment currency, e.g. "DEM" or "USD".
    * @param amount the amount paid, in the payment currency.
    * @param term the number of days from the base date to the payment date; a payment before
    *            the base date adds nothing.
    * @param rmData the RiskMetrics data to map the payment with.
    * @exception NoRiskMetricsDataException if the data has no fx or interest rate risk factor for
    *            the currency.
    */
   public void addPayment(String currencyName, double amount, int term, RiskMetricsMarketDataSource rmData)
           throws RiskMetricsZeroDivideException, RiskMetricsImaginaryRootException,
                  RiskMetricsIllConditionedException, NoRiskMetricsDataException, VARCalculatorException {
      // The base currency (USD) has no fx risk factor; any other currency must have one.
      int fx = rmData.getFXRiskFactorId(currencyName);
      // Checked before the term, so a currency with no fx risk factor throws even for a payment
      // that is already made.
      if (fx < 0 && !currencyName.equals("USD"))
         throw new NoRiskMetricsDataException(currencyName);

      // A payment before the base date has been made and carries no risk.
      if (term < 0)
         return;

      int[] brackets = rmData.getBracketingRiskFactors(currencyName, term);
      int lower = brackets[0];
      int upper = brackets[1];
      // A missing side comes back negative; only when both are missing is there no vertex to map
      // to.
      if (lower < 0 && upper < 0)
         throw new NoRiskMetricsDataException(currencyName);

      // Present value in the base currency.
      double spot = (fx >= 0) ? rmData.getSpot(fx) : 1.0;
      // The base currency has no fx vertex and a spot of 1.0; the discount runs from day 0 to the
      // payment day.
      double pv = amount * rmData.getDiscountFactorOver(currencyName, 0, term) * spot;

      // The full present value goes on the fx vertex on top of the interest rate split, so the
      // map's values sum to twice pv for a non-USD payment.
      if (fx >= 0)
         add(fx, pv);

      // A term on a vertex, or outside the vertices, maps to one vertex only.
      if (lower < 0 || upper < 0 || lower == upper) {
         // When both sides are present and equal, the whole value goes on that single vertex.
         add((upper >= 0) ? upper : lower, pv);
         return;
      }

      int lowerTerm = rmData.getTerm(lower);
      int upperTerm = rmData.getTerm(upper);
      // Two distinct vertices with the same term would divide by zero in the weight below.
      if (upperTerm == lowerTerm)
         throw new RiskMetricsZeroDivideException(upperTerm - lowerTerm);

      // The volatility at the term is interpolated linearly between the two vertices.
      double weight = (upperTerm - term) / (double) (upperTerm - lowerTerm);
      double sigmaL = rmData.getVolatility(lower);
      double sigmaU = rmData.getVolatility(upper);
      double sigma = weight * sigmaL + (1 - weight) * sigmaU;
      double rho = rmData.getCorrelation(lower, upper);

      // The share alpha on the lower vertex keeps the variance of the payment:
      // alpha^2 sL^2 + 2 alpha (1 - alpha) rho sL sU + (1 - alpha)^2 sU^2 = sigma^2
      double a = sigmaL * sigmaL + sigmaU * sigmaU - 2 * rho * sigmaL * sigmaU;
      double b = 2 * (rho * sigmaL * sigmaU - sigmaU * sigmaU);
      double c = sigmaU * sigmaU - sigma * sigma;
      double alpha;
      if (a == 0)
         throw new RiskMetricsZeroDivideException(a);
      else {
         double determinant = b * b - 4 * a * c;
         if (determinant < 0)
            throw new RiskMetricsImaginaryRootException(determinant);
         // Example: sL = sU = s, rho = 0, sigma = s gives a = 2s^2, b = -2s^2, c = 0 and roots 1
         // and 0; with weight 0.5 they tie and alpha1 (1) is taken.
         double root = Math.sqrt(determinant);
         double alpha1 = (-b + root) / (2 * a);
         double alpha2 = (-b - root) / (2 * a);
         // A root outside [0, 1] would put opposite-signed values on the two vertices, so it is
         // not used.
         boolean in1 = (alpha1 >= 0 && alpha1 <= 1);
         boolean in2 = (alpha2 >= 0 && alpha2 <= 1);
         if (in1 && in2)
            // Both roots keep the variance: the one nearer the interpolation weight is taken.
            alpha = (Math.abs(alpha1 - weight) <= Math.abs(alpha2 - weight)) ? alpha1 : alpha2;
         else if (in1)
            alpha = alpha1;
         else if (in2)
            alpha = alpha2;
         else
            throw new RiskMetricsIllConditionedException(c / a);
      }

      // alpha * pv + (1 - alpha) * pv = pv, so the present value is kept.
      add(lower, alpha * pv);
      add(upper, (1 - alpha) * pv);
   }

   /**
    * Adds the values of another map to this one; a null map adds nothing.
    */
   public void aggregate(CashflowMap aMap) {
      aggregate(aMap, 1);
   }

   /**
    * Adds the values of another map, multiplied by sign (1 or -1), to this one; a null map adds
    * nothing.
    */
   public void aggregate(CashflowMap aMap, int sign) {
      if (aMap == null)
         return;
      Iterator entries = aMap.cashflows.entrySet().iterator();
      while (entries.hasNext()) {
         java.util.Map.Entry entry = (java.util.Map.Entry) entries.next();
         // A vertex already in this map is summed; one absent here is added.
         add(((Integer) entry.getKey()).intValue(), sign * ((Double) entry.getValue()).doubleValue());
      }
   }

   /**
    * Multiplies every value of this map by factor.
    */
   public void scalarMultiply(double factor) {
      Iterator entries = cashflows.entrySet().iterator();
      while (entries.hasNext()) {
         java.util.Map.Entry entry = (java.util.Map.Entry) entries.next();
         // Replacing a value is not a structural change, so writing through the entry during
         // iteration is allowed.
         entry.setValue(new Double(factor * ((Double) entry.getValue()).doubleValue()));
      }
   }

   /**
    * Returns the vertices of this map in ascending order.
    */
   public int[] vertices() {
      int[] v = new int[cashflows.size()];
      int i = 0;
      Iterator keys = cashflows.keySet().iterator();
      while (keys.hasNext())
         v[i++] = ((Integer) keys.next()).intValue();
      // Hashtable keys come in no defined order, hence the sort.
      Arrays.sort(v);
      return v;
   }

   /**
    * Returns the values of this map, in the order of vertices().
    */
   public double[] values() {
      // values() sorts the vertices again, so its order matches vertices() as long as the map is
      // not changed in between.
      int[] v = vertices();
      double[] values = new double[v.length];
      for (int i = 0; i < v.length; i++)
         values[i] = ((Double) cashflows.get(new Integer(v[i]))).doubleValue();
      return values;
   }

   public String toString() {
      int[] v = vertices();
      double[] values = values();
      StringBuffer buffer = new StringBuffer("CashflowMap{");
      for (int i = 0; i < v.length; i++) {
         if (i > 0)
            buffer.append(", ");
         buffer.append(v[i]).append('=').append(values[i]);
      }
      return buffer.append('}').toString();
   }

   private void add(int vertex, double value) {
      Integer key = new Integer(vertex);
      Double old = (Double) cashflows.get(key);
      // Entries are never removed; a vertex whose values cancel to 0 stays in the map.
      cashflows.put(key, new Double((old == null) ? value : old.doubleValue() + value));
   }
}
