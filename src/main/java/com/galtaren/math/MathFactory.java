package com.galtaren.math;

import com.galtaren.util.Factory;

/** A factory to create instances of interfaces in the Math package. 
 * <p>A single shared factory instance is held in <code>current</code> and
 * used by the static <code>new*</code> methods, which delegate to the
 * protected <code>_new*</code> methods. Subclasses can override the
 * protected methods to supply other implementations.
 *
 * @see com.galtaren.math
 * @see com.galtaren.util.Factory
 */
public class MathFactory extends Factory
{
  
  /**
   * Shared by all static new* methods. A subclass can replace current to change which
   * implementations every caller receives.
   */
  protected static MathFactory current = new MathFactory();
  
  public static MathFactory getInstance()
  {
    return current;
  }
  
  /**
   * Returns a concrete implementation of the Matrix interface of size <code>m</code> x <code>n</code>;
   * <b><i>this is the preferred way to create an instance of Matrix</i></b>.
   */
  public static Matrix newMatrix(int m, int n)
  {
    return current._newMatrix(m, n);
  }
  
  /**
   * Returns a concrete implementation of the Matrix interface built from the <code>A[][]</code> argument;
   * <b><i>this is the preferred way to create an instance of Matrix</i></b>.
   */
  public static Matrix newMatrix(double A[][] )
  {
    return current._newMatrix(A);
  }
  
  
  /**
  * Returns a concrete implementation of the SingularValueDecomposition interface.
  * <b><i>this is the preferred way to create an instance of SingularValueDecomposition</i></b>.
  */
  public static SingularValueDecomposition newSingularValueDecomposition(double[][] A)
  {
  	return current._newSingularValueDecomposition(A);
  }
  /**
  * Returns a concrete implementation of the CholeskyDecomposition interface.
  * <b><i>this is the preferred way to create an instance of CholeskyDecomposition</i></b>.
  */
  public static CholeskyDecomposition newCholeskyDecomposition(double[][] matrix) throws NotSymmetricPositiveDefiniteException
  {
    return current._newCholeskyDecomposition(matrix);
  }
  
  /**
   * Creates a uniform random variable.
   */
  public static RandomVariable newUniformRandomVariable(double left, double right)
  {
    return current._newUniformRandomVariable(left, right);
  }
  
  /**
   * Creates a normal random variable.
   */
  public static RandomVariable newNormalRandomVariable(double mean, double stddev)
  {
    return current._newNormalRandomVariable(mean, stddev);
  }
  
  /**
   * Creates a standard normal random variable.
   */
  public static RandomVariable newStandardNormalRandomVariable()
  {
    // Always gives mean 0 and standard deviation 1 through the overridable normal constructor.
    return current._newNormalRandomVariable(0., 1.);
  }
  
  /**
   * Creates a normal random vector from a variance covariance matrix.
   */
  public static RandomVector newNormalRandomVector(double[][] covariance)
  {
    return current._newNormalRandomVector(covariance);
  }
  
  /**
   * Creates a RandomNumberGenerator.
   */
  static RandomNumberGenerator newRandomNumberGenerator()
  {
    // Package-private; only this package can obtain a generator directly.
    return current._newRandomNumberGenerator();
  }
  
  protected Matrix _newMatrix(int m, int n)
  {
    return new MatrixC(m, n);
  }
  
  protected Matrix _newMatrix(double A[][] )
  {
    return new MatrixC(A);
  }
  
  protected SingularValueDecomposition _newSingularValueDecomposition(double[][] A)
  {
  	return new SingularValueDecompositionC(A);
  }
  
  protected CholeskyDecomposition _newCholeskyDecomposition(double[][] matrix) throws NotSymmetricPositiveDefiniteException
  {
    return new CholeskyDecompositionC(matrix);
  }
  
  protected RandomVariable _newUniformRandomVariable(double left, double right)
  {
    return new UniformRandomVariableC(left, right);
  }
  
  protected RandomVariable _newNormalRandomVariable(double mean, double stddev)
  {
    // Normal variables come from the modified implementation, not a plain one.
    return new NormalRandomVariableModifiedC(mean, stddev);
  }
  
  protected RandomVector _newNormalRandomVector(double[][] covariance)
  {
    return new NormalRandomVectorC(covariance);
  }
  
  protected RandomNumberGenerator _newRandomNumberGenerator()
  {
    // Returns the shuffled default generator rather than the java.util.Random based one.
    return new DefaultRandomNumberGeneratorC();
  }

}
