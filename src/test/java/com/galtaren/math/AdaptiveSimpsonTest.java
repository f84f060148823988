package com.galtaren.math;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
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

    @Test(timeout = 10000)
    public void bisectionFindsANegativeRoot() throws Exception {
        Function f = new Function() {
            public double value(double x) {
                return x + 1;
            }
        };
        assertEquals(-1.0, new BisectionC().findRoot(f, -3, 0, 1.0e-12), 1.0e-9);
    }

    @Test
    public void normalArraySamplesHaveTheGivenMeanAndDeviation() {
        RandomVariable normal = MathFactory.newNormalRandomVariable(100., 0.01);
        normal.setSeed(7);
        double[] values = new double[4];
        normal.sample(values);
        for (double value : values) {
            assertEquals(100., value, 1.);
        }
    }

    @Test
    public void normalArraySamplesRepeatAfterTheSameSeed() {
        RandomVariable normal = MathFactory.newNormalRandomVariable(0., 1.);
        normal.setSeed(1);
        double[] first = new double[4];
        normal.sample(first);
        normal.setSeed(1);
        double[] second = new double[4];
        normal.sample(second);
        assertArrayEquals(first, second, 0.);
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
