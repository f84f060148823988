package com.galtaren.finance.dealing.rollTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;
import com.galtaren.persistence.PersistenceException;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The roll time event service (no factory hands it out, so the caller makes it): a roll time event
 * is raised to the registered handlers only once the roll time business center, read from the
 * database, confirms the roll time; the database refuses the session without the licence key, so
 * the event stops there, is logged, and reaches no handler.
 */
public class RollTimeEventServiceTest {

    private final List<Message> handled = new ArrayList<Message>();

    @Test
    public void eventStopsWhereTheRollTimeCannotBeRead() {
        ListAppender<ILoggingEvent> logged = new ListAppender<ILoggingEvent>();
        Logger serverLog = (Logger) LoggerFactory.getLogger(RollTimeEventServerC.class);
        logged.start();
        serverLog.addAppender(logged);
        RollTimeEventService service = new RollTimeEventServiceC();
        MessageHandler handler = new MessageHandler() {
            public Message handle(Message message) {
                handled.add(message);
                return message;
            }
        };
        try {
            service.addRollTimeEventHandler(handler, 1);
            service.onRollTimeEvent();
        } finally {
            service.removeRollTimeEventHandler(handler);
            serverLog.detachAppender(logged);
        }

        assertTrue(handled.isEmpty());
        ILoggingEvent refused = logged.list.stream()
            .filter(e -> e.getFormattedMessage().startsWith("RollTimeEventServerC.getRollTimeBusinessCenter.ERROR")).findFirst().get();
        assertEquals(PersistenceException.class.getName(), refused.getThrowableProxy().getClassName());
        assertEquals("RollTimeEventServerC.execute.ERROR : Error while sending the end of business day message.",
            logged.list.get(logged.list.size() - 1).getFormattedMessage());
    }
}
