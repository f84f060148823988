/*
 * Extends MarketDataSource with the settings a MarketDataService exposes: set, version, date
 * bounds, ancestor level, uniqueness and source policy. It holds the state that MarketDataServiceC
 * delegates to.
 */
package com.galtaren.finance.marketData;

import com.galtaren.time.IdcDateTime;

/**
 * This class provides an interface though which to manage a single MarketDataSource.
 */
public interface MarketDataSession extends MarketDataSource {
    /**
     * Redeclared public because Object.clone is protected.
     */
    public Object clone();
    public int getAncestorLevel();
    public int getAncestorLevelForElement(MarketDataElement aMarketDataElement);
    public IdcDateTime getEarliestDate();
    public IdcDateTime getLatestDate();
    public MarketDataSet getMarketDataSet();
    public long getMarketDataSetVersion();
    public MarketDataSourcePolicy getMarketDataSourcePolicy();
    public boolean getShouldBeUnique();
    public void refresh();
    public void setAncestorLevel(int aNumber) throws IllegalAncestorLevelException;
    public void setEarliestDate(IdcDateTime aDate);
    public void setLatestDate(IdcDateTime aDate);
    public void setMarketDataSet(MarketDataSet aMarketDataSet);
    public void setMarketDataSetVersion(long aVersion);
    public void setMarketDataSourcePolicy(MarketDataSourcePolicy newMarketDataSourcePolicy);
    /**
     * Has no matching getter in this interface.
     */
    public void setMarketDataSourceRepositoryKey(Object aKey);
    public void setShouldBeUnique(boolean aFlag);
}
