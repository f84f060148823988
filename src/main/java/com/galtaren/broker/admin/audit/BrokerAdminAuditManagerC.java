package com.galtaren.broker.admin.audit;

import com.galtaren.audit.AuditEvent;
import com.galtaren.broker.model.BrokerOrganizationFunction;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.broker.model.Stream;
import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.user.Organization;
import com.galtaren.user.User;
import com.galtaren.util.IdcUtilC;

/**
 * BrokerAdminAuditManagerC.
 *
 */
public class BrokerAdminAuditManagerC
{
    /**
     * Logger
     */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * Singleton Instance
     */
    private static BrokerAdminAuditManagerC _brokerAdminAuditManager =
        new BrokerAdminAuditManagerC();

    /**
     * Private Constructor
     */
    private BrokerAdminAuditManagerC()
    {
    }

    /**
     * Return singleton instance of BrokerAdminAuditManagerC.
     * @return BrokerAdminAuditManagerC
     */
    public static BrokerAdminAuditManagerC getInstance()
    {
        return _brokerAdminAuditManager ;
    }

    /**
     * Return the User from the SessionManager.
     * @return the user
     */
    private User getUser()
    {
        try
        {
            // Any failure, including a missing session context, is logged and yields null.
            return (User)IdcSessionManager.getInstance()
                                          .getSessionContext()
                                          .getUser();
        }

        catch (Exception e)
        {
            log.error("BrokerAdminAuditManagerC.getUser.ERROR : Error " +
                      "while getting the logged in user.", e);
            return null;
        }
    }

    /**
     * Initialised the audit facade with base information.
     * @param auditAction action
     * @param auditType type
     * @return the audit facade
     */
    private BrokerAdminAuditEventFacade init(String auditAction,
                                             String auditType,
                                             Entity changedObject)
    {

        // Construct the Audit Facade
        BrokerAdminAuditEventFacade auditFacade =
                new BrokerAdminAuditEventFacadeC();

        // Populate the environmental values first
        auditFacade.setAction(auditAction);
        auditFacade.setType(auditType);
        // getUser() returns null on failure, and this call then throws NullPointerException, so
        // every audit method depends on a logged-in user.
        auditFacade.setUser( ( User )getUser().getRegisteredObject());

        return auditFacade;
    } //End BrokerAdminAuditManagerC.init (String, String, Entity)

    /**
     * Audit trail for the Rate Filter Definition Changes.
     */
    public void auditPriceMakingChange(RateFilterDefinition rfd,
                                       String theProperty,
                                       String strNewState,
                                       String strOldState)
    {
        // Objects without a namespace are not audited at all. A null rfd throws here before any
        // audit is built.
        if(rfd.getNamespace()!= null)
        {
            BrokerAdminAuditEventFacade facade = init(BrokerAdminAuditEventParameters.PRICE_MAKING_CHANGE, theProperty, rfd);
            // No derived entities are set for a rate filter definition; only entity1 is filled.
            facade.setRateFilterDefinition(rfd);

            facade.setNewValue(strNewState);
            facade.setOldValue(strOldState);
            facade.setChangedProperty(theProperty);
            facade.setNamespace( rfd.getNamespace());
            // Values are set before submitting because the event is registered with the unit of
            // work inside submitDbAudit.
            this.submitDbAudit(facade);
        }

    } //End BrokerAdminAuditManagerC.auditPriceMakingChange(RateFilterDefinition,String,String, String)

    /**
     * Audit trail for the Product Changes.
     */
    public void auditPriceMakingChange(Product product,
                                       String theProperty,
                                       String strNewState,
                                       String strOldState)
    {
        if(product.getNamespace()!= null)
        {
            BrokerAdminAuditEventFacade facade = init(BrokerAdminAuditEventParameters.PRICE_MAKING_CHANGE, theProperty, product);
            facade.setProduct(product);
            // Fills configuration, stream and organization through the chain Product,
            // Configuration, Stream; a missing link throws NullPointerException.
            this.setDerived(facade, product);
            facade.setNewValue(strNewState);
            facade.setOldValue(strOldState);
            facade.setChangedProperty(theProperty);
            facade.setNamespace( product.getNamespace());
            this.submitDbAudit(facade);
        }
    } //End BrokerAdminAuditManagerC.auditPriceMakingChange (Product, String, String, String)

