/*
 * Defines the abstract base for a persisted deal entity, which holds its identity, namespace,
 * version, trade identifiers, accepted and execution times, status flags and its links to orders,
 * parent and child deals, counterparties, users and other entities. Most links sit inside
 * EclipseLink ValueHolder objects, and each getter unwraps one with getValue and casts the result.
 * Each FieldSerializer annotation maps a field to a short key and a serializer class. Accepted and
 * execution times are each kept in two Timestamp fields, and every setter for them writes both.
 * Cached organizations, the child-deal wrapper and the deal legs are cleared by resetTransients,
 * and the caches are rebuilt lazily on their next read.
 */
package com.galtaren.finance.dealing;

import com.galtaren.finance.counterparty.Counterparty;
import com.galtaren.finance.counterparty.CounterpartyC;
import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.currency.CurrencyC;
import com.galtaren.finance.dealing.fx.FXSingleLegDealRequestC;
import com.galtaren.finance.trade.TradeClassification;
import com.galtaren.finance.trade.TradeClassificationC;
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
import com.galtaren.spaces.serialize.DateSerializer;
import com.galtaren.spaces.serialize.DoubleSerializer;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.ID;
import com.galtaren.spaces.serialize.LongSerializer;
import com.galtaren.spaces.serialize.ObjectSerializer;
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

public abstract class DealC extends EntityC implements Deal
{
	@ID
	@FieldSerializer(shortName = "_id", serializeUsing=StringSerializer.class)
    private String _id;
	
	/**
	 * The namespace short name; setNamespace and setNamespaceObject fill it from the Namespace,
	 * and setNamespaceName sets it directly.
	 */
	@FieldSerializer(shortName = "nssh", serializeUsing=StringSerializer.class)
	private String namespaceName;
	
	@VersionID
    @FieldSerializer(shortName = "vId", serializeUsing=LongSerializer.class, views=AllViews.class)
	private long versionId;  // This is used for optimistic locking

    @FieldSerializer(shortName = "tid", serializeUsing=StringSerializer.class, views=AllViews.class)
    private String transactionId;
    @FieldSerializer(shortName = "erid", serializeUsing=StringSerializer.class, views=AllViews.class)
    private String externalRequestId;	// external request ID
    @FieldSerializer(shortName = "rejr", serializeUsing=StringSerializer.class, views=AllViews.class)
    private String rejectReason;
    @FieldSerializer(shortName = "td", serializeUsing=IdcDateSerializer.class)
    private IdcDate tradeDate;
	@FieldSerializer(shortName = "cpatid", serializeUsing=StringSerializer.class, views=AllViews.class)
	private String counterpartyATradeId;
	@FieldSerializer(shortName = "cpbtid", serializeUsing=StringSerializer.class, views=AllViews.class)
	private String counterpartyBTradeId;
	/**
	 * The constructor sets this to true, so a new deal counts as the taker side until setTaker
	 * changes it.
	 */
	@FieldSerializer(shortName = "tkr", serializeUsing=BooleanSerializer.class, views=AllViews.class)
    private boolean taker;

	/**
	 * Has no FieldSerializer annotation; the serialized copy is acceptedTimestamp under "act".
	 * Every accepted-time setter writes both fields, so they hold the same instant.
	 */
	private Timestamp acceptedTime;
	
	@FieldSerializer(shortName = "act", serializeUsing=SqlTimestampSerializer.class, views=AllViews.class)
	private Timestamp acceptedTimestamp;	// This is actually an accepted time as a Timestamp
	
	/**
	 * Paired with executionTimestamp in the same way that acceptedTime is paired with
	 * acceptedTimestamp; only executionTimestamp carries an annotation, under "ext".
	 */
	private Timestamp executionTime;
	
	@FieldSerializer(shortName = "ext", serializeUsing=SqlTimestampSerializer.class, views=AllViews.class)
	private Timestamp executionTimestamp;	// This is actually an executiontime as a Timestamp

	@FieldSerializer(shortName = "covdid", serializeUsing=StringSerializer.class, views=AllViews.class)
	private String coveredDealId;

	@FieldSerializer(shortName = "cdoid", serializeUsing=StringSerializer.class, views=AllViews.class)
	private String coveredDealOrderId;
	
	@FieldSerializer(shortName = "sltr", serializeUsing=BooleanSerializer.class, views=AllViews.class)
	private boolean stopLossTriggered;
	
