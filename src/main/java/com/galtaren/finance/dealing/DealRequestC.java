package com.galtaren.finance.dealing;

import com.galtaren.model.dealing.serialize.NamedEntitySerializer;
import com.galtaren.model.dealing.serialize.SqlTimestampSerializer;
import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.EntityC;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.spaces.serialize.AllViews;
import com.galtaren.spaces.serialize.FieldSerializer;
import com.galtaren.spaces.serialize.NumberSerializer;
import com.galtaren.spaces.serialize.StringSerializer;
import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Deal Request persistent object representation
 */
public abstract class DealRequestC extends EntityC
	implements DealRequest
{
	/**
	 * Quote Id
	 */
	@FieldSerializer(shortName = "qId", serializeUsing=StringSerializer.class,views={AllViews.class})
	private String quoteId;
	
	/**
	 * Provider Quote Id
	 */
	@FieldSerializer(shortName = "pqId", serializeUsing=StringSerializer.class,views={AllViews.class})
	private String providerQuoteId;
	
	/**
	 * Message Id
	 */
	@FieldSerializer(shortName = "mId", serializeUsing=StringSerializer.class,views={AllViews.class})
	private String messageId;
	
	/**
	 * Client assigned Id for the actual request
	 */
	@FieldSerializer(shortName = "rId", serializeUsing=StringSerializer.class,views={AllViews.class})
	private String requestId;
	
	/**
	 * Trade id, price provision limit type and spread type carry no views, unlike the fields
	 * marked with AllViews.
	 */
	@FieldSerializer(shortName = "tId", serializeUsing=StringSerializer.class)
	private String tradeId;

	@FieldSerializer(shortName = "ppt", serializeUsing=NumberSerializer.class)
	private int priceProvisionLimitType;
	
	/**
	 * Event times are kept as one string; this class does not parse them.
	 */
	@FieldSerializer(shortName = "et", serializeUsing=StringSerializer.class,views={AllViews.class})
	private String eventTimes;
	
	/**
	 * Customer limit defaults to 0.0 when never set, so zero cannot be told apart from unset.
	 */
	@FieldSerializer(shortName = "cl", serializeUsing=NumberSerializer.class,views={AllViews.class})
	private double customerLimit;
	
	@FieldSerializer(shortName = "ppst", serializeUsing=NumberSerializer.class)
	private int priceProvisionSpreadType;
	/**
	 * User / client context information about the deal initiator
	 */
	@FieldSerializer(shortName = "dci", serializeUsing=StringSerializer.class)
	private String dealContextInfo;
	
	/**
	 * Specific information about the application that initiated the deal
	 */
	@FieldSerializer(shortName = "aci", serializeUsing=StringSerializer.class)
	private String appContextInfo;
	
	/**
	 * Notes
	 */
	@FieldSerializer(shortName = "n", serializeUsing=StringSerializer.class,views={AllViews.class})
	private String notes;

	/**
	 * Quote legs, deal and channel have no FieldSerializer annotation, so this serializer does not
	 * write them.
	 */
	private Collection quoteLegs = new ArrayList();
	private ValueHolderInterface deal = new ValueHolder();

	private ValueHolderInterface channel = new ValueHolder();

	/**
	 * expiryTime has no serializer, while expiryTimestamp is serialized as "extT"; every expiry
	 * setter writes both fields, so they should always be set together.
	 */
	private Timestamp expiryTime;
	
	@FieldSerializer(shortName = "extT", serializeUsing=SqlTimestampSerializer.class)
	private Timestamp expiryTimestamp;	

	/**
	 * External Id for the request
	 */
	@FieldSerializer(shortName = "erI", serializeUsing=StringSerializer.class,views={AllViews.class})
	private String externalRequestId;	
		
	/**
	 * Classification of the request 
	 */	
	@FieldSerializer(
		shortName = "rc",
		serializeUsing=NamedEntitySerializer.class,
		implementationClass=com.galtaren.finance.dealing.RequestClassificationC.class)
	private ValueHolderInterface requestClassification = new ValueHolder();	
	
	/**
	 * @return the deal
	 */
	public Deal getDeal()
	{
		return (Deal)deal.getValue();
	}
	
	/**
	 * @param aDeal the deal to set
	 */
	public void setDeal(Deal aDeal)
	{
		this.deal.setValue(aDeal);
	}

	/**
	 * @return the quoteId
	 */
	public String getQuoteId()
	{
		return quoteId;
	}
	
	/**
	 * @param id the quoteId to set
	 */
	public void setQuoteId(String id)
	{
		this.quoteId = id;
	}
	
	/**
	 * @return String providerQuoteId (ProviderQuoteId)
	 */
	public String getProviderQuoteId()
	{
		return providerQuoteId;
	}
	
	/**
	 * @param id the providerQuoteId to set
	 */
	public void setProviderQuoteId(String id)
	{
		this.providerQuoteId = id;
	}

	/**
	 * @return the messageId
	 */
	public String getMessageId()
	{
		return messageId;
	}

	/**
	 * @param msgId the messageId to set
	 */
	public void setMessageId(String msgId)
	{
		this.messageId = msgId;
	}

	/**
	 * @return String
	 * The requestId is the client side generated id for this actual
	 * request. The id is used for correlating details on the particular
	 * request within an rfq.
	 */
	public String getRequestId()
	{
		return requestId;
	}

	/**
	 * @param id String
	 */
	public void setRequestId(String id)
	{
		this.requestId = id;
	}
	
	/**
	 * @return String (tradeId)
	 */
	public String getTradeId()
	{
		return tradeId;
	}
	
	/**
	 * @param tradeId String
	 */
	public void setTradeId(String tradeId)
	{
		this.tradeId = tradeId;
	}

	/**
	 * @return the channel
	 */
	public ExternalSystem getChannel()
	{
		return (ExternalSystem)channel.getValue();
	}

	/**
	 * @param chnl the channel to set
	 */
	public void setChannel(ExternalSystem chnl)
	{
		this.channel.setValue(chnl);
	}

	/**
	 * @return the expiryTime
	 */
	public IdcDateTime getExpiryTime()
	{
		// Unset expiry gives null rather than a default time.
		if(expiryTime == null)
			return null;
		return DateTimeFactory.newDateTime(expiryTime);
	}

	/**
	 * @param dt the expiryTime to set
	 */
	public void setExpiryTime(IdcDateTime dt)
	{
		// Throws NullPointerException when dt is null. Two separate Timestamp objects are built,
		// so later changes to one do not show in the other.
		this.expiryTime = new Timestamp(dt.asJdkDate().getTime());
		// Set the expirytimestamp to be the same as expiry time.
		this.expiryTimestamp = new Timestamp(dt.asJdkDate().getTime());
	}

	/**
	 * @return the expiryTime
	 */
	public Date getExpiryDate()
	{
				
		// Returns the stored Timestamp itself, which is a Date subclass, not a copy.
		return expiryTime;
	}

	/**
	 * @param dt the expiryTime to set
	 */
	public void setExpiryDate(Date dt)
	{
		// Throws NullPointerException when dt is null.
		this.expiryTime = new Timestamp(dt.getTime());
		// Set the expirytimestamp to be the same as expiry time.
		this.expiryTimestamp = new Timestamp(dt.getTime());
	}

	
	/**
	 * @param ts the expiryTimestamp to set
	 */
	public void setExpiryTimestamp(Timestamp ts)
	{
		// Both fields point at the same Timestamp instance here, unlike the other setters, and
		// null is accepted.
		this.expiryTime = ts;
		// Set the expirytimestamp to be the same as expiry time.
		this.expiryTimestamp = ts;
	}

	
	/**
	 * @return timestamp of the request expiry time 
	 */
	public Timestamp getExpiryTimestamp()
	{		
		// Reads expiryTime, not expiryTimestamp; the two hold the same value after any of the
		// setters above.
		return this.expiryTime;
	}

	/**
	 * @return the priceProvisionLimitType
	 */
	public int getPriceProvisionLimitType()
	{
		return priceProvisionLimitType;
	}

	/**
	 * @param type the priceProvisionLimitType to set
	 */
	public void setPriceProvisionLimitType(
		int type)
	{
		this.priceProvisionLimitType = type;
	}

	/**
	 * @return the customerLimit
	 */
	public double getCustomerLimit()
	{
		return customerLimit;
	}

	/**
	 * @param customerLimit the customerLimit to set
	 */
	public void setCustomerLimit(double customerLimit)
	{
		this.customerLimit = customerLimit;
	}

	/**
	 * @return the priceProvisionSpreadType
	 */
	public int getPriceProvisionSpreadType()
	{
		return priceProvisionSpreadType;
	}

	/**
	 * @param priceProvisionSpreadType the priceProvisionSpreadType to set
	 */
	public void setPriceProvisionSpreadType(
		int priceProvisionSpreadType)
	{
		this.priceProvisionSpreadType = priceProvisionSpreadType;
	}

	/**
	 * @return the legs
	 */
	public Collection getQuoteLegs()
	{
		return quoteLegs;
	}

	/**
	 * @param legs the legs to set
	 */
	public void setQuoteLegs(Collection legs)
	{
		// Clears and refills the existing list instead of replacing it, so callers holding
		// getQuoteLegs() see the new contents. Passing the same collection empties it, and null
		// throws.
		getQuoteLegs().clear();
		getQuoteLegs().addAll(legs);
	}
	
	/**
	 * @return QuoteLeg
	 * Get the leg indexed by name
	 */
	public QuoteLeg getQuoteLeg(String legName)
	{
		// Linear scan that returns the first leg with a matching name. A leg with a null name
		// throws NullPointerException.
		for(Iterator i=getQuoteLegs().iterator(); i.hasNext(); )
		{
			QuoteLeg leg = (QuoteLeg)i.next();
			if(leg.getLegName().equals(legName))
				return leg;
		}
		
		return null;
	}
	
	/**
	 * @param legName String: The name of the leg (logical leg name)
	 * @param quoteLeg QuoteLeg
	 * Set the leg by the specified name. If quoteLeg is null then
	 * the previous quote leg is removed
	 */
	public void setQuoteLeg(String legName, QuoteLeg quoteLeg)
	{
		// A leg already in the list is left alone, even if it is asked for under a different name.
		// Because a null quoteLeg is never in the list, the null case falls through to removal.
		if(getQuoteLegs().contains(quoteLeg))
			return;
		
		QuoteLeg oql;
		// Removes whatever leg held this name, so at most one leg per name is added through this
		// method.
		if((oql = getQuoteLeg(legName)) != null)
		{
			getQuoteLegs().remove(oql);
		}
		
		if(quoteLeg != null)
		{
			// The leg is renamed to the key so that getQuoteLeg can find it later.
			quoteLeg.setLegName(legName);
			getQuoteLegs().add(quoteLeg);
		}
	}

	/**
	 * @return String eventTimes
	 */
	public String getEventTimes()
	{
		return eventTimes;
	}

	/**
	 * @param eventTimes the eventTimes to set
	 */
	public void setEventTimes(String eventTimes)
	{		               
		this.eventTimes = eventTimes;
	}
	
	/**
	 * @return String dealContextInfo
	 */
	public String getDealContextInfo()
	{
		return dealContextInfo;
	}
	
	/**
	 * @param ctxt
	 */
	public void setDealContextInfo(String ctxt)
	{
		this.dealContextInfo = ctxt;
	}
	
	/**
	 * @return String applicationContextInfo
	 */
	public String getAppContextInfo()
	{
		return appContextInfo;
	}
	
	/**
	 * @param appContext
	 */
	public void setAppContextInfo(String appContext)
	{
		this.appContextInfo = appContext;
	}

	/**
	 * @return String notes
	 */
	public String getNotes()
	{
		return notes;
	}
	
	/**
	 * A memo field for notes related to the request 
	 * @param aNote String
	 */
	public void setNotes(String aNote)
	{
		this.notes = aNote;
	}
	
	/**
	 * @param externalRequestId
	 */
	public void setExternalRequestId(String externalRequestId)
	{
		this.externalRequestId = externalRequestId;
	}

	/**
	 * @return externalRequestId
	 */
	public String getExternalRequestId()
	{
		return externalRequestId;
	}
	
	/**
	 * @see com.galtaren.persistence.EntityC#supportsCustomFieldFeature()
	 */
	protected boolean supportsCustomFieldFeature()
	{
		// Turns on custom fields for requests; newCustomField below supplies the concrete type.
		return true;
	}
	
	/**
	 * @see com.galtaren.persistence.EntityC#newCustomField(java.lang.String, java.lang.Object)
	 */
	public CustomField newCustomField(String aKey, Object aValue)
	{
		// The factory chooses the custom field class used for requests.
		return DealingFactory.newDealRequestCustomField(aKey, aValue);
	}

	/**
	 * @return the RequestClassification which is obtained from the ValueHolder.
	 */
	public RequestClassification getRequestClassification()
	{
		return (RequestClassification)requestClassification.getValue();
	}
	
	/**
	 * @param requestClassification the RequestClassification to set
	 */
	public void setRequestClassification(
		RequestClassification requestClassification)
	{
		this.requestClassification.setValue(requestClassification);
	}		
}