    /**
     * Audit trail for the Trading Party Changes.
     */
    public void auditPriceMakingChange(TradingParty tradingParty,
                                       String theProperty,
                                       String strNewState,
                                       String strOldState)
    {
        if(tradingParty.getNamespace()!= null)
        {
            BrokerAdminAuditEventFacade facade = init(BrokerAdminAuditEventParameters.PRICE_MAKING_CHANGE, theProperty, tradingParty);
            facade.setTradingParty(tradingParty);
            // A trading party contributes only its organization.
            this.setDerived(facade, tradingParty);
            facade.setNewValue(strNewState);
            facade.setOldValue(strOldState);
            facade.setChangedProperty(theProperty);
            facade.setNamespace( tradingParty.getNamespace());
            this.submitDbAudit(facade);
        }
    } //End BrokerAdminAuditManagerC.auditPriceMakingChange (TradingParty, String, String, String)

    /**
     * Audit trail for the Stream Changes.
     */
    public void auditPriceMakingChange(Stream stream,
                                       String theProperty,
                                       String strNewState,
                                       String strOldState)
    {
        if(stream.getNamespace()!= null)
        {
            BrokerAdminAuditEventFacade facade = init(BrokerAdminAuditEventParameters.PRICE_MAKING_CHANGE, theProperty, stream);
            facade.setStream(stream);
            this.setDerived(facade, stream);
            facade.setNewValue(strNewState);
            facade.setOldValue(strOldState);
            facade.setChangedProperty(theProperty);
            facade.setNamespace( stream.getNamespace());
            this.submitDbAudit(facade);
        }
    } //End BrokerAdminAuditManagerC.auditPriceMakingChange (Stream, String, String, String)

    /**
     * Audit trail for the Organization Changes.
     */
    public void auditPriceMakingChange(Organization org,
                                       String theProperty,
                                       String strNewState,
                                       String strOldState)
    {
        if(org.getNamespace()!= null)
        {
            BrokerAdminAuditEventFacade facade = init(BrokerAdminAuditEventParameters.PRICE_MAKING_CHANGE, theProperty, org);
            // An organization has no derived entities, so only entity5 is filled.
            facade.setOrganization(org);
            facade.setNewValue(strNewState);
            facade.setOldValue(strOldState);
            facade.setChangedProperty(theProperty);
            facade.setNamespace( org.getNamespace());
            this.submitDbAudit(facade);
        }
    } //End BrokerAdminAuditManagerC.auditPriceMakingChange (Organization, String, String, String)

    /**
     * Audit trail for the Configuration Changes.
     */
    public void auditPriceMakingChange(Configuration config,
                                       String theProperty,
                                       String strNewState,
                                       String strOldState)
    {
        if(config.getNamespace()!= null)
        {
            BrokerAdminAuditEventFacade facade = init(BrokerAdminAuditEventParameters.PRICE_MAKING_CHANGE, theProperty, config);
            facade.setConfiguration(config);
            this.setDerived(facade, config);
            facade.setNewValue(strNewState);
            facade.setOldValue(strOldState);
            facade.setChangedProperty(theProperty);
            facade.setNamespace( config.getNamespace());
            this.submitDbAudit(facade);
        }
    } //End BrokerAdminAuditManagerC.auditPriceMakingChange (Configuration, String, String, String)

    /**
     * Audits the Audit Event
     * @param facade facade holding the audit event
     */
    private void submitDbAudit(BrokerAdminAuditEventFacade facade)
    {
        AuditEvent anAuditEvent = facade.getAuditEvent();
        IdcTransaction tx = null;
        boolean newTX = false;
        try
        {
            // Register the new Audit Event
            if (!IdcUtilC.isWarmUpObject(anAuditEvent))
            {
                // Use a new transaction when none is in progress
                if(null == (tx = IdcSessionManager.getInstance().getTransaction()))
                {
                    // Only a transaction opened here is committed here; an existing one is left
                    // for its owner to commit, so the event is saved only when that transaction
                    // commits.
                    newTX = true;
                    tx = IdcSessionManager.getInstance().newTransaction();
                }
                // Register the new Audit Event
                tx.getUOW().registerObject(anAuditEvent);
            }

            if(newTX)
                tx.commit();
        }
        catch (IdcNoSuchObjectException e)
        {
            // Only this exception is caught; a runtime failure in commit reaches the caller, and a
            // new transaction is not released.
            log.error("Exception while auditing - Problems getting unit of work", e);
        }
    } //End BrokerAdminAuditManagerC.submitDbAudit (BrokerAdminAuditEventFacade)