	@FieldSerializer(shortName = "sltt", serializeUsing=StringSerializer.class, views=AllViews.class)
	private String stopLossTriggerType;

	
	
	@FieldSerializer(shortName = "isd", serializeUsing=BooleanSerializer.class, views=AllViews.class)
	private boolean delayed;

    /**
     * order, parent and deals carry no FieldSerializer annotation. order and parent start as empty
     * holders, and deals starts holding an empty ArrayList.
     */
    private ValueHolderInterface order;
    private ValueHolderInterface parent;
    private ValueHolderInterface deals;

    /**
     * Serialized as a whole object under "dr", with FXSingleLegDealRequestC named as the
     * implementation class.
     */
    @FieldSerializer(shortName = "dr", serializeUsing=ObjectSerializer.class, implementationClass=FXSingleLegDealRequestC.class, views=AllViews.class)
    private ValueHolderInterface dealRequest;
    
    /**
     * A plain collection rather than a value holder, and protected so subclasses can use it.
     * resetTransients sets it to null.
     */
    protected Collection dealLegs;

    /**
     * Serialized by name as a CounterpartyC, but getCounterpartyA casts the held value to
     * LegalEntity.
     */
    @FieldSerializer(shortName = "cpa", serializeUsing=NamedEntitySerializer.class, implementationClass=CounterpartyC.class, views=AllViews.class)
    private ValueHolderInterface counterpartyA;
    
    @FieldSerializer(shortName = "cpb", serializeUsing=NamedEntitySerializer.class, implementationClass=CounterpartyC.class, views=AllViews.class)	
    private ValueHolderInterface counterpartyB;
    
    @FieldSerializer(shortName = "tcl", serializeUsing=NamedEntitySerializer.class, implementationClass=TradeClassificationC.class)
    private ValueHolderInterface tradeClassification;
    
    @FieldSerializer(shortName = "rcur", serializeUsing=NamedEntitySerializer.class, implementationClass=CurrencyC.class)
    private ValueHolderInterface reportingCurrency;
    
    @FieldSerializer(shortName = "usr", serializeUsing=NamedEntitySerializer.class, implementationClass=UserC.class)
    private ValueHolderInterface user;
    
    @FieldSerializer(shortName = "st", serializeUsing=NamedEntitySerializer.class, implementationClass=StateC.class, views=AllViews.class)
    private ValueHolderInterface state;
    
    @FieldSerializer(shortName = "dcnf", serializeUsing=BooleanSerializer.class, views=AllViews.class)
    private boolean dealConfirmed;
    
    @FieldSerializer(shortName = "cdusr", serializeUsing=NamedEntitySerializer.class, implementationClass=UserC.class, views=AllViews.class)	
    private ValueHolderInterface coveredDealUser;
    
    @FieldSerializer(shortName = "exch", serializeUsing=NamedEntitySerializer.class, implementationClass = OrganizationC.class, views=AllViews.class)
    private ValueHolderInterface exchange;

    @FieldSerializer(shortName = "trr", serializeUsing=DoubleSerializer.class, views=AllViews.class)
    private double triggerRate;
    
    @FieldSerializer(shortName = "itrr", serializeUsing=DoubleSerializer.class, views=AllViews.class)
    private double initialTriggerRate;

    /**
     * Starts as true, unlike the other boolean flags, which start false.
     */
    @FieldSerializer(shortName = "den", serializeUsing=BooleanSerializer.class, views=AllViews.class)
    private boolean displayEnabled = true;

    @FieldSerializer(shortName = "smo", serializeUsing=BooleanSerializer.class)
    private boolean serverManagedOrder = false;
    
    /**
     * Transient caches: oDeals wraps the child-deal collection, and cptyAOrg and cptyBOrg hold the
     * resolved organizations. All three are nulled by resetTransients.
     */
    private transient OwnedEntityCollectionC oDeals;
    private transient Organization cptyAOrg;
    private transient Organization cptyBOrg;

    @FieldSerializer(shortName = "clm", serializeUsing=DoubleSerializer.class, views=AllViews.class)
    private double customerLimit;

    
    /**
     * This field and the three after it set serializeIfNull=true, which no other annotated field
     * here does.
     */
    @FieldSerializer(shortName = "mlp", serializeUsing=StringSerializer.class, views=AllViews.class, serializeIfNull=true)
    private String maskedLP;
    
