/*
 * Abstract base for references that feed data into a deployment. It keeps its owning deployment
 * and the first handler controller it feeds in persistence value holders. setOwner accepts only a
 * Deployment, and the logger is created lazily under the runtime class name.
 */
package com.galtaren.rtdata.deployment;

import com.galtaren.persistence.Entity;
import com.galtaren.rtdata.DataSourceRef;
import com.galtaren.rtdata.Deployment;
import com.galtaren.rtdata.HandlerController;
import com.galtaren.rtdata.RTDataEntityC;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * This is the implementation of DataSourceRef. It implements the DataSourceRef.
 */

public abstract class DataSourceRefC extends RTDataEntityC implements
		DataSourceRef {

	/**
	 * The deployment to which this DataSourceRef is added.
	 */
	protected ValueHolderInterface deployment;

	/**
	 * Holds the first handler controller fed by this reference; DeploymentC starts and stops the
	 * controller tree from here.
	 */
	protected ValueHolderInterface handlerController;

	public DataSourceRefC() {
		super();
		// Both holders start empty, so the getters return null until a value is set instead of
		// failing.
		deployment = new ValueHolder();
		handlerController = new ValueHolder();
	}

	/**
	 * Overridden method; delegates to the superclass.
	 */
	public void resetTransients() {
		super.resetTransients();
	}

	public String getFQName(){
		// Uses the runtime class, so each concrete subclass reports and logs under its own name.
		return this.getClass().getName();
	}
	
	/**
	 * @see com.galtaren.rtdata.DataSourceRef#getDeployment()
	 */
	public Deployment getDeployment() {
		return (Deployment) getOwner();
	}

	public Entity getOwner() {
		return (Entity) deployment.getValue();
	}

	public void setOwner(Entity e) {
		// The cast throws ClassCastException for a non-Deployment owner before the superclass is
		// told, so both records stay consistent.
		deployment.setValue((Deployment) e);
		super.setOwner(e);
	}
	
	public com.galtaren.log.Log getLog(){
		if (this.log == null){
			// Built once on first use and cached for later calls.
			this.log = com.galtaren.log.LogFactory.getLog(getFQName());
		}
		return this.log;
	}
	
    /**
     * @see com.galtaren.rtdata.HandlerController#setNextHandlerController(com.galtaren.rtdata.HandlerController)
     */
    public void setNextHandlerController(HandlerController controller){
    	this.handlerController.setValue(controller);
    }

    /**
     * @see com.galtaren.rtdata.HandlerController#getNextHandlerController()
     */
    public HandlerController getNextHandlerController(){
    	// Null until setNextHandlerController has been called.
    	return (HandlerController)this.handlerController.getValue();
    }
    
}
