package com.galtaren.finance.marketData;

import com.galtaren.time.DateTimeFactory;
import com.galtaren.time.IdcDateTime;

import java.util.ListIterator;

/**
 * This class provides an interface though which to manage a one or more MarketDataSources to
 * access MarketDataElements within a particular MarketDataSet.
 */
public class MarketDataServiceC implements MarketDataService {
    private MarketDataSession marketDataSession;

/**
 * Set the market data set of interest, with the current time as the latest date.
 */
public void init(MarketDataSet marketDataSet) {
    // The earliest date is left unbounded and the latest date is fixed at the moment init runs,
    // not read again on each query.
    init(marketDataSet, null, DateTimeFactory.timeNowTime());
}
/**
 * Set the market data set of interest as well as the optional earliest date and the latest date.
 */
public void init(MarketDataSet marketDataSet, IdcDateTime earliestDate, IdcDateTime latestDate) {
    // -1 as the ancestor level
    init(marketDataSet, earliestDate, latestDate, -1, true);
}
/**
 * Set the market data set of interest as well as the optional earliest date and the latest date.
 */
public void init(MarketDataSet marketDataSet, IdcDateTime earliestDate, IdcDateTime latestDate, int ancestorLevel, boolean shouldBeUnique) {
    // Every init replaces the session, so settings made on the previous session are lost.
    marketDataSession = MarketDataFactory.newMarketDataSession(marketDataSet);
    marketDataSession.setEarliestDate(earliestDate);
    marketDataSession.setLatestDate(latestDate);
    // A level of -1 is what the two shorter init overloads pass.
    marketDataSession.setAncestorLevel(ancestorLevel);
    marketDataSession.setShouldBeUnique(shouldBeUnique);

// try the shared market data source policy
    marketDataSession.setMarketDataSourcePolicy(MarketDataFactory.newSharedMarketDataSourcePolicy());
}
/**
 * Returns the ancestor level currently applied to reading elements from the marketDataSet of the associated session.
 */
public int getAncestorLevel() {
    // Every accessor needs init to have run first, since the session is null until then.
    return getMarketDataSession().getAncestorLevel();
}
/**
 * Returns the ancestor level for the specified element, based on this session's setting.
 */
public int getAncestorLevelForElement(MarketDataElement aMarketDataElement) {
    return getMarketDataSession().getAncestorLevelForElement(aMarketDataElement);
}
/**
 * Returns the earliest date currently used in determining the bounding edge of date-effective elements of a particular ancestor level being considered.
 */
public IdcDateTime getEarliestDate() {
    return getMarketDataSession().getEarliestDate();
}
/**
 * Returns the latest date or time currently used during the determination of element effective date filtering
 */
public IdcDateTime getLatestDate() {
    return getMarketDataSession().getLatestDate();
}
/**
 * Returns the market data elements of the associated session.
 */
public ListIterator getMarketDataElements() throws IllegalAncestorLevelException {
    return getMarketDataSession().getMarketDataElements();
}
/**
 * Return the market data elements satisfying the given market data element mask.
 */
public ListIterator getMarketDataElements(MarketDataElementMask aMarketDataElementMask) throws IllegalAncestorLevelException {
    return getMarketDataSession().getMarketDataElements(aMarketDataElementMask);
}
/**
 * Return the market data elements satisfying the given market data element mask.
 */
public ListIterator getMarketDataElements(MarketDataElementMask aMarketDataElementMask, boolean shouldRefreshCache) throws IllegalAncestorLevelException {
    return getMarketDataSession().getMarketDataElements(aMarketDataElementMask, shouldRefreshCache);
}
/**
 * Returns the session currently associated with this object.
 */
protected MarketDataSession getMarketDataSession() {
    return marketDataSession;
}
/**
 * Returns the market data set of interest
 */
public MarketDataSet getMarketDataSet() {
    return getMarketDataSession().getMarketDataSet();
}
/**
 * Returns the version of the market data set.
 */
public long getMarketDataSetVersion() {
    return getMarketDataSession().getMarketDataSetVersion();
}
/**
 * Returns the source policy to be used in the determination of market data elements
 */
public MarketDataSourcePolicy getMarketDataSourcePolicy() {
    // Reads the field directly, so a subclass that overrides getMarketDataSession is bypassed here
    // and in setMarketDataSourcePolicy.
    return marketDataSession.getMarketDataSourcePolicy();
}
/**
 * Returns whether or not ancestor-level independent uniqueness is applied to market data elements, having the same ancestorClassification and MarketDataElementIdentification
 */
public boolean getShouldBeUnique() {
    return getMarketDataSession().getShouldBeUnique();
}
/**
 * Refresh the associated session.
 */
public void refresh() {
    getMarketDataSession().refresh();
}
/**
 * Sets the ancestor level currently used in determining the version of ancestor elements to consider
 */
public void setAncestorLevel(int aNumber) throws IllegalAncestorLevelException {
    getMarketDataSession().setAncestorLevel(aNumber);
}
/**
 * Sets the earliest date used in determining the bounding edge of date-effective elements of a particular ancestor level being considered.
 */
public void setEarliestDate(IdcDateTime aDate) {
    getMarketDataSession().setEarliestDate(aDate);
}
/**
 * Sets the latest date or time currently used during the determination of element effective date filtering
 */
public void setLatestDate(IdcDateTime aDate) {
    getMarketDataSession().setLatestDate(aDate);
}
/**
 * Sets The session being used by this object.
 */
protected void setMarketDataSession(MarketDataSession m) {
    marketDataSession = m;
}
/**
 * Sets the market data set of interest
 */
public void setMarketDataSet(MarketDataSet aMarketDataSet) {
    getMarketDataSession().setMarketDataSet(aMarketDataSet);
}
/**
 * Sets the version of the market data set.
 */
public void setMarketDataSetVersion(long aVersion) {
    getMarketDataSession().setMarketDataSetVersion(aVersion);
}
/**
 * Sets the source policy to be used in the determination of market data elements
 */
public void setMarketDataSourcePolicy(MarketDataSourcePolicy newMarketDataSourcePolicy) {
	marketDataSession.setMarketDataSourcePolicy(newMarketDataSourcePolicy);
}
/**
 * Sets whether or not ancestor-level independent uniqueness is applied to market data elements,
 * having the same ancestorClassification and MarketDataElementIdentification
 */
public void setShouldBeUnique(boolean aFlag) {
    getMarketDataSession().setShouldBeUnique(aFlag);
}
}
