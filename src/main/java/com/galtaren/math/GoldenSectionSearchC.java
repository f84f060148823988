package com.galtaren.math;

/**
 * Minimizes a univariate function using the golden section search algorithm.
 */
public class GoldenSectionSearchC extends OneDMinimizerC
{

  /**
   * Finds the minimum to within a specified tolerance by the
   * Golden Section Search Algorithm.
   * 
   * @param f
   *          function to be minimised
   * @param br
   *          initial bracket from which to start search
   * @param tol
   *          desired tolerance of solution
   * @return the minimum
   */
  public double findMinimum(Function f, Bracket br, double tol)
  {
    double x0, x1, x2, x3, f1, f2;
    x0 = br.getMin();
    x1 = br.getMed();
    x2 = x1;
    x3 = br.getMax();
    if (Math.abs(x3 - x2) > Math.abs(x1 - x0))
    {
      // The new trial point goes into the larger of the two subintervals. 0.38196601 is 2 minus
      // the golden ratio.
      x2 = x2 + 0.38196601 * (x3 - x2);
    } else
    {
      x1 = x1 - 0.38196601 * (x1 - x0);
    }
    f1 = f.value(x1);
    f2 = f.value(x2);

    // The tolerance is relative to the points, so it never stops if the minimum lies at 0 and tol
    // is below machine precision.
    while (Math.abs(x3 - x0) > tol * (Math.abs(x1) + Math.abs(x2)))
    {
      if (f2 < f1)
      {
        x0 = x1;
        x1 = x2;
        // The new point divides [x1,x3] in golden ratio, reusing one old function value per step.
        x2 = 0.61803399 * x1 + 0.38196601 * x3;
        f1 = f2;
        f2 = f.value(x2);
      } else
      {
        x3 = x2;
        x2 = x1;
        x1 = 0.61803399 * x2 + 0.38196601 * x0;
        f2 = f1;
        f1 = f.value(x1);
      }
    }

    return (f1 < f2 ? x1 : x2);
  }

}
