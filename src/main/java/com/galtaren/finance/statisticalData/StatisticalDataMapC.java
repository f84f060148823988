package com.galtaren.finance.statisticalData;

import com.galtaren.finance.riskFactor.RiskFactor;
import com.galtaren.finance.riskFactor.RiskFactorSet;
import com.galtaren.util.IdcUtilC;

import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Holds a named map of elements, each tying one perturbed risk factor to its statistical data,
 * plus links to a risk factor set, a classification and a data set.
 */
public class StatisticalDataMapC extends com.galtaren.persistence.NamedEntityC implements StatisticalDataMap {
	
	private ValueHolderInterface   riskFactorSet = new ValueHolder();
	private ValueHolderInterface   statisticalDataMapClassification = new ValueHolder();
	/**
	 * Starts with an empty Vector so elements can be added before any persistence layer replaces
	 * the holder.
	 */
	private ValueHolderInterface   statisticalDataMapElements = new ValueHolder(new Vector());
	private ValueHolderInterface   statisticalDataSet = new ValueHolder();
	

	/**
	 * Sets the back reference on the element before storing it, so the element always points at
	 * the map that holds it. Duplicates are not checked and always return true.
	 */
	public boolean addStatisticalDataMapElement(StatisticalDataMapElement aMapElement)
	{
		aMapElement.setStatisticalDataMap(this);
		((Vector)statisticalDataMapElements.getValue()).addElement(aMapElement);
		return(true);
	}

	/**
	 * Returns true only if the iterator yielded at least one element; an empty iterator adds
	 * nothing and returns false.
	 */
	public boolean addStatisticalDataMapElements(ListIterator mapElements)
	{
		boolean retValue = false;
		while (mapElements.hasNext())
		{
			addStatisticalDataMapElement((StatisticalDataMapElement)mapElements.next());
			retValue = true;
		}
		return(retValue);
	}

	/**
	 * Uses the elements' equals, so the result depends on how the element class defines equality.
	 */
	public boolean contains(StatisticalDataMapElement anElement)
	{
		return(((Vector)statisticalDataMapElements.getValue()).contains(anElement));
	}

	public int getNumberOfStatisticalDataMapElements()
	{
		return(((Vector)statisticalDataMapElements.getValue()).size());
	}
	/** 
	 * Returns the risk factor set
	 * @return Returns the object in the risk factor set role
	 */
	public RiskFactorSet getRiskFactorSet()
	{
		return ((RiskFactorSet) riskFactorSet.getValue());
	}
	/** 
	 * Returns the real ValueHolderInterface used to reference the associated 
	 * instance(s) in the risk factor set role. Should generally only be
	 * called by a persistence mechanism.
	 * @return Returns the value holder
	 */
	public ValueHolderInterface getRiskFactorSetHolder()
	{
		return riskFactorSet;
	}
	/** 
	 * Returns the statistical data map classification
	 * @return Returns the object in the statistical data map classification role
	 */
	public StatisticalDataMapClassification getStatisticalDataMapClassification()
	{
		return ((StatisticalDataMapClassification) statisticalDataMapClassification.getValue());
	}
	/** 
	 * Returns the real ValueHolderInterface used to reference the associated 
	 * instance(s) in the statistical data map classification role. Should generally only be
	 * called by a persistence mechanism.
	 * @return Returns the value holder
	 */
	public ValueHolderInterface getStatisticalDataMapClassificationHolder()
	{
		return statisticalDataMapClassification;
	}

	/**
	 * Returns the first element whose perturbed risk factor equals the argument, or null if none
	 * does. An element with no risk factor set makes the equals call fail.
	 */
	public StatisticalDataMapElement getStatisticalDataMapElement(RiskFactor aRiskFactor)
	{
		ListIterator iterator = IdcUtilC.getListIteratorFromJUVector((Vector) statisticalDataMapElements.getValue());
		StatisticalDataMapElement statisticalDataMapElement;
		while (iterator.hasNext())
		{
			statisticalDataMapElement = (StatisticalDataMapElement)iterator.next();
			if(statisticalDataMapElement.getPerturbedRiskFactor().equals(aRiskFactor)){
				return(statisticalDataMapElement);
			}
		}
		return null;
	}
	
