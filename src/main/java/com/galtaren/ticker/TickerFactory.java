/*
 * Process-wide singleton that lazily builds and caches, for each supported event type, the ticker
 * service, configuration, cache and event publisher, plus one service publisher shared by both
 * types. Only TradeTickEvent and RFQTickEvent are supported; each getter picks a branch by class
 * identity, throws IllegalArgumentException for null and throws UnsupportedOperationException for
 * any other type. Building a service pulls in the config, cache and serializer for the same type,
 * and building the cache pulls in the config again, so the first getTickerService call creates
 * most of the chain. Setters let callers replace cached pieces.
 */
package com.galtaren.ticker;

import com.galtaren.log.LogFactory;
import com.galtaren.rfqticker.RFQTickEvent;
import com.galtaren.rfqticker.RFQTickEventSerializer;
import com.galtaren.rfqticker.config.RFQTickerConfig;
import com.galtaren.rfqticker.config.RFQTickerConfigMBeanC;
import com.galtaren.ticker.cache.BufferBasedTickEventCacheC;
import com.galtaren.ticker.cache.TickEventCache;
import com.galtaren.ticker.config.TickerConfig;
import com.galtaren.ticker.publish.TickEventPublisher;
import com.galtaren.ticker.publish.TickEventPublisherC;
import com.galtaren.ticker.publish.TickEventServicePublisher;
import com.galtaren.tradeticker.TradeTickEvent;
import com.galtaren.tradeticker.TradeTickEventSerializer;
import com.galtaren.tradeticker.config.TradeTickerConfig;
import com.galtaren.tradeticker.config.TradeTickerConfigMBeanC;
import com.galtaren.tradeticker.publish.BaseTradeTickerServicePublisherC;

import java.io.IOException;
import java.nio.ByteBuffer;

public class TickerFactory<T extends TickEvent,C extends TickerConfig> {

    /**
     * Created eagerly when the class loads, and the private constructor makes it the only
     * instance; it is a raw type, so callers choose the type arguments by cast.
     */
    private static TickerFactory instance = new TickerFactory();
    
    /**
     * These per-type fields start null and are filled on first use while holding the lock on this
     * factory.
     */
    private TickerService<T,C> tradeTickerService;
    private TickerService<T,C> rfqTickerService;
    private C tradeTickerConfig; 
    private C rfqTickerConfig;
    private TickEventPublisher<T> tradeTickEventPublisher;
    private TickEventPublisher<T> rfqTickEventPublisher;
    /**
     * A single publisher shared by both event types; see getTickerPublisher.
     */
    private TickEventServicePublisher tickerPublisher;   
    private TickEventCache<T> cache;
    private TickEventCache<T> rfqEventCache;
    
    private TickerFactory() {
        
    }
    
    public static TickerFactory getInstance() {
        return instance;
    }
    
    public  TickerService<T,C> getTickerService(Class<T> eventType) {
        if(eventType == null) {
            throw new IllegalArgumentException("Type null not supported.");
        }
        // Matching uses ==, so a subclass of TradeTickEvent or RFQTickEvent falls into the
        // unsupported branch.
        if(eventType == TradeTickEvent.class) {
            // Double-checked: the unlocked test skips the lock once the service exists, and the
            // second test inside the lock stops two racing threads from each building one.
            if(tradeTickerService == null) {
                synchronized(this) {
                    if(tradeTickerService == null) {
                        // The nested getters also lock this factory, and Java monitors are
                        // reentrant, so calling them while already holding the lock does not
                        // block.
                        tradeTickerService = 
                                new TickerServiceC(getTickerConfig(eventType),getCache(eventType),getEventSerializer(eventType));
                    }
                }
            }
            return tradeTickerService;
        } else if(eventType == RFQTickEvent.class) {
            if(rfqTickerService == null) {
                synchronized(this) {
                    if(rfqTickerService == null) {
                        rfqTickerService = 
                                new TickerServiceC(getTickerConfig(eventType),getCache(eventType),getEventSerializer(eventType));
                    }
                }
            }
            return rfqTickerService;            
        } else {
            throw  new UnsupportedOperationException("Service is not available for event :"
                    +eventType.getName());
        }
    }
    
    /**
     * Replaces the cached trade service; there is no matching setter for the RFQ service.
     */
    void setTradeTickerService(TickerService<T,C> tickerService) {
        this.tradeTickerService = tickerService;
    }
    
    C getTickerConfig(Class<T> eventType) {
        if(eventType == null) {
            throw new IllegalArgumentException("Type null not supported.");
        }
        if(eventType == TradeTickEvent.class) {
            if(tradeTickerConfig == null) {
                synchronized(this) {
                    if(tradeTickerConfig == null) {
                        // The cast to C is unchecked, and after erasure only the TickerConfig
                        // bound is checked, so a mismatch with the caller's C surfaces later,
                        // where the value is used.
                        tradeTickerConfig = (C) TradeTickerConfigMBeanC.getInstance();                    
                    }
                }
            }
            return tradeTickerConfig;
        } else if(eventType == RFQTickEvent.class) {
            if(rfqTickerConfig == null) {
                synchronized(this) {
                    if(rfqTickerConfig == null) {
                        rfqTickerConfig = (C) RFQTickerConfigMBeanC.getInstance();
                    }
                }
            }      
            return rfqTickerConfig;
        } else {
            throw  new UnsupportedOperationException("Service is not available for event :"
                    +eventType.getName());            
        }
    }
    
