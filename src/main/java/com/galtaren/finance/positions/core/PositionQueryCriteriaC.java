package com.galtaren.finance.positions.core;

import com.galtaren.time.IdcDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable criteria bag for a position query; every field starts unset, meaning zero for the ids
 * and null for the pair, dates and org types.
 */
public class PositionQueryCriteriaC
{
    private long fromOrgID;
    
    private long toOrgID;
    
    private long userID;
    
    private long leID;
    
    private long tpUserID;
    
    /**
     * Numeric ids default to 0 when never set, so a caller cannot tell an unset id from an id of
     * zero.
     */
    private long tpID;
    private String cp;
    private IdcDate fromSettlementDate;
    private IdcDate toSettlementDate;
    private IdcDate fromTradeDate;
    private IdcDate toTradeDate;
    /**
     * Stays null until setCptyOrgsType is called; readers must handle null as well as an empty
     * list.
     */
    private List<Integer> cptyOrgsType;
    private IdcDate fromRangeSettlementDate;
    private IdcDate fromRangeTradeDate;
    
    
    /**
     * The only field initialised to a non-null value, so addSubscriptionHandler works on a fresh
     * instance.
     */
    private List<PositionSubscriptionWrapperC> subscriptionList = new ArrayList<PositionSubscriptionWrapperC>();
    
    public PositionQueryCriteriaC()
    {
    }

    public long getFromOrgID()
    {
        return fromOrgID;
    }
    /**
     * @param fromOrgID The fromOrgID to set.
     */
    public void setFromOrgID(long fromOrgID)
    {
        this.fromOrgID = fromOrgID;
    }
    /**
     * @return Returns the toOrgID.
     */
    public long getToOrgID()
    {
        return toOrgID;
    }
    /**
     * @param toOrgID The toOrgID to set.
     */
    public void setToOrgID(long toOrgID)
    {
        this.toOrgID = toOrgID;
    }
    /**
     * @return Returns the userID.
     */
    public long getUserID()
    {
        return userID;
    }
    /**
     * @param userID The userID to set.
     */
    public void setUserID(long userID)
    {
        this.userID = userID;
    }

    /**
     * @return Returns the leID.
     */
    public long getLeID()
    {
        return leID;
    }
    /**
     * @param leID The leID to set.
     */
    public void setLeID(long leID)
    {
        this.leID = leID;
    }

    
    
    /**
     * @return Returns the tpUserID.
     */
    public long getTpUserID()
    {   
        return tpUserID;
    }
    /**
     * @param tpUserID The tpUserID to set.
     */
    public void setTpUserID(long tpUserID)
    {
        this.tpUserID = tpUserID;
    }
    /**
     * @return Returns the tpID.
     */
    public long getTpID()
    {
        return tpID;
    }
    /**
     * @param tpID The tpID to set.
     */
    public void setTpID(long tpID)
    {   
        this.tpID = tpID;   
    }
    
    /**
     * @return Returns the subscriptionList.
     */
    public List<PositionSubscriptionWrapperC> getSubscriptionList()
    {    
        // Returns the live list, not a copy; changes made by the caller show up in this criteria
        // object.
        return subscriptionList;
    }
    /**
     * @param subscriptionList The subscriptionList to set.
     */
    public void setSubscriptionList(
            List<PositionSubscriptionWrapperC> subscriptionList)
    {
        // Stores the given reference as is; passing null makes a later addSubscriptionHandler
        // throw NullPointerException.
        this.subscriptionList = subscriptionList;
    }
    
    /**
     * Appends all wrappers of the given list without removing duplicates; a null argument throws
     * NullPointerException.
     */
    public void addSubscriptionHandler(List<PositionSubscriptionWrapperC> handler) {
        subscriptionList.addAll(handler);
    }
    /**
     * @return Returns the cp.
     */
    public String getCp()
    {
        return cp;
    }
    /**
     * @param cp The cp to set.
     */
    public void setCp(String cp)
    {
        this.cp = cp;
    }
    /**
     * @return Returns the fromSettlementDate.
     */
    public IdcDate getFromSettlementDate()
    {
        return fromSettlementDate;
    }
    /**
     * @param settlementDate The fromSettlementDate to set.
     */
    public void setFromSettlementDate(IdcDate settlementDate)
    {
        this.fromSettlementDate = settlementDate;
    }
    /**
     * @return Returns the toSettlementDate.
     */
    public IdcDate getToSettlementDate()
    {
        return toSettlementDate;
    }
    /**
     * @param settlementDate The toSettlementDate to set.
     */
    public void setToSettlementDate(IdcDate settlementDate)
    {
        this.toSettlementDate = settlementDate;
    }
    /**
     * @return Returns the fromTradeDate.
     */
    public IdcDate getFromTradeDate()
    {    
        return fromTradeDate;
    }
    /**
     * @param fromTradeDate The fromTradeDate to set.
     */
    public void setFromTradeDate(IdcDate fromTradeDate)
    {
        this.fromTradeDate = fromTradeDate;
    }
    /**
     * @return Returns the toTradeDate.
     */
    public IdcDate getToTradeDate()
    {
        return toTradeDate;
    }
    /**
     * @param toTradeDate The toTradeDate to set.
     */
    public void setToTradeDate(IdcDate toTradeDate)
    {
        this.toTradeDate = toTradeDate;
    }
    
    /**
     * @return Returns the cptyOrgsType.
     */
    public List<Integer> getCptyOrgsType()
    {
        return cptyOrgsType;
    }
    /**
     * @param cptyOrgsType The cptyOrgsType to set.
     */
    public void setCptyOrgsType(List<Integer> cptyOrgsType)
    {
        this.cptyOrgsType = cptyOrgsType;
    }

    /**
     * @return Returns the fromRangeSettlementDate.
     */
    public IdcDate getFromRangeSettlementDate() {
        return fromRangeSettlementDate;
    }
    /**
     * @param fromRangeSettlementDate The fromRangeSettlementDate to set.
     */
    public void setFromRangeSettlementDate(IdcDate fromRangeSettlementDate) {
        this.fromRangeSettlementDate = fromRangeSettlementDate;
    }
    /**
     * @return Returns the fromRangeTradeDate.
     */
    public IdcDate getFromRangeTradeDate() {
        return fromRangeTradeDate;
    }
    /**
     * @param fromRangeTradeDate The fromRangeTradeDate to set.
     */
    public void setFromRangeTradeDate(IdcDate fromRangeTradeDate) {
        this.fromRangeTradeDate = fromRangeTradeDate;
    }
}
