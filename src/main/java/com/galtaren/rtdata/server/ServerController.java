package com.galtaren.rtdata.server;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.rtdata.Deployment;
import com.galtaren.rtdata.DeploymentGroup;
import com.galtaren.rtdata.HandlerController;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ServerController
{
	protected Log log = LogFactory.getLog(getClass());

	/**
	 * Weak, so the controller does not keep its server reachable; the server may be gone by the
	 * time it is used.
	 */
	protected WeakReference serverRef = null;
	/**
	 * Groups this controller has started or is tracking, keyed by group name.
	 */
	protected HashMap deploymentGroups = new HashMap();

	public ServerController(RTDataServer dataServer)
	{
		this.serverRef = new WeakReference<RTDataServer>(dataServer);
	}

	/**
	 * Synchronizes the running deployment groups with those configured on the server: new groups are started,
	 * groups no longer configured are stopped, and all groups are stopped if the server is disabled.
	 */
	public void resetTransients()
	{
		RTDataServer server = _getDataServer();

		// The server has been collected; nothing is changed.
		if (server == null)
		{
			log.error("ServerController.resetTransients: RTDataServer is null. This operation will abort.");
			return;
		}

		Collection dgList = server.getDeploymentGroups();
		Iterator it;
		Map dgMap = new HashMap();
		DeploymentGroup dg;
		DeploymentGroup myDg;

		for (it = dgList.iterator(); it.hasNext();)
		{
			dg = (DeploymentGroup)it.next();
			// Names of configured groups, used below to find tracked groups that are no longer
			// configured.
			dgMap.put(dg.getName(), dg);
			myDg = (DeploymentGroup)deploymentGroups.get(dg.getName());

			if (myDg == null)
			{
				// Tracked before starting, so a group whose start fails is not retried on the next
				// call.
				deploymentGroups.put(dg.getName(), dg);

				try
				{
					if (log.isInfoEnabled())
						log.info("ServerController.resetTransients: Starting DeploymentGroup: " + dg.getName());

					// A new group is tracked even when the server is disabled, but is not started.
					if (server.getServerEnabled())
						dg.start();
				}
				catch (Exception e)
				{
					log.error("Exception: " + e.getMessage(), e);
				}
			}
		}

		for (it = deploymentGroups.values().iterator(); it.hasNext();)
		{
			myDg = (DeploymentGroup)it.next();
			dg = (DeploymentGroup)dgMap.get(myDg.getName());

			if (dg == null)
			{
				if (log.isInfoEnabled())
					log.info("ServerController.resetTransients: Stopping DeploymentGroup: " + myDg.getName());

				// Removed through the iterator so the map can be changed during the loop; removal
				// happens even if stop fails.
				it.remove();

				try
				{
					myDg.stop();
				}
				catch (Exception e)
				{
					log.error("Exception: " + e.getMessage(), e);
				}
			}
		}

		// Groups are no longer tracked after this stop, so re-enabling starts them again as new
		// groups.
		if (!server.getServerEnabled())
		{
			if (log.isInfoEnabled())
				log.info("ServerController.resetTransients: Stopping all DeploymentGroups as server is disabled. RTDataServer.name=" + server.getName());
			for (it = deploymentGroups.values().iterator(); it.hasNext();)
			{
				myDg = (DeploymentGroup)it.next();
	
				{
					try
					{
						myDg.stop();
					}
					catch (Exception e)
					{
						log.error("Exception: " + e.getMessage(), e);
					}
				}
			}
			deploymentGroups.clear();
		}

	}

	/**
	 * Synchronizes state changes between the HandlerController object and the RTDataEntity model object.
	 * 
	 * @param controller
	 */
	public void resetTransients(HandlerController controller)
	{
		// getIsStarted is the desired state and isStarted the running state; the controller is
		// only started or stopped when they differ.
		if (!controller.getIsStarted())
		{
			if (controller.isStarted())
				controller.stop();
		}
		else
		{
			if (!controller.isStarted())
				controller.start();
		}
	}

	/**
	 * Does nothing.
	 * 
	 * @param deployment
	 */
	public void resetTransients(Deployment deployment)
	{
	}

	private RTDataServer _getDataServer()
	{
		return (RTDataServer)this.serverRef.get();
	}
}
