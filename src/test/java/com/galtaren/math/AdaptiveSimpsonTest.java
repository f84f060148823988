package com.galtaren.math;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AdaptiveSimpsonTest {

    @Test
    public void integratesSine() {
        Function sin = new Function() {
            public double value(double x) {
                return Math.sin(x);
            }
        };
        assertEquals(2.0, new AdaptiveSimpsonC().integrate(sin, 0, Math.PI, 1.0e-10), 1.0e-8);
    }

    @Test
    public void luSolvesAndCholeskyRejectsNonPositiveDefinite() throws Exception {
        double[] x = new LUDecompositionC(new double[][]{{2, 1}, {1, 3}}).solve(new double[]{3, 5});
        assertEquals(0.8, x[0], 1e-12);
        assertEquals(1.4, x[1], 1e-12);
        try {
            new CholeskyDecompositionC(new double[][]{{1, 2}, {2, 1}});
            org.junit.Assert.fail();
        } catch (NotSymmetricPositiveDefiniteException expected) {
        }
    }
}
