/*
 * Describes how a quote is written to and read from JSON. Each public field is an attribute
 * serializer tied to QuoteC and built over this serializer's serializerMap, covering identifiers,
 * parties, timestamps, prices and flags. Java runs these field initializers after the superclass
 * constructor returns and before the constructor body. The body then passes the source class and
 * Quote.class to generateGetterAndSetter for this serializer's own accessors. createNewInstance
 * supplies a new QuoteC whenever an instance is needed.
 */
package com.galtaren.serialize;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.dealing.Quote;
import com.galtaren.finance.dealing.QuoteC;
import com.galtaren.finance.dealing.QuoteClassification;
import com.galtaren.finance.dealing.QuoteClassificationC;
import com.galtaren.finance.dealing.QuoteExternalSystemIdC;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.user.Contact;
import com.galtaren.user.ContactC;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;

import org.codehaus.jackson.JsonParser;

public class QuoteSerializer extends BaseEntitySerializer {
    /**
     * The field initializers read the inherited serializerMap field, not the constructor parameter
     * of the same name.
     */
    public EntitySerializer ENTITY = new EntitySerializer(new String[] { "Entity", "E" }, serializerMap);
    protected EntityCollectionSerializer EXTERNAL_SYSTEM_IDS  =  new ExternalSystemIdCollectionSerializer(
                                        new String[] { "externalSystemIds", "xSyLs" }, 
                                        QuoteC.class, 
                                        ExternalSystemId.class, 
                                        QuoteExternalSystemIdC.class,
                                        serializerMap); 
    public WorkflowStateMapSerializer WORKFLOW_STATE_MAP = new WorkflowStateMapSerializer(new String[] { "workflowStateMap", "wm" }, QuoteC.class, serializerMap);
    /**
     * Each field is named as {long, short}, and the compaction level indexes that pair, so at
     * level 1 this is written under "txId". No serializeNull flag is passed, so a null transaction
     * id leaves the field out.
     */
    public StringSerializer TRANSACTION_ID = new StringSerializer(new String[] { "transactionID", "txId" }, QuoteC.class, serializerMap);

    /**
     * The true flag makes a null value be written as "__NULL__", which StringSerializer reads back
     * as null, so a cleared id survives a round trip; the same holds for the two fields below and
     * for NOTES.
     */
    public StringSerializer EXTERNAL_QUOTE_ID = new StringSerializer(new String[] { "externalQuoteId", "xQId" }, QuoteC.class, serializerMap, true);
    public StringSerializer EXTERNAL_TRADE_ID = new StringSerializer(new String[] { "externalTradeId", "xTId" }, QuoteC.class, serializerMap, true);
    public StringSerializer EXTERNAL_REQUEST_ID = new StringSerializer(new String[] { "externalRequestId", "xRId" }, QuoteC.class, serializerMap, true);

    public NamedEntitySerializer<Organization> ORGANIZATION = new NamedEntitySerializer<Organization>(new String[] { "organization", "org" }, QuoteC.class, Organization.class, OrganizationC.class, serializerMap);
    /**
     * Written as the classification's short name and resolved back through the reference data
     * cache on read, never built as a new instance.
     */
    public ShortnameSerializer QUOTE_CLASSIFICATION = new ShortnameSerializer(new String[] { "quoteClassification", "clsf" }, QuoteC.class, QuoteClassification.class, QuoteClassificationC.class, serializerMap);
    public NamedEntitySerializer<Counterparty> LEGAL_ENTITY = new NamedEntitySerializer<Counterparty>(new String[] { "legalEntity", "lE" }, QuoteC.class, Counterparty.class, CounterpartyC.class, serializerMap);
    public NamedEntitySerializer<User> USER = new NamedEntitySerializer<User>(new String[] { "user", "u" }, QuoteC.class, User.class, UserC.class, serializerMap);
    public NamedEntitySerializer<Contact> CONTACT = new NamedEntitySerializer<Contact>(new String[] { "contact", "ctct" }, QuoteC.class, Contact.class, ContactC.class, serializerMap);
    public DateTimeSerializer SENT_DATE_TIME = new DateTimeSerializer(new String[] { "sentDateTime", "sDT" }, QuoteC.class, serializerMap);
    public DateTimeSerializer ACCEPTED_DATE_TIME = new DateTimeSerializer(new String[] { "acceptedDateTime", "aDT" }, QuoteC.class, serializerMap);
    public NumberSerializer VERSION_NUMBER = new NumberSerializer(new String[] { "versionNumber", "vN" }, QuoteC.class, serializerMap, JsonParser.NumberType.LONG);
    public StringSerializer NOTES = new StringSerializer(new String[] { "notes", "nTS" }, QuoteC.class, serializerMap, true);
    
    public EntityCollectionSerializer DEALING_PRICES = new FXLegDealingPriceCollectionSerializer (
                                                                new String[]{"quotePrices","aP"},
                                                                QuoteC.class,
                                                                serializerMap);
    
    public StringSerializer RATE_ID = new StringSerializer(new String[] { "rateId", "rID" }, QuoteC.class, serializerMap);
    public NumberSerializer PRICE_TYPE = new NumberSerializer(new String[] { "priceType", "pT" }, QuoteC.class, serializerMap, JsonParser.NumberType.INT);
    public BooleanSerializer SPREADS_APPLIED = new BooleanSerializer(new String[] { "spreadsApplied", "sP" }, QuoteC.class, serializerMap);

    /**
     * Passes sourceClass and Quote.class to generateGetterAndSetter; as the element serializer of
     * QuoteCollectionSerializer it receives a null sourceClass.
     */
    public QuoteSerializer(String[] attributeNames, Class<? extends Object> sourceClass, SerializerMap serializerMap) {
        super(attributeNames, serializerMap);
        super.generateGetterAndSetter(sourceClass, Quote.class);
    }

    @Override
    protected Object createNewInstance() {
        // Returns a new, empty QuoteC on each call.
        return new QuoteC();
    }
}