    @FieldSerializer(shortName = "upi", serializeUsing=StringSerializer.class, views=AllViews.class, serializeIfNull=true)    
	private String UPI;
	
	@FieldSerializer(shortName = "cpale", serializeUsing=StringSerializer.class, views=AllViews.class, serializeIfNull=true)
	private String counterpartyALEI;
	
	@FieldSerializer(shortName = "cpble", serializeUsing=StringSerializer.class, views=AllViews.class, serializeIfNull=true)
	private String counterpartyBLEI;
	
	/**
	 * SEF has package-private access, unlike the other fields, which are private.
	 */
	@FieldSerializer(shortName = "sef", serializeUsing=BooleanSerializer.class, views=AllViews.class)
	boolean SEF;
	
	@FieldSerializer(shortName = "fsrr", serializeUsing=BooleanSerializer.class, views=AllViews.class)
	private boolean FSRRequest;
	
	/**
	 * Kept alongside namespaceName. Both setNamespace and setNamespaceObject set this object and
	 * recompute the name from its short name.
	 */
	@FieldSerializer(shortName = "ns", serializeUsing=NamedEntitySerializer.class, implementationClass=NamespaceGroupC.class, views=AllViews.class)	
	private Namespace namespaceObject;
	
	@FieldSerializer(shortName = "ordId", serializeUsing=StringSerializer.class, views=AllViews.class)
	private String orderId;
    
    @FieldSerializer(shortName = "orderTxnId", serializeUsing=StringSerializer.class)
	private String orderTransactionId;     
	
	/**
	 * modifiedTime and createdTime hold epoch milliseconds. The constructor sets both, and no
	 * other setter here updates them on its own.
	 */
	@FieldSerializer(shortName = "mdt", serializeUsing=LongSerializer.class, views=AllViews.class)
	private long modifiedTime;

	@FieldSerializer(shortName = "cdt", serializeUsing=LongSerializer.class, views=AllViews.class)
	private long createdTime;
	
	@FieldSerializer(shortName = "ttl", serializeUsing=DateSerializer.class, views=AllViews.class)
	private Date timeToLive;
	
	@FieldSerializer(shortName = "swp", serializeUsing=BooleanSerializer.class, views=AllViews.class)
	private boolean swap;
	
	/**
	 * A single string, so any list of cover trade ids must already be joined by the caller.
	 */
	@FieldSerializer(shortName = "cvrTId", serializeUsing=StringSerializer.class, views=AllViews.class)
	private String coverTradeIds;
	
	@FieldSerializer(shortName = "pfId", serializeUsing=StringSerializer.class, views=AllViews.class)
	private String portfolioId;
	
	@FieldSerializer(shortName = "alloc", serializeUsing=BooleanSerializer.class, views=AllViews.class)
	private boolean allocation;
		
	
	
	
	
    /**
     * Every value holder is created here, so the getters on a new deal return null instead of
     * failing on a missing holder.
     */
    public DealC()
    {
        order = new ValueHolder();
        // parent deal
        parent = new ValueHolder();
        // child deals
        deals = new ValueHolder(new ArrayList());
        dealRequest = new ValueHolder();
        // dealLegs starts empty, so getDealLeg returns null and setDealLeg only adds until legs
        // are set.
        dealLegs = new ArrayList();
        counterpartyA = new ValueHolder();
        counterpartyB = new ValueHolder();
        tradeClassification = new ValueHolder();
        reportingCurrency = new ValueHolder();
        user = new ValueHolder();
        state = new ValueHolder();
        coveredDealUser = new ValueHolder();
        exchange = new ValueHolder();
        
        taker = true;
        dealConfirmed = false;
        stopLossTriggered=false;
        delayed=false;
        
        // Two separate currentTimeMillis calls, so createdTime and modifiedTime can differ by a
        // millisecond on a new deal.
        createdTime = System.currentTimeMillis();
        modifiedTime = System.currentTimeMillis();
        swap=false;

    }



    @Override
    public String get_id()
    {
        return _id;
    }

    @Override
    public void set_id(String _id)
    {
        this._id = _id;
    }
    
    @Override
    public long getVersionId()
    {
    	return versionId;
    }
    
    @Override
    public void setVersionId(long versionId)
    {
    	this.versionId=versionId;
    }
    
    @Override
    public void setNamespaceName(String namespace) {
    	this.namespaceName = namespace;
    }
    
