package com.galtaren.broker.admin.audit;

import com.galtaren.audit.AuditEventFacade;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.broker.model.Stream;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.user.Organization;

/**
 *  The AuditEventFacade for Broker Admin.
 *
 */
public interface BrokerAdminAuditEventFacade extends AuditEventFacade
{

    /**
     * Registered facade name of this interface
     */
    public static final String FACADE_NAME = "BROKER_ADMIN_AUDIT_EVENT_FACADE";

    /**
     * Obtains the Rate Filter Definition entity.
     */
    public RateFilterDefinition getRateFilterDefinition();

    /**
     * Sets (stores) the Rate Filter Definition entity.
     */
    public void setRateFilterDefinition(RateFilterDefinition rfd);

    /**
     * Obtains the Product entity.
     */
    public Product getProduct();

    /**
     * Sets (stores) the Product entity.
     */
    public void setProduct(Product product);

    /**
     * Obtains the Trading Party entity.
     */
    public TradingParty getTradingParty();

    /**
     * Sets (stores) the Trading Party entity.
     */
    public void setTradingParty(TradingParty party);

    /**
     * Obtains the Stream entity.
     */
    public Stream getStream();

    /**
     * Sets (stores) the Stream entity.
     */
    public void setStream(Stream stream);

    /**
     * Obtains the Organization entity.
     */
    public Organization getOrganization();

    /**
     * Sets (stores) the Organization entity.
     */
    public void setOrganization(Organization organization);

    /**
     * Obtains the Configuration entity.
     */
    public Configuration getConfiguration();

    /**
     * Sets (stores) the Configuration entity.
     */
    public void setConfiguration(Configuration configuration);

    /**
     * Obtains the Old Value.
     */
    public String getOldValue();

    /**
     * Sets (stores) the Old Value.
     */
    public void setOldValue(String oldValue);

    /**
     * Obtains the New Value for Creation/ Modification.
     */
    public String getNewValue();

    /**
     * Sets (stores) the New Value.
     */
    public void setNewValue(String newValue);

    /**
     * Obtains the Changed Property.
     */
    public String getChangedProperty();

    /**
     * Sets (stores) the Changed Property.
     */
    public void setChangedProperty(String theProperty);

}  // End BrokerAdminAuditEventFacade
