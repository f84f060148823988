/*
 * Declares one party's side of a trade as a persisted entity. It records the trade, the legal
 * entity and trading party involved, whether this side is the taker, the trade date and the users.
 * CptyTrades link to one another in three pairs, containing/contained, covered/cover and
 * allocation/allocated, and each pair is a single reference on one side and a collection on the
 * other. Cover links are also carried as transaction-id strings, both as a single String and as a
 * Collection, with separate STP variants. Net positions and a flag saying whether they were
 * created complete the record.
 */
package com.galtaren.finance.trade;

import com.galtaren.finance.counterparty.LegalEntity;
import com.galtaren.finance.counterparty.TradingParty;
import com.galtaren.finance.positions.NetPosition;
import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDate;
import com.galtaren.user.Organization;
import com.galtaren.user.User;

import java.util.Collection;

public interface CptyTrade extends Entity {

	Trade getTrade();

	void setTrade(Trade trade);

	LegalEntity getLegalEntity();

	void setLegalEntity(LegalEntity legalEntity);

	TradingParty getTradingParty();

	void setTradingParty(TradingParty tradingParty);

	boolean isTaker();

	void setTaker(boolean taker);

	/**
	 * The single-reference side of the containing/contained pair. getContainedCptyTrades is the
	 * collection side.
	 */
	CptyTrade getContainingCptyTrade();

	void setContainingCptyTrade(CptyTrade containingTrade);

	Collection<CptyTrade> getContainedCptyTrades();

	/**
	 * The single-reference side of the covered/cover pair. getCoverCptyTrades is the collection
	 * side.
	 */
	CptyTrade getCoveredCptyTrade();

	void setCoveredCptyTrade(CptyTrade coveredTrade);

	void setContainedCptyTrades(Collection<CptyTrade> containedCptyTrades);

	Collection<CptyTrade> getCoverCptyTrades();

	void setCoverCptyTrades(Collection<CptyTrade> coverCptyTrades);

	/**
	 * The single-reference side of the allocation/allocated pair. getAllocatedCptyTrades is the
	 * collection side.
	 */
	CptyTrade getAllocationCptyTrade();

	void setAllocationCptyTrade(CptyTrade allocationCptyTrade);

	Collection<CptyTrade> getAllocatedCptyTrades();

	void setAllocatedCptyTrades(Collection<CptyTrade> allocatedCptyTrades);

	IdcDate getTradeDate();

	void setTradeDate(IdcDate tradeDate);

	User getUser();

	void setUser(User user);

	/**
	 * This names the covered trade by its transaction id as a String, alongside the entity
	 * reference returned by getCoveredCptyTrade.
	 */
	String getCoveredTradeTxId();

	void setCoveredTradeTxId(String coverTradeTxId);

	/**
	 * Cover trade ids appear here as one String and in getCoverTradeTxIdCollection as a
	 * Collection. How the two forms stay in step is left to the implementation.
	 */
	String getCoverTradeTxIds();

	void setCoverTradeTxIds(String coverTradeTxIds);

	Collection<String> getCoverTradeTxIdCollection();

	void setCoverTradeTxIdCollection(
	        Collection<String> coverTradeTxIdCollection);

	User getTradingPartyUser();

	void setTradingPartyUser(User tradingPartyUser);

	/**
	 * The owning counterparty is identified by a single char, not by an entity reference.
	 */
	char getOwningCptyRef();

	void setOwningCptyRef(char owningCptyRef);
	
	Collection<NetPosition> getNetPositions();

	void setNetPositions(Collection<NetPosition> netPositions);

	/**
	 * These settlement codes are read-only here, since no setters are declared for them.
	 */
	public String getLegalEntitySettlementCode();

	public String getTradingPartySettlementCode();

	/**
	 * This flag is kept separately from getNetPositions, so it can be read without loading the
	 * positions.
	 */
	public boolean isNetPositionCreated();

	public void setNetPositionCreated(boolean netPositionCreated);
	
	public String getDownloadedMessage();

	public void setDownloadedMessage(String downloadedMessage);
	
	/**
	 * The STP variants mirror getCoverTradeTxIdCollection and getCoveredTradeTxId as separate
	 * values.
	 */
	public Collection <String> getCoverTradeTxIdCollectionSTP();

	public void setCoverTradeTxIdCollectionSTP(
			Collection<String> coverTradeTxIdCollectionSTP);

	public String getCoveredTradeTxIdSTP();

	public void setCoveredTradeTxIdSTP(String coveredTradeTxIdSTP);
	
	/**
	 * These are the trading party's own legal entity and organization, distinct from the
	 * LegalEntity returned by getLegalEntity.
	 */
	public LegalEntity getTradingPartyLegalEntity();

	public void setTradingPartyLegalEntity(
			LegalEntity tradingPartyLegalEntity);
	public Organization getTradingPartyOrganization();

	public void setTradingPartyOrganization(Organization tradingPartyOrganization);
}
