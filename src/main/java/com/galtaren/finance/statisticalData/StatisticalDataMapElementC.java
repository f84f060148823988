package com.galtaren.finance.statisticalData;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Subclasses decide how volatility is read from the statistical data.
 */
public abstract class StatisticalDataMapElementC extends com.galtaren.persistence.EntityC implements StatisticalDataMapElement {
	
	private ValueHolderInterface   perturbedRiskFactor = new ValueHolder();
	private ValueHolderInterface   statisticalDataMap = new ValueHolder();
	 
	/** 
	 * Returns the perturbed risk factor
	 * @return Returns the object in the perturbed risk factor role
	 */
	public com.galtaren.finance.riskFactor.RiskFactor getPerturbedRiskFactor()
	{
		return ((com.galtaren.finance.riskFactor.RiskFactor) perturbedRiskFactor.getValue());
	}
	/** 
	 * Returns the real ValueHolderInterface used to reference the associated 
	 * instance(s) in the perturbed risk factor role. Should generally only be
	 * called by a persistence mechanism.
	 * @return Returns the value holder
	 */
	public ValueHolderInterface getPerturbedRiskFactorHolder()
	{
		return perturbedRiskFactor;
	}
	/** 
	 * Gets the object id of the referenced <code>RiskFactor</code>
	 * @return The object id of the perturbed risk factor
	 */
		public long getPerturbedRiskFactorObjectId()
		   {
			   return(((com.galtaren.finance.riskFactor.RiskFactor)perturbedRiskFactor.getValue()).getObjectID());
		}
	/** 
	 * Returns the statistical data map
	 * @return Returns the object in the statistical data map role
	 */
	public StatisticalDataMap getStatisticalDataMap()
	{
		return ((StatisticalDataMap) statisticalDataMap.getValue());
	}
	/** 
	 * Returns the real ValueHolderInterface used to reference the associated 
	 * instance(s) in the statistical data map role. Should generally only be
	 * called by a persistence mechanism.
	 * @return Returns the value holder
	 */
	public ValueHolderInterface getStatisticalDataMapHolder()
	{
		return statisticalDataMap;
	}

	
	public abstract double getVolatility(StatisticalData statisticalData) throws StatisticalDataKeyNotFoundException;
	
	

	
	/** 
	 * This does not perform a deep comparison.
	 * @param anElement The element to compare with
	 * @return True if the parameter element is the same
	 */
	public boolean isSameAs(StatisticalDataMapElement anElement)
	{
		if (this.getPerturbedRiskFactor() == anElement.getPerturbedRiskFactor() && this.getStatisticalDataMap() == anElement.getStatisticalDataMap())
			return(true);
		return(false);
	}
	/** 
	 * Sets the perturbed risk factor
	 * @param aRiskFactor The object in the perturbed risk factor role
	 */
	public void setPerturbedRiskFactor(com.galtaren.finance.riskFactor.RiskFactor aRiskFactor)
	{
		perturbedRiskFactor.setValue(aRiskFactor);
	}
	/** 
	 * Sets the real ValueHolderInterface used to reference the associated 
	 * instance(s) in the perturbed risk factor role. Should generally only be
	 * called by a persistence mechanism.
	 * @param aRiskFactor The value holder
	 */
	public void setPerturbedRiskFactorHolder(ValueHolderInterface aRiskFactor)
	{
		perturbedRiskFactor = aRiskFactor;
	}
	/** 
	 * Sets the statistical data map
	 * @param aStatisticalDataMap The object in the statistical data map role
	 */
	public void setStatisticalDataMap(StatisticalDataMap aStatisticalDataMap)
	{
		statisticalDataMap.setValue(aStatisticalDataMap);
	}
	/** 
	 * Sets the real ValueHolderInterface used to reference the associated 
	 * instance(s) in the statistical data map role. Should generally only be
	 * called by a persistence mechanism.
	 * @param aStatisticalDataMap The value holder
	 */
	public void setStatisticalDataMapHolder(ValueHolderInterface aStatisticalDataMap)
	{
		statisticalDataMap = aStatisticalDataMap;
	}
}
