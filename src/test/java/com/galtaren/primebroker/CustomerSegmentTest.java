package com.galtaren.primebroker;

import static org.junit.Assert.assertEquals;

import com.galtaren.broker.model.ModelFactory;

import org.junit.Test;

/**
 * Setting a segment's selected streams to its own collection keeps them.
 */
public class CustomerSegmentTest {

    @Test
    public void ownSelectedStreamsPassedBackAreKept() {
        CustomerSegmentC segment = new CustomerSegmentC();
        segment.addSelectedStream(ModelFactory.getInstance().newStream());
        segment.setSelectedProviderStreams(segment.getSelectedProviderStreams());
        assertEquals(1, segment.getSelectedProviderStreams().size());
    }
}
