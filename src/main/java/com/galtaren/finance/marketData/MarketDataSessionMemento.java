/*
 * Declares the persistent form of a session's ancestor level, date range, market data set and
 * uniqueness flag, as an Entity with plain getters and setters.
 */
package com.galtaren.finance.marketData;

import com.galtaren.persistence.Entity;
import com.galtaren.time.IdcDateTime;

public interface MarketDataSessionMemento extends Entity {

    int getAncestorLevel();

    IdcDateTime getEarliestDate();

    IdcDateTime getLatestDate();

    MarketDataSet getMarketDataSet();

    boolean getShouldBeUnique();

    void setAncestorLevel(int ancestorLevel);

    void setEarliestDate(IdcDateTime earliestDate);

    void setLatestDate(IdcDateTime latestDate);

    void setMarketDataSet(MarketDataSet marketDataSet);

    void setShouldBeUnique(boolean should);

}
