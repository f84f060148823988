/*
 * Command-line tool that connects to a Sonic management server over JMX and shuts down a fixed
 * container in a fixed domain. It looks the container up in the agent manager's collective state
 * and shuts it down only if it reports as online. args[0] is the connection URL. Progress goes to
 * standard output, and the tool also reports when the container is already offline or absent. Any
 * exception prints its stack trace and ends main.
 */
package com.galtaren.jmsx.er;

import com.sonicsw.mf.common.runtime.IContainerIdentity;
import com.sonicsw.mf.common.runtime.IContainerState;
import com.sonicsw.mf.common.runtime.IState;
import com.sonicsw.mf.jmx.client.JMSConnectorAddress;
import com.sonicsw.mf.jmx.client.JMSConnectorClient;
import com.sonicsw.mf.mgmtapi.runtime.IAgentManagerProxy;
import com.sonicsw.mf.mgmtapi.runtime.IAgentProxy;
import com.sonicsw.mf.mgmtapi.runtime.MFProxyFactory;

import java.util.Hashtable;

import javax.management.ObjectName;

public class SonicMQShutdownC {
	public static void main (String[] args) {
		try {
			String domain = "Domain1";
			String container = "Container1";

			Hashtable env = new Hashtable();
			// With no arguments this throws ArrayIndexOutOfBoundsException, which the catch below
			// prints.
			env.put("ConnectionURLs", args[0]);
			// args[1] and args[2], when given, are the management user and password.
			env.put("DefaultUser", args.length > 2 ? args[1] : "Administrator");
			env.put("DefaultPassword", args.length > 2 ? args[2] : "Administrator");

			System.out.print("Connecting to server : " + args[0] + " Domain : " + domain + "... ");
			JMSConnectorAddress address = new JMSConnectorAddress(env);
			JMSConnectorClient connector = new JMSConnectorClient();
			connector.connect(address, 10000L);
			System.out.println("Done!");

			// With the defaults this names the object "Domain1.AGENT MANAGER:ID=AGENT MANAGER".
			ObjectName jmxName = new ObjectName(domain + "." + "AGENT MANAGER" + ":ID=" + "AGENT MANAGER");
			IAgentManagerProxy agentmgr = MFProxyFactory.createAgentManagerProxy(connector, jmxName);

			IState[] states = agentmgr.getCollectiveState();
			Boolean containerExists = false;
			for (int i = 0; i < states.length; i++) {
				// Each state is cast to a container state; any other kind throws
				// ClassCastException, which ends main through the catch.
				IContainerState containerState = (IContainerState) states[i];

				IContainerIdentity containerIdentity = containerState.getRuntimeIdentity();
				String containerName = containerIdentity.getContainerName();

				// The state is matched through its toString text in upper case; a container in any
				// state other than these two leaves containerExists false and is reported as not
				// existing.
				if(containerName.equals(container) && containerState.toString().toUpperCase().equals("OFFLINE")) {
					containerExists = true;
					System.out.println(container + " is already Shutdown");
					break;
				} 
				else if(containerName.equals(container) && containerState.toString().toUpperCase().equals("ONLINE")) {
					containerExists = true;
					System.out.print("Shutting down " + containerName + "... ");
					// The container's own agent is addressed as domain.container with ID=AGENT.
					ObjectName agentName = new ObjectName(domain + "." + container + ":ID=AGENT");
					IAgentProxy agent = MFProxyFactory.createAgentProxy(connector, agentName);
					agent.shutdown();
					System.out.println("Done!");
					break;
				}
			}
			if(!containerExists){
				System.out.println("Container " + container + " does not exist in " + domain);
			}

			// Reached only if nothing above threw, so an exception skips the disconnect.
			System.out.print("Disonnecting from " + domain + "... ");
			connector.disconnect();
			System.out.println("Done!");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
