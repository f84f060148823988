/*
 * Tracks three thread-safe counters per provider name: pending responses, verified trades and
 * rejected trades. getMatchDetails lazily creates one MatchDetails per name in a concurrent map
 * and hands back the instance held there, and reset empties the map.
 */
package com.galtaren.model.dealing;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class OrderMatchDetails {
    
    ConcurrentHashMap<String, MatchDetails> matchDetailsMap =
            new ConcurrentHashMap<String, MatchDetails>();
    
    /**
     * The counters are AtomicIntegers, so increments and decrements from several threads are not
     * lost. No lower bound is placed on the pending count.
     */
    public static class MatchDetails {
        public final String providerName;
        private AtomicInteger pendingResponses = new AtomicInteger();
        private AtomicInteger verifiedTrades = new AtomicInteger();
        private AtomicInteger rejectedTrades = new AtomicInteger();
        
        /**
         * The constructor is private, so instances come only from getMatchDetails, which keeps one
         * per provider name.
         */
        private MatchDetails(String providerName) {
            this.providerName = providerName;
        }

        public void incrementPendingResponses() {
            this.pendingResponses.incrementAndGet();
        }
        
        public void decrementPendingResponses() {
            this.pendingResponses.decrementAndGet();
        }
        
        public void incrementVerifiedTrades() {
            this.verifiedTrades.incrementAndGet();
        }

        public void incrementRejectedTrades() {
            this.rejectedTrades.incrementAndGet();
        }
        
        public int getVerifiedTradesCount() {
            return this.verifiedTrades.get();
        }

        public int getPendingResponsesCount() {
            return this.pendingResponses.get();
        }

        public int getRejectedTrades() {
            return this.rejectedTrades.get();
        }

        @Override
        public String toString() {
            return "MatchDetails{" +
                    "providerName='" + providerName + '\'' +
                    ", pendingResponses=" + pendingResponses +
                    ", verifiedTrades=" + verifiedTrades +
                    ", rejectedTrades=" + rejectedTrades +
                    '}';
        }
    }
    
    /**
     * Reads first to skip allocation when the name is already present. On a miss, putIfAbsent
     * settles a race between threads: the loser discards its new instance and returns the
     * winner's, so one provider's counts are not split across two objects. A null name makes
     * ConcurrentHashMap throw NullPointerException.
     */
    public MatchDetails getMatchDetails(String providerName) {
        MatchDetails md = matchDetailsMap.get(providerName);
        if(md == null) {
            md = new MatchDetails(providerName);
            MatchDetails oldMD = matchDetailsMap.putIfAbsent(providerName, md);
            if(oldMD != null) {
                return oldMD;
            } else {
                return md;
            }
        } else {
            return md;
        }
    }
    
    /**
     * Instances returned before the clear stay usable but are no longer reachable from this
     * object, and the next lookup creates fresh zeroed counters.
     */
    public void reset() {
        matchDetailsMap.clear();
    }
}
