/*
 * Backs the entity with plain fields for the pair string and the Integer limit, both null until
 * set. The broker adaptor configuration is held through an EclipseLink value holder rather than a
 * direct field.
 */
package com.galtaren.broker.model;

import com.galtaren.persistence.EntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class CurrencyPairMaxInverseSpreadC extends EntityC implements CurrencyPairMaxInverseSpread {

	private String currencyPair;

	private Integer maxInversespread;

	/**
	 * A new ValueHolder holds null, so the getter returns null until a configuration is set. The
	 * getter's cast expects this holder to contain only BrokerAdaptorConfiguration values.
	 */
	private ValueHolderInterface brokerAdaptorConfiguration = new ValueHolder();

	
	public String getCurrencyPair() {
		return currencyPair;
	}
	
	public void setCurrencyPair(String currencyPair) {
		this.currencyPair = currencyPair;
	}

	public Integer getMaxInversespread() {
		return maxInversespread;
	}
	
	public void setMaxInversespread(Integer maxInversespread) {
		this.maxInversespread = maxInversespread;
	}
		

	public BrokerAdaptorConfiguration getBrokerAdaptorConfiguration() {
		return (BrokerAdaptorConfiguration) brokerAdaptorConfiguration.getValue();
	}
	
	public void setBrokerAdaptorConfiguration(BrokerAdaptorConfiguration brokerAdaptorConfiguration) {
		this.brokerAdaptorConfiguration.setValue(brokerAdaptorConfiguration);
	}

}
