/*
 * Holds the two organization IDs that getPrimaryKey resolves. It has no setters, and equality and
 * hash depend on both IDs.
 */
package com.galtaren.finance.positions.service;

public class PositionSubscriptionPrimaryKeyC {

    private long fromOrgID;
    private long toOrgID;


    public PositionSubscriptionPrimaryKeyC(long fromOrgID, long toOrgID){
        this.fromOrgID = fromOrgID;
        this.toOrgID = toOrgID;
    }
    public long getFromOrgID() {
        return fromOrgID;
    }

    public long getToOrgID() {
        return toOrgID;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PositionSubscriptionPrimaryKeyC that = (PositionSubscriptionPrimaryKeyC) o;

        if (fromOrgID != that.fromOrgID) return false;
        if (toOrgID != that.toOrgID) return false;

        return true;
    }

    /**
     * Folds each long by XOR of its halves and then mixes the two with 31. For example, IDs (42,
     * 0) give 31 × 42 = 1302.
     */
    @Override
    public int hashCode() {
        int result = (int) (fromOrgID ^ (fromOrgID >>> 32));
        result = 31 * result + (int) (toOrgID ^ (toOrgID >>> 32));
        return result;
    }

}
