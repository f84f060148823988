package com.galtaren.management.virtualServerMsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.management.util.ManagementUtil;
import com.galtaren.management.virtualServerMsg.serverStatus.VirtualServerStatusC;
import com.galtaren.startup.VirtualServerMsgStartupC;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.runtime.ServerRuntimeMBean;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The control message workflow: a server status message sent on the control topic through the
 * embedded broker reaches the listener that the startup task subscribes, which switches the
 * server's rates.
 */
public class VirtualServerMsgJMSListenerTest {

    @After
    public void tearDown() {
        new JMSShutdown().shutdown(null, null);
    }

    @Test
    public void statusMessageSwitchesRates() throws Exception {
        sendRatesStatusAndSeeItSwitchTheRates(new VirtualServerControlMessageSenderC());
    }

    @Test
    public void statusMessageIsSentOnceTheIdPassesTheLongRange() throws Exception {
        VirtualServerControlMessageSenderC sender = new VirtualServerControlMessageSenderC();
        // as after a million sends from the one sender
        sender.msgID.set(1000000);
        sendRatesStatusAndSeeItSwitchTheRates(sender);
    }

    @Test
    public void aTaskIsRunOnceTheTasksBeforeItLeaveTheirThreadsPastTheirTimeout() throws Exception {
        final CountDownLatch answer = new CountDownLatch(1), ran = new CountDownLatch(1);
        // each waits for its server as a socket read does, deaf to the timeout's interrupt
        Runnable waiting = () -> { while (answer.getCount() > 0) try { answer.await(); } catch (InterruptedException e) { } };
        for (int i = 0; i < ManagementUtil.getManagementMBean().getServerControlTaskPoolMaxSize(); i++) {
            VirtualServerControlMessageSenderServiceC.timedRun(waiting, 100, TimeUnit.MILLISECONDS);
        }
        Thread.sleep(500);
        VirtualServerControlMessageSenderServiceC.canceltaskScheduledExecutor.schedule(answer::countDown, 300, TimeUnit.MILLISECONDS);
        VirtualServerControlMessageSenderServiceC.timedRun(ran::countDown, 1, TimeUnit.SECONDS);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    private void sendRatesStatusAndSeeItSwitchTheRates(VirtualServerControlMessageSenderC sender) throws Exception {
        IdcMBeanC.setShouldReadFromDB(false);
        new VirtualServerMsgStartupC().startup("VirtualServerMsgStartup", new Hashtable());
        ServerRuntimeMBean runtime = RuntimeFactory.getServerRuntimeMBean();
        boolean wanted = !runtime.isRatesEnabled();

        VirtualServerStatusC status = new VirtualServerStatusC();
        status.setVsName("ALL");
        status.setType("IDC.SERVER.RATESENABLED");
        status.setSelect(wanted);
        status.setPersist(false);
        sender.sendServerControlJMSMessage(status);

        for (int i = 0; i < 100 && runtime.isRatesEnabled() != wanted; i++) {
            Thread.sleep(100);
        }
        assertEquals(wanted, runtime.isRatesEnabled());
    }
}
