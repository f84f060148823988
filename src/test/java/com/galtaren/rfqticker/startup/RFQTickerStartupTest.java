package com.galtaren.rfqticker.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galtaren.rfqticker.RFQTickEvent;
import com.galtaren.rfqticker.config.RFQTickerConfig;
import com.galtaren.ticker.TickerFactory;
import com.galtaren.ticker.TickerService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Hashtable;

import org.junit.After;
import org.junit.Test;

/**
 * The RFQ ticker starts from its startup task and caches the RFQ tick events that reach its
 * listener's port.
 */
public class RFQTickerStartupTest {

    /**
     * The service is stopped after each test, so a later test starts the ticker again.
     */
    private final TickerService<RFQTickEvent, RFQTickerConfig> service = TickerFactory.getInstance().getTickerService(RFQTickEvent.class);

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void startedTickerCachesReceivedEvent() throws Exception {
        assertEquals("Started", new RFQTickerStartupC().startup("RFQTicker", new Hashtable()));

        RFQTickEvent sent = new RFQTickEvent();
        sent.setEvntTyp(1);
        sent.setRequestId("RFQ-1");
        sent.setCurrencyPair_("EUR/USD");
        sent.setAmount(1000000.0);
        sent.setTenor("SPOT");
        sent.setSide("B");
        sent.setDealtCurrency("EUR");
        // The buffer is sized by the configured multicast message size, which is what the listener
        // receives.
        ByteBuffer buffer = sent.serializeToBuffer(ByteBuffer.allocate(service.getConfiguration().getMulticastMessageBufferSize()));
        // The datagram goes to the first listener's port.
        int port = service.getConfiguration().getListenerConfig(0).multicastPort;
        try (DatagramSocket socket = new DatagramSocket()) {
            // The length is the buffer's position, the count of bytes that serializing wrote.
            socket.send(new DatagramPacket(buffer.array(), buffer.position(), InetAddress.getLoopbackAddress(), port));
        }

        RFQTickEvent received = null;
        // Receipt is asynchronous, so the cache is polled for up to 50 × 100 ms, five seconds.
        for (int i = 0; i < 50 && received == null; i++) {
            Thread.sleep(100);
            received = service.getEventView().getLatestEvent("ALL");
        }
        assertNotNull(received);
        assertEquals("RFQ-1", received.getRequestId());
        assertEquals("EUR/USD", received.getCurrencyPair());
        assertEquals(1000000.0, received.getAmount(), 0.0);
        assertEquals("EUR", received.getDealtCurrency());
    }
}
