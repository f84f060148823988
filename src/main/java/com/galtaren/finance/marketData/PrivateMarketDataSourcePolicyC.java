package com.galtaren.finance.marketData;

/**
 * A policy that creates a PrivateMarketDataSource when invoked with the getMarketDataSource
 * method. This Policy contains a String database session handle, which is used by the
 * equals and hashCode methods.<p>
 *
 * This concrete class provides an implementation of the hashCode and equals methods.
 */
public class PrivateMarketDataSourcePolicyC extends MarketDataSourcePolicyC {
    /**
     * Null is allowed and counts as a value of its own: two policies with null handles are equal,
     * and a null handle hashes to 2.
     */
    private String databaseSessionHandle;

/**
 * Default Constructor.
 */
public PrivateMarketDataSourcePolicyC() {
    super();
}

/**
 * @param aDatabaseSessionHandle  java.lang.String:The key a PrivateMarketDataSource must have to
 * receive the Persistence Session required for transactional isolation.
 */
public PrivateMarketDataSourcePolicyC(String aDatabaseSessionHandle) {
    this();
    databaseSessionHandle = aDatabaseSessionHandle;
}

/**
 * Returns true if super.equals is true and obj contains a DatabaseSessionHandle
 * equal to the one contained in the receiving Policy.
 * @return true if obj is a PrivateMarketDataSourcePolicy which shares an equivalent 
 * DatabaseSessionHandle.
 */
@Override
public boolean equals(Object obj) {
    if (!super.equals(obj)) {
        return false;
    }
    // The cast relies on super.equals having already rejected objects that are not of this class;
    // if super.equals accepts other policy types, this line throws ClassCastException.
    PrivateMarketDataSourcePolicyC castObject = ((PrivateMarketDataSourcePolicyC) obj);
    // Null-safe comparison, so two null handles are equal and null never equals a non-null handle.
    if (databaseSessionHandle == null) {
        if (castObject.getDatabaseSessionHandle() != null) {
            return false;
        }
    }
    else {
        if (!databaseSessionHandle.equals(castObject.getDatabaseSessionHandle())) {
            return false;
        }
    }
    return true;
}

/**
 * The key a PrivateMarketDataSource must have to receive the Persistence Session required for 
 * transactional isolation.
 * @return java.lang.String
 */
public String getDatabaseSessionHandle() {
    return databaseSessionHandle;
}

/**
 * Returns a new PrivateMarketDataSource. 
 * @return MarketDataSource
 * @param aMarketDataSession MarketDataSession
 */
@Override
public MarketDataSource getMarketDataSource(MarketDataSession aMarketDataSession) {
    // A new source is built on every call, so no state is shared between the sources this policy
    // creates.
    PrivateMarketDataSource aSource =
        (PrivateMarketDataSource) MarketDataFactory.newPrivateMarketDataSource();
    aSource.setMarketDataSession(aMarketDataSession);

    // The handle is not used when building the source; only equals and hashCode read it.
    if (databaseSessionHandle != null) {
        // no session is attached for the handle
    }
    return aSource;
}

/**
 * Returns the databaseSessionHandle's hash code if it isn't null. If databaseSessionHandle is 
 * null it returns 2.
 * @return int the databaseSessionHandle's hash code, or 2 if it is null
 */
@Override
public int hashCode() {
    // This stays consistent with equals, which compares handles, because equal handles give equal
    // hash codes.
    if (databaseSessionHandle != null) {
        return databaseSessionHandle.hashCode();
    }
    return 2;
}

/**
 * Sets the database session handle.
 */
public void setSatabaseSessionHandle(String aHandle) {
    // Changing the handle changes hashCode, so a policy should not be modified while it is stored
    // in a hash-based collection.
    databaseSessionHandle = aHandle;
}
}
