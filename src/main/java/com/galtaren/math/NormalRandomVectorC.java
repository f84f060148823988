package com.galtaren.math;

import com.galtaren.exception.IdcNullArgumentException;

/**
 * Samples sequence of joint normally distributed random numbers
 *
 * Starting with a vector of normal standard uncorrelated
 *  (mean 0 std deviation of 1) random samples Z_k
 * computes a normally distributed random sample U_i such that:
 * U_i = sum(k=0,n-1){ T_i,k * Z_k }
 * where T is the cholesky factor of the covariance, or U*sqrt(S) from its
 * singular value decomposition when the covariance is not positive definite.
 * 
 * @stereotype distribution
 */
public class NormalRandomVectorC
        extends CalculatorWithStateC
        implements RandomVector
{
    /**
     * constructs a source of correlated synchronized multivariate samples
     * @param covariance n x n symmetric matrix giving the size and covariance of the samples
     */
    public NormalRandomVectorC(double[][] covariance)
    {
        super();

        try
        {
            // A null covariance is reported as a null argument.
            n = covariance.length;
        }
        catch(NullPointerException e)
            {throw new IdcNullArgumentException(Double.class);}

        z = new double[n];

        try
        {
            CholeskyDecomposition CD =
                    MathFactory.newCholeskyDecomposition(covariance);

            // With Cholesky, T is lower triangular and T*T^T equals the covariance.
            T = CD.getL();
            haveCholesky = true;
        }
        catch(NotSymmetricPositiveDefiniteException e)
        {
            // Fallback for a semidefinite or non-SPD matrix: T = U*sqrt(S), which reproduces a
            // symmetric covariance when U equals V.
            SingularValueDecomposition SVD =
                    MathFactory.newSingularValueDecomposition(covariance);
            double[] s = SVD.getSingularValues();
            for(int i = 0; i < n; ++i)
                {s[i] = Math.sqrt(s[i]);}
            T = SVD.getU();
            for(int i = 0; i < n; ++i)
                for(int j = 0; j < n; ++j)
                    T[i][j] = T[i][j] * s[j];
        }
    }

    /**
     * Get the covariance matrix computed from the decomposition
     * @return double[][] covariance
     */
    public double[][] getCovariance()
    {
        //covariance = T%*%t(T)
        double[][] C = new double[n][n];

        // Rebuilds T*T^T, which for a valid covariance gives back the input up to rounding.
        for(int i = 0; i < n; ++i)
            for(int j = 0; j < n; ++j)
                for(int k = 0; k < n; ++k)
                    C[i][j] += T[i][k]*T[j][k];

        return C;
    }

    public int getSize()
        {return n;}

    public void setSeed(int seed)
        {stdNormalSource.setSeed(seed);}

    /**
     * Generate a sample of multivariate normal random variables
     * @param result the vector in which to store the samples
     */
    public void sample(double[] result)
    {
        try
        {
            stdNormalSource.sample(z);
            int i,j;
            if(haveCholesky)
            {
                // Only j <= i is summed, because the Cholesky factor is zero above the diagonal.
                for(i = 0; i < n; ++i)
                {
                    result[i] = 0;
                    for(j = 0; j <= i; ++j)
                        result[i] += T[i][j] * z[j];
                }
            }
            else
            {
                for(i = 0; i < n; ++i)
                {
                    result[i] = 0;
                    for(j = 0; j < n; ++j)
                        result[i] += T[i][j] * z[j];
                }
            }
        }
        catch(NullPointerException e)
            {throw new IdcNullArgumentException(Double.class);}
        catch(ArrayIndexOutOfBoundsException e)
            {throw new IdcIllegalArraySizeException(T[0].length, result.length);}
    }

    /**
     * Generate a sample of a multivariate normal random variables
     * @return double[] a vector of n sampled values
     */
    public double[] sample()
    {
        // A new array is allocated on every call, while sample(double[]) reuses the caller's
        // array.
        double[] result = new double[n];
        sample(result);
        return result;
    }

    /**
     * Transient: after deserialization these fields are null and n is 0.
     */
    private transient RandomVariable stdNormalSource = MathFactory.newStandardNormalRandomVariable();
    private transient double[][] T = null;
    private transient double[] z = null;
    private transient int n = 0;
    private transient boolean haveCholesky = false;
}