    @Override
    public String getNamespaceName() {
    	return namespaceName;
    }

    /**
     * use versionId to perform optimistic locking.
     */
	@Override
	public void incVersionId() {
		// Increments the version by one; persistence uses it to detect a concurrent update.
		versionId++;
	}
	
	@Override
	public void resetTransients()
	{
		// The superclass transients are reset first, and then this class's caches are cleared.
		super.resetTransients();	
		
		this.oDeals = null;
		this.cptyAOrg = null;
		this.cptyBOrg = null;
		// dealLegs becomes null as well, so setDealLegs must assign a collection again before
		// getDealLeg, setDealLeg or any caller iterates the legs.
		this.dealLegs = null;
		
	}
	

    public String getTransactionId()
    {
        return transactionId;
    }

    public void setTransactionId(String id)
    {
        this.transactionId = id;
    }
    
    public void setExternalRequestId(String id)
    {
        this.externalRequestId = id;
    }

    public String getExternalRequestId()
    {
        return externalRequestId;
    }
    
    public Order getOrder()
    {
        return (Order) order.getValue();
    }

    public void setOrder(Order anOrder)
    {
        // Stores the order and copies its order id into orderId. A null order empties the holder
        // but leaves the earlier orderId in place.
        order.setValue(anOrder);
        if(null != anOrder)
        	this.orderId = anOrder.getOrderId();
    }

    public String getOrderTransactionId()
    {
        return orderTransactionId;
    }

    public void setOrderTransactionId(String orderTransactionId)
    {
        this.orderTransactionId = orderTransactionId;
    }

    /**
     * get parent deal
     */
    public Deal getParent()
    {
        return (Deal) parent.getValue();
    }

    public void setParent(Deal deal)
    {
        parent.setValue(deal);
    }

    public Collection getDeals()
    {
    	// Builds the OwnedEntityCollectionC wrapper over the holder's collection on first use and
    	// reuses it after that; after resetTransients it is built again.
    	if (oDeals == null)
    		oDeals = new OwnedEntityCollectionC(this, (Collection)deals.getValue());
    	return oDeals;
    }    
    
    public void setDeals(Collection deals)
    {
        // Goes through the wrapper from getDeals rather than replacing the value holder, so the
        // existing child entries are cleared and refilled.
        getDeals().clear();
        getDeals().addAll(deals);
    }

    public DealRequest getDealRequest()
    {
        return (DealRequest) dealRequest.getValue();
    }

    public void setDealRequest(DealRequest dr)
    {
        dealRequest.setValue(dr);
    }

    public String getRejectReason()
    {
        return rejectReason;
    }

    public void setRejectReason(String aReason)
    {
        String reason = aReason;
        // Trims surrounding whitespace, so "  timeout " is stored as "timeout"; null stays null.
        if (aReason != null)
        	reason = aReason.trim();
        this.rejectReason = reason;
    }

    public IdcDate getTradeDate()
    {
        return tradeDate;
    }

    public void setTradeDate(IdcDate trdDate)
    {
        this.tradeDate = trdDate;
    }
    
    /*-------------Trade Id's ---------------*/
    
    public String getCounterpartyATradeId()
    {
    	return counterpartyATradeId;
    }
    
    public void setCounterpartyATradeId(String id)
    {
    	this.counterpartyATradeId = id;
    }
    
    public String getCounterpartyBTradeId()
    {
    	return counterpartyBTradeId;
    }
    
    public void setCounterpartyBTradeId(String id)
    {
        // An id of up to 4000 characters is stored as given. For longer ids, the first 3999
        // characters (indexes 0 to 3998) are taken and then cut back to the last "-" in that
        // prefix, dropping the partial segment after it.
        if (id != null && id.length()> 4000)
        	{
        		String tempId = id.substring(0, 3999);
        		int lastIdx = tempId.lastIndexOf("-");
        		// For example, if the last hyphen in the prefix is at index 3990, the stored id is
        		// 3990 characters long. If the prefix has no hyphen, all 3999 characters are kept.
        		if (lastIdx > -1)
        			tempId = tempId.substring(0, lastIdx);
        		this.counterpartyBTradeId = tempId;
        	}
        else
    		this.counterpartyBTradeId = id;
    	
    }
    
    
    public State getState()
    {
        return (State) state.getValue();
    }

    public void setState(State aState)
    {
        state.setValue(aState);
    }

    public TradeClassification getTradeClassification()
    {
        return (TradeClassification) tradeClassification.getValue();
    }

