/*
 * Holds the fields that identify one position subscription and gives them value equality, so two
 * keys built from the same ids, currency pair, date bounds and org-type list match in hash-based
 * collections. Everything is set once in the constructor and read through getters, and the
 * org-type list is the only field that can be replaced afterwards. equals compares the four ids
 * and then the nullable fields one by one, treating two nulls as equal, and hashCode mixes the
 * same fields in the same order.
 */
package com.galtaren.finance.positions.service;

import com.galtaren.time.IdcDate;

import java.util.List;

public class PositionSubscriptionSecondaryKeyC {
    private long userID;
    private long leID;
    private long tpUserID;
    private long tpID;
    private String cp;
    private IdcDate fromSettlementDate;
    private IdcDate toSettlementDate;
    private IdcDate fromTradeDate;
    private IdcDate toTradeDate;
    /**
     * Compared by size and membership only, so [1, 2] and [2, 1] give equal keys; the list is
     * stored as passed, not copied.
     */
    private List<Integer> cptyOrgsType;

    public PositionSubscriptionSecondaryKeyC(long userID, long leID,
                                             long tpUserID, long tpID,
                                             String cp, IdcDate fromSettlementDate,
                                             IdcDate toSettlementDate,
                                             IdcDate fromTradeDate,
                                             IdcDate toTradeDate,
                                             List<Integer> cptyOrgsType) {
        this.userID = userID;
        this.leID = leID;
        this.tpUserID = tpUserID;
        this.tpID = tpID;
        this.cp = cp;
        this.fromSettlementDate = fromSettlementDate;
        this.toSettlementDate = toSettlementDate;
        this.fromTradeDate = fromTradeDate;
        this.toTradeDate = toTradeDate;
        this.cptyOrgsType = cptyOrgsType;
    }

    public long getUserID() {
        return userID;
    }

    public long getLeID() {
        return leID;
    }

    public long getTpUserID() {
        return tpUserID;
    }

    public long getTpID() {
        return tpID;
    }

    public String getCp() {
        return cp;
    }

    public IdcDate getFromSettlementDate() {
        return fromSettlementDate;
    }

    public IdcDate getToSettlementDate() {
        return toSettlementDate;
    }

    public IdcDate getFromTradeDate() {
        return fromTradeDate;
    }

    public IdcDate getToTradeDate() {
        return toTradeDate;
    }

    public List<Integer> getCptyOrgsType() {
        return cptyOrgsType;
    }

    /**
     * The list size feeds hashCode, so swapping in a list of another size while the key sits in a
     * HashMap or HashSet leaves the entry filed under its old hash.
     */
    public void setCptyOrgsType(List<Integer> cptyOrgsType) {
        this.cptyOrgsType = cptyOrgsType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof means a subclass instance never equals a plain
        // key, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        PositionSubscriptionSecondaryKeyC that = (PositionSubscriptionSecondaryKeyC) o;

        if (leID != that.leID) return false;
        if (tpID != that.tpID) return false;
        if (tpUserID != that.tpUserID) return false;
        if (userID != that.userID) return false;
        // The same null-safe check is used for each object field: both null counts as equal,
        // exactly one null as different.
        if (cp != null ? !cp.equals(that.cp) : that.cp != null) return false;
        if (fromSettlementDate != null ? !fromSettlementDate.equals(that.fromSettlementDate) : that.fromSettlementDate != null)
            return false;
        if (toSettlementDate != null ? !toSettlementDate.equals(that.toSettlementDate) : that.toSettlementDate != null)
            return false;
        if (fromTradeDate != null ? !fromTradeDate.equals(that.fromTradeDate) : that.fromTradeDate != null)
            return false;
        if (toTradeDate != null ? !toTradeDate.equals(that.toTradeDate) : that.toTradeDate != null)
            return false;
        // counterparty org types are compared by size and content, ignoring order
        if (cptyOrgsType != null ? that.cptyOrgsType == null || that.cptyOrgsType.size() != cptyOrgsType.size() || !cptyOrgsType.containsAll(that.cptyOrgsType) : that.cptyOrgsType != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Folds each long into an int the same way Long.hashCode does; for userID 5 the high half
        // is 0 and the term is 5, and each later field is added after multiplying the running
        // result by 31.
        int result = (int) (userID ^ (userID >>> 32));
        result = 31 * result + (int) (leID ^ (leID >>> 32));
        result = 31 * result + (int) (tpUserID ^ (tpUserID >>> 32));
        result = 31 * result + (int) (tpID ^ (tpID >>> 32));
        result = 31 * result + (cp != null ? cp.hashCode() : 0);
        result = 31 * result + (fromSettlementDate != null ? fromSettlementDate.hashCode() : 0);
        result = 31 * result + (toSettlementDate != null ? toSettlementDate.hashCode() : 0);
        result = 31 * result + (fromTradeDate != null ? fromTradeDate.hashCode() : 0);
        result = 31 * result + (toTradeDate != null ? toTradeDate.hashCode() : 0);
        // equals ignores the order of the org types, so only the list size is hashed here.
        result = 31 * result + (cptyOrgsType != null ? cptyOrgsType.size() : 0);
        return result;
    }
}
