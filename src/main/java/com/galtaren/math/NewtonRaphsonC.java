/*
 * Solves n equations in n unknowns by Newton iteration, updating x in place. Each pass evaluates
 * the function vector and the Jacobian at x, solves J p = -f by LU decomposition, and adds p to x.
 * A singular Jacobian or running out of passes throws RootNotFoundException.
 */
package com.galtaren.math;

import com.galtaren.finance.calculator.CalculatorC;

public class NewtonRaphsonC
    extends CalculatorC
    implements RootFinder
{
    public NewtonRaphsonC()
        {}

    private static final double MAXIT = 10.0;

    public void findRoot(DiffableMap function, double[] x)
        throws RootNotFoundException
    {
        double tolx = TOLERANCE, tolf = TOLERANCE;
        int i,n = x.length;
        double errx = 0.0,errf = 0.0;
        double[] p = new double[n];
        double[] fvec = new double[n];
        double[][] fjac = new double[n][n];
        int k = 0;
        while( true )
	{
            // k is compared with the double 10.0 before it is incremented, so ten passes run and
            // the eleventh start throws.
            if( k++ == MAXIT )
                throw new RootNotFoundException();
            function.value(x,fvec);
            function.jacobian(x,fjac);
            for (i=0; i<n; ++i)
	        p[i] = -fvec[i];
            //Solve the equation Fx*p = -f to get p
            LUDecomposition LU = new LUDecompositionC(fjac);
            try{
                p = LU.solve(p);
                errx = 0.0;
                errf = 0.0;
                for( i=0; i<n; ++i )
                {
                    errx += Math.abs(p[i]);
                    errf += Math.abs(fvec[i]);
                    x[i] += p[i];     //update
                }
            }
            catch( SingularMatrixException e ){
                throw new RootNotFoundException(e);
	    }	
            // errf sums the residual measured before this pass's step, not at the updated x.
            if( errx <= tolx || errf <= tolf )
                break;  //done
        }
        return;
    }

}
