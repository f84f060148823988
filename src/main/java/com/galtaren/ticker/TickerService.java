/*
 * Contract for a ticker service: start and stop its work, expose its config, event view and
 * service publisher, and keep per-currency-pair subscription counts through add, remove and get.
 */
package com.galtaren.ticker;

import com.galtaren.ticker.cache.TickEventView;
import com.galtaren.ticker.publish.TickEventServicePublisher;

import java.io.IOException;
import java.util.Map;

public interface TickerService<T,C> {

    public void start() throws IOException ;
    
    public void stop();
    
    public C getConfiguration();
    
    public TickEventView<T> getEventView();
    
    public TickEventServicePublisher getEventServicePublisher();    
 
    public void addSubscription(String ccyPair);
    
    public void removeSubscription(String ccyPair);
    
    public Map<String,Integer> getSubscriptions();
}
