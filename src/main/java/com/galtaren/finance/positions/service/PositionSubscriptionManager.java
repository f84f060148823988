package com.galtaren.finance.positions.service;

import com.galtaren.finance.positions.core.PositionVOBMessageHandler;
import com.galtaren.finance.positions.exception.PositionSubscriptionException;

import java.sql.SQLException;

/**
 *
 * Positional manager API to subscribe for position information.
 *
 */
public interface PositionSubscriptionManager {


    /**
     * Subscribe to position information, based on the filter criteria defined in the PositionSubscriptionInfo.
     *
     * @param subscriptionInfo    The subscription info, defining the filter criteria for the subscription.
     * @param messageHandler      The message handler thats to be notified for position information.
     * @return <code>true</code> if the registration has been successful.
     * @throws SQLException In case of any issues with the registration.
     * @throws PositionSubscriptionException In case of any issues with the registration.
     */
    boolean subscribe(PositionSubscriptionInfo subscriptionInfo, PositionVOBMessageHandler messageHandler) throws SQLException, PositionSubscriptionException;

    /**
     * @param subscriptionInfo    the Subscription to be removed
     * @return <code>true</code> if the registration for the subscription information, associated with the subscriber has been removed.
     */
    boolean unsubscribe(PositionSubscriptionInfo subscriptionInfo);
}
