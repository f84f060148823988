/*
 * Declares the portfolio record shown through the management layer as plain getter and setter
 * pairs with no behaviour of their own. The pairs cover identifiers, counterparty and broker
 * organizations, status and state, counts, reasons, dates and timestamps.
 */
package com.galtaren.management.portfolio;

import com.galtaren.management.ManagementObject;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Management object for Portfolio.
 *
 */
public interface PortfolioManagementObject extends ManagementObject {

	String getPortfolioID();
	void setPortfolioID(String portfolioId);

	String getCptyAOrg();
	void setCptyAOrg(String cptyAOrg);

	/**
	 * Status, state and portfolio status are three separate getter and setter pairs, even though
	 * this setter's parameter is named state.
	 */
	String getStatus();
	void setStatus(String state);

	String getBrokerForCptyA();
	void setBrokerForCptyA(String brokerForCptyA);

	String getOrganization();
	void setOrganization(String organization);

	String getBrokerOrganization();
	void setBrokerOrganization(String brokerOrganization);

	String getState();
	void setState(String state);

	/**
	 * The trade count is an int, so it holds at most Integer.MAX_VALUE trades.
	 */
	int getTradeCount();
	void setTradeCount(int tradeCount);

	String getChannel();
	void setChannel(String channel);

	String getClassification();
	void setClassification(String classification);

	String getUser();
	void setUser(String user);

	String getExternalRequestId();
	void setExternalRequestId(String exReqId);

	String getProvider();
	void setProvider(String provider);

	String getSalesDealerOrg();
	void setSalesDealerOrg(String salesDealerOrg);

	String getCancelReason();
	void setCancelReason(String cancelReason);

	String getFailureReason();
	void setFailureReason(String failureReason);

	String getOriginatingUser();
	void setOriginatingUser(String originatingUser);

	/**
	 * Trade and last event dates use java.sql.Date, while the submission, last event and expiry
	 * times below use java.sql.Timestamp, which also keeps the time of day.
	 */
	Date getTradeDate();
	void setTradeDate(Date tradeDate);

	Date getLastEventDate();
	void setLastEventDate(Date lastEventDate);

	Timestamp getTimeSubmitted();
	void setTimeSubmitted(Timestamp timeSubmitted);

	Timestamp getLastEventTime();
	void setLastEventTime(Timestamp lastEventTime);

	Timestamp getExpiryTime();
	void setExpiryTime(Timestamp expiryTime);

	String getPortfolioStatus();
	void setPortfolioStatus(String portfolioStatus);

	String getNettingPlanName();
	void setNettingPlanName(String nettingPlanName);
	
	boolean isAllocation();
	void setAllocation(boolean allocationExists);
}
