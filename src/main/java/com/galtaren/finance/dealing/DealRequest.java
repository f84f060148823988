package com.galtaren.finance.dealing;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.time.IdcDateTime;

import java.util.Collection;
import java.util.Date;

/**
 * Request for a deal. It holds quote, provider, message and client request ids, the expiry, price
 * provision settings and the quote legs, keyed by logical leg name.
 */
public interface DealRequest extends Entity
{
	/**
	 * @return the deal
	 */
	public Deal getDeal();
	
	/**
	 * @param deal the deal to set
	 */
	public void setDeal(Deal deal);
	
	/**
	 * @return the quoteId
	 */
	public String getQuoteId();

	/**
	 * @param quoteId the quoteId to set
	 */
	public void setQuoteId(String quoteId);

	/**
	 * @return the providerQuoteId
	 */
	public String getProviderQuoteId();

	/**
	 * @param providerQuoteId the providerQuoteId to set
	 */
	public void setProviderQuoteId(
		String providerQuoteId);

	/**
	 * @return the messageId
	 */
	public String getMessageId();
	
	/**
	 * @param mId the messageId to set
	 */
	public void setMessageId(String mId);
	
	/**
	 * @return String
	 * The requestId is the client side generated id for this actual
	 * request. The id is used for correlating details on the particular
	 * request within an rfq.
	 */
	public String getRequestId();
	
	/**
	 * @param id String
	 */
	public void setRequestId(String id);
	
	/**
	 * @return String (tradeId)
	 */
	public String getTradeId();
	
	/**
	 * @param tradeId String
	 */
	public void setTradeId(String tradeId);

	/**
	 * @return the channel
	 */
	public ExternalSystem getChannel();
	
	/**
	 * @param chnl the channel to set
	 */
	public void setChannel(ExternalSystem chnl);
	
	/**
	 * @return IdcDateTime expiryTime 
	 */
	public IdcDateTime getExpiryTime();
	
	/**
	 * @param expiryTime
	 */
	public void setExpiryTime(IdcDateTime expiryTime);
	
	/**
	 * @return the expiryTime
	 */
	public Date getExpiryDate();

	/**
	 * @param expiryTime the expiryTime to set
	 */
	public void setExpiryDate(Date expiryTime);

	
	/**
	 * @return int priceProvisionLimitType
	 */
	public int getPriceProvisionLimitType();

	/**
	 * @param type the priceProvisionLimitType to set
	 */
	public void setPriceProvisionLimitType(
		int type);

	/**
	 * @return double customerLimit 
	 */
	public double getCustomerLimit();
	
	/**
	 * @param customerLimit 
	 */
	public void setCustomerLimit(double customerLimit);

	/**
	 * @return int priceProvisionSpreadType
	 */
	public int getPriceProvisionSpreadType();
	
	/**
	 * @param priceProvisionSpreadType
	 */
	public void setPriceProvisionSpreadType(
						int priceProvisionSpreadType);
	/**
	 * @return the legs
	 */
	public Collection getQuoteLegs();

	/**
	 * @param legs the legs to set
	 */
	public void setQuoteLegs(Collection legs);
	
	/**
	 * @return QuoteLeg
	 * Get the leg indexed by name
	 */
	public QuoteLeg getQuoteLeg(String legName);
	
	/**
	 * @param legName String: The name of the leg (logical leg name)
	 * @param quoteLeg QuoteLeg
	 * Set the leg by the specified name. If quoteLeg is null then
	 * the previous quote leg is removed
	 */
	public void setQuoteLeg(String legName, QuoteLeg quoteLeg);

	/**
	 * @return String eventTimes
	 */
	public String getEventTimes();
	
	/**
	 * @param eventTimes
	 */
	public void setEventTimes(String eventTimes);
	
	/**
	 * @return String dealContextInfo
	 */
	public String getDealContextInfo();
	
	/**
	 * @param ctxt
	 */
	public void setDealContextInfo(String ctxt);
	
	/**
	 * @return String applicationContextInfo
	 */
	public String getAppContextInfo();
	
	/**
	 * @param appContext
	 */
	public void setAppContextInfo(String appContext);	
	
	
	/**
	 * @return String notes
	 */
	public String getNotes();
	
	/**
	 * A memo field for notes related to the request 
	 * @param note String
	 */
	public void setNotes(String note);
	/**
	 * @return externalRequestId
	 */
	public String getExternalRequestId();

	/**
	 * @param externalRequestId
	 */
	public void setExternalRequestId(String externalRequestId);	
	
	/**
	 * Classification of this request; no setter rule beyond storing it is declared here.
	 */
	public RequestClassification getRequestClassification();	
	public void setRequestClassification(RequestClassification classification);
}
