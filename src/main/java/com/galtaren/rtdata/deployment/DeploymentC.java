/*
 * Models one deployment within a deployment group: handler controllers keyed by name, plus a set
 * of data source references. The persisted containers are wrapped on first use by owned-entity
 * views, and every accessor goes through those views. deploy (and start) walks each reference: it
 * starts the controller tree below it, children before parents, and then connects the reference.
 * stop reverses this: it disconnects the reference first, then stops controllers parent before
 * children.
 */
package com.galtaren.rtdata.deployment;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.OwnedEntityCollectionC;
import com.galtaren.persistence.OwnedEntityMapC;
import com.galtaren.rtdata.DataSourceRef;
import com.galtaren.rtdata.Deployment;
import com.galtaren.rtdata.DeploymentGroup;
import com.galtaren.rtdata.HandlerController;
import com.galtaren.rtdata.RTDataEntityC;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This class is the implementation of the Deployment interface. 
 */

public class DeploymentC extends RTDataEntityC implements Deployment {

	/**
	 * Persisted controllers keyed by controller name; read only through
	 * _getOwnedHandlerControllers.
	 */
	protected ValueHolderInterface handlerControllers = new ValueHolder(new Hashtable());
	/**
	 * Backing store is a HashSet, so deploy and stop visit references in no fixed or insertion
	 * order.
	 */
	protected ValueHolderInterface dataSourceReferences = new ValueHolder(Collections.synchronizedSet(new HashSet()));
	protected ValueHolderInterface deploymentGroup = new ValueHolder(); 
	protected String description = null;
	
	// The maps and collections of child objects. These need to be created on
	// demand which why they are lazy initialized so they will be null unless
	// some access has ocurred resulting in their creation.
	protected transient Map ownedHandlerControllers = null;
	/**
	 * Transient views stay null until first access and are rebuilt on demand when null.
	 */
	protected transient java.util.Collection ownedDataSourceReferences = null;
	
	/**
	 * No-arg constructor.
	 */
	public DeploymentC() {
		super();
	}
	
	/**
	 * @see com.galtaren.rtdata.Deployment#getLog()
	 */
	public Log getLog(){
		if (log == null){
			// Needs namespace and deployment group already set, because getFQName dereferences
			// both.
			Log tmpLog = LogFactory.getLog("com.galtaren.rtdata.deployment."+getFQName());
			log = tmpLog;
		}
		return log;
	}
	
	/**
	 * @see com.galtaren.rtdata.Deployment#getFQName()
	 */
	public String getFQName() {
		if (fqname == null){
			// Namespace short name "NS", group "G1" and deployment "D1" give "NS.G1.D1"; the
			// result is cached, so later renames are not reflected.
			fqname = super.getNamespace().getShortName() + '.'
					+ getDeploymentGroup().getName() + '.' + getName();
		} 
		return fqname;
	}
	
	/**
	 * @see com.galtaren.rtdata.Deployment#getDescription()
	 */
	public String getDescription() {
		return description;
	}
	
	/**
	 * @see com.galtaren.rtdata.Deployment#setDescription(String)
	 */
	public void setDescription(String desc) {
		description = desc;
	}
	
	/**
	 * @see com.galtaren.rtdata.Deployment#getHandlerControllers()
	 */
	public Map getHandlerControllers() {
		Map controllers = _getOwnedHandlerControllers();
		Map map = new HashMap();
		// The copy is made while holding the owned map's lock, so callers get a snapshot whose
		// changes never reach this deployment.
		synchronized(controllers){
			Iterator keySetIt = controllers.keySet().iterator();
			while(keySetIt.hasNext()){
				Object key = keySetIt.next();
				Object value = controllers.get(key);
				map.put(key, value);
			}
		}
		return map;
	}

	/**
	 * @see com.galtaren.rtdata.Deployment#getHandlerController(String)
	 */
	public HandlerController getHandlerController(String name) {
		return (HandlerController)_getOwnedHandlerControllers().get(name);
	}
	
	/**
	 * @see com.galtaren.rtdata.Deployment#addHandlerController(HandlerController)
	 */
	public void addHandlerController(HandlerController controller) {
		// Keyed by name, so a second controller with the same name replaces the first.
		_getOwnedHandlerControllers().put(controller.getName(), controller);
	}
	
	/**
	 * @see com.galtaren.rtdata.Deployment#removeHandlerController(HandlerController)
	 */
	public void removeHandlerController(HandlerController controller) {
		// Removes whatever controller is stored under that name, not necessarily this instance.
		_getOwnedHandlerControllers().remove(controller.getName());
	}

