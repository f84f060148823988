package com.galtaren.ticker.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galtaren.rfqticker.RFQTickEvent;
import com.galtaren.rfqticker.RFQTickEventSerializer;
import com.galtaren.rfqticker.config.RFQTickerConfig;
import com.galtaren.rfqticker.config.RFQTickerConfigMBeanC;
import com.galtaren.ticker.cache.BufferBasedTickEventCacheC;
import com.galtaren.ticker.cache.TickEventCache;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * A listener on the RFQ ticker's configuration reads the RFQ tick events that reach its port into
 * its cache.
 */
public class TickEventListenerTest {

    /**
     * The cache, the listener and send all read this one configuration, so the packets go to the
     * port of listener config 0.
     */
    private final RFQTickerConfig config = RFQTickerConfigMBeanC.getInstance();

    private void send(ByteBuffer buffer) throws Exception {
        try (DatagramSocket socket = new DatagramSocket()) {
            // The length is the buffer's position, the bytes written so far, not its capacity: 8
            // for the unreadable packet.
            socket.send(new DatagramPacket(buffer.array(), buffer.position(), InetAddress.getLoopbackAddress(),
                    config.getListenerConfig(0).multicastPort));
        }
    }

    @Test
    public void packetThatCannotBeReadIsDroppedAndListeningGoesOn() throws Exception {
        TickEventCache<RFQTickEvent> cache = new BufferBasedTickEventCacheC<RFQTickEvent>(config);
        TickEventListener<RFQTickEvent, RFQTickerConfig> listener =
                new TickEventListener<RFQTickEvent, RFQTickerConfig>(cache, 0, config, new RFQTickEventSerializer(config));
        try {
            // an event type, then a request id length that no packet can hold
            send(ByteBuffer.allocate(8).putInt(1).putInt(-1));
            RFQTickEvent sent = new RFQTickEvent();
            sent.setEvntTyp(1);
            sent.setRequestId("RFQ-2");
            sent.setCurrencyPair_("EUR/USD");
            sent.setAmount(1000000.0);
            sent.setTenor("SPOT");
            sent.setSide("B");
            sent.setDealtCurrency("EUR");
            send(sent.serializeToBuffer(ByteBuffer.allocate(config.getMulticastMessageBufferSize())));

            RFQTickEvent received = null;
            // Polls up to 50 times at 100 ms, about 5 seconds, before the assertion fails.
            for (int i = 0; i < 50 && received == null; i++) {
                Thread.sleep(100);
                received = cache.getLatestEvent("ALL");
            }
            assertNotNull(received);
            assertEquals("RFQ-2", received.getRequestId());
        } finally {
            // Stopped in the finally so the listener ends even when an assertion fails.
            listener.stop();
        }
    }
}
