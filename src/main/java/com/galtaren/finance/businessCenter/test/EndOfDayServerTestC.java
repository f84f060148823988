/*
 * Timed test of the NZD roll time notification. It registers a recording handler on the end-of-day
 * server, sets the NZD roll time in GMT to about 30 seconds ahead through the finance
 * configuration, and waits for that time to pass. With the NZD check enabled, the handler must be
 * invoked. After the flag is reset and the check is disabled, a second roll time 30 seconds ahead
 * must leave the handler uninvoked. The two sleeps make the test take more than 70 seconds.
 */
package com.galtaren.finance.businessCenter.test;

import com.galtaren.exception.IdcException;
import com.galtaren.finance.businessCenter.EndOfDayServerC;
import com.galtaren.finance.businessCenter.EndOfDayServiceFactory;
import com.galtaren.finance.businessCenter.NZDEndOfDaySchedulerHandlerC;
import com.galtaren.finance.config.Finance;
import com.galtaren.finance.config.FinanceConfigurationFactory;
import com.galtaren.finance.config.FinanceMBean;
import com.galtaren.message.Message;
import com.galtaren.message.MessageHandler;

import java.util.Calendar;
import java.util.TimeZone;

import junit.framework.TestCase;

/**
 * Test the NZD roll time handler
 */
public class EndOfDayServerTestC extends TestCase {

    public void testNZDEndOfDayRollTime() {
        try {

            //obtain the endOfDayServer
            EndOfDayServerC endOfDayServer = EndOfDayServiceFactory.getEndOfDayService().getEndOfDayServer();
            FinanceMBean financeMBean = FinanceConfigurationFactory.getFinanceMBean();
            // Sets the NZD scheduler handler directly, as the startup task does, so the test works
            // without that task having run.
            Finance.setNZDRollTimeSchedulerHandler(new NZDEndOfDaySchedulerHandlerC());

            TestNZDRollTimeHandler handler = new TestNZDRollTimeHandler();
            endOfDayServer.addNZDEndOfDayHandler(handler);
            assertEquals(handler.isInvoked(), false);

            //verify that can receive in time event
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The roll time is the current GMT time plus 30 seconds, written as H:M:S with no zero
            // padding; for example, 09:05:40 now gives 9:6:10.
            cal.add(Calendar.SECOND, 30);
            String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
            String min = String.valueOf(cal.get(Calendar.MINUTE));
            String sec = String.valueOf(cal.get(Calendar.SECOND));
            String rollTime = hour + ":" + min + ":" + sec;
            ((Finance) financeMBean).setProperty(
                    "IDC.ROLLTIME.NZD.CHECK.ENABLED", "true", 0, null);
            ((Finance) financeMBean).setProperty(
                    "IDC.ROLLTIME.NZD.IN.GMT", rollTime, 0, null);
            // Waits 35 seconds, 5 seconds past the scheduled time, so the event has time to fire
            // before the flag is checked.
            Thread.sleep(35000);
            assertEquals(handler.isInvoked(), true);

            //verify that can not receive inTime event
            handler.setInvoked(false);
            // The flag must start false in this phase, or the final assertion could not tell a new
            // notification from the first one.
            assertEquals(handler.isInvoked(), false);
            Calendar cal2 = Calendar.getInstance();
            cal2.setTimeZone(TimeZone.getTimeZone("GMT"));
            cal2.add(Calendar.SECOND, 30);
            hour = String.valueOf(cal2.get(Calendar.HOUR_OF_DAY));
            min = String.valueOf(cal2.get(Calendar.MINUTE));
            sec = String.valueOf(cal2.get(Calendar.SECOND));
            rollTime = hour + ":" + min + ":" + sec;
            ((Finance) financeMBean).setProperty(
                    "IDC.ROLLTIME.NZD.CHECK.ENABLED", "false", 0, null);
            ((Finance) financeMBean).setProperty(
                    "IDC.ROLLTIME.NZD.IN.GMT", rollTime, 0, null);
            // Waits past the second roll time; with the check disabled, nothing is expected to set
            // the flag during this wait.
            Thread.sleep(35000);
            System.out.println("sleep is done");
            assertEquals(handler.isInvoked(), false);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including an interrupted sleep or a configuration error, prints its
            // stack trace and then fails the test.
            fail();
        }
    }

    /**
     * Message handler for NZD roll time message .
     */
    protected class TestNZDRollTimeHandler implements MessageHandler {
        /**
         * Set to true by handle when a message arrives, and reset by the test between the two
         * phases.
         */
        boolean invoked = false;

        /**
         * Handle the message.
         *
         * @param aMessage the message
         * @return an out message or null
         */
        public Message handle(Message aMessage) throws IdcException {
            // Records only that a message arrived; the message content is ignored and no reply
            // message is returned.
            setInvoked(true);
            return null;
        }

        public boolean isInvoked() {
            return invoked;
        }

        public void setInvoked(boolean invoked) {
            this.invoked = invoked;
        }
    }
}
