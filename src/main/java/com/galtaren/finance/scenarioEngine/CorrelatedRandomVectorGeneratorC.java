package com.galtaren.finance.scenarioEngine;

import com.galtaren.exception.IdcIllegalArgumentException;
import com.galtaren.exception.IdcIllegalResultException;
import com.galtaren.exception.IdcUnimplementedMethodException;
import com.galtaren.finance.calculator.CalculatorC;
import com.galtaren.math.MathFactory;
import com.galtaren.math.RandomVector;

/**
 * Implementation of Gaussian correlated random numbers.
 */
public class CorrelatedRandomVectorGeneratorC
                extends CalculatorC
                implements com.galtaren.finance.scenarioEngine.CorrelatedRandomNumberGenerator {
        transient private RandomVector  source = null;
        transient private boolean               source_set = false;
        transient private int                           size;
        transient private int                           seed = 0;
        transient private boolean               seeded = true;
/**
 * @param alpha double[][]
 * @param vol double[]
 */
public void setAlpha (double[][] alpha, double[] vol) {
        throw new IdcUnimplementedMethodException("setAlpha");
}
/**
 * Sets the variance-covariance matrix used to generate the correlated RVs.
 * Rows longer than the matrix size are truncated.
 * @param VCV double[][]
 */
public void setVCVMatrix(double [][] VCV) {
        if (VCV == null) {
                throw new IdcIllegalArgumentException("VCV==null");
        }
        // Rows longer than the size are replaced inside the caller's own array.
        size = VCV.length;
        for(int i=0;i<size;i++) {
                if (VCV[i].length < size) {
                        throw new com.galtaren.math.NotSquareMatrixException();
                } else if (VCV[i].length > size) {
                        double[] newRow = new double[size];
                        for (int j=0; j<size; j++) {
                                newRow[j] = VCV[i][j];
                        }
                        VCV[i] = newRow;
                }
        }
        source = MathFactory.newNormalRandomVector(VCV);
        source_set = true;
}
/**
 * @return int - the size, or -1 if no VCV matrix has been set
 */
public int getSize() {
        return source_set ? size : -1;
}
/**
 * @return double[]
 */
public double[] getCorrelatedGaussianRandomVariables() {
        if (!source_set) {
                throw new MethodPrecedenceException("setVCVMatrix", "getCorrelatedGaussianRandomVariables");
        }
        double[] results = new double[getSize()];
        getCorrelatedGaussianRandomVariables(results);
        return results;
}
/**
 * @param output double[]
 */
public void getCorrelatedGaussianRandomVariables(double[] output) {
        if (!source_set) {
                throw new MethodPrecedenceException("setVCVMatrix", "getCorrelatedGaussianRandomVariables");
        }
        if (!seeded) {
                // A non-zero seed is applied once, before the first sample after setSeed.
                source.setSeed(seed);
                seeded = true;
        }
        try {
                source.sample(output);
        } catch (Exception e) {
                throw new IdcIllegalResultException(e);
        }
}
/**
 * A seed of 0 seeds the source from the system clock at once;
 * any other seed is applied before the next sample.
 * @param seed int
 */
public void setSeed(int seed) {
        this.seed = seed;
        // A zero seed is applied right away from the clock, so no deferred seeding is needed.
        // Because source must already exist, calling this before setVCVMatrix with 0 throws
        // NullPointerException.
        this.seeded = (seed == 0);
        if (seed == 0) {
                long randomSeed = System.currentTimeMillis();
                // The mask clears the sign bit so the seed is non-negative.
                source.setSeed((int)randomSeed & 0x7FFFFFFF);
        }
}
/**
 * @return int
 */
public int getSeed() { return seed; }
public String toString() {
        return new String("CorrelatedRandomVectorC{size=" + getSize() + ",seed=" + getSeed() + '}');
}
}
