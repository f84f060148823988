/*
 * Persistent entity linking a provider organization and an integer quote tier to a broker adaptor
 * configuration. The provider and the adaptor configuration are held in EclipseLink value holders
 * and read through casting getters, while the tier is a plain Integer.
 */
package com.galtaren.broker.model;

import com.galtaren.persistence.EntityC;
import com.galtaren.user.Organization;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Entity representing a Provider Quote Tier attribute of a Stream Configuration
 * entity.
 */
public class ProviderQuoteTierC extends EntityC implements ProviderQuoteTier {

	/**
	 * Created in the constructor rather than at the declaration, so it is always present before
	 * any getter or setter runs.
	 */
	private ValueHolderInterface provider;
	/**
	 * Boxed Integer, so a tier may be left unset as null.
	 */
	private Integer quoteTier;
	private ValueHolderInterface brokerAdaptorConfiguration = new ValueHolder();

	/**
	 * Creates an empty provider holder, so getProvider returns null until setProvider is called.
	 */
	public ProviderQuoteTierC() {
		super();
		provider = new ValueHolder();
	}

	public Organization getProvider() {
		return (Organization) provider.getValue();
	}

	public void setProvider(Organization prov) {
		provider.setValue(prov);
	}

	public Integer getQuoteTier() {
		return this.quoteTier;
	}

	public void setQuoteTier(Integer quoteTier) {
		this.quoteTier = quoteTier;
	}

	public BrokerAdaptorConfiguration getBrokerAdaptorConfiguration() {
		return (BrokerAdaptorConfiguration) brokerAdaptorConfiguration
				.getValue();
	}
	public void setBrokerAdaptorConfiguration(
			BrokerAdaptorConfiguration brokerAdaptorConfiguration) {
		this.brokerAdaptorConfiguration.setValue(brokerAdaptorConfiguration);
	}

}