    public void setTradeClassification(TradeClassification clsf)
    {
        tradeClassification.setValue(clsf);
    }
    
	public boolean isTaker()
	{
		return taker;
	}
	
	public void setTaker(boolean isTaker)
	{
		this.taker = isTaker;
	}	
    
    public Currency getReportingCurrency()
    {
        return (Currency) reportingCurrency.getValue();
    }

    public void setReportingCurrency(Currency ccy)
    {
        this.reportingCurrency.setValue(ccy);
    }
    
    public IdcDateTime getAcceptedTime()
    {
    	// Returns null when no accepted time is set; otherwise the Timestamp is wrapped as an
    	// IdcDateTime by DateTimeFactory.
    	if (acceptedTime==null)
    		return null;
    	else 
    		return DateTimeFactory.newDateTime(acceptedTime);
    }
    
    public void setAcceptedTime(IdcDateTime dt)
    {
        // Creates two separate Timestamp objects from the same milliseconds, so the two fields
        // never share one mutable instance. A null argument throws here.
        acceptedTime = new Timestamp(dt.asJdkDate().getTime());
        acceptedTimestamp = new Timestamp(dt.asJdkDate().getTime());
    }
    
    public Timestamp getAcceptedTimestamp()
    {
    	return acceptedTimestamp;
    }
    
    public void setAcceptedTimestamp(Timestamp dt)
    {
    	// Unlike the other setters, this one puts the same instance in both fields. A null
    	// argument clears both.
    	acceptedTimestamp = dt;
    	acceptedTime = dt;

    }
    
    public Date getAcceptedDate()
    {
    	// Returns the raw Timestamp field typed as a Date, not a copy.
    	return acceptedTime;
    }
    
    public void setAcceptedDate(Date dt)
    {
        // Works like setAcceptedTime but reads the milliseconds from a plain Date.
        acceptedTime = new Timestamp(dt.getTime());
        acceptedTimestamp = new Timestamp(dt.getTime());
    }

    
    public IdcDateTime getExecutionTime()
    {
    	// Returns null when no execution time is set; otherwise the Timestamp is wrapped as an
    	// IdcDateTime.
    	if (executionTime==null)
    		return null;
    	else
    		return DateTimeFactory.newDateTime(executionTime);
    }
    
    public void setExecutionTime(IdcDateTime dt)
    {
        // Two separate Timestamp objects built from the same milliseconds, as in setAcceptedTime.
        executionTime = new Timestamp(dt.asJdkDate().getTime());
        executionTimestamp = new Timestamp(dt.asJdkDate().getTime());
    }
    
    public Date getExecutionDate()
    {
    	return executionTime;
    }

    public void setExecutionDate(Date dt)
    {
        // Same approach as setAcceptedDate, applied to the execution pair.
        executionTime = new Timestamp(dt.getTime());
        executionTimestamp = new Timestamp(dt.getTime());
    }
    
    public void setExecutionTimestamp(Timestamp dt)
    {
    	// Puts the given instance in both execution fields, matching setAcceptedTimestamp.
    	executionTime = dt;
    	executionTimestamp = dt;
    }
    
    public Timestamp getExecutionTimestamp()
    {
    	return executionTimestamp;
    }
    
    

    public Collection getDealLegs()
    {
        // Returns the live collection, so changes made by the caller alter this deal's legs.
        return dealLegs;
    }
    
    public void setDealLegs(Collection legs)
    {
    	dealLegs = legs;
    }

    public DealLeg getDealLeg(String legName)
    {
        // A linear scan that returns the first leg whose getLegName equals the given name, or null
        // when none matches. Each leg must have a non-null name, because equals is called on it.
        Iterator it = getDealLegs().iterator();

        while (it.hasNext()) {
            DealLeg leg = (DealLeg) it.next();
            if (leg.getLegName().equals(legName)) {
                return leg;
            }
        }

        return null;
    }

    // When adding dealleg, set legname
    public void setDealLeg(String legName, DealLeg leg)
    {
        // If this exact leg is already present, nothing changes, even when it is stored under a
        // different name.
        if (getDealLegs().contains(leg))
            return;

        DealLeg odl = null;

        // Removes any existing leg with the same name first, so each name keeps at most one leg.
        if ((odl = getDealLeg(legName)) != null) {
            getDealLegs().remove(odl);
        }

        // A null leg only removes the named leg; otherwise the leg is renamed to legName before it
        // is added.
        if (leg != null) {
            leg.setLegName(legName);
            getDealLegs().add(leg);
        }

    }

    
    
