package com.galtaren.rtdata.server;

import com.galtaren.log.Log;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.rtdata.DeploymentGroup;
import com.galtaren.rtdata.RTDataEntityC;

import java.util.Collection;
import java.util.Vector;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Basic implementation of RTDataServer.
 */
public class RTDataServerC extends RTDataEntityC implements RTDataServer
{

	protected String serverName = null;
	protected boolean serverEnabled = false;
	/**
	 * Persistent list of groups, read lazily through the value holder.
	 */
	protected ValueHolderInterface deploymentGroups = new ValueHolder(new Vector());

	/**
	 * Transient wrapper over deploymentGroups, built on first use by _getOwnedDeploymentGroups.
	 */
	protected transient Collection ownedDeploymentGroups = null;
	/**
	 * Each server has its own controller, created with the server and holding only a weak
	 * reference back to it.
	 */
	protected transient ServerController controller = new ServerController(this);

	/**
	 * Resets all transient fields within the object.
	 */
	public void resetTransients()
	{
		super.resetTransients();
	}

	/**
	 * Returns the concrete logger appropriate for this class.
	 * 
	 * @return The Log reference for this object.
	 */
	public Log getLog()
	{
		return log;
	}

	/**
	 * Returns the entity name from the superclass, not serverName.
	 */
	public String getFQName()
	{
		return super.getName();
	}

	/**
	 * Sets the server name.
	 * 
	 * @param name The name of the server.
	 */
	public void setServerName(String name)
	{
		serverName = name;
	}

	/**
	 * Returns the name of this server.
	 * 
	 * @return Server name.
	 */
	public String getServerName()
	{
		return serverName;
	}

	/**
	 * Host name lookup is not supported.
	 * 
	 * @return Always <code>null</code>.
	 */
	public String getHostname()
	{
		return null;
	}

	/**
	 * IP address lookup is not supported.
	 * 
	 * @return Always <code>null</code>.
	 */
	public String getIpAddress()
	{
		return null;
	}

	/**
	 * Adds a deployment group to this server.
	 * 
	 * @param dg The Deployment Group.
	 */
	public void setDeploymentGroup(DeploymentGroup dg)
	{
		addDeploymentGroup(dg);
	}

	/**
	 * Adds a deployment group to this server.
	 * 
	 * @param dg The Deployment Group.
	 */
	public void addDeploymentGroup(DeploymentGroup dg)
	{
		_getOwnedDeploymentGroups().add(dg);
	}

	/**
	 * Sets a collection of deployment groups to this servers; previous deployment groups are removed.
	 * 
	 * @param dgList The Deployment Groups.
	 */
	public void setDeploymentGroups(Collection dgList)
	{
		// Clears then adds through the owned wrapper so every change goes via that collection;
		// passing the same collection as dgList would empty it first.
		Collection c = _getOwnedDeploymentGroups();
		c.clear();
		c.addAll(dgList);
	}

	/**
	 * Removes a deployment group from this server.
	 * 
	 * @param dg The Deployment Group.
	 */
	public void removeDeploymentGroup(DeploymentGroup dg)
	{
		_getOwnedDeploymentGroups().remove(dg);
	}

	/**
	 * Returns the live owned collection; changes to it change this server's groups.
	 */
	public Collection getDeploymentGroups()
	{
		return _getOwnedDeploymentGroups();
	}

	/**
	 * Enables/disable the server. Deployment groups associated with the server will not start until the server is
	 * enabled.
	 * 
	 * @param enabled <code>true</code> to enable, <code>false</code> to disable.
	 */
	public void setServerEnabled(boolean enabled)
	{
		// Only stores the flag; groups start or stop on the next ServerController.resetTransients
		// call.
		serverEnabled = enabled;
	}

	/**
	 * Is the server currently enabled.
	 * 
	 * @return <code>true</code> if enabled, <code>false</code> if disabled.
	 */
	public boolean getServerEnabled()
	{
		return serverEnabled;
	}

	public ServerController getServerController()
	{
		return controller;
	}

	/**
	 * Built once and cached; all group changes go through this wrapper over the persistent
	 * value-holder list.
	 */
	protected Collection _getOwnedDeploymentGroups()
	{
		if (this.ownedDeploymentGroups == null)
		{
			this.ownedDeploymentGroups = new OwnedEntityCollectionC(this, (Collection)this.deploymentGroups.getValue());
		}

		return this.ownedDeploymentGroups;
	}

}
