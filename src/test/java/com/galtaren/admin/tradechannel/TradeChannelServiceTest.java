package com.galtaren.admin.tradechannel;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.galtaren.exception.IdcIllegalArgumentException;

import org.junit.Test;

/**
 * The trade channel service as the property synchronisation reaches it: a channel is looked up
 * by its name in the database, which refuses the session here, so none is found.
 */
public class TradeChannelServiceTest {

    @Test
    public void getNeedsANameAndFindsNoChannelWithoutTheDatabase() {
        TradeChannelService service = TradeChannelServiceImpl.getInstance();
        try {
            service.get(null);
            fail("a channel without a name was looked up");
        } catch (IdcIllegalArgumentException expected) {
        }

        assertNull(service.get("ESP"));
    }
}
