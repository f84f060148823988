/*
 * Describes a market data request as a value: a market data set with its version, an ancestor
 * level, an earliest and latest date, a source policy and a uniqueness flag. equals and hashCode
 * compare these fields, matching sets by short name, so sessions can act as lookup keys. The hash
 * is cached in a transient field, and each setter of a compared field resets it when the value
 * actually changes. Element queries and refresh go through the repository from MarketDataFactory,
 * which resolves a MarketDataSource for this session.
 */
package com.galtaren.finance.marketData;

import com.galtaren.exception.IdcNullArgumentException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.time.IdcDateTime;

import java.util.ListIterator;

public class MarketDataSessionC implements MarketDataSession, java.lang.Cloneable {
	protected Log log = LogFactory.getLog(getClass());

	private MarketDataSet marketDataSet;
	private IdcDateTime earliestDate;
	private IdcDateTime latestDate;
	/**
	 * Stays -1 until setAncestorLevel is called, and counts in equals and hashCode.
	 */
	private int ancestorLevel = -1;
	private boolean shouldBeUnique = true;
	
	/**
	 * Integer.MIN_VALUE marks the hash as not yet computed; hashCode masks off the sign bit, so a
	 * computed hash can never equal this marker.
	 */
	protected transient int myHash = Integer.MIN_VALUE;
	protected transient Object myMarketDataSourceRepositoryKey;
	private MarketDataSourcePolicy marketDataSourcePolicy;
	private long marketDataSetVersion;

	/**
	 * Runs whenever a compared field changes, so the next hashCode recomputes and the key set
	 * through setMarketDataSourceRepositoryKey is dropped.
	 */
	protected void clearTransients() {
		myHash = Integer.MIN_VALUE;
		myMarketDataSourceRepositoryKey = null;
	}

