/*
 * Receives tick events for one listener slot: joins that slot's multicast groups on its port, then
 * a daemon thread reads datagrams, deserializes each, optionally logs its CSV and passes it to the
 * cache. The constructor starts the thread before returning. stop() and the reader share the
 * isAlive flag; closing the socket unblocks a waiting receive, and the resulting exception ends
 * the loop.
 */
package com.galtaren.ticker.listener;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.ticker.TickEvent;
import com.galtaren.ticker.TickEventSerializer;
import com.galtaren.ticker.cache.TickEventCache;
import com.galtaren.ticker.config.TickerConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * TradeTickerListener:
 * Used to listen for Trade Tick Events and add to cache
 */
public class TickEventListener<T extends TickEvent, C extends TickerConfig> {


    private static final Log log = LogFactory.getLog(TickEventListener.class);
    private static final Log tickerLog = LogFactory.getLog("com.galtaren.ticker.logger");   

    private final TickEventCache<T> cache;
    private final MulticastSocket socket;
    private final ThreadLocal<ByteBuffer> messageBuffer;
    private final AtomicBoolean isAlive = new AtomicBoolean(true);
    private final Thread readerThread;
    private TickEventSerializer<ByteBuffer, T> tickSerializer;
    private TickerConfig tickerConfig;
    
    /**
     * Construct Trade Tick Listener
     * 
     * @param cache
     *            the trade tick cache to update with listener receives
     * @param concurrencyNum
     *            concurrency level
     * @param config
     *            the config properties
     * @param tickSerializer
     *            the serializer that converts to appropriate T object
     * @throws IOException
     */
    public TickEventListener(TickEventCache<T> cache, int concurrencyNum, C config,
            TickEventSerializer<ByteBuffer, T> tickSerializer) throws IOException {

        this.cache = cache;
        this.tickSerializer = tickSerializer;
        this.tickerConfig = config;

        // concurrencyNum must be between 0 and the concurrency factor minus one; otherwise this
        // returns null and the next line fails.
        TickerConfig.ListenerConfig listenerConfig = config.getListenerConfig(concurrencyNum);

        this.socket = new MulticastSocket(listenerConfig.multicastPort);
        for (String address : listenerConfig.multicastAddress) {
            // Each address is resolved by name and joined on the same socket, so datagrams for
            // every pair mapped to this slot arrive here.
            socket.joinGroup(InetAddress.getByName(address));
        }

        // Only the reader thread calls get, so one buffer is allocated on its first pass and
        // reused; datagrams longer than the configured size are cut to that size by
        // DatagramPacket.
        messageBuffer = new ThreadLocal<ByteBuffer>() {
            @Override
            protected ByteBuffer initialValue() {
                return ByteBuffer.allocate(config.getMulticastMessageBufferSize());
            }
        };

        readerThread = new Thread(new TradeTickerListenerTask());
        readerThread.setName("TradeTickerLT-" + concurrencyNum);
        readerThread.setDaemon(true);
        readerThread.start();
    }

    public void stop() {
        // The flag is set before closing so the exception from the closed socket ends the loop
        // instead of being retried.
        isAlive.set(false);
        readerThread.interrupt();
        socket.close();
    }

    private class TradeTickerListenerTask implements Runnable {

        @Override
        public void run() {
            while (isAlive.get()) {
                try {
                    ByteBuffer byteBuffer = messageBuffer.get();
                    // Resets position and limit; the packet writes straight into the backing
                    // array.
                    byteBuffer.clear();

                    DatagramPacket packet = new DatagramPacket(byteBuffer.array(),
                            byteBuffer.capacity());

                    socket.receive(packet);
                    // The wrapper's limit is the whole array capacity, not packet.getLength(), so
                    // the serializer must find the message end from the data itself.
                    ByteBuffer received = ByteBuffer.wrap(packet.getData());
                    T event;
                    try {
                        event = tickSerializer.deserialize(received);
                    } catch (RuntimeException ex) {
                        log.error("Error deserializing tick event packet.", ex);
                        event = null;
                    }

                    // A null result or a serializer exception drops the packet and keeps
                    // listening, unlike other exceptions, which end the loop.
                    if(event==null) {
                        log.warn("Error deserializing tick event packet received from "+packet.getAddress().getHostName());
                    } else {
                        if(log.isDebugEnabled()) {
                            log.debug("Received TradeTick Event from " + packet.getAddress().getHostName() +
                            ". Event:"+event);
                        }
                        
                        // The logging flag is checked for each packet.
                        if (tickerConfig.isTickEventLoggingEnabled() && event.getCSV()!=null) {
                            tickerLog.info(event.getCSV());
                        }
                        
                        // The cache is updated on this reader thread, one event at a time in
                        // arrival order.
                        cache.updateEvent(event);

                    }
                } catch (Exception ex) {
                    log.error("Error while receiving packet.", ex);
                    // Any other failure, including the socket closing during stop, ends the reader
                    // thread for good; there is no retry.
                    isAlive.set(false);
                }
            }
            
        }

    }

}
