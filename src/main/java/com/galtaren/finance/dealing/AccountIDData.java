package com.galtaren.finance.dealing;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores data used for account mapping for a trade.
 */
public class AccountIDData {

    /**
     * Ordered chain of trading party ids.
     */
    private List<Long> tradingPartyIdChain = new LinkedList<Long>();

    /**
     * The map is created on first access by getAccountIds. Until then this field stays null.
     */
    private Map<String, String> accountIdMap;

    /**
     * Gets TradingPartyID chain.
     * 
     * <p>
     * Gets an ordered list of Trading Party ID's.
     * </p>
     * @return a list of Trading Party long IDs.
     */
    public List<Long> getTradingPartyIDChain() {
        // This guard covers a null that was passed to setTradingPartyIDChain. After that, callers
        // always get a non-null list.
        if (tradingPartyIdChain == null) {
            tradingPartyIdChain = new LinkedList<Long>();
        }
        return tradingPartyIdChain;
    }

    public void addTradingPartyIDToChain(long tpId) {
        // This appends to the end of the chain, so the call order defines the chain order.
        tradingPartyIdChain.add(tpId);
    }

    public void setTradingPartyIDChain(LinkedList<Long> tpIdChain) {
        this.tradingPartyIdChain = tpIdChain;
    }

    public Map<String, String> getAccountIds() {
        if (accountIdMap == null) {
            // Because this is a ConcurrentHashMap, null keys or values put through the returned
            // map throw NullPointerException.
            accountIdMap = new ConcurrentHashMap<String, String>();
        }
        return accountIdMap;
    }

}
