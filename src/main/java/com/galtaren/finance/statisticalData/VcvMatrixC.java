/*
 * Stores covariances in a Hashtable under string keys made by matrixKey from two risk factors'
 * object ids. Only one orientation of each pair needs storing: getCovariance tries the key in both
 * orders before throwing VcvMatrixKeyNotFoundException. The RiskFactorParameter overload casts its
 * arguments to RiskFactor and rethrows a lookup failure as an unchecked IdcRuntimeException. The
 * base currency is held but plays no part in lookups.
 */
package com.galtaren.finance.statisticalData;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.scenarioEngine.RiskFactorParameter;
import com.galtaren.finance.scenarioEngine.VcvMatrixParameter;
import com.galtaren.persistence.EntityC;

import java.util.Hashtable;

public class VcvMatrixC extends EntityC
		implements VcvMatrix, VcvMatrixParameter {
    
    private Currency baseCurrency = null;
    /**
     * Maps a key such as "7*12" to a boxed Double covariance.
     */
    private Hashtable covariance;
	 
	public VcvMatrixC()
	{
		covariance = new Hashtable();
	}
	 
	public VcvMatrixC(int numberOfRiskFactors)
	{
		// Sized for the n(n+1)/2 entries of a lower triangle with its diagonal, divided by the 0.8
		// load factor, plus one. For example, 4 factors give 10 entries, 10/0.8 = 12.5 truncated
		// to 12, +1 = 13. The table then holds all 10 entries without rehashing, since 13*0.8 =
		// 10.4.
		covariance = new Hashtable(((int)(((numberOfRiskFactors*(numberOfRiskFactors+1))/2)/(float)0.8))+1 ,(float)0.8);
	}
    /**
     * Returns the base currency
     * @return Returns the object in the currency role
     */
    public Currency getBaseCurrency()
    {
        return baseCurrency;
    }
    public double getCovariance(com.galtaren.finance.riskFactor.RiskFactor riskFactorX, com.galtaren.finance.riskFactor.RiskFactor riskFactorY)
	 throws VcvMatrixKeyNotFoundException
    {
        // The key is tried first as X*Y and then as Y*X, so (A,B) and (B,A) return the same stored
        // value.
        String key = matrixKey(riskFactorX, riskFactorY);
        Double oldValue;
        if(covariance.containsKey(key)){
            oldValue = (Double) covariance.get(key);            
            return oldValue.doubleValue();
        }
        key = matrixKey(riskFactorY, riskFactorX);
        if(covariance.containsKey(key)){
            oldValue = (Double)covariance.get(key);            
            return oldValue.doubleValue();
        }    
        throw new VcvMatrixKeyNotFoundException(riskFactorX, riskFactorY);
    }


    public double getCovariance(com.galtaren.finance.scenarioEngine.RiskFactorParameter riskFactorParameterX, RiskFactorParameter riskFactorParameterY){
		double result = 0.0;    
		try { 
			// Both parameters must be RiskFactor instances, because of this cast. A missing key
			// becomes an IdcRuntimeException, so callers of this overload see no checked
			// exception.
			result = getCovariance((com.galtaren.finance.riskFactor.RiskFactor)riskFactorParameterX, (com.galtaren.finance.riskFactor.RiskFactor)riskFactorParameterY);
		}catch(VcvMatrixKeyNotFoundException vcvMatrixKeyNotFoundException){
			throw new IdcRuntimeException(vcvMatrixKeyNotFoundException);
		}
		return result;
    }
    
	 protected String matrixKey(com.galtaren.finance.riskFactor.RiskFactor riskFactorX, com.galtaren.finance.riskFactor.RiskFactor riskFactorY)
	 {
	 	// For ids 7 and 12 the key is "7*12". Swapping the arguments gives a different key,
	 	// "12*7".
	 	return riskFactorX.getObjectID()+MATRIX_DELIMITER+riskFactorY.getObjectID();
	 }
	 
    public void putCovariance(com.galtaren.finance.riskFactor.RiskFactor riskFactorX, com.galtaren.finance.riskFactor.RiskFactor riskFactorY, double val)
    {
        String matrixKey = matrixKey(riskFactorX, riskFactorY);
        // Either branch replaces an existing value or adds a new entry under the X*Y key.
        if(covariance.containsKey(matrixKey)){
            covariance.put(matrixKey, new Double(val));
        }else{
            covariance.put(matrixKey, new Double(val));
        }
    }    
	/**
	 * Put the covariance into a matrix.
	 * @param matrixKey The matrix key is the object ids of the two risk factors joined with "*"
	 * @param val The value.
	 */
	public void putCovariance(String matrixKey, double val){
        // The caller must build the key in the id*id form used by matrixKey, or getCovariance will
        // not find it.
        if(covariance.containsKey(matrixKey)){
            covariance.put(matrixKey, new Double(val));
        }else{
            covariance.put(matrixKey,new Double(val));
        }
	}
    
    /**
     * Sets the base currency
     * @param currency The object in the currency role
     */
    public void setBaseCurrency(Currency currency)
    {
        baseCurrency = currency;
    }
}
