/*
 * Holds the data of a dealing order as an abstract persistent entity: amounts, identifiers,
 * timing, execution-strategy settings and flags, most of them stored and returned without checks.
 * Related entities such as user, organizations, classifications, workflow state, legal entity and
 * deals sit in EclipseLink value holders; getters cast the holder's value and setters replace it.
 * The created, execution, submission and expiry times are each kept in two Timestamp fields, and
 * every setter for these writes both. Deals are reached through a lazily built
 * OwnedEntityCollectionC that wraps the holder's list, while legs are a plain list searched by leg
 * name. The namespace setters keep the base entity's namespace, the cached Namespace object and
 * its short name in step.
 */
package com.galtaren.finance.dealing;

import com.galtaren.classification.Classification;
import com.galtaren.classification.ClassificationC;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.model.dealing.ExecutionInstructions;
import com.galtaren.model.dealing.OrderTrigger;
import com.galtaren.model.dealing.serialize.IdcDateSerializer;
import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.model.dealing.serialize.SqlTimestampSerializer;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceGroupC;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.BooleanSerializer;
import com.galtaren.spaces.serialize.CharacterSerializer;
import com.galtaren.spaces.serialize.ClassSerializer;
import com.galtaren.spaces.serialize.DateSerializer;
import com.galtaren.spaces.serialize.DoubleSerializer;
import com.galtaren.spaces.serialize.EnumSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ID;
import com.galtaren.spaces.serialize.LongSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.spaces.serialize.VersionID;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.workflow.State;
import com.galtaren.workflow.StateC;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Base implementation of the {@link Order} interface.
 */
@ClassSerializer(name = "OrderC")
public abstract class OrderC extends EntityC implements Order {

