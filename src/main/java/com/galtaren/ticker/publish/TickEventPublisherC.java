/*
 * Sends each tick event as one UDP multicast datagram. The event writes itself into a new buffer
 * sized by the configuration, and the configuration picks the destination address from the event's
 * index. One multicast socket is opened at construction and reused for every send.
 */
package com.galtaren.ticker.publish;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.ticker.TickEvent;
import com.galtaren.ticker.config.TickerConfig;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketAddress;
import java.nio.ByteBuffer;

public class TickEventPublisherC<T extends TickEvent> implements TickEventPublisher<T>
{
    private final static Log log = LogFactory.getLog(TickEventPublisherC.class);

    private final MulticastSocket socket;
    private final TickerConfig config;

    public TickEventPublisherC(TickerConfig config) throws IOException
    {
        this.config = config;
        this.socket = new MulticastSocket();
    }

    @Override
    public void publishEvent(T tickEvent) throws IOException
    {
        // An event needing more bytes than the configured size makes its put calls throw a buffer
        // overflow before anything is sent.
        ByteBuffer messageBuffer = ByteBuffer.allocate(config.getMulticastMessageBufferSize());
        tickEvent.serializeToBuffer(messageBuffer);

        SocketAddress addr = config.getMulticastAddress(tickEvent.getIndex()); 
        // Only bytes up to the buffer's position, the ones the event wrote, go into the datagram.
        socket.send(new DatagramPacket(messageBuffer.array(), 0, messageBuffer.position(), addr));

        if(log.isDebugEnabled())
        {
            log.debug("Publishing Tick Event: " + tickEvent);
        }
    }
}