    /**
     * Setting a config after the service or cache was built does not change the config object
     * those were already given.
     */
    public void setTradeTickerConfig(C tradeTickerConfig) {
        this.tradeTickerConfig = tradeTickerConfig;
    }
    
    public void setRFQTickerConfig(C rfqTickerConfig) {
        this.rfqTickerConfig = rfqTickerConfig;
    }

    public TickEventPublisher<T> getTickEventPublisher(Class<T> eventType) {
        if(eventType == null) {
            throw new IllegalArgumentException("Type null not supported.");
        }
        if(eventType == TradeTickEvent.class) {
            if(tradeTickEventPublisher == null) {
                synchronized(this) {
                    if(tradeTickEventPublisher == null) {
                        // If the constructor throws IOException, the error is logged and the field
                        // stays null, so this call returns null and the next call tries again.
                        try {
                            tradeTickEventPublisher = 
                                    new TickEventPublisherC(
                                    (TradeTickerConfig) getTickerConfig(eventType));
                        } catch(IOException ioe) {
                            LogFactory.getLog(TickerFactory.class).error(
                                    "Unable to load Trade Ticker Event Publisher",ioe);
                        }
                      
                    }
                }
            }
            return tradeTickEventPublisher;
        } else if(eventType == RFQTickEvent.class) {
            if(rfqTickEventPublisher == null) {
                synchronized(this) {
                    if(rfqTickEventPublisher == null) {
                        try {
                            rfqTickEventPublisher = 
                                    new TickEventPublisherC((TickerConfig) getTickerConfig(eventType));
                        } catch(IOException ioe) {
                            LogFactory.getLog(TickerFactory.class).error(
                                    "Unable to load Trade Ticker Event Publisher",ioe);
                        }
                      
                    }
                }
            }
            return rfqTickEventPublisher;
            
        } else {
            throw  new UnsupportedOperationException("Publisher not defined for even:"
                    +eventType.getName());            
        }
    }

    void setTradeTickEventPublisher(TickEventPublisher<T> tradeTickEventPublisher) {
        this.tradeTickEventPublisher = tradeTickEventPublisher;
    }    

    /**
     * Built from the tradeTickerConfig field as it stands rather than through getTickerConfig, so
     * it gets whatever config was loaded or set before the first call; TickerServiceC.start
     * receives this same instance whatever the service's event type.
     */
    TickEventServicePublisher getTickerPublisher() {
        if(tickerPublisher == null) {
            synchronized(this) {
                if(tickerPublisher == null) { 
                    tickerPublisher = new BaseTradeTickerServicePublisherC(
                            (TradeTickerConfig)tradeTickerConfig);
                }
            }
        }
        return tickerPublisher;        
    }
    
    public void setTickerPublisher(TickEventServicePublisher tickerPublisher) {
        this.tickerPublisher = tickerPublisher;
    }
    
    /**
     * Keeps one cache per event type, each built with the config for that type.
     */
    TickEventCache<T> getCache(Class<T> eventType) {
        if(eventType == null) {
            throw new IllegalArgumentException("Type null not supported.");
        }
        if(eventType == TradeTickEvent.class) {
            if(cache == null) {
                synchronized(this) {
                    if(cache == null) {
                        cache = new BufferBasedTickEventCacheC(getTickerConfig(eventType));                    
                    }
                }
            }
            return cache;
        } else if(eventType == RFQTickEvent.class) {
           if(rfqEventCache == null) {
                synchronized(this) {
                    if(rfqEventCache == null) {
                        rfqEventCache = new BufferBasedTickEventCacheC(getTickerConfig(eventType));                    
                    }
                }
            }
            return rfqEventCache; 
        } else {
            throw  new UnsupportedOperationException("Cache not defined for event:"
                    +eventType.getName());                
        }        
    }    
    
    /**
     * Unlike the getters, this does not reject a null type up front; null falls to the else
     * branch, and the message shows the type as null.
     */
    public void setCache(TickEventCache<T> cache,Class<T> type) {
        if(TradeTickEvent.class == type) {
            this.cache = cache;
        } else if(RFQTickEvent.class == type) {
            rfqEventCache = cache;
        } else {
            throw new UnsupportedOperationException("Event type :"
                +type+": cache not supported.");               
        }
    }      
    
    
    /**
     * Not cached: each call builds a new serializer with the current config for the type, so the
     * trade and RFQ services each get their own when they are created.
     */
    public TickEventSerializer<ByteBuffer, T> getEventSerializer(Class<T> type) {
        if(type == null) {
            throw new IllegalArgumentException("Type null not supported.");
        }
        if(TradeTickEvent.class == type) {
            return (TickEventSerializer<ByteBuffer, T>)
                    new TradeTickEventSerializer((TradeTickerConfig)getTickerConfig(type));    
        } else if(RFQTickEvent.class == type) {
            return (TickEventSerializer<ByteBuffer,T>)
                    new RFQTickEventSerializer((RFQTickerConfig)getTickerConfig(type));       
        } else {
            throw  new UnsupportedOperationException("No serializer defined for the event:"
                    +type.getName());                
        }        
    }    
    
    
    
}
