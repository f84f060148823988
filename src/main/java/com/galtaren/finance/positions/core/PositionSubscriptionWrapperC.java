/*
 * Pairs a subscription's details with the handler that receives its position changes, so that a
 * query criteria list can carry both together. Neither reference can be replaced after
 * construction.
 */
package com.galtaren.finance.positions.core;

import com.galtaren.finance.positions.service.PositionSubscriptionInfo;

public final class PositionSubscriptionWrapperC
{
    private PositionSubscriptionInfo subscriptionInfo;
    private PositionVOBMessageHandler messageHandler;
    
    /**
     * Stores both arguments as given, with no null check.
     */
    public PositionSubscriptionWrapperC(PositionSubscriptionInfo subscriptionInfo, 
            PositionVOBMessageHandler messageHandler){
        this.subscriptionInfo = subscriptionInfo;
        this.messageHandler = messageHandler;
    }
    
    
    /**
     * @return Returns the subscriptionInfo.
     */
    public PositionSubscriptionInfo getSubscriptionInfo() {
        return subscriptionInfo;
    }
    /**
     * @return Returns the messageHandler.  
     */
    public PositionVOBMessageHandler getMessageHandler() {
        return messageHandler;
    }
    
    
}
