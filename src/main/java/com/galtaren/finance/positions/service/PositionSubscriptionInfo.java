package com.galtaren.finance.positions.service;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.currency.Currency;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.List;

/**
 *
 * Provides the necessary subscription request data
 * required for the cache to process.
 * 
 */
public interface PositionSubscriptionInfo {

	/* Trading Party organisation profile */
	public static final int TP_ORG_TYPE_PROVIDERS = 0;
	/**
	 * These codes are the values expected in getCptyOrgsType.
	 */
	public static final int TP_ORG_TYPE_BROKERS = 1;
	public static final int TP_ORG_TYPE_TAKERS = 2;// end-users
	public static final int TP_ORG_TYPE_CUSTOMERS = 3;// customers
	public static final int TP_ORG_TYPE_PRIME_BROKER = 4; // prime broker

	/**
	 * Position filter values for getSettledOpenPositions: 0 gives open only, 1 settled only, 2
	 * all.
	 */
	public static final int RETURN_ALL_POSITIONS = 2;
	public static final int RETURN_OPEN_POSITIONS_ONLY = 0;
	public static final int RETURN_SETTLED_POSITIONS_ONLY = 1;

	/* profile methods */
	LegalEntity getLegalEntity();

	Organization getOrganization();

	User getUser();

	LegalEntity getTradingParty();

	Organization getTradingPartyOrganization();

	IdcDate getFromSettlementDate();

	IdcDate getToSettlementDate();

	IdcDate getFromTradeDate();

	void setFromTradeDate(IdcDate fromTradeDate);

	IdcDate getToTradeDate();

	void setToTradeDate(IdcDate toTradeDate);

	User getTradingPartyUser();

	void setCp(String _cp);

	Currency getLimitCurrency();

	String getCurrencyPair();
	
	void setPNLEnabled(boolean pnlEnabled);
	
	boolean isPNLEnabled();

	/**
	 * Sets the group by columns. These should be fields within the position
	 * value object
	 * 
	 * @param groupByColumns
	 *            the column names to group by
	 */
	public void setGroupByColumns(List<String> groupByColumns);

	/**
	 * Returns the columns given to setGroupByColumns.
	 */
	public List<String> groupByColums();

	
	/**
	 * Gets the primary key of the subscription
	 * 
	 * @return the primary key of the subscription
	 */
	public PositionSubscriptionPrimaryKeyC getPrimaryKey() throws PositionSubscriptionException;
	
	/**
	 * Gets the secondary key of the subscription
	 * 
	 * @return the secondary key of the subscription
	 */
	public PositionSubscriptionSecondaryKeyC getSecondaryKey() throws PositionSubscriptionException;
	
	
	/**
	 * @return the doSorting
	 */
	boolean isDoSorting();

	
	/**
	 * @param doSorting
	 *            the doSorting to set
	 */
	void setDoSorting(boolean doSorting);

	/**
	 * Holds TP_ORG_TYPE_* codes, 0 to 4.
	 */
	List<Integer> getCptyOrgsType();

	void setCptyOrgsType(List<Integer> cptyOrgsType);
	
	/**
	 * @param enabled
	 *            for posSubscription
	 */
	void enableJSONFormat(boolean enabled);

	/**
	 * @return true if JSON is enabled
	 */
	boolean isJSONEnabled();

	/**
	 * @return the publishInterval
	 */
	long getPublishInterval();

	/**
	 * @param publishInterval
	 *            the publishInterval to set
	 */
	void setPublishInterval(long publishInterval);

	void setOrganization(Organization organization);

	/**
	 * Takes one of RETURN_OPEN_POSITIONS_ONLY, RETURN_SETTLED_POSITIONS_ONLY or
	 * RETURN_ALL_POSITIONS.
	 */
	int getSettledOpenPositions();

	void setSettledOpenPositions(int settledOpenPositions);

	boolean isSettleTodayOpen();

	void setSettleTodayOpen(boolean settleTodayOpen);

	void setTradingPartyOrganization(
			Organization tradingPartyOrganization);

	void setLimitCurrency(Currency limitCurrency);

	void setToSettlementDate(IdcDate toSettlementDate);

	void setFromSettlementDate(IdcDate fromSettlementDate);
	
	void setFromRangeSettlementDate(IdcDate fromRangeSettlementDate);
	
	void setFromRangeTradeDate(IdcDate fromRangeTradeDate);
	
	IdcDate getFromRangeSettlementDate();
	
	IdcDate getFromRangeTradeDate();
	
	void setAggregateViewEnabled(boolean aggregateViewEnabled);
	
	boolean isAggregateViewEnabled();

}
