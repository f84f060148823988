/*
 * Runs one ticker: start creates a set of listeners that share the cache, config and serializer
 * passed to the constructor, then starts the factory's shared service publisher, and stop stops
 * both. Subscription counts live in a single static map, so every instance of this class, trade or
 * RFQ, reads and changes the same counts.
 */
package com.galtaren.ticker;

import com.galtaren.ticker.cache.TickEventCache;
import com.galtaren.ticker.cache.TickEventView;
import com.galtaren.ticker.config.TickerConfig;
import com.galtaren.ticker.listener.TickEventListener;
import com.galtaren.ticker.publish.TickEventServicePublisher;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TickerServiceC<T extends TickEvent,C extends TickerConfig> implements TickerService<T,C> {

    
    private final C config;    
    /**
     * Starts as an immutable empty list, so stop's loop runs over nothing until start replaces it.
     */
    private List<TickEventListener<T,C>> tickerListeners = Collections.emptyList();
    private TickEventServicePublisher tickerPublisher;
    private TickEventCache<T> cache;
    private TickEventSerializer<ByteBuffer, T> tickEventSerializer;
    
    // Subscription count per currency pair, shared by all service instances
    private static final Map<String,Integer> ccyPairsSubscriptions = 
            new HashMap<String,Integer>();
    
    public TickerServiceC(C config,TickEventCache<T> cache, 
            TickEventSerializer<ByteBuffer, T> tickEventSerializer) {
        this.config = config;
        this.cache = cache;
        this.tickEventSerializer = tickEventSerializer;
    }
    
    public void start() throws IOException {

        // Creates one listener per unit of the factor, numbered 0 to n-1; a factor of 0 creates
        // none, and a negative factor makes the ArrayList constructor throw
        // IllegalArgumentException.
        int concurrencyFactor = config.getListenerConcurrencyFactor();        
        tickerListeners = new ArrayList<TickEventListener<T,C>>(concurrencyFactor);
        for(int i = 0 ; i < concurrencyFactor; i++) {
            tickerListeners.add(new TickEventListener(cache,i,config,tickEventSerializer));
        }
        tickerPublisher = TickerFactory.getInstance().getTickerPublisher();
        tickerPublisher.start();
    }

    /**
     * Relies on start having run first, because tickerPublisher is assigned only there.
     */
    public void stop() {
        for(TickEventListener listener : tickerListeners ) {
            listener.stop();
        }        
        tickerPublisher.stop();
    }
    public C getConfiguration() {
        return config;
    }
    
    /**
     * The cache object itself serves as the view, and no copy is made.
     */
    public TickEventView<T> getEventView() {
        return cache;
    }

    public TickEventServicePublisher getEventServicePublisher() {
        return tickerPublisher;
    }
    
    /**
     * Example: two adds for the same pair store 2, and one remove then leaves 1. The static
     * HashMap is locked during each update, so concurrent calls keep their counts.
     */
    public void addSubscription(String ccyPair) {
        synchronized (ccyPairsSubscriptions) {
            Integer count = ccyPairsSubscriptions.get(ccyPair);
            
            if(count == null) {
                count = 0;
            }    
            ccyPairsSubscriptions.put(ccyPair,++count);
        }
    }
    
    /**
     * Example: a count of 1 drops to 0 and the key is removed, so the map never holds a zero
     * count.
     */
    public void removeSubscription(String ccyPair) {
        synchronized (ccyPairsSubscriptions) {
            Integer count = ccyPairsSubscriptions.get(ccyPair);
            count--;
            if(count == 0) {
                ccyPairsSubscriptions.remove(ccyPair);
            } else {
                ccyPairsSubscriptions.put(ccyPair,count);
            }
        }
        
    }
    
    /**
     * Returns the shared static map itself rather than a copy, so changes made by add and remove
     * show through it.
     */
    public Map<String, Integer> getSubscriptions() {
        return ccyPairsSubscriptions;
    }
    
    
    
}