    /**
     * Audits the enablement status of OrganizationPriceMaking.
     * @param brokerOrganization organization.
     * @param isEnable is disable or enable state.
     */
     public void auditOrganizationPriceMakingEnable(Organization brokerOrganization,
                                                   boolean     isEnable)
    {
        try
        {
            // The chosen type is computed but no event is built or submitted, so this method
            // currently records nothing.
            String auditType = isEnable
                    ? BrokerAdminAuditEventParameters.MASTER_AGGREGATION_ENABLED
                    : BrokerAdminAuditEventParameters.MASTER_AGGREGATION_DISABLED;
            //todo: Unpack the entities off brokerOrganization

        }
        catch (Exception e)
        {
            log.error("BrokerAdminAuditManagerC.auditOrganizationPriceMakingEnable.ERROR : org=" + brokerOrganization, e);

        }
    } //End BrokerAdminAuditManagerC.auditOrganizationPriceMakingEnable (Organization, boolean)

    /**
     * Audits the enablement status of OrganizationOrderExecution.
     * @param brokerOrganization organization.
     * @param isEnable is disable or enable state.
     */
     public void auditOrganizationOrderExecutionEnable(Organization brokerOrganization,
                                                   boolean     isEnable)
    {
        try
        {
            String auditType = isEnable
                    ? BrokerAdminAuditEventParameters.MASTER_ORDEREXECUTION_ENABLED
                    : BrokerAdminAuditEventParameters.MASTER_ORDEREXECUTION_DISABLED;
            //todo: Unpack the entities off brokerOrganization

        }
        catch (Exception e)
        {
            log.error("BrokerAdminAuditManagerC.auditOrganizationOrderExecutionEnable.ERROR : org=" + brokerOrganization, e);

        }
    } //End BrokerAdminAuditManagerC.auditOrganizationOrderExecutionEnable (Organization, boolean)

    /**
     * Audits the enablement status of productPriceMaking
     * @param product product.
     * @param isEnable is disable or enable state.
     */
     public void auditProductPriceMakingEnable(Product product,
                                               boolean isEnable)
    {
        try
        {
            String auditType = isEnable
                    ? BrokerAdminAuditEventParameters.PRODUCT_AGGREGATION_ENABLED
                    : BrokerAdminAuditEventParameters.PRODUCT_AGGREGATION_DISABLED;
            //todo: Unpack the entities off product
            product.getConfiguration().getStream()
                   .getBrokerOrganizationFunction().getOrganization();
        }
        catch (Exception e)
        {
            log.error("BrokerAdminAuditManagerC.auditProductPriceMakingEnable.ERROR : product=" + product, e);

        }
    } //End BrokerAdminAuditManagerC.auditProductPriceMakingEnable(Product, boolean)

    /**
     * Audits the enablement status of productOrderExecution
     * @param product product.
     * @param isEnable is disable or enable state.
     */
     public void auditProductOrderExecutionEnable(Product product,
                                               boolean isEnable)
    {
        try
        {
            String auditType = isEnable
                    ? BrokerAdminAuditEventParameters.PRODUCT_ORDEREXECUTION_ENABLED
                    : BrokerAdminAuditEventParameters.PRODUCT_ORDEREXECUTION_DISABLED;
            //todo: Unpack the entities off product
            product.getConfiguration().getStream()
                   .getBrokerOrganizationFunction().getOrganization();
        }
        catch (Exception e)
        {
            log.error("BrokerAdminAuditManagerC.auditProductOrderExecutionEnable.ERROR : product=" + product, e);

        }
    } //End BrokerAdminAuditManagerC.auditProductOrderExecutionEnable(Product, boolean)

