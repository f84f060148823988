package com.galtaren.finance.trade.functor;

import static org.junit.Assert.fail;

import com.galtaren.exception.IdcRuntimeException;
import com.galtaren.message.MessageHandler;

import org.junit.Test;

/**
 * Registering a local trade notification handler by class name.
 */
public class TradeRemoteNotificationFunctorServerTest {

    /** A handler class that cannot be made. */
    public static abstract class AbstractHandler implements MessageHandler {
    }

    @Test
    public void handlerClassThatCannotBeMadeIsRefused() {
        try {
            TradeRemoteNotificationFunctorServerC.getInstance().addTradeLocalNotificationFunctor("ROLL", AbstractHandler.class.getName());
            fail("registration of an abstract handler class went through");
        } catch (IdcRuntimeException expected) {
        }
    }
}