    public Organization getCounterpartyAOrg()
    {
    	// Resolves the organization once and caches it. A null result is not cached, so the lookup
    	// runs again on the next call.
    	if (cptyAOrg == null)
    		cptyAOrg = this.getCounterpartyOrganization(this.getCounterpartyA());
    	return cptyAOrg;
    }

    public Organization getCounterpartyBOrg()
    {
    	// Same lazy cache for counterparty B, backed by cptyBOrg.
    	if (cptyBOrg == null)
    		cptyBOrg = this.getCounterpartyOrganization(this.getCounterpartyB());
    	return cptyBOrg;
    }
    
  
    public LegalEntity getCounterpartyA()
    {
        return (LegalEntity) counterpartyA.getValue();
    }

    public void setCounterpartyA(LegalEntity cpty)
    {
        counterpartyA.setValue(cpty);
    }

    public LegalEntity getCounterpartyB()
    {
        return (LegalEntity) counterpartyB.getValue();
    }

    public void setCounterpartyB(LegalEntity cpty)
    {
        counterpartyB.setValue(cpty);
    }

    /** return user */
    public User getUser()
    {
        return (User) user.getValue();
    }

    public void setUser(User usr)
    {
        user.setValue(usr);
    }

    public String getCoveredDealId()
    {
        return coveredDealId;
    }

    public void setCoveredDealId(String coveredDealId)
    {
        this.coveredDealId = coveredDealId;
    }

    public User getCoveredDealUser()
    {
        return (User) coveredDealUser.getValue();
    }

    public void setCoveredDealUser(User coveredDealUser)
    {
        this.coveredDealUser.setValue(coveredDealUser);
    }

    public String getCoveredDealOrderId()
    {
        return coveredDealOrderId;
    }

    public void setCoveredDealOrderId(String coveredDealOrderId)
    {
        this.coveredDealOrderId = coveredDealOrderId;
    }

    public boolean isDealConfirmed()
    {
        return dealConfirmed;
    }

    public void setDealConfirmed(boolean dealConfirmed)
    {
        this.dealConfirmed = dealConfirmed;
    }
    
    public boolean isStopLossTriggered() 
    {
		return stopLossTriggered;
	}

	public void setStopLossTriggered(boolean stopLossTriggered) 
	{
		this.stopLossTriggered = stopLossTriggered;
	}

	public String getStopLossTriggerType() 
	{
		return stopLossTriggerType;
	}

	public void setStopLossTriggerType(String stopLossTriggerType) 
	{
		this.stopLossTriggerType = stopLossTriggerType;
	}
    
    /**
     * Returning true turns on custom fields for deals, and newCustomField builds each one through
     * DealingFactory.
     */
    protected boolean supportsCustomFieldFeature()
    {
        return true;
    }
    
    public CustomField newCustomField(String aKey, Object aValue)
    {
    	return DealingFactory.newDealCustomField(aKey, aValue);
    }

    /* Private Methods */
    private Organization getCounterpartyOrganization(Counterparty cpty)
    {

        // A LegalEntity gives its own organization, and a TradingParty gives the organization of
        // its legal entity. Any other type, or null, gives null.
        if (cpty instanceof LegalEntity) {
            LegalEntity le = (LegalEntity) cpty;
            return le.getOrganization();
        } else if (cpty instanceof TradingParty) {
            TradingParty tp = (TradingParty) cpty;
            return tp.getLegalEntity().getOrganization();
        }

        return null;
    }   

	public Organization getExchange() {
		return (Organization) exchange.getValue();
	}

	public void setExchange(Organization exchange) {
		this.exchange.setValue(exchange);
	}
	
	/**
	 * triggerRate and initialTriggerRate are separate fields, so changing the trigger rate keeps
	 * the initial value.
	 */
	public double getTriggerRate() {
		return triggerRate;
	}

	public void setTriggerRate(double triggerRate) {
		this.triggerRate = triggerRate;
	}
	
	public void setDelayed(boolean isDelayed) {
		this.delayed = isDelayed;
	}
	
	public boolean isDelayed() {
		return delayed;
	}
	