	/**
	 * Iteration follows insertion order, which the matrix generator relies on to pair diagonal
	 * positions.
	 */
	public ListIterator getStatisticalDataMapElements()
	{
		return(IdcUtilC.getListIteratorFromJUVector(((Vector)statisticalDataMapElements.getValue())));
	}
	/** 
	 * Returns the real ValueHolderInterface used to reference the associated 
	 * instance(s) in the statistical data map element role. Should generally only be
	 * called by a persistence mechanism.
	 * @return Returns the value holder
	 */
	public ValueHolderInterface getStatisticalDataMapElementsHolder()
	{
		return statisticalDataMapElements;
	}
	/** 
	 * Returns the statistical data set
	 * @return Returns the object in the statistical data set role
	 */
	public StatisticalDataSet getStatisticalDataSet()
	{
		return ((StatisticalDataSet) statisticalDataSet.getValue());
	}
	/** 
	 * Returns the real ValueHolderInterface used to reference the associated 
	 * instance(s) in the statistical data set role. Should generally only be
	 * called by a persistence mechanism.
	 * @return Returns the value holder
	 */
	public ValueHolderInterface getStatisticalDataSetHolder()
	{
		return statisticalDataSet;
	}

	/**
	 * Removes only the first equal occurrence and leaves the element's back reference to this map
	 * unchanged.
	 */
	public boolean removeStatisticalDataMapElement(StatisticalDataMapElement anMapElement)
	{
		Vector statDataMapElements = (Vector)statisticalDataMapElements.getValue();
		if (statDataMapElements.contains(anMapElement))
		{
			statDataMapElements.removeElement(anMapElement);
			return(true);
		}
		return (false);
	}

	/**
	 * Processes every element even after a miss; returns false if any one was absent, and true for
	 * an empty iterator.
	 */
	public boolean removeStatisticalDataMapElements(ListIterator mapElements)
	{
		boolean retValue = true;
		Vector statDataMapElements = (Vector)statisticalDataMapElements.getValue();
		StatisticalDataMapElement anElement;
		while (mapElements.hasNext())
		{
			anElement = (StatisticalDataMapElement)mapElements.next();
			if (statDataMapElements.contains(anElement))
			{
				statDataMapElements.removeElement(anElement);
			}
			else
			{
				retValue = false;
			}
		}
		return(retValue);
	}	
	/** 
	 * Sets the risk factor set
	 * @param aRiskFactorSet The object in the risk factor set role
	 */
	public void setRiskFactorSet(RiskFactorSet aRiskFactorSet)
	{
		riskFactorSet.setValue(aRiskFactorSet);
	}
	/** 
	 * Sets the real ValueHolderInterface used to reference the associated 
	 * instance(s) in the risk factor set role. Should generally only be
	 * called by a persistence mechanism.
	 * @param aRiskFactorSet The value holder
	 */
	public void setRiskFactorSetHolder(ValueHolderInterface aRiskFactorSet)
	{
		riskFactorSet = aRiskFactorSet;
	}
	/** 
	 * Sets the statistical data map classification
	 * @param aClassification The object in the statistical data map classification role
	 */
	public void setStatisticalDataMapClassification(StatisticalDataMapClassification aClassification)
	{
		statisticalDataMapClassification.setValue(aClassification);
	}
	/** 
	 * Sets the real ValueHolderInterface used to reference the associated 
	 * instance(s) in the statistical data map classification role. Should generally only be
	 * called by a persistence mechanism.
	 * @param aClassification The value holder
	 */
	public void setStatisticalDataMapClassificationHolder(ValueHolderInterface aClassification)
	{
		statisticalDataMapClassification = aClassification;
	}
	/** 
	 * Sets the real ValueHolderInterface used to reference the associated 
	 * instance(s) in the statistical data map element role. Should generally only be
	 * called by a persistence mechanism.
	 * @param someStatisticalDataMapElements The value holder
	 */
	public void setStatisticalDataMapElementsHolder(ValueHolderInterface someStatisticalDataMapElements)
	{
		// Replacing the holder discards the default empty Vector, so the new holder must hold a
		// Vector or the casts above fail.
		statisticalDataMapElements = someStatisticalDataMapElements;
	}	/** 
	 * Sets the statistical data set
	 * @param aStatisticalDataSet The object in the statistical data set role
	 */
	public void setStatisticalDataSet(StatisticalDataSet aStatisticalDataSet)
	{
		statisticalDataSet.setValue(aStatisticalDataSet);
	}
	/** 
	 * Sets the real ValueHolderInterface used to reference the associated 
	 * instance(s) in the statistical data set role. Should generally only be
	 * called by a persistence mechanism.
	 * @param aStatisticalDataSet The value holder
	 */
	public void setStatisticalDataSetHolder(ValueHolderInterface aStatisticalDataSet)
	{
		statisticalDataSet = aStatisticalDataSet;
	}
}
