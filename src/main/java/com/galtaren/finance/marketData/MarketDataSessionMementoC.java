/*
 * Stores a session memento as an EntityC, keeping the dates, ancestor level and uniqueness flag in
 * plain fields and the market data set behind an EclipseLink ValueHolder.
 */
package com.galtaren.finance.marketData;

import com.galtaren.persistence.EntityC;
import com.galtaren.time.IdcDateTime;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class MarketDataSessionMementoC extends EntityC implements MarketDataSessionMemento {

    /**
     * Starts as an empty ValueHolder, so getMarketDataSet returns null until a set is assigned;
     * the setter replaces the held value, not the holder.
     */
    private ValueHolderInterface marketDataSet = new ValueHolder();
    private IdcDateTime earliestDate;
    private IdcDateTime latestDate;
    /**
     * A new memento starts at 0 and false here, not at the -1 and true a new MarketDataSessionC
     * starts with.
     */
    private int ancestorLevel;
    private boolean shouldBeUnique;

    public int getAncestorLevel() {
        return ancestorLevel;
    }

    public IdcDateTime getEarliestDate() {
        return earliestDate;
    }

    public IdcDateTime getLatestDate() {
        return latestDate;
    }

    public MarketDataSet getMarketDataSet() {
        return (MarketDataSet) marketDataSet.getValue();
    }

    public boolean getShouldBeUnique() {
        return shouldBeUnique;
    }

    public void setAncestorLevel(int level) {
        this.ancestorLevel = level;
    }

    public void setEarliestDate(IdcDateTime date) {
        this.earliestDate = date;
    }

    public void setLatestDate(IdcDateTime date) {
        this.latestDate = date;
    }

    public void setMarketDataSet(MarketDataSet mds) {
        marketDataSet.setValue(mds);
    }

    public void setShouldBeUnique(boolean unique) {
        this.shouldBeUnique = unique;
    }

}
