/*
 * Declares a named collection of statistical data map elements tied to a risk factor set, a
 * statistical data set and a classification. It supports single and bulk add and remove through
 * ListIterator, and lookup of an element by risk factor.
 */
package com.galtaren.finance.statisticalData;

import com.galtaren.finance.riskFactor.RiskFactor;
import com.galtaren.finance.riskFactor.RiskFactorSet;
import com.galtaren.persistence.NamedEntity;

import java.util.ListIterator;

public interface StatisticalDataMap extends NamedEntity {

	/**
	 * These string constants spell the property names of the matching getters and setters below.
	 */
	public static final String RiskFactorSet = "riskFactorSet";
	public static final String StatisticalDataSet = "statisticalDataSet";
	public static final String StatisticalDataMapClassification = "statisticalDataMapClassification";

	boolean addStatisticalDataMapElement(StatisticalDataMapElement element);
	/**
	 * The bulk variants take a ListIterator and report the outcome as a boolean, like the
	 * single-element methods.
	 */
	boolean addStatisticalDataMapElements(ListIterator elements);
	boolean contains(StatisticalDataMapElement element);
	int getNumberOfStatisticalDataMapElements();
	RiskFactorSet getRiskFactorSet();
	StatisticalDataMapClassification getStatisticalDataMapClassification();
	StatisticalDataMapElement getStatisticalDataMapElement(RiskFactor riskFactor);
	ListIterator getStatisticalDataMapElements();
	StatisticalDataSet getStatisticalDataSet();
	boolean removeStatisticalDataMapElement(StatisticalDataMapElement element);
	boolean removeStatisticalDataMapElements(ListIterator elements);
	void setRiskFactorSet(RiskFactorSet riskFactorSet);
	void setStatisticalDataMapClassification(StatisticalDataMapClassification classification);
	void setStatisticalDataSet(StatisticalDataSet statisticalDataSet);
	
}
