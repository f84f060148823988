/*
 * Checks numeric helpers through a test-case base class. The first test only prints roundByScale
 * output for three values at precisions 1 through 8, with no assertions. The second compares
 * MathUtilC results for two value pairs against plain Java arithmetic.
 */
package com.galtaren.test.util;

import com.galtaren.math.MathUtil;
import com.galtaren.test.TestCaseC;
import com.galtaren.util.MathUtilC;

public class MathUtilTestC extends TestCaseC {

    static String name = "MathUtil Test";
    
    public MathUtilTestC(String aName) {
        super(aName);
    }
    
    public void testRoundByScaleRoundUp() {
        double[] numbers = new double[] { 1.490031, 1.490036, 1.490030 };
        int maxPrecision = 8;
        for(int precision=1; precision<=maxPrecision;precision++) {
            // The scale is 10 to the power of the precision, so precision 3 gives 1000.0.
            double scale = Math.pow(10, precision);
            for(double x : numbers) {
                double out = MathUtil.roundByScale(x, scale, 0);
                System.out.println(x+" = "+out+" :: "+precision);
            }
        }
    }
    
    public void testMathUtilCOperations(){
        try{
            double[] val1 = {111.2345, 1.9898};
            double[] val2= {500000000000.0, 12344565.00};
			//add, multiply, subtract and divide test
			for (int i=0; i<val1.length; i++){
			    double sum = MathUtilC.add(val1[i], val2[i]);
			    assertEquals(new Double(sum), new Double(val1[i]+val2[i]));
		    	double product = MathUtilC.multiply(val1[i], val2[i]);
		    	assertEquals(new Double(product), new Double(val1[i]*val2[i]));
		    	// The operands are reversed here, so this computes val2 minus val1.
		    	double diff = MathUtilC.subtract(val2[i], val1[i]);
			    assertEquals(new Double(diff), new Double(val2[i]-val1[i]));
	    		// The expected value passes the same 0 and 4 arguments to MathUtil.round, so both
	    		// sides go through the same rounding call.
	    		double quotient = MathUtilC.divide(val2[i], val1[i],0,4);
	    		System.out.println("quotient="+quotient+",directResult="+MathUtil.round(val2[i]/val1[i], 0,4));
    			assertEquals(new Double(quotient), new Double(MathUtil.round(val2[i]/val1[i],0,4)));
			}		
            
        }catch(Exception ex){
            ex.printStackTrace();
            
        }


    }
}
