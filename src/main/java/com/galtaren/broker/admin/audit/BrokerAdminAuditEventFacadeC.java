/*
 * Maps broker-admin audit data onto the generic slots of a BrokerAuditEventC. Six entity slots
 * hold the rate filter definition, product, trading party, stream, organization and configuration.
 * stringArg18, stringArg9 and stringArg3 hold the old value, new value and changed property, and
 * integerArg1 holds a compressed flag. The static properties, formats and fieldMappings tables,
 * filled once in the static block, tell the inherited AuditEventFacadeC machinery which event
 * property backs each message argument and tag. getMessageArgs reads those properties back by
 * name, in table order, to build arguments for messages in the named resource bundle; the tables
 * are returned directly, so every instance shares them.
 */
package com.galtaren.broker.admin.audit;

import com.galtaren.audit.AuditEvent;
import com.galtaren.audit.AuditEventFacadeC;
import com.galtaren.broker.model.Configuration;
import com.galtaren.broker.model.Product;
import com.galtaren.broker.model.RateFilterDefinition;
import com.galtaren.broker.model.Stream;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.beanutils.PropertyUtils;

/**
 *  AuditEventFacade for Broker Admin.
 *
 */
public class BrokerAdminAuditEventFacadeC extends AuditEventFacadeC implements
    BrokerAdminAuditEventFacade, BrokerAdminAuditEventParameters
{

    /**
     *  Holds the message arguments.
     */
    protected static ArrayList properties = new ArrayList(30);

    /**
     *  Holds the formats for the message arguments.
     */
    protected static ArrayList formats = new ArrayList(30);

    /**
     *  Maps the tags to the audit event field names.
     */
    protected static HashMap fieldMappings = new HashMap(30);

    /**
    *  Holds maximum length of string18.
    */
   protected static final int maxChangeValueLength = 3955;

    /**
     * Each entry adds a property name to properties, a null format at the same index, and a
     * mapping from the parameter tag to that property, so the three tables stay aligned. For
     * example, index 6 is stringArg18, its format is null, and OLD_VALUE maps to it. A new field
     * must be appended to all three in the same order, because message arguments follow list
     * position.
     */
    static
    {
        properties.add("entity1");
        formats.add(null);
        fieldMappings.put(RATE_FILTER_DEFINITION, "entity1");

        properties.add("entity2");
        formats.add(null);
        fieldMappings.put(PRODUCT, "entity2");

        properties.add("entity3");
        formats.add(null);
        fieldMappings.put(TRADING_PARTY, "entity3");

        properties.add("entity4");
        formats.add(null);
        fieldMappings.put(STREAM, "entity4");

        properties.add("entity5");
        formats.add(null);
        fieldMappings.put(ORGANIZATION, "entity5");

        properties.add("entity6");
        formats.add(null);
        fieldMappings.put(CONFIGURATION, "entity6");

        properties.add("stringArg18");
        formats.add(null);
        fieldMappings.put(OLD_VALUE, "stringArg18");

        properties.add("stringArg9");
        formats.add(null);
        fieldMappings.put(NEW_VALUE, "stringArg9");

        properties.add("stringArg3");
        formats.add(null);
        fieldMappings.put(CHANGED_PROPERTY, "stringArg3");

        properties.add("integerArg1");
        formats.add(null);
        fieldMappings.put(COMPRESSED, "integerArg1");

    }

    /**
     * Logger
     */
    protected static Log log = LogFactory.getLog(BrokerAdminAuditEventFacadeC.class);

    /**
     * Constructor.
     */
    public BrokerAdminAuditEventFacadeC() {
        // Replaces any facade name already on the event with this class's name, and fixes the
        // component to the broker admin component for every event built here.
        getAuditEvent().setFacadeName(getClass().getName());

        getAuditEvent().setComponent(BROKER_ADMIN_AUDIT_COMPONENT);
    }

    /**
     * Creates the concrete audit fact needed for this type of audit.
     */
    protected AuditEvent createAuditEvent() {
        // Returns the broker event type, whose compressed flag is kept in integerArg1, the slot
        // the COMPRESSED tag maps to.
        BrokerAuditEvent ae = new BrokerAuditEventC();
        ae.setFacadeName(getFacadeType());
        return ae;
    }

    /**
     * Name of the resource bundle where the logging messages are stored.
     *
     */
    public String getResourceBundleName() {
        return "com.galtaren.broker.admin.audit.BrokerAdminAuditMessages";
    }

    /**
    * Holds the formats for the message arguments.
    */
    public ArrayList getFormats(User user) {
        // The same shared list is returned whatever the user, and every entry in it is null.
        return formats;
    }

    /**
     * Holds the message arguments.
     */
    public ArrayList getMessageProperties() {
        return properties;
    }

    /**
     * Maps the tags to the audit event field names.
     */
    public HashMap getFieldMappings() {
        return fieldMappings;
    }

    /**
     * Obtains the Rate Filter Definition entity.
     */
    public RateFilterDefinition getRateFilterDefinition() {
        return (RateFilterDefinition)getAuditEvent().getEntity1();
    }

    /**
     * Sets (stores) the Rate Filter Definition entity.
     */
    public void setRateFilterDefinition(RateFilterDefinition rfd) {
        // Every entity setter ignores null, so passing null leaves any entity set earlier in
        // place.
        if(rfd != null)
        {
            // When the definition has a registered object, that object is used; what is stored is
            // then the registered object of the chosen instance.
            rfd = ( rfd.getRegisteredObject() != null )
                  ? ( RateFilterDefinition ) rfd.getRegisteredObject()
                  : rfd;
            getAuditEvent().setEntity1(rfd.getRegisteredObject());
        }
    }

    /**
     * Obtains the Product entity.
     */
    public Product getProduct() {
        return (Product)getAuditEvent().getEntity2();
    }

    /**
     * Sets the Product entity.
     */
    public void setProduct(Product prod) {
        if(prod != null)
        {
            // Same swap-to-registered-object step as for the rate filter definition, stored in
            // entity2.
            prod = (prod.getRegisteredObject() != null)
                 ? (Product)prod.getRegisteredObject()
                 : prod;
            getAuditEvent().setEntity2(prod.getRegisteredObject());
        }
    }

    /**
     * Obtains the Trading Party entity.
     */
    public TradingParty getTradingParty() {
        return (TradingParty)getAuditEvent().getEntity3();
    }

    /**
     * Sets the Trading Party entity.
     */
    public void setTradingParty(TradingParty tradingParty) {
        if(tradingParty != null)
        {
            // Same swap-to-registered-object step, stored in entity3.
            tradingParty = (tradingParty.getRegisteredObject() != null)
                         ? (TradingParty)tradingParty.getRegisteredObject()
                         : tradingParty;
            getAuditEvent().setEntity3(tradingParty.getRegisteredObject());
        }
    }

    /**
     * Obtains the Stream entity.
     */
    public Stream getStream() {
        return (Stream)getAuditEvent().getEntity4();
    }

    /**
     * Sets the Stream entity.
     */
    public void setStream(Stream stream) {
        if(stream != null)
        {
            // Same swap-to-registered-object step, stored in entity4.
            stream = (stream.getRegisteredObject() != null)
                      ? (Stream)stream.getRegisteredObject()
                      : stream;
            getAuditEvent().setEntity4(stream.getRegisteredObject());
        }
    }

    /**
     * Obtains the Organization entity.
     */
    public Organization getOrganization() {
        return (Organization)getAuditEvent().getEntity5();
    }

    /**
     * Sets the Organization entity.
     */
    public void setOrganization(Organization organization) {
        if(organization != null)
        {
            // After the registered object is swapped in, the organization itself is stored in
            // entity5, without a further getRegisteredObject call as the other entity setters
            // make.
            organization = ( organization.getRegisteredObject() != null )
                           ? ( Organization ) organization.getRegisteredObject()
                           : organization;
            getAuditEvent().setEntity5( organization );
        }
    }

    /**
     * Obtains the Configuration entity.
     */
    public Configuration getConfiguration() {
        return (Configuration)getAuditEvent().getEntity6();
    }

    /**
     * Sets the Configuration entity.
     */
    public void setConfiguration(Configuration configuration) {
        if(configuration != null)
        {
            // Same swap-to-registered-object step, stored in entity6.
            configuration = ( configuration.getRegisteredObject() != null )
                            ? ( Configuration ) configuration.getRegisteredObject()
                            : configuration;
            getAuditEvent().setEntity6( configuration.getRegisteredObject() );
        }
    }

    /**
     * Obtains the Old Value.
     */
    public String getOldValue() {
        // Returns whatever stringArg18 holds, which may be null; the empty initial value is always
        // replaced.
        String val = "";
        val = getAuditEvent().getStringArg18();
        return val;
    }

    /**
     * Sets (stores) the Old Value.
     */
    public void setOldValue(String oldValue) {
        if(oldValue != null)
        {
           // Values longer than 3955 characters are cut to their first 3954. For example, 5000
           // characters become 3954, while a value of exactly 3955 is kept whole. A null value is
           // ignored and leaves any earlier value.
           oldValue = (oldValue.length() > maxChangeValueLength )
                    ? oldValue.substring(0,3954)
                    : oldValue;
           getAuditEvent().setStringArg18(oldValue);
        }
    }

    /**
     * Obtains the New Value for Creation/ Modification.
     */
    public String getNewValue() {
        return getAuditEvent().getStringArg9();
    }

    /**
     * Sets the New Value.
     */
    public void setNewValue(String newValue) {
        if (newValue != null)
        {
            // The same truncation as for the old value, applied before storing into stringArg9.
            newValue = (newValue.length() > maxChangeValueLength )
                     ? newValue.substring(0,3954)
                     : newValue;
            getAuditEvent().setStringArg9( newValue );
        }
    }

    /**
     * Obtains the Changed Property.
     */
    public String getChangedProperty() {
        return getAuditEvent().getStringArg3();
    }

    /**
     * Sets (stores) the Changed Property.
     */
    public void setChangedProperty(String theProperty) {
        // The value is stored without truncation; null is ignored and leaves any earlier value.
        if ( theProperty != null )
        {
            getAuditEvent().setStringArg3(theProperty);
        }
    }

    /**
     * mapping "this" field name with field value
     * @see com.galtaren.audit.AuditEventFacadeC#getMessageArgs(com.galtaren.user.User)
     *
     */
    public Object[] getMessageArgs(User user)
    {
        ArrayList props = getMessageProperties();
        // Builds one argument per property name, in table order. With the ten entries from the
        // static block, result[6] is the old value and result[9] the compressed flag.
        Object[] result = new Object[props.size()];

        for (int i = 0; i < result.length; i++) {
            try {
                String prop = (String)props.get(i);
                // PropertyUtils reads the named bean property by reflection. Any failure, such as
                // a missing getter, leaves that single argument null instead of aborting the whole
                // array.
                result[i] = PropertyUtils.getProperty(getAuditEvent(), prop);
            } catch (Exception e) {
                result[i] = null;
            }
        }
        return result;
    } //End BrokerAdminAuditEventFacadeC.getMessageArgs (User)

    private boolean isCompressed() {
        Integer intCompressed = getAuditEvent().getIntegerArg1();
        boolean isCompressed = false;
        if ( null != intCompressed && intCompressed.intValue() == 1 )
        {
            isCompressed = true;
        }

        return isCompressed;
    }

} // End BrokerAdminAuditEventFacadeC