	@Override
	public Object clone() {
		try {
			// Object.clone makes a shallow copy, so the clone shares the date, set and policy
			// objects; clearing transients gives it a fresh hash and no repository key.
			MarketDataSessionC aClonedSession = (MarketDataSessionC) super.clone();
			aClonedSession.clearTransients();
			return aClonedSession;
		} catch (CloneNotSupportedException exc) {
			return null;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		MarketDataSession aMarketDataSession = (MarketDataSession) obj;

		if(ancestorLevel != aMarketDataSession.getAncestorLevel()) {
		    return false;
		} 
		
		if(shouldBeUnique != aMarketDataSession.getShouldBeUnique()) {
		    return false;
		} 
		
		if (earliestDate == null) {
            if (aMarketDataSession.getEarliestDate() != null) {
                return false;
            }
        } else if(!earliestDate.equals(aMarketDataSession.getEarliestDate()))
			return false;

		if (latestDate == null) {
            if (aMarketDataSession.getLatestDate() != null) {
                return false;
            }
        } else if(!latestDate.equals(aMarketDataSession.getLatestDate())) {
			return false;
		}

		// Sets are matched by short name, not by MarketDataSet.equals, which keeps this in line
		// with what hashCode mixes in.
		if (marketDataSet == null) {
            if (aMarketDataSession.getMarketDataSet() != null) {
                return false;
            }
        } else if(aMarketDataSession.getMarketDataSet() == null
                || !marketDataSet.getShortName().equals(aMarketDataSession.getMarketDataSet().getShortName())) {
			return false;
		}

		if (marketDataSourcePolicy == null) {
            if (aMarketDataSession.getMarketDataSourcePolicy() != null) {
                return false;
            }
        } else if(!marketDataSourcePolicy.equals(aMarketDataSession.getMarketDataSourcePolicy())) {
			return false;
		}

		if(marketDataSetVersion != aMarketDataSession.getMarketDataSetVersion()) {
			return false;
		}
		
		return true;
	}

	public int getAncestorLevel() {
		return ancestorLevel;
	}

	@Override
	public int getAncestorLevelForElement(MarketDataElement aMarketDataElement) {
		// Counts parent steps from the element's set up to this session's set, matched by object
		// ID. For example, an element in a grandchild set yields 2 and one in the session's own
		// set yields 0. An element with no set, or whose chain ends without reaching this set,
		// also yields 0.
		int level = 0;
		MarketDataSet tmpSet = aMarketDataElement.getMarketDataSet();
		
		if(tmpSet == null) {
			return 0;
		}
		
		log.debug("Comparing: " + tmpSet.getShortName() + " AND " + this.getMarketDataSet().getShortName());
		while(tmpSet.getObjectID() != this.getMarketDataSet().getObjectID()) {
			level++;
			tmpSet = tmpSet.getParentMarketDataSet();
			if(tmpSet == null) {
				return 0;
			}
		}
		
		return level;
	}

	public IdcDateTime getEarliestDate() {
		return earliestDate;
	}

	public IdcDateTime getLatestDate() {
		return latestDate;
	}

	public ListIterator getMarketDataElements() throws IllegalAncestorLevelException {
		return getMarketDataSource().getMarketDataElements();
	}

	public ListIterator getMarketDataElements(MarketDataElementMask aMarketDataElementMask) throws IllegalAncestorLevelException {
		return getMarketDataSource().getMarketDataElements(aMarketDataElementMask);
	}

	public ListIterator getMarketDataElements(MarketDataElementMask aMarketDataElementMask, boolean shouldRefreshCache) throws IllegalAncestorLevelException {
		return getMarketDataSource().getMarketDataElements(aMarketDataElementMask, shouldRefreshCache);
	}

	public MarketDataSet getMarketDataSet() {
		return marketDataSet;
	}

	public long getMarketDataSetVersion() {
		return marketDataSetVersion;
	}

	protected MarketDataSource getMarketDataSource() {
	    // Each call asks a repository from MarketDataFactory for the source matching this session,
	    // and the three getMarketDataElements overloads read through that lookup.
	    return MarketDataFactory.newMarketDataRepository().getMarketDataSource(this);
	}

	public MarketDataSourcePolicy getMarketDataSourcePolicy() {
		return marketDataSourcePolicy;
	}

	public boolean getShouldBeUnique() {
		return shouldBeUnique;
	}

	@Override
	public int hashCode() {
		// Return the cached hash if it is still valid
		if (myHash != Integer.MIN_VALUE)
			return myHash;

		// Null fields are skipped rather than mixed in as zero, and the version is cut to its low
		// 32 bits, so a version of 4294967301 contributes 5.
		final int prime = 1000003;
		int result = ancestorLevel;
	    if ( this.latestDate != null ) {
            result = prime * result + latestDate.hashCode();
        }
		if ( this.earliestDate != null ) {
	        result = prime * result + earliestDate.hashCode();
	    }
		result = prime * result + (shouldBeUnique ? 1:0);
		if ( marketDataSet != null && marketDataSet.getShortName() != null ) {
		    result = prime * result + marketDataSet.getShortName().hashCode();
		}
		if ( marketDataSourcePolicy != null ) {
            result = prime * result + marketDataSourcePolicy.hashCode();
        }
		result = prime * result
				+ (int) (marketDataSetVersion);
		// Clearing the sign bit keeps the result non-negative, which leaves Integer.MIN_VALUE free
		// as the not-computed marker; a raw result of -1 is stored as 2147483647.
		myHash = result & 0x7fffffff;
		return myHash;
	}

	public void refresh() {
		MarketDataFactory.newMarketDataRepository().refreshMarketDataSource(this);
	}

	public void setAncestorLevel(int aNumber) throws IllegalAncestorLevelException {
		if (ancestorLevel != aNumber) {
			ancestorLevel = aNumber;
			clearTransients();
		}
	}

	public void setEarliestDate(IdcDateTime aDate) {
        // A change is null to a value, a value to null, or an unequal value; setting the same date
        // keeps the cached hash.
        if ((aDate == null && earliestDate != null) || (aDate != null && !aDate.equals(earliestDate))) {
			clearTransients();
			earliestDate = aDate;
		}
	}

	public void setLatestDate(IdcDateTime aDate) {
        // Same change test as setEarliestDate.
        if ((aDate == null && latestDate != null) || (aDate != null && !aDate.equals(latestDate))) {
			clearTransients();
			latestDate = aDate;
		}
	}

	public void setMarketDataSet(MarketDataSet aMarketDataSet) {

		if (aMarketDataSet == null)
			throw new IdcNullArgumentException(MarketDataSet.class);

		// The change is detected with MarketDataSet.equals, while equals and hashCode here compare
		// sets by short name.
		if (!aMarketDataSet.equals(marketDataSet)) {
			clearTransients();
			marketDataSet = aMarketDataSet;
		}
	}

	public void setMarketDataSetVersion(long aVersion) {
		if(marketDataSetVersion != aVersion) {
			clearTransients();
			marketDataSetVersion = aVersion;
		}
	}

	public void setMarketDataSourcePolicy(MarketDataSourcePolicy newMarketDataSourcePolicy) {
	    // Transients are cleared only when the new policy is non-null and differs from the current
	    // one; a null argument leaves the stored policy in place.
	    if(marketDataSourcePolicy == null && newMarketDataSourcePolicy != null
	            || (newMarketDataSourcePolicy != null && !newMarketDataSourcePolicy.equals(marketDataSourcePolicy))) {
	        clearTransients();
	        marketDataSourcePolicy = newMarketDataSourcePolicy;
		}
	}

	public void setMarketDataSourceRepositoryKey(Object aKey) {
		// The key is left out of equals and hashCode, and any later change to a compared field
		// clears it.
		myMarketDataSourceRepositoryKey = aKey;
	}

	public void setShouldBeUnique(boolean aFlag) {
		if (shouldBeUnique != aFlag) {
			shouldBeUnique = aFlag;
			clearTransients();
		}
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(100);
		buffer.append(getClass().getName());
		// (char) 32 is a space, separating the name=value pairs.
		buffer.append((char) 32);

		buffer.append("Ancestor Level=" + ancestorLevel);
		buffer.append((char) 32);

		buffer.append("Earliest Date=" + earliestDate);
		buffer.append((char) 32);

		buffer.append("Latest Date=" + latestDate);
		buffer.append((char) 32);

		buffer.append("MD Set=" + marketDataSet);
		buffer.append((char) 32);

		buffer.append("MD Set Version=" + marketDataSetVersion);
		buffer.append((char) 32);

		buffer.append("MD Src policy=" + marketDataSourcePolicy);
		buffer.append((char) 32);

		buffer.append("Unique=" + shouldBeUnique);

		return buffer.toString();
	}
}
