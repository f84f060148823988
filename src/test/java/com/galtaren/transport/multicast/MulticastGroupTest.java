package com.galtaren.transport.multicast;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MulticastGroupTest {

    @Test
    public void anAddressAddedAfterALookupIsFound() {
        MulticastGroupC group = new MulticastGroupC();
        group.addAddress(new MulticastAddressC(group, "239.0.4.1", 1, null));
        // The lookup comes between the two adds, so the second assertion shows that an earlier
        // lookup does not hide an address added after it.
        assertEquals("239.0.4.1", group.getMulticastAddressForIndex(1).getAddress());
        group.addAddress(new MulticastAddressC(group, "239.0.4.2", 2, null));
        assertEquals("239.0.4.2", group.getMulticastAddressForIndex(2).getAddress());
    }
}