	/**
	 * @see com.galtaren.rtdata.Deployment#deploy()
	 */
	public synchronized void deploy() throws Exception {
		if (getLog().isInfoEnabled()){
			getLog().info("Deploying: " + getFQName());
		}
		// The method is synchronized on this deployment, so deploy, start and stop never
		// interleave for it.
		Collection list = _getOwnedDataSourceReferences();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			DataSourceRef ref = (DataSourceRef) it.next();
			HandlerController controller = ref.getNextHandlerController();
			// Starting the controllers before connect means they are running before the reference
			// connects.
			_startControllerBranch(controller);
			ref.connect();			
		}
	}
	
	/**
	 * Post-order walk: for a chain A to B to C, the start order is C, B, A, so each controller's
	 * successors run before it starts.
	 */
	private void _startControllerBranch(HandlerController controller) {
		List l = controller.getNextControllers();
		Iterator it = l.iterator();
		while (it.hasNext()){
			HandlerController child = (HandlerController)it.next();
			_startControllerBranch(child);
		}
		if (getLog().isInfoEnabled()){
			getLog().info("Starting controller: " + controller.getName());
		}
		controller.start();
	}

	/**
	 * Pre-order walk: for A to B to C, the stop order is A, B, C, so upstream controllers stop
	 * before those they feed.
	 */
	private void _stopControllerBranch(HandlerController controller) {
		if (getLog().isInfoEnabled()){
			getLog().info("Stopping Controller: " + controller.getName());
		}
		controller.stop();		
		List l = controller.getNextControllers();
		Iterator it = l.iterator();
		while (it.hasNext()){
			HandlerController child = (HandlerController)it.next();
			_stopControllerBranch(child);
		}
	}

	/**
	 * @see com.galtaren.rtdata.Deployment#start()
	 */
	public synchronized void start() throws Exception {
		// Reentrant call; this thread already holds the monitor that deploy needs.
		deploy();
	}

	/**
	 * @see com.galtaren.rtdata.Deployment#stop()
	 */
	public synchronized void stop() {
		if (getLog().isInfoEnabled()){
			getLog().info("Stopping Deployment: " + getFQName());
		}
		Collection list = _getOwnedDataSourceReferences();
		Iterator it = list.iterator();
		while (it.hasNext()) {
			DataSourceRef ref = (DataSourceRef) it.next();
			HandlerController controller = ref.getNextHandlerController();
			// Disconnecting first stops new input before the controllers it feeds are stopped.
			ref.disconnect();
			_stopControllerBranch(controller);
		}
	}

	/**
	 * @see com.galtaren.rtdata.Deployment#getDeploymentGroup()
	 */
	public DeploymentGroup getDeploymentGroup() {
		return (DeploymentGroup)deploymentGroup.getValue();
	}

	public Entity getOwner() {
		return getDeploymentGroup();
	}

	public void setOwner(Entity e) {
		// The cast throws for a non-group owner before either the superclass or the holder is
		// updated.
		super.setOwner((DeploymentGroup) e);
		deploymentGroup.setValue(e);
	}

	/**
	 * @see com.galtaren.rtdata.Deployment#addDataSourceRef(com.galtaren.rtdata.DataSourceRef)
	 */
	public void addDataSourceRef(DataSourceRef reference){ 
		_getOwnedDataSourceReferences().add(reference);
	}

	/**
	 * @see com.galtaren.rtdata.Deployment#setDataSourceRef(com.galtaren.rtdata.DataSourceRef)
	 */
	public void setDataSourceRef(DataSourceRef ref){
		// Adds rather than replaces, so repeated calls accumulate references.
		addDataSourceRef(ref);
	}

	/**
	 * @see com.galtaren.rtdata.Deployment#removeDataSourceRef(com.galtaren.rtdata.DataSourceRef)
	 */
	public void removeDataSourceRef(DataSourceRef reference) {
		_getOwnedDataSourceReferences().remove(reference);
	}
    
   /**
    * @see com.galtaren.rtdata.Deployment#getDataSourceReferences()
    */    
    public List getDataSourceReferences() {
		// Returns a fresh list, so callers can change it without affecting this deployment.
		java.util.ArrayList list = new java.util.ArrayList();
		Collection c = _getOwnedDataSourceReferences();
		synchronized(c){
			Iterator it = c.iterator();
			while (it.hasNext()){
				Object o = it.next();
				list.add(o);
			}
		}
		return list;		
    }

   /**
    * @see com.galtaren.rtdata.Deployment#setAllDataSourceReferences(java.util.List)
    */    
    public void setAllDataSourceReferences(List dsReferences) {
		// Existing references are kept; each listed one is added on top.
		Iterator it = dsReferences.iterator();
		while (it.hasNext()) {
			DataSourceRef ref = (DataSourceRef)it.next();
			this.setDataSourceRef(ref);
		}    	 
    }    

	
	/**
	 * Lazy initialization and access to the handlerControllers collection.
	 */
	protected Map _getOwnedHandlerControllers() {
		if (ownedHandlerControllers == null) {
			// The view wraps the persisted Hashtable once; later calls reuse this cached wrapper.
			ownedHandlerControllers = new OwnedEntityMapC(this,
					(Map) handlerControllers.getValue());
		}
		return ownedHandlerControllers;
	}
	
	/**
	 * Lazy initialization and access to the dataSourceReferences collection.
	 */
	protected Collection _getOwnedDataSourceReferences() {
		if (ownedDataSourceReferences == null) {
			// The wrapper is created once over the persisted set and reused on later calls.
			ownedDataSourceReferences = new OwnedEntityCollectionC(this,
					(Collection) dataSourceReferences.getValue());
		}
		return ownedDataSourceReferences;
	}
}
