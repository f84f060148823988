package com.galtaren.rtdata.deployment;

import com.galtaren.persistence.CustomField;
import com.galtaren.persistence.NamedEntityC;
import com.galtaren.persistence.OwnedEntityMapC;
import com.galtaren.rtdata.Deployment;
import com.galtaren.rtdata.DeploymentGroup;
import com.galtaren.rtdata.server.RTDataServer;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Holds a group of deployments.
 */
public class DeploymentGroupC extends NamedEntityC implements
		DeploymentGroup {

	/**
	 * Deployments keyed by name; a Hashtable, so null keys or values are rejected.
	 */
	protected ValueHolderInterface deployments = new ValueHolder(new Hashtable());
	protected ValueHolderInterface rtDataServer = new ValueHolder(); // rt data server
	
	// The collection of child objects. These need to be created on
	// demand which why they are lazy initialized so they will be null unless
	// some access has ocurred resulting in their creation.
	protected transient OwnedEntityMapC ownedDeployments = null;
	
	/**
	 * Cached fully qualified name; resetTransients does not clear it.
	 */
	protected transient String fqName = null;

	
	/**
	 * no-argument constructor
	 */
	public DeploymentGroupC(){
		super();
	}
	
    /**
     * Overridden method to get rid of cached values
     */
    public void resetTransients(){
    	super.resetTransients();
    	// Drops the wrapper so it is rebuilt over the current persisted map.
    	ownedDeployments = null;
    }
	
	/**
	 * @see com.galtaren.rtdata.DeploymentGroup#start()
	 */
	public void start() throws Exception {
		Map myDeployments = _getOwnedDeployments();
		// Uses the log field directly; getLog is not called, so it must already be set.
		if (log.isInfoEnabled()){
			log.info("Starting DeploymentGroup: " + getFQName());
		}
		// Holding the map lock for the whole loop blocks adds and removes while the deployments
		// start.
		synchronized(myDeployments){
			Iterator it = myDeployments.values().iterator();
			while (it.hasNext()){
				Deployment deployment = (Deployment)it.next();
				// An exception from one deployment stops the loop; later deployments are not
				// started.
				deployment.start();
			}
		}
	}

	/**
	 * @see com.galtaren.rtdata.DeploymentGroup#stop()
	 */
	public void stop() {
		if (log.isInfoEnabled()){
			log.info("Stopping DeploymentGroup: " + getFQName());
		}
		Map myDeployments = _getOwnedDeployments();
		synchronized(myDeployments){
			Iterator it = myDeployments.values().iterator();
			while (it.hasNext()){
				Deployment deployment = (Deployment)it.next();
				deployment.stop();
			}
		}
	}

   /**
    * @see com.galtaren.rtdata.DeploymentGroup#getDeployments()
    */	
    public Map getDeployments() {
    	Map ownedMap = _getOwnedDeployments();
    	HashMap map = new HashMap();
    	// Snapshot copy made under the lock; later changes to the group don't affect it.
    	synchronized(ownedMap){
    		Iterator keySetIt = ownedMap.keySet().iterator();
    		while(keySetIt.hasNext()){
    			Object key = keySetIt.next();
    			map.put(key, ownedMap.get(key));
    		}
    	}
		return map;
    }     

   /**
    * Adds every deployment contained in the given map.
    */	
    public void setDeployments(Map deployments) {
        // Only the map values are used; each is stored under its own name, not the given key.
        Iterator it = deployments.values().iterator();
        while (it.hasNext()){
            Deployment d = (Deployment)it.next();
            setDeployment(d);
        }
    }     

	/**
	 * @see com.galtaren.rtdata.DeploymentGroup#addDeployment(Deployment)
	 */
	public void addDeployment(Deployment d){
		// A deployment with the same name replaces the earlier one.
		_getOwnedDeployments().put(d.getName(), d);
	}

    /**
     * @see com.galtaren.rtdata.DeploymentGroup#setDeployment(Deployment)
     */
    public void setDeployment(Deployment d){
        addDeployment(d);
    }
    
   /**
    * @see com.galtaren.rtdata.DeploymentGroup#getDeployment(String)
    */
    public Deployment getDeployment(String name){
    	return (Deployment)_getOwnedDeployments().get(name); 
    }

	/**
     * @see com.galtaren.rtdata.DeploymentGroup#getDataServer()
     */
	public RTDataServer getDataServer() {
		return (RTDataServer)rtDataServer.getValue();
	}

	/**
	 * @see com.galtaren.rtdata.DeploymentGroup#setDataServer(com.galtaren.rtdata.server.RTDataServer)
	 */
	public void setDataServer(RTDataServer server) {
		rtDataServer.setValue(server);
	}
	
	/**
	 * Returns the namespace short name followed by the group name.
	 */
	public String getFQName() {
		if (fqName == null){
			// Computed once; example: namespace "NS" and group "G" give "NS.G".
			fqName = super.getNamespace().getShortName() + '.' + getName();
		} 
		return fqName;
	}


	/**
	 * Lazy initialization and access to the deployments collection.
	 */
	Map _getOwnedDeployments() {
		if (ownedDeployments == null) {
			ownedDeployments = new OwnedEntityMapC(this, (Map)deployments.getValue());
		}
		return ownedDeployments;
	}

	public com.galtaren.log.Log getLog(){
		if (this.log == null){
			// Named after the group name alone, unlike getFQName.
			this.log = com.galtaren.log.LogFactory.getLog("com.galtaren.rtdata.deployment." + this.getName());
		}
		return this.log;
	}
	
    /**
     * @see com.galtaren.persistence.Entity#supportsCustomFieldFeature()
     */
    protected boolean supportsCustomFieldFeature(){
      return true;
    }
    
    /**
     * method creates new instance of DeploymentGroupCustomField object.
     */
    public CustomField newCustomField(String aKey, Object aValue) {
        return DeploymentFactory.newDeploymentGroupCustomField(aKey, aValue);
    }

    /**
     * Removes the specified deployment from this group.
     *
     * @param  obj  the deployment to remove.
     * @return the removed object.
     */
    public Object removeDeployment(Deployment obj) {
    	Map dgs = _getOwnedDeployments();
		// Removes by name, so any deployment with that name goes, even if it is a different
		// object.
		return dgs.remove(obj.getName());
    }
}
