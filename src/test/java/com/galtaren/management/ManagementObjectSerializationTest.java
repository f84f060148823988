package com.galtaren.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galtaren.management.trade.SSPTradeLeg;
import com.galtaren.management.trade.TradeManagementObjectC;
import com.galtaren.time.DateTimeFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A trade's management object, as sent on the management topic, read back by a receiver.
 */
public class ManagementObjectSerializationTest {

    @Test
    public void tradeRoundTripsWithUnsetFieldsDelimitersAndAnUnnamedLeg() {
        TradeManagementObjectC trade = new TradeManagementObjectC("FXI1001");
        trade.setMonitorDate(DateTimeFactory.newDateTime());
        trade.setCustomFieldValue("note", "EUR/USD, 1M & spot");
        SSPTradeLeg leg = new SSPTradeLeg();
        leg.setValueDate(DateTimeFactory.newDate());
        leg.setLegName("");
        List<SSPTradeLeg> legs = new ArrayList<SSPTradeLeg>();
        legs.add(leg);
        trade.setSspTradeLegs(legs);

        TradeManagementObjectC read = new TradeManagementObjectC();
        read.deserialize(trade.serialize());

        assertEquals(trade, read);
        assertNull(read.getOrderID());
        assertEquals("EUR/USD, 1M & spot", read.getCustomFieldValue("note"));
        assertEquals(1, read.getSspTradeLegs().size());
    }
}