    /**
     * Business order identifier, held apart from the persistence key _id and from
     * orderRequestGuid; like each annotated field it is serialized under its short name, here oId,
     * by the serializer class named in the annotation.
     */
    @FieldSerializer(shortName = "oId", serializeUsing = StringSerializer.class)
    private String orderId;
    /**
     * No setter in this class bounds amount, filledAmount or averageRate against one another or
     * against zero, so whatever the caller passes is stored as given.
     */
    @FieldSerializer(shortName = "oamt", serializeUsing = DoubleSerializer.class, views = AllViews.class)
    private double amount;
    @FieldSerializer(shortName = "famt", serializeUsing = DoubleSerializer.class, views = AllViews.class)
    private double filledAmount;
    @FieldSerializer(shortName = "avgr", serializeUsing = DoubleSerializer.class, views = AllViews.class)
    private double averageRate;
    /**
     * Unannotated mirror of createdTimestamp; getCreatedTime and getCreatedDate read this field
     * while getCreatedTimestamp reads the annotated one, and each of the three created-time
     * setters assigns both so they hold the same instant.
     */
    private Timestamp createdTime;
    @FieldSerializer(shortName = "ct", serializeUsing = SqlTimestampSerializer.class)
    private Timestamp createdTimestamp;
    /**
     * Paired with executionTime below in the same way: getExecutionDate reads the plain field,
     * getExecutionTimestamp reads this serialized one, and both execution setters write both.
     */
    @FieldSerializer(shortName = "et", serializeUsing = SqlTimestampSerializer.class, views = AllViews.class)
    private Timestamp executionTimestamp;
    private Timestamp executionTime;
    /**
     * The expiry and submission pairs follow the same rule: the unannotated field backs the Date
     * getter and the annotated one backs the Timestamp getter.
     */
    @FieldSerializer(shortName = "expt", serializeUsing = SqlTimestampSerializer.class)
    private Timestamp expiryTimestamp;
    private Timestamp expiryTime;
    @FieldSerializer(shortName = "st", serializeUsing = SqlTimestampSerializer.class)
    private Timestamp submissionTimestamp;
    private Timestamp submissionTime;
    /**
     * Free-form string; nothing in this class checks it against a fixed set of values.
     */
    @FieldSerializer(shortName = "expiry", serializeUsing = StringSerializer.class, views = AllViews.class)
    private String expirationClassification;
    @FieldSerializer(shortName = "cinfo", serializeUsing = StringSerializer.class)
    private String contextInfo;
    @FieldSerializer(shortName = "mId", serializeUsing = StringSerializer.class)
    private String messageId;
    @FieldSerializer(shortName = "tid", serializeUsing = StringSerializer.class)
    private String transactionId;
    /**
     * Defaults to true in the constructor, not to the Java default false.
     */
    @FieldSerializer(shortName = "isT", serializeUsing = BooleanSerializer.class)
    private boolean taker;
    @FieldSerializer(shortName = "isBO", serializeUsing = BooleanSerializer.class)
    private boolean broadcastOrder;
    @FieldSerializer(shortName = "dl", serializeUsing = DoubleSerializer.class, views = AllViews.class)
    private double displayLimit;
    @FieldSerializer(shortName = "ot", serializeUsing = StringSerializer.class)
    private String orderType;
    @FieldSerializer(shortName = "td", serializeUsing = IdcDateSerializer.class)
    private IdcDate tradeDate;
    @FieldSerializer(shortName = "dlngChnl", serializeUsing = StringSerializer.class)
    private String dealingChannel;
    @FieldSerializer(shortName = "sLTrgrTyp", serializeUsing = StringSerializer.class, views = AllViews.class)
    private String sLTriggerType;
    @FieldSerializer(shortName = "uCanBy", serializeUsing = StringSerializer.class, views = AllViews.class)
    private String unsolicitedCancelBy;
    @FieldSerializer(shortName = "excnStrtgy", serializeUsing = StringSerializer.class, views = AllViews.class)
    private String executionStrategy;
    /**
     * Related entities are held in value holders rather than direct references; each getter casts
     * holder.getValue() to its interface type and each setter calls setValue, so a getter returns
     * null until a value has been set.
     */
    @FieldSerializer(shortName = "clsfid", serializeUsing = NamedEntitySerializer.class, implementationClass = ClassificationC.class)
    private ValueHolderInterface orderClassification;
    @FieldSerializer(shortName = "uid", serializeUsing = NamedEntitySerializer.class, implementationClass = UserC.class)
    private ValueHolderInterface user;
    @FieldSerializer(shortName = "caorg", serializeUsing = NamedEntitySerializer.class, implementationClass = OrganizationC.class)
    private ValueHolderInterface counterpartyAOrg;
    @FieldSerializer(shortName = "corg", serializeUsing = NamedEntitySerializer.class, implementationClass = OrganizationC.class)
    private ValueHolderInterface customerOrg;
    @FieldSerializer(shortName = "plOrg", serializeUsing = NamedEntitySerializer.class, implementationClass = OrganizationC.class)
    private ValueHolderInterface placedByOrg;
    /**
     * Holds the raw deal list; it carries no serializer annotation and callers reach it only
     * through the wrapper that getDeals builds around its value.
     */
    private ValueHolderInterface deals;
    @FieldSerializer(shortName = "sid", serializeUsing = NamedEntitySerializer.class, implementationClass = StateC.class, views = AllViews.class)
    private ValueHolderInterface state;
    /**
     * Plain list of DealLeg objects, addressed by leg name through getLeg and setLeg; it has no
     * serializer annotation.
     */
    private Collection legs;
    @FieldSerializer(shortName = "mrktr", serializeUsing = StringSerializer.class, views = AllViews.class)
    private String marketRange;
    /**
     * Protected, unlike the other holders, so subclasses can read or replace the legal entity
     * holder directly.
     */
    @FieldSerializer(shortName = "lecptyA", serializeUsing = NamedEntitySerializer.class, implementationClass = CounterpartyC.class)
    protected ValueHolderInterface legalEntityCptyA;
    /**
     * Boxed, so it can hold null, which the primitive amount fields cannot; getStopPrice hands
     * back whatever was stored, null included.
     */
    @FieldSerializer(shortName = "stoppr", serializeUsing = DoubleSerializer.class, views = AllViews.class)
    private Double stopPrice;
    /**
     * Explicitly false, which matches the Java default for a boolean field.
     */
    @FieldSerializer(shortName = "srmgd", serializeUsing = BooleanSerializer.class)
    private boolean serverManagedOrder = false;
    @FieldSerializer(shortName = "trireat", serializeUsing = SqlTimestampSerializer.class, views = AllViews.class)
    protected Timestamp triggerReachedAt;
    /**
     * Transient cache of the deal wrapper, left out of Java serialization; it is null on a new or
     * deserialized order and is built on the first getDeals call.
     */
    private transient OwnedEntityCollectionC oDeals;
    @FieldSerializer(shortName = "cby", serializeUsing = StringSerializer.class, views = AllViews.class)
    protected String cancelledBy;
    @FieldSerializer(shortName = "orEST", serializeUsing = SqlTimestampSerializer.class, views = AllViews.class)
    protected Timestamp orderExecutionStartTime;
    @FieldSerializer(shortName = "orEET", serializeUsing = SqlTimestampSerializer.class, views = AllViews.class)
    protected Timestamp orderExecutionEndTime;
    /**
     * TWAP settings are stored and returned as given, with no range checks or unit conversion in
     * this class.
     */
    @FieldSerializer(shortName = "twapsi", serializeUsing = LongSerializer.class, views = AllViews.class)
    protected long twapSliceInterval;
    @FieldSerializer(shortName = "twapslr", serializeUsing = BooleanSerializer.class, views = AllViews.class)
    protected boolean randomizeTwapSliceInterval;
    @FieldSerializer(shortName = "twapss", serializeUsing = DoubleSerializer.class, views = AllViews.class)
    protected double twapSliceSize;
    @FieldSerializer(shortName = "twapssr", serializeUsing = BooleanSerializer.class, views = AllViews.class)
    protected boolean randomizeTwapSliceSize;
    /**
     * Field and accessor names keep this spelling; it is serialized under aooe.
     */
    @FieldSerializer(shortName = "aooe", serializeUsing = NumberSerializer.class, views = AllViews.class)
    protected int actionOnOrderExpitation;
    @FieldSerializer(shortName="lorid", serializeUsing=StringSerializer.class, views = AllViews.class)
    protected String linkedOrderId;
    @FieldSerializer(shortName="cgrpid", serializeUsing=StringSerializer.class, views = AllViews.class)
    protected String groupId;
    @FieldSerializer(shortName="ctype", serializeUsing=NumberSerializer.class, views = AllViews.class)
    protected int contingentType;
    @FieldSerializer(shortName="ptime", serializeUsing=DoubleSerializer.class, views = AllViews.class)
    protected double passiveTime;
    @FieldSerializer(shortName="twapsregs", serializeUsing=DoubleSerializer.class, views = AllViews.class)
    protected double twapSliceRegularSize;
    @FieldSerializer(shortName = "oesn", serializeUsing = StringSerializer.class, views = AllViews.class)
    protected String orderExecutionStrategyName;
    @FieldSerializer(shortName = "twapstobp", serializeUsing = DoubleSerializer.class, views = AllViews.class)
    protected double twapSliceTopOfBookPercent;
    @FieldSerializer(shortName = "twapmsi", serializeUsing = LongSerializer.class, views = AllViews.class)
    private long twapMinimumSliceInterval;
    // Set to true when TWAP slice is FOK
    @FieldSerializer(shortName = "twapfoks", serializeUsing = BooleanSerializer.class, views = AllViews.class)
    private boolean twapFOKSlice;
    /**
     * Stored as a char and serialized with CharacterSerializer; until set it holds the char
     * default, the zero character.
     */
    @FieldSerializer(shortName = "pegt", serializeUsing = CharacterSerializer.class, views = AllViews.class)
    private char pegType;
    @FieldSerializer(shortName = "pego", serializeUsing = DoubleSerializer.class, views = AllViews.class)
    private double pegOffset;
    @FieldSerializer(shortName = "pegoin", serializeUsing = DoubleSerializer.class, views = AllViews.class)
    private double pegOffsetIncrement;
    @FieldSerializer(shortName = "pegoii", serializeUsing = LongSerializer.class, views = AllViews.class)
    private long pegOffsetIncrementInterval;
    @FieldSerializer(shortName = "pegoir", serializeUsing = BooleanSerializer.class, views = AllViews.class)
    private boolean randomizePegOffsetIncrement;
    @FieldSerializer(shortName = "stres", serializeUsing = BooleanSerializer.class, views = AllViews.class)
    private boolean strategyExecutionSuspended;
    @FieldSerializer(shortName = "amend", serializeUsing = BooleanSerializer.class, views = AllViews.class)
    private boolean amended;
    @FieldSerializer(shortName = "orcanre", serializeUsing = StringSerializer.class, views = AllViews.class)
    private String orderCancelReason;
    @FieldSerializer(shortName = "smdata", serializeUsing = StringSerializer.class, views = AllViews.class)
    private String strategyMetaData;
    @FieldSerializer(shortName = "omdata", serializeUsing = StringSerializer.class, views = AllViews.class)
    private String orderMetaData;
    /**
     * Boxed like stopPrice, so null is a possible stored value.
     */
    @FieldSerializer(shortName = "omsa", serializeUsing = DoubleSerializer.class, views = AllViews.class)
    private Double originalMaxShowAmount;
    @ID
    @FieldSerializer(shortName = "_id", serializeUsing = StringSerializer.class)
    private String _id;
    @FieldSerializer(shortName = "nssh", serializeUsing = StringSerializer.class)
    private String namespaceName;
    @VersionID
    @FieldSerializer(shortName = "vId", serializeUsing = NumberSerializer.class, views = AllViews.class)
    private long versionId;
    /**
     * Kept consistent with namespaceName and the base class namespace by setNamespace and
     * setNamespaceObject, but not by setNamespaceName.
     */
    @FieldSerializer(shortName = "ns", serializeUsing = NamedEntitySerializer.class, implementationClass = NamespaceGroupC.class, views = AllViews.class)
    private Namespace namespaceObject;
    /**
     * Milliseconds since the epoch; the constructor stamps the creation instant and only
     * setModifiedTime changes it afterwards.
     */
    @FieldSerializer(shortName = "mdt", serializeUsing = LongSerializer.class, views = AllViews.class)
    private long modifiedTime;
    @FieldSerializer(shortName = "ttl", serializeUsing = DateSerializer.class, views = AllViews.class)
    private Date timeToLive;
    @FieldSerializer(shortName = "contractId", serializeUsing = StringSerializer.class, views = AllViews.class)
    private String contractId;
    @FieldSerializer(shortName = "guid", serializeUsing = StringSerializer.class)
    private String orderRequestGuid;
    @FieldSerializer(shortName = "tradeclsf", serializeUsing = NamedEntitySerializer.class, implementationClass = ClassificationC.class)
    private ValueHolderInterface tradeClassification;
    @FieldSerializer(shortName = "isSEF", serializeUsing = BooleanSerializer.class, views = AllViews.class)
    private boolean isSEF;
    @FieldSerializer(shortName = "prst", serializeUsing = BooleanSerializer.class, views = AllViews.class)
    private boolean persistentOrder;
    @FieldSerializer(shortName = "vsvr", serializeUsing = StringSerializer.class)
    private String virtualServerName;
    @FieldSerializer(shortName = "mfa", serializeUsing = DoubleSerializer.class, views = AllViews.class)
    private double minFillAmount;
    @FieldSerializer(shortName = "excflg", serializeUsing = NumberSerializer.class, views = AllViews.class)
    protected int executionFlags;

