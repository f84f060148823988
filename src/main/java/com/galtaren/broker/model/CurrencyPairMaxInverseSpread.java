/*
 * Persistent entity contract that links a currency pair, held as a plain String, to a nullable
 * Integer maximum inverse spread and a BrokerAdaptorConfiguration.
 */
package com.galtaren.broker.model;

import com.galtaren.persistence.Entity;

public interface CurrencyPairMaxInverseSpread extends Entity {

	public String getCurrencyPair();

	public void setCurrencyPair(String currencyPair);

	
	public Integer getMaxInversespread();

	public void setMaxInversespread(Integer maxInversespread);

	
	public BrokerAdaptorConfiguration getBrokerAdaptorConfiguration();
	
	public void setBrokerAdaptorConfiguration(BrokerAdaptorConfiguration brokerAdaptorConfiguration);


}
