package com.galtaren.management.virtualServerMsg;

import static org.junit.Assert.assertEquals;

import com.galtaren.jmsx.JMSShutdown;
import com.galtaren.management.virtualServerMsg.serverStatus.VirtualServerStatusC;
import com.galtaren.startup.VirtualServerMsgStartupC;
import com.galtaren.system.configuration.IdcMBeanC;
import com.galtaren.system.runtime.RuntimeFactory;
import com.galtaren.system.runtime.ServerRuntimeMBean;

import java.util.Hashtable;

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
