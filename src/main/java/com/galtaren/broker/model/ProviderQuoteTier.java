package com.galtaren.broker.model;

import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;

/**
 * Entity representing a Provider Quote Tier attribute of a Stream Configuration
 * entity.
 */
public interface ProviderQuoteTier extends Entity {

	/**
	 * The provider organization whose quotes this tier applies to.
	 */
	Organization getProvider();

	void setProvider(Organization prov);

	/**
	 * Boxed type, so the tier may be null when it is unset.
	 */
	Integer getQuoteTier();

	void setQuoteTier(Integer quoteTier);

	BrokerAdaptorConfiguration getBrokerAdaptorConfiguration();

	void setBrokerAdaptorConfiguration(
			BrokerAdaptorConfiguration brokerAdaptorConfiguration);

}
