/*
 * Startup task that decides from the virtual server type which position work to start. Transaction
 * and notification servers schedule the net position persistence task. Broker adaptor, order
 * adaptor and FXI servers initialise the position service handler. When the configuration reports
 * the jar files deployed and the service enabled, those servers also start the position agent
 * service, either on a new thread or inline. Those three types get a status string for the handler
 * and the agent. Every other type, including a null type, only logs and returns a fixed message.
 */
package com.galtaren.startup;

import com.galtaren.finance.positions.NetPositionPersistenceManagerC;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationFactory;
import com.galtaren.finance.positions.configuration.PositionServiceConfigurationMBean;
import com.galtaren.finance.positions.db.PositionServiceStartupHandlerC;
import com.galtaren.finance.positions.service.PositionAgentService;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.StartupTask;

import java.sql.SQLException;
import java.util.Hashtable;

public class PositionServiceStartupC implements StartupTask {

    Log log = LogFactory.getLog(getClass());

    public String startup(String applicationName, Hashtable props) {
        long t0 = System.currentTimeMillis();
        // Starts true, so the result reports success when the agent is skipped or started on a
        // thread; only the inline call can set it false.
        boolean agentInitialized = true;

        String serverType = ConfigurationFactory.getServerMBean().getVirtualServerType();

        // The constant is compared first, so a null server type simply fails both checks.
        if ("TxnServer".equals(serverType)  ||
            "NotificationServer".equals(serverType))
        { // Scheduled to persist;
            NetPositionPersistenceManagerC.getInstance().initializeNetPositionPersistenceTask();
        }

        // Here the null check is explicit because the comparison is called on serverType itself.
        if (serverType != null &&
                (serverType.equals("BrokerAdaptor") ||
                 serverType.equals("OrderAdaptor") ||
                 serverType.equals("FXIServer"))
                ) {

            boolean positionServiceInitialized =
                PositionServiceStartupHandlerC.getPositionServiceStartupHandler().initialize();

            PositionServiceConfigurationMBean posServiceConfig = PositionServiceConfigurationFactory.getPositionServiceConfigurationMBean();
            if (posServiceConfig.isPositionServiceJarFilesDeployed() && posServiceConfig.isPosServiceEnabled()) {
                // In async mode the thread's boolean result is discarded, so the returned string
                // cannot reflect an agent failure.
                if (posServiceConfig.isMonitorAgentAsyncStartupEnabled()) {
                    Thread t = new Thread() {
                            public void run() {
                                initPositionAgentService();
                            }
                        };
                    t.start();

                } else {
                    agentInitialized = initPositionAgentService();
                }

            }
            // Elapsed time covers only the synchronous work; an async agent start is still running
            // when this is logged.
            log.info("PSS.startup : startup took " + (System.currentTimeMillis() - t0));
            return "PositionService startup " + (positionServiceInitialized?"succeeded":"false") +
                "AgentService startup " + (agentInitialized?"succeeded":"false");
        }
        log.info("PSS.startup : position service is not started as it is not a FXI dealing server. " +
                         "serverType=" + serverType);
        return "PositionService not started";
    }

    /**
     * Returns false only on SQLException; any other exception is logged and the method still
     * returns true.
     */
    private boolean initPositionAgentService() {
        long initStartTime = System.currentTimeMillis();
        PositionAgentService positionAgentService = null;
        try {
            positionAgentService = new PositionAgentService();
            positionAgentService.startProcess();
            log.info(new StringBuilder(200).append("PSS.initPositionAgentService : " +
                            "initialize time taken=").append(System.currentTimeMillis() - initStartTime).toString());
        } catch (SQLException e) {
            log.error(" SQL Exception Position Service startup  " + e);
            return false;
        } catch (Exception e) {
            log.error(" PositionSubscriptionException Position Service startup  " + e);
        }
        return true;
    }
}
