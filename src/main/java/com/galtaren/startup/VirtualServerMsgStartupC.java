package com.galtaren.startup;

import com.galtaren.jmsx.hp.HiPerfJMSManager;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.management.util.ManagementMBean;
import com.galtaren.management.util.ManagementUtil;
import com.galtaren.management.virtualServerMsg.VirtualServerMsgJMSListenerC;
import com.galtaren.management.virtualServerMsg.VirtualServerMsgManagerC;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.runtime.StartupTask;

import java.util.Hashtable;

/**
 * Startup task that subscribes this virtual server to the server control message topic,
 * receiving control messages addressed to this server or to all servers.
 */

public class VirtualServerMsgStartupC implements StartupTask {

	Log log = LogFactory.getLog(VirtualServerMsgStartupC.class);
	
	/**
	 * Overriding the startup method in the <code>StartupTask</code>
	 */
	public String startup(String aName, Hashtable args) {

		String result = "VirtualServerMsgStartupC.startup: Attempting to start Control Message Worklfow framework - ";
		try
		{
			VirtualServerMsgJMSListenerC listener = new VirtualServerMsgJMSListenerC();
			ManagementMBean mb = ManagementUtil.getManagementMBean();
              
			// Create message selector using the local server name to filter control messages
			String vsName = ConfigurationFactory.getServerMBean().getVirtualServerName();
			// The server name is inserted into the selector as is, so a name containing a single
			// quote would break the selector syntax.
			String selector1 = new StringBuilder(30).append("vsName='").append(vsName).append("'").toString();
			String selector2 = new StringBuilder(30).append("vsName='").append("ALL").append("'").toString();
			// For example, server "vs1" gives "(vsName='vs1') OR (vsName='ALL')", which accepts
			// messages addressed to this server or to every server.
			String selector = new StringBuilder(70).append("(").append(selector1).append(") OR (").append(selector2).append(")").toString();
			
			//register to receive virtual server status info
			
			VirtualServerMsgManagerC.getInstance().subscribeVirtualServerStatusHandler();
			
			//register for and start the subscription to listen to control messages for
			//virtual server controls
			HiPerfJMSManager.getInstance().setMessageListenerForDestination(mb.getServerControlMessageTopic(),
					listener,selector );

			result+= "Control Message workflow handler started!!!";
			log.warn("INFO:" + result);
		}
		catch(Exception e)
		{
			result += "\nVirtualServerMsgStartupC:startup: Exception happened - Control Message workflow handler not started";
			log.error(result,e);			
		}
		return result;  		
	}
}