	public double getInitialTriggerRate() {
		return initialTriggerRate;
	}
	
	
	public void setInitialTriggerRate(double initialTriggerRate) {
		this.initialTriggerRate = initialTriggerRate;
	}	
	
	
	public boolean isDisplayEnabled()
	{
		return displayEnabled;
	}
	
	public void setDisplayEnabled(boolean enable)
	{
		displayEnabled = enable;
	}
	
	/**
	 * A plain double with no bounds check; it stays 0.0 until set.
	 */
	public double getCustomerLimit()
	{
		return customerLimit;
	}
	
	public void setCustomerLimit(double limit)
	{
	    customerLimit = limit;
	}
	
	public boolean isServerManagedOrder()
	{
		return serverManagedOrder;
	}
	
	/**
	 * Starts false in the field initializer and is serialized under "smo".
	 */
	public void setServerManagedOrder(boolean serverManaged)
	{
	    this.serverManagedOrder = serverManaged;
	}

	
    @Override
	public String getUPI()
	{
		return UPI;
	}
    
    @Override
	public void setUPI(String anUPI) 
    {
		// A plain assignment, so null is stored, and serializeIfNull still writes the field.
		UPI = anUPI;
	}
	
	@Override
	public boolean isSEF() 
	{
		return SEF;
	}
	
	@Override
	public void setSEF(boolean SEF) {
		this.SEF = SEF;
	} 
	
	@Override
	public String getMaskedLP()
	{
		return maskedLP;
	}
	
	@Override
	public void setMaskedLP(String maskLP)
	{
		this.maskedLP = maskLP;
	}
	
	@Override
	public String getCounterpartyALEI() 
	{
		return counterpartyALEI;
	}
	
	@Override
	public void setCounterpartyALEI(String anLEI) {
		counterpartyALEI = anLEI;
	}
	
	@Override
	public String getCounterpartyBLEI() 
	{
		return counterpartyBLEI;
	}
	
	@Override
	public void setCounterpartyBLEI(String anLEI)
	{
		counterpartyBLEI = anLEI;
	}
	
	public boolean isFSRRequest()
	{
		return this.FSRRequest;
	}
	
	public void setFSRRequest(boolean fsrRequest)
	{
		this.FSRRequest=fsrRequest;
	}
	
	public void setNamespace(Namespace aNamespace) 
	{
		// Sets the superclass namespace, then stores the object and takes namespaceName from its
		// short name. The argument must be non-null, or getShortName throws after the superclass
		// has already been updated.
		super.setNamespace(aNamespace);
		this.namespaceObject = aNamespace;
		this.namespaceName = namespaceObject.getShortName();
	}
	
	/**
	 * Has the same effect as setNamespace, under the name that matches getNamespaceObject.
	 */
	public void setNamespaceObject(Namespace namespace)
	{
		super.setNamespace(namespace);
		this.namespaceObject = namespace;
		this.namespaceName = namespace.getShortName();
	}
	
	public Namespace getNamespaceObject() 
	{
		return this.namespaceObject;
	}
	
	public void setOrderId(String orderId) {
		// Overwrites the id that setOrder copies from the order, so the last call made wins.
		this.orderId = orderId;
	}
	
	public String getOrderId() {
		return orderId;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	/**
	 * Callers must set this themselves, because no setter here updates it on change.
	 */
	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}

	public long getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(long createdTime) {
		this.createdTime = createdTime;
	}
	
	@Override
	public Date getTimeToLive() {
		return timeToLive;
	}
	
	public void setTimeToLive(Date timeToLive) {
		// Stored as given; a null value leaves the deal with no time-to-live.
		this.timeToLive = timeToLive;
	}
	
	public boolean isSwap() {
		return swap;
	}
	
	public void setSwap(boolean swap) {
		// Starts false from the constructor, like the other flags.
		this.swap = swap;
	}

	public String getCoverTradeIds() {
		return coverTradeIds;
	}

	public void setCoverTradeIds(String coverTradeIds) {
		this.coverTradeIds = coverTradeIds;
	}
	public boolean isAllocation() {
		return this.allocation;
	}

	/**
	 * A plain flag with no effect on the other fields.
	 */
	public void setAllocation(boolean allocation) {
		this.allocation = allocation;
	}
	
	
	/**
	 * Stored as given; no other method here reads it.
	 */
	public void setPortfolioId(String portfolioId) {
		this.portfolioId = portfolioId;
	}

	public String getPortfolioId() {
		return portfolioId;
	}



}
