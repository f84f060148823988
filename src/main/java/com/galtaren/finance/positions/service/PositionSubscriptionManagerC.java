package com.galtaren.finance.positions.service;

import com.galtaren.finance.positions.core.PositionVOBMessageHandler;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;
import com.galtaren.finance.positions.util.PositionSubscriptionHelperC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.sql.SQLException;

/**
 * Process-wide singleton that forwards subscribe and unsubscribe calls to the shared subscription
 * cache. It keeps no state of its own beyond that cache reference.
 */
public class PositionSubscriptionManagerC implements PositionSubscriptionManager {

    /**
     * Created eagerly when the class is initialised, so the helper's cache must already be
     * obtainable at that point.
     */
    private static final PositionSubscriptionManagerC subscriptionMangerInstance = new PositionSubscriptionManagerC();
    protected Log log = LogFactory.getLog(getClass());


    public static PositionSubscriptionManagerC getInstance() {
        return subscriptionMangerInstance;
    }

    private PositionSubscriptionCacheC positionCache = null; //Internal cache holding the registered subscription information

    private PositionSubscriptionManagerC() {
        // The cache is fetched once. If the helper later returns a different instance, this
        // manager keeps using the first one.
        this.positionCache = PositionSubscriptionHelperC.getPositionCache();
    }

    /**
     * Subscribe to position information, based on the filter criteria defined in the PositionSubscriptionInfo.
     *
     * @param subscriptionInfo    The subscription info, defining the filter criteria for the subscription.
     * @param messageHandler      The message handler thats to be notified for position information.
     * @return <code>true</code> if the registration has been successful.
     * @throws SQLException In case of any issues with the registration.
     * @throws PositionSubscriptionException In case of any issues with the registration.
     */
    @Override
    public boolean subscribe(PositionSubscriptionInfo subscriptionInfo, PositionVOBMessageHandler messageHandler) throws SQLException,PositionSubscriptionException {

           // Registration, duplicate handling and the returned outcome are all decided by the
           // cache. SQLException from the cache propagates to the caller unchanged.
           return  positionCache.addSubscriptionToCache(subscriptionInfo,messageHandler);
    }

    /**
     * @param subscriptionInfo    the Subscription to be removed
     * @return <code>true</code> if the registration for the subscription information, associated with the subscriber has been removed.
     */
    @Override
    public boolean unsubscribe(PositionSubscriptionInfo subscriptionInfo) {
        // Removal matches by the cache's lookup of subscriptionInfo. Fields changed after
        // subscribing can make that lookup miss.
        return positionCache.removeSubscriptionFromCache(subscriptionInfo);
    }



    public PositionSubscriptionCacheC getPositionSubscriptionCache() {
        return positionCache;
    }
}
