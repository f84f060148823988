/*
 * Declares the query and configuration operations for reading the market data elements of one
 * market data set. Reads are bounded by an ancestor level, earliest and latest dates and a
 * uniqueness flag. Element queries may be narrowed by a mask and may request a cache refresh.
 */
package com.galtaren.finance.marketData;

import com.galtaren.time.IdcDateTime;

import java.util.ListIterator;

/**
 * This class provides an interface though which to manage a one or more MarketDataSources to
 * access MarketDataElements within a particular MarketDataSet.
 */
public interface MarketDataService {
    public int getAncestorLevel();
    public int getAncestorLevelForElement(MarketDataElement aMarketDataElement);
    public IdcDateTime getEarliestDate();
    public IdcDateTime getLatestDate();
    public ListIterator getMarketDataElements() throws IllegalAncestorLevelException;
    public ListIterator getMarketDataElements(MarketDataElementMask aMarketDataElementMask) throws IllegalAncestorLevelException;
    /**
     * The extra flag states whether cached elements should be refreshed for this query.
     */
    public ListIterator getMarketDataElements(MarketDataElementMask aMarketDataElementMask, boolean shouldRefreshCache) throws IllegalAncestorLevelException;
    public MarketDataSet getMarketDataSet();
    public long getMarketDataSetVersion();
    public MarketDataSourcePolicy getMarketDataSourcePolicy();
    public boolean getShouldBeUnique();
    public void refresh();
    /**
     * MarketDataServiceC's init passes -1 here when no level is given; implementations may reject
     * a level with IllegalAncestorLevelException.
     */
    public void setAncestorLevel(int aNumber) throws IllegalAncestorLevelException;
    public void setEarliestDate(IdcDateTime aDate);
    public void setLatestDate(IdcDateTime aDate);
    public void setMarketDataSet(MarketDataSet aMarketDataSet);
    public void setMarketDataSetVersion(long aVersion);
    public void setMarketDataSourcePolicy(MarketDataSourcePolicy newMarketDataSourcePolicy);
    public void setShouldBeUnique(boolean aFlag);
}