    @FieldSerializer(shortName = "cr", serializeUsing = StringSerializer.class, views = AllViews.class)
    private String clientReferenceId;
    /**
     * Both enum fields are serialized with EnumSerializer and are null until set.
     */
    @FieldSerializer(shortName = "spp", serializeUsing = EnumSerializer.class)
    private ExecutionInstructions.SecondaryPricePriority secondaryPricePriority;

    @FieldSerializer(shortName = "trigT", serializeUsing = EnumSerializer.class)
    private OrderTrigger.Type triggerType;

    /**
     * Instantiates a new order.
     */
    public OrderC() {
        // Each of the nine holders gets its own empty ValueHolder so getters on a new order return
        // null rather than throwing NullPointerException on a missing holder.
        user = new ValueHolder();
        counterpartyAOrg = new ValueHolder();
        orderClassification = new ValueHolder();
        tradeClassification = new ValueHolder();
        // The deals holder starts with an empty ArrayList so getDeals has a real collection to
        // wrap instead of null.
        deals = new ValueHolder(new ArrayList());
        // Legs are a plain list, not wrapped in a holder.
        legs = new ArrayList();
        state = new ValueHolder();
        // These assignments repeat the Java defaults except taker, which is the one non-default
        // starting value.
        amount = 0.0d;
        filledAmount = 0.0d;
        executionFlags = 0;
        taker = true;
        broadcastOrder = false;
        triggerType = null;
        legalEntityCptyA = new ValueHolder();
        customerOrg = new ValueHolder();
        placedByOrg = new ValueHolder();
        // Creation instant from the system clock, in milliseconds.
        modifiedTime = System.currentTimeMillis();

    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public void setOrderId(String id) {
        orderId = id;
    }

    @Override
    public double getAmount() {
        return amount;
    }

    @Override
    public void setAmount(double amt) {
        amount = amt;
    }

    @Override
    public State getState() {
        // Returns null while the state holder is empty, which is the case on a newly constructed
        // order.
        return (State) state.getValue();
    }

    @Override
    public void setState(State orderState) {
        state.setValue(orderState);
    }

    @Override
    public IdcDateTime getCreatedTime() {
        // A new order has a null createdTime, so this guard returns null instead of passing null
        // to DateTimeFactory.
        if (createdTime == null) {
            return null;
        } else {
            return DateTimeFactory.newDateTime(createdTime);
        }
    }

    @Override
    public void setCreatedTime(IdcDateTime dt) {
        // Two separate Timestamp objects are built from the same milliseconds, so calling setTime
        // on one leaves the other unchanged; a null dt throws NullPointerException before either
        // field is assigned.
        createdTime = new Timestamp(dt.asJdkDate().getTime());
        createdTimestamp = new Timestamp(dt.asJdkDate().getTime());
    }

    @Override
    public void setCreatedTimestamp(Timestamp ts) {
        // Unlike the Date setters, this stores the caller's Timestamp instance in both fields, so
        // a later setTime or setNanos on that object changes both fields at once.
        createdTime = ts;
        createdTimestamp = ts;
    }

    @Override
    public Timestamp getCreatedTimestamp() {
        return createdTimestamp;
    }

    @Override
    public Date getCreatedDate() {
        // Returns the stored Timestamp itself typed as Date, not a copy, so a caller that mutates
        // it mutates the order's created time.
        return createdTime;
    }

    @Override
    public void setCreatedDate(Date dt) {
        // Only getTime() milliseconds are copied, so a Timestamp argument loses sub-millisecond
        // precision: nanos of 123456789 become 123000000 in the stored value.
        createdTime = new Timestamp(dt.getTime());
        createdTimestamp = new Timestamp(dt.getTime());
    }

    @Override
    public Date getExecutionDate() {
        // Null until setExecutionDate or setExecutionTimestamp has run.
        return executionTime;
    }

    @Override
    public void setExecutionDate(Date dt) {
        // Same copying as setCreatedDate: two fresh Timestamp objects, a NullPointerException on
        // null input before any field changes.
        executionTime = new Timestamp(dt.getTime());
        executionTimestamp = new Timestamp(dt.getTime());
    }

    @Override
    public void setExecutionTimestamp(Timestamp ts) {
        // Shares one instance between both fields, as setCreatedTimestamp does.
        executionTime = ts;
        executionTimestamp = ts;
    }

    @Override
    public Timestamp getExecutionTimestamp() {
        return executionTimestamp;
    }

    @Override
    public Date getSubmissionTime() {
        return submissionTime;
    }

    @Override
    public void setSubmissionTime(Date dt) {
        // Copies milliseconds into two new objects, like the other Date setters.
        submissionTime = new Timestamp(dt.getTime());
        submissionTimestamp = new Timestamp(dt.getTime());
    }

    @Override
    public void setSubmissionTimestamp(Timestamp ts) {
        // Shares the caller's instance between both submission fields.
        submissionTime = ts;
        submissionTimestamp = ts;
    }

    @Override
    public Timestamp getSubmissionTimestamp() {
        return submissionTimestamp;
    }

    /**
     * Gets the expiry time.
     *
     * @return the expiry time
     */
    @Override
    public Date getExpiryTime() {
        return expiryTime;
    }

    /**
     * Sets the expiry time (Order expire date).
     *
     * @param dt the new expiry time
     */
    @Override
    public void setExpiryTime(Date dt) {
        // The Date form copies into two new objects while setExpiryTimestamp below shares one
        // instance; a null dt throws here but is accepted by the Timestamp form.
        expiryTime = new Timestamp(dt.getTime());
        expiryTimestamp = new Timestamp(dt.getTime());
    }

    @Override
    public void setExpiryTimestamp(Timestamp ts) {
        expiryTime = ts;
        expiryTimestamp = ts;
    }

    @Override
    public Timestamp getExpiryTimestamp() {
        return expiryTimestamp;
    }

    @Override
    public double getFilledAmount() {
        return filledAmount;
    }

    @Override
    public void setFilledAmount(double amt) {
        filledAmount = amt;
    }

    @Override
    public User getUser() {
        // The cast matches what setUser stores, since setUser only accepts a User.
        return (User) user.getValue();
    }

    @Override
    public void setUser(User usr) {
        user.setValue(usr);
    }

    @Override
    public Organization getCounterpartyAOrg() {
        return (Organization) counterpartyAOrg.getValue();
    }

    @Override
    public void setCounterpartyAOrg(Organization org) {
        counterpartyAOrg.setValue(org);
    }

    @Override
    public Classification getOrderClassification() {
        return (Classification) orderClassification.getValue();
    }

    @Override
    public void setOrderClassification(Classification type) {
        orderClassification.setValue(type);
    }

    /**
     * Gets the expiration type.
     *
     * @return the expiration type
     */
    @Override
    public String getExpirationClassification() {
        return expirationClassification;
    }

    /**
     * Sets the expiration type.
     *
     * @param type the new expiration type
     */
    @Override
    public void setExpirationClassification(String type) {
        expirationClassification = type;
    }

    @Override
    public Collection getDeals() {
        // Built once around the holder's current collection with this order passed as owner, then
        // cached; later calls return the same wrapper even if the holder's value is replaced
        // afterwards.
        if (oDeals == null) {
            oDeals = new OwnedEntityCollectionC(this, (Collection) deals.getValue());
        }
        return oDeals;
    }

    @Override
    public void setDeals(Collection dealsCol) {
        // Both steps go through the wrapper; if dealsCol is the very collection getDeals returned,
        // clear empties it first and addAll then adds nothing, leaving no deals.
        getDeals().clear();
        getDeals().addAll(dealsCol);
    }

    @Override
    public Collection getLegs() {
        return legs;
    }

    @Override
    public void setLegs(Collection legs) {
        // The parameter shadows the field, but getLegs() still returns the field; passing the
        // order's own leg list clears it and then adds nothing back.
        getLegs().clear();
        getLegs().addAll(legs);
    }

    @Override
    public DealLeg getLeg(String name) {
        // Linear scan returning the first leg whose name equals the argument, or null; equals is
        // called on the stored leg's name, so a leg with a null name throws when reached, and a
        // null argument matches nothing.
        Iterator it = getLegs().iterator();
        while (it.hasNext()) {
            DealLeg leg = (DealLeg) it.next();
            if (leg.getLegName().equals(name)) {
                return leg;
            }
        }
        return null;
    }

    @Override
    public void setLeg(String name, DealLeg leg) {
        // contains uses equals, so a leg already in the list returns here without being renamed:
        // with legs [X named near], setLeg("far", X) leaves X named near.
        if (getLegs().contains(leg)) {
            return;
        }
        DealLeg odl;
        // Any leg already stored under this name is dropped before the new one is added, so each
        // name maps to at most one leg after this call.
        if ((odl = getLeg(name)) != null) {
            getLegs().remove(odl);
        }
        // A null leg only removes the leg stored under name; otherwise the leg is renamed to name
        // before it is added.
        if (leg != null) {
            leg.setLegName(name);
            getLegs().add(leg);
        }
    }

    /**
     * Sets context info to identify the source of order.
     *
     * @param ctxt the new context info
     */
    @Override
    public void setContextInfo(String ctxt) {
        contextInfo = ctxt;
    }

    /**
     * Gets context info to identify the source of order.
     *
     * @return - context info
     */
    @Override
    public String getContextInfo() {
        return contextInfo;
    }

    @Override
    protected boolean supportsCustomFieldFeature() {
        return true;
    }

    @Override
    public CustomField newCustomField(String aKey, Object aValue) {
        // Delegates creation to DealingFactory so the custom field type matches orders.
        return DealingFactory.newOrderCustomField(aKey, aValue);
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    @Override
    public void setMessageId(String msgId) {
        messageId = msgId;
    }

    /**
     * Gets boolean flag whether this is a taker order or not.
     *
     * @return boolean flag whether this is a taker order or not.
     */
    @Override
    public boolean isTaker() {
        // True unless setTaker(false) has been called, since the constructor starts it at true.
        return taker;
    }

    /**
     * Sets boolean flag whether this is a taker order or not.
     *
     * @param isTaker boolean flag whether this is a taker order or not.
     */
    @Override
    public void setTaker(boolean isTaker) {
        taker = isTaker;
    }

    @Override
    public String getTransactionId() {
        return transactionId;
    }

    @Override
    public void setTransactionId(String id) {
        transactionId = id;
    }

    /**
     * Gets broadcast order flag.
     *
     * @return broadcastOrder
     */
    @Override
    public boolean isBroadcastOrder() {
        return broadcastOrder;
    }

    /**
     * Sets broadcast order flag.
     *
     * @param isBroadcastOrder the new broadcast order
     */
    @Override
    public void setBroadcastOrder(boolean isBroadcastOrder) {
        this.broadcastOrder = isBroadcastOrder;
    }

    @Override
    public double getDisplayLimit() {
        return displayLimit;
    }

    @Override
    public void setDisplayLimit(double displayLimit) {
        this.displayLimit = displayLimit;
    }

    @Override
    public String getOrderType() {
        return orderType;
    }

    @Override
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    @Override
    public IdcDate getTradeDate() {
        return tradeDate;
    }

    @Override
    public void setTradeDate(IdcDate trdDate) {
        tradeDate = trdDate;
    }

    /**
     * Gets dealing channel.
     *
     * @return dealing channel.
     */
    @Override
    public String getDealingChannel() {
        return dealingChannel;
    }

    /**
     * Sets dealing channel.
     *
     * @param dealingChannel dealing channel.
     */
    @Override
    public void setDealingChannel(String dealingChannel) {
        this.dealingChannel = dealingChannel;
    }

    /**
     * Gets the SL trigger type.
     *
     * @return the SL trigger type.
     */
    @Override
    public String getsLTriggerType() {
        return sLTriggerType;
    }

    /**
     * Sets the SL trigger type.
     *
     * @param sLTriggerType the SL trigger type.
     */
    @Override
    public void setsLTriggerType(String sLTriggerType) {
        this.sLTriggerType = sLTriggerType;
    }

    @Override
    public String getUnsolicitedCancelBy() {
        return unsolicitedCancelBy;
    }

    @Override
    public void setUnsolicitedCancelBy(String unsolicited) {
        unsolicitedCancelBy = unsolicited;
    }

    @Override
    public String getExecutionStrategy() {
        return executionStrategy;
    }

    @Override
    public void setExecutionStrategy(String executionStrategy) {
        this.executionStrategy = executionStrategy;
    }

    /**
     * Gets the market range limit.
     *
     * @return The market range limit .
     */
    @Override
    public String getMarketRange() {
        return marketRange;
    }

    /**
     * Sets the market range limit .
     */
    @Override
    public void setMarketRange(String marketRange) {
        this.marketRange = marketRange;
    }

    /**
     * Accessor names keep the lowercase l; they read and write the protected holder through
     * getValue and setValue.
     */
    @Override
    public LegalEntity getlegalEntityCptyA() {
        return (LegalEntity) legalEntityCptyA.getValue();
    }

    @Override
    public void setlegalEntityCptyA(LegalEntity legalEntityCptyA) {
        this.legalEntityCptyA.setValue(legalEntityCptyA);
    }

    @Override
    public double getAverageRate() {
        return averageRate;
    }

    @Override
    public void setAverageRate(double rate) {
        this.averageRate = rate;
    }

    @Override
    public Double getStopPrice() {
        // May return null, since the field is boxed and starts unset.
        return stopPrice;
    }

    @Override
    public void setStopPrice(Double stop) {
        this.stopPrice = stop;
    }

    @Override
    public boolean isServerManagedOrder() {
        return serverManagedOrder;
    }

    @Override
    public void setServerManagedOrder(boolean serverManaged) {
        this.serverManagedOrder = serverManaged;
    }

    @Override
    public Timestamp getTriggerReachedAt() {
        return triggerReachedAt;
    }

    @Override
    public void setTriggerReachedAt(Timestamp triggerReachedAt) {
        this.triggerReachedAt = triggerReachedAt;
    }

    @Override
    public String getCancelledBy() {
        return cancelledBy;
    }

    @Override
    public void setCancelledBy(String cancelledBy) {
        this.cancelledBy = cancelledBy;
    }

    @Override
    public Timestamp getOrderExecutionStartTime() {
        return orderExecutionStartTime;
    }

    @Override
    public void setOrderExecutionStartTime(Timestamp twapOrderExecutionStartTime) {
        this.orderExecutionStartTime = twapOrderExecutionStartTime;
    }

    @Override
    public Timestamp getOrderExecutionEndTime() {
        return orderExecutionEndTime;
    }

    @Override
    public void setOrderExecutionEndTime(Timestamp twapOrderExecutionEndTime) {
        this.orderExecutionEndTime = twapOrderExecutionEndTime;
    }

    @Override
    public long getTwapSliceInterval() {
        return twapSliceInterval;
    }

    @Override
    public void setTwapSliceInterval(long twapSliceInterval) {
        this.twapSliceInterval = twapSliceInterval;
    }

    @Override
    public boolean isRandomizeTwapSliceInterval() {
        return randomizeTwapSliceInterval;
    }

    @Override
    public void setRandomizeTwapSliceInterval(boolean value) {
        this.randomizeTwapSliceInterval = value;
    }

    @Override
    public double getTwapSliceSize() {
        return twapSliceSize;
    }

    @Override
    public void setTwapSliceSize(double twapSliceSize) {
        this.twapSliceSize = twapSliceSize;
    }

    @Override
    public boolean isRandomizeTwapSliceSize() {
        return randomizeTwapSliceSize;
    }

    @Override
    public void setRandomizeTwapSliceSize(boolean twapSliceSizeRandomizationFactor) {
        this.randomizeTwapSliceSize = twapSliceSizeRandomizationFactor;
    }

    @Override
    public int getActionOnOrderExpitation() {
        return actionOnOrderExpitation;
    }

    @Override
    public void setActionOnOrderExpitation(int actionOnOrderExpitation) {
        this.actionOnOrderExpitation = actionOnOrderExpitation;
    }

    @Override
    public void setLinkedOrderId(String linkedOrderId) {
        this.linkedOrderId = linkedOrderId;
    }

    @Override
    public String getLinkedOrderId() {
        return linkedOrderId;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }

    @Override
    public void setGroupId(String Id) {
        this.groupId = Id;
    }

    @Override
    public int getContingentType() {
        return contingentType;
    }

    @Override
    public void setContingentType(int type) {
        this.contingentType = type;
    }

    @Override
    public double getPassiveTime() {
        return passiveTime;
    }

    @Override
    public void setPassiveTime(double passiveTime) {
        this.passiveTime = passiveTime;
    }

    @Override
    public double getTwapSliceRegularSize() {
        return twapSliceRegularSize;
    }

    @Override
    public void setTwapSliceRegularSize(double sliceRegularSize) {
        this.twapSliceRegularSize = sliceRegularSize;

    }


    @Override
    public String getOrderExecutionStrategyName() {
        return orderExecutionStrategyName;
    }

    @Override
    public void setOrderExecutionStrategyName(String name) {
        this.orderExecutionStrategyName = name;
    }

    @Override
    public double getTwapSliceTopOfBookPercent() {
        return this.twapSliceTopOfBookPercent;
    }

    @Override
    public void setTwapSliceTopOfBookPercent(double twapSliceTopOfBookPercent) {
        this.twapSliceTopOfBookPercent = twapSliceTopOfBookPercent;
    }

    @Override
    public long getTwapMinimumSliceInterval() {
        return this.twapMinimumSliceInterval;
    }

    @Override
    public void setTwapMinimumSliceInterval(long twapMinimumSliceInterval) {
        this.twapMinimumSliceInterval = twapMinimumSliceInterval;
    }

    @Override
    public void setTwapFOKSlice(boolean twapFOKSlice) {
        this.twapFOKSlice = twapFOKSlice;
    }

    @Override
    public boolean isTwapFOKSlice() {
        return this.twapFOKSlice;
    }

    @Override
    public void setPegType(char pegType) {
        this.pegType = pegType;
    }

    @Override
    public char getPegType() {
        return pegType;
    }

    @Override
    public void setPegOffset(double pegOffset) {
        this.pegOffset = pegOffset;
    }

    @Override
    public double getPegOffset() {
        return pegOffset;
    }

    @Override
    public void setPegOffsetIncrement(double pegOffsetIncrement) {
        this.pegOffsetIncrement = pegOffsetIncrement;
    }

    @Override
    public double getPegOffsetIncrement() {
        return pegOffsetIncrement;
    }

    @Override
    public void setRandomizePegOffsetIncrement(boolean randomizePegOffsetIncrement) {
        this.randomizePegOffsetIncrement = randomizePegOffsetIncrement;
    }

    @Override
    public boolean isRandomizePegOffsetIncrement() {
        return randomizePegOffsetIncrement;
    }

    @Override
    public void setPegOffsetIncrementInterval(long pegOffsetIncrementInterval) {
        this.pegOffsetIncrementInterval = pegOffsetIncrementInterval;
    }

    @Override
    public long getPegOffsetIncrementInterval() {
        return pegOffsetIncrementInterval;
    }

    @Override
    public void setStrategyExecutionSuspended(boolean strategyExecutionSuspended) {
        this.strategyExecutionSuspended = strategyExecutionSuspended;
    }

    @Override
    public boolean isStrategyExecutionSuspended() {
        return strategyExecutionSuspended;
    }

    @Override
    public boolean isAmended() {
        return amended;
    }

    @Override
    public void setAmended(boolean amend) {
        this.amended = amend;
    }

    @Override
    public void setOrderCancelReason(String orderCancelReason) {
        this.orderCancelReason = orderCancelReason;
    }

    @Override
    public String getOrderCancelReason() {
        return this.orderCancelReason;
    }

    @Override
    public String getStrategyMetaData() {
        return strategyMetaData;
    }

    @Override
    public void setStrategyMetaData(String strategyMetaData) {
        this.strategyMetaData = strategyMetaData;
    }

    @Override
    public String getOrderMetaData() {
        return orderMetaData;
    }

    @Override
    public void setOrderMetaData(String orderMetaData) {
        this.orderMetaData = orderMetaData;
    }

    @Override
    public Double getOriginalMaxShowAmount() {
        return originalMaxShowAmount;
    }

    @Override
    public void setOriginalMaxShowAmount(Double amount) {
        originalMaxShowAmount = amount;
    }

    @Override
    public String get_id() {
        return _id;
    }

    @Override
    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public String getNamespaceName() {
        return namespaceName;
    }

    /**
     * Sets only the name, leaving namespaceObject and the base class namespace untouched, so the
     * three can disagree after this call.
     */
    public void setNamespaceName(String namespaceName) {
        this.namespaceName = namespaceName;
    }

    @Override
    public long getVersionId() {
        return versionId;
    }

    @Override
    public void setVersionId(long versionId) {
        this.versionId = versionId;
    }

    @Override
    public void incVersionId() {
        // Plain increment of a long with no check; it changes only the version, not modifiedTime.
        this.versionId++;
    }

    @Override
    public void setNamespace(Namespace aNamespace) {
        // The base class is updated first, then the cached object and its short name; a null
        // aNamespace reaches getShortName after those two assignments and throws, leaving
        // namespaceName stale.
        super.setNamespace(aNamespace);
        namespaceObject = aNamespace;
        namespaceName = namespaceObject.getShortName();
    }

    public void setNamespaceObject(Namespace namespace) {
        // Performs the same three steps as setNamespace, under a name that pairs with
        // getNamespaceObject.
        super.setNamespace(namespace);
        namespaceObject = namespace;
        namespaceName = namespace.getShortName();
    }

    public Namespace getNamespaceObject() {
        return namespaceObject;
    }

    @Override
    public long getModifiedTime() {
        return modifiedTime;
    }

    @Override
    public void setModifiedTime(long modifiedTime) {
        // No other setter in this class calls this, so changing fields does not move modifiedTime
        // forward.
        this.modifiedTime = modifiedTime;
    }

    @Override
    public Date getTimeToLive() {
        return timeToLive;
    }

    @Override
    public void setTimeToLive(Date timeToLive) {
        this.timeToLive = timeToLive;
    }

    @Override
    public String getContractId() {
        return contractId;
    }

    @Override
    public void setContractId(String contractId) {
        this.contractId = contractId;
    }

    @Override
    public String getOrderRequestGuid() {
        return orderRequestGuid;
    }

    @Override
    public void setOrderRequestGuid(String orderRequestGuid) {
        this.orderRequestGuid = orderRequestGuid;
    }

    @Override
    public boolean isPersistentOrder() {
        return persistentOrder;
    }

    @Override
    public void setPersistentOrder(boolean persistentOrder) {
        this.persistentOrder = persistentOrder;
    }

    @Override
    public String getVirtualServerName() {
        return virtualServerName;
    }

    @Override
    public void setVirtualServerName(String virtualServerName) {
        this.virtualServerName = virtualServerName;
    }

    @Override
    public Classification getTradeClassification() {
        // Null until setTradeClassification stores a value, like the other holder getters.
        return (Classification) tradeClassification.getValue();
    }

    @Override
    public void setTradeClassification(Classification tradeClassification) {
        this.tradeClassification.setValue(tradeClassification);

    }

    @Override
    public boolean isSEF() {
        return isSEF;
    }

    @Override
    public void setSEF(boolean isSEF) {
        this.isSEF = isSEF;

    }

    @Override
    public double getMinFillAmount() {
        return minFillAmount;
    }

    @Override
    public void setMinFillAmount(double minFillAmount) {
        this.minFillAmount = minFillAmount;
    }

    @Override
    public int getExecutionFlags() {
        return executionFlags;
    }

    @Override
    public void setExecutionFlags(int executionFlags) {
        // Stored as one int; this class defines no meaning for individual bits.
        this.executionFlags = executionFlags;
    }

    @Override
    public Organization getCustomerOrg() {
        // Customer and placed-by organizations use separate holders, so setting one never changes
        // the other.
        return (Organization) customerOrg.getValue();
    }

    @Override
    public void setCustomerOrg(Organization org) {
        customerOrg.setValue(org);
    }

    @Override
    public Organization getPlacedByOrg() {
        return (Organization) placedByOrg.getValue();
    }

    @Override
    public void setPlacedByOrg(Organization org) {
        placedByOrg.setValue(org);
    }

    @Override
    public String getClientReferenceId() {
        return clientReferenceId;
    }

    @Override
    public void setClientReferenceId(String clientReferenceId) {
        this.clientReferenceId = clientReferenceId;
    }

    @Override
    public ExecutionInstructions.SecondaryPricePriority getSecondaryPricePriority() {
        return secondaryPricePriority;
    }

    @Override
    public void setSecondaryPricePriority(ExecutionInstructions.SecondaryPricePriority secondaryPricePriority) {
        this.secondaryPricePriority = secondaryPricePriority;
    }

    @Override
    public OrderTrigger.Type getTriggerType() {
        return triggerType;
    }

    @Override
    public void setTriggerType(OrderTrigger.Type triggerType) {
        // Null is accepted and is also the starting value set in the constructor.
        this.triggerType = triggerType;
    }
}
