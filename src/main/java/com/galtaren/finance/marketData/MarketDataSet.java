/*
 * Declares a named market data set that sits in two hierarchies, a parent chain and an owner with
 * owned sets, and holds market data elements that can be looked up by mask. It also carries an
 * extended set, an effective date-time, base date settings, business centers, a feed system,
 * realtime and interpolation flags, and a session instance that can be refreshed and saved.
 */
package com.galtaren.finance.marketData;

import com.galtaren.businessCenter.BusinessCenter;
import com.galtaren.persistence.ExternalSystem;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.time.IdcDate;
import com.galtaren.time.IdcDateTime;

import java.util.Collection;
import java.util.List;

public interface MarketDataSet extends NamedEntity {

	// Hierarchical Relationship
	Collection getAncestorMarketDataSets() ;

	/**
	 * MarketDataSessionC.getAncestorLevelForElement walks this link upward and treats a null
	 * parent as the top of the chain.
	 */
	MarketDataSet getParentMarketDataSet();

	boolean hasParentMarketDataSet();

	boolean isDescendentOf(MarketDataSet mds);

	void setParentMarketDataSet(MarketDataSet aMarketDataSet);

	Collection getOwnedMarketDataSets();

	MarketDataSet getOwnedMarketDataSet(String id);

	void setOwnedMarketDataSets(Collection ownedMarketDataSets);

	MarketDataSet getOwnerMarketDataSet();

	void setOwnerMarketDataSet(MarketDataSet ownerMarketDataSet);


	// Market data elements
	Collection getMarketDataElements();

	void setMarketDataElements(Collection marketDataElements);

	boolean addMarketDataElement(MarketDataElement aMarketDataElement);

	boolean removeMarketDataElement(MarketDataElement aMarketDataElement);

	MarketDataSet getExtendedMarketDataSet();

	void setExtendedMarketDataSet(MarketDataSet extendedMarketDataSet);

	IdcDateTime getEffectiveDateTime() ;

	void setEffectiveDateTime(IdcDateTime effectiveDate);
	
	MarketDataElement getMarketDataElement(MarketDataElementMask mask);
	
	MarketDataElement findMarketDataElement(MarketDataElementMask mask);
	
	List getMarketDataElements(MarketDataElementMask mask);
	
	MarketDataSet getSessionInstance();
	
	void refreshSessionInstance();
	
	void saveSessionInstance();
	
	boolean isRealtime();
	
	void setInterpolate(boolean interpolate);
	
	boolean isInterpolate();
	
	void setRealtime(boolean realtime);
	
	IdcDate getBaseDate();
	
	void setBaseDate(IdcDate baseDate);
	
	IdcDate getCurrentBaseDate();
	
	BusinessCenter getBusinessCenter();
	
	void setBusinessCenter(BusinessCenter businessCenter);
	
	ExternalSystem getMarketDataFeedSystem();
	
	void setMarketDataFeedSystem(ExternalSystem marketDataFeedSystem);
	
	boolean isAbsoluteBaseDate();
	
	void setAbsoluteBaseDate(boolean absoluteBaseDate);
	
	BusinessCenter getRollTimeBusinessCenter();

}