    /**
     * Audits the disable/enable of Stream
     * @param stream Stream
     * @param activate 'A' when the stream is activated
     */
    public void auditStreamActivate(Stream stream, char activate)
    {
        try
        {
            // Any character other than 'A' counts as inactivation.
            String auditType = activate == 'A'
                             ? BrokerAdminAuditEventParameters.STREAM_ACTIVATED
                             : BrokerAdminAuditEventParameters.STREAM_INACTIVATED;

            // Nothing is submitted; a missing owner function only surfaces as a logged error.
            stream.getBrokerOrganizationFunction().getOrganization();
        }
        catch (Exception e)
        {
            log.error("BrokerAdminAuditManagerC.auditStreamEnable.ERROR : stream=" + stream, e);
        }
    } //End BrokerAdminAuditManagerC.auditStreamActivate (Stream, char)

    /**
     * Audits the disable/enable of Configuration
     * @param configuration Configuration
     * @param activate 'A' when the Configuration is activated
     */
    public void auditConfigurationEnable(Configuration configuration, char activate)
    {
        try
        {
            String auditType = activate == 'A'
                             ? BrokerAdminAuditEventParameters.CONFIGURATION_ACTIVATED
                             : BrokerAdminAuditEventParameters.CONFIGURATION_INACTIVATED;

            // Any failure along this chain is caught and logged, never thrown to the caller.
            configuration.getStream().getBrokerOrganizationFunction().getOrganization();

        }
        catch (Exception e)
        {
            log.error("BrokerAdminAuditManagerC.auditConfigurationEnable.ERROR : configuration=" + configuration, e);

        }
    } //End BrokerAdminAuditManagerC.auditConfigurationEnable (Configuration, char)

    /**
     * Audits the change of the default stream; currently does nothing.
     * @param brokerOrganization organization
     * @param oldDefaultStreamName previous default stream name
     * @param newDefaultStreamName new default stream name
     */
    public void auditDefaultStreamModified(Organization brokerOrganization,
                                           String       oldDefaultStreamName,
                                           String       newDefaultStreamName)
    {
    } //End BrokerAdminAuditManagerC.auditDefaultStreamModified


    /**
     * Set derived values of the audit based on the productAuditedObject
     * Set Values for Product, Configuration,Stream and Organization
     * @param facade  AuditEventFacade
     * @param product Product which is the object undergoing audit
     */

    private void setDerived(BrokerAdminAuditEventFacade facade, Product product)
    {
        Configuration configuration = product.getConfiguration();
        facade.setConfiguration(configuration);
        // Continues down the chain to also set stream and organization.
        this.setDerived(facade, configuration);
    } //End BrokerAdminAuditManagerC.setDerived (Product)
    /**
     * Set derived values of the audit based on the Configuration Object
     * Set Values for Configuration,Stream and Organization
     * @param facade  AuditEventFacade
     * @param configuration Configuration which is the object undergoing audit
     */

    private void setDerived(BrokerAdminAuditEventFacade facade, Configuration configuration)
    {
        Stream stream = configuration.getStream();
        facade.setStream(stream);
        this.setDerived(facade, stream);
    } //End BrokerAdminAuditManagerC.setDerived (Configuration)

    /**
     * Set derived values of the audit based on the Stream Object
     * Set Values for Stream and Organization
     * @param facade  AuditEventFacade
     * @param stream Stream which is the object undergoing audit
     */

    private void setDerived(BrokerAdminAuditEventFacade facade, Stream stream)
    {
        // The stream's owner must be a BrokerOrganizationFunction; any other owner throws
        // ClassCastException, and a null owner throws NullPointerException.
        Organization organization = ((BrokerOrganizationFunction)stream.getOwner()).getOrganization();
        facade.setOrganization(organization);
    } //End BrokerAdminAuditManagerC.setDerived (Stream)

    /**
     * Set derived values of the audit based on the TradingParty Object
     * Set Value for Organization
     * @param facade  AuditEventFacade
     * @param tradingParty TradingParty which is the object undergoing audit
     */

    private void setDerived(BrokerAdminAuditEventFacade facade, TradingParty tradingParty)
    {
        facade.setOrganization(tradingParty.getOrganization());
    } //End BrokerAdminAuditManagerC.setDerived (TradingParty)


} //End BrokerAdminAuditManagerC
