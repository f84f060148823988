package com.galtaren.rtdata.deployment;

import com.galtaren.rtdata.Deployment;
import com.galtaren.rtdata.DeploymentGroup;
import com.galtaren.rtdata.HandlerController;
import com.galtaren.rtdata.HandlerDataSourceRef;
import com.galtaren.rtdata.RTDataException;
import com.galtaren.rtdata.RTMessage;
import com.galtaren.rtdata.RTMessageListener;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * A DataSourceRef that listens on a HandlerController in another deployment, found by group,
 * deployment and controller name, and passes each message on as a clone.
 */
public class HandlerDataSourceRefC
    extends DataSourceRefC
    implements HandlerDataSourceRef, RTMessageListener {

    /* The label name of the DeploymentGroup */
    protected String deploymentGroupName;

    /* The label name of the DeploymentC containing the corresponding HandlerController */
    protected String deploymentName;

    /* The label name of the HandlerController */
    protected String controllerName;

    /* Transient Field: RuntimeEntity: Used to cache the HandlerController */
    private transient WeakReference handlerControllerRef = null;

    /* Transient Field: RuntimeEntity: Connection status */
    protected transient boolean connected = false;

    /**
     * Connect to the corresponding HandlerController.
     */
    public void connect() throws Exception {
        // Repeated connect calls are no-ops; a failed lookup leaves connected false.
        if (!this.connected) {
            HandlerController controller = this.getHandlerController();
            controller.addListener(this);
            this.connected = true;
        }
    }

    /**
     * Disconnect from the corresponding HandlerController.
     */
    public void disconnect() {
        // If the controller cannot be resolved, the error is logged and the connected flag is left
        // unchanged.
        HandlerController controller = null;
        try {
            controller = this.getHandlerController();
        } catch (RTDataException e) {
            this.getLog().error("Exception: ", e);
            return;
        }
        controller.removeListener(this);
        this.connected = false;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public String getDeploymentGroupName() {
        return this.deploymentGroupName;
    }

    public String getDeploymentName() {
        return this.deploymentName;
    }

    public String getHandlerControllerName() {
        return this.controllerName;
    }

    /**
     * Set the DeploymentGroup name to which this reference refers to; based on the current deployment 
     *   configuration
     * Note: This may change FQName of the object so all referers of this object need to
     * update themselves since where it was referenced has changed.
     */
    public void setDeploymentGroupName(String deploymentGroupName) {
        this.deploymentGroupName = deploymentGroupName;
    }

    /**
     * Set the Deployment name to which this reference refers to; based on the current deployment 
     *   configuration
     * Note: This may change FQName of the object so all referers of this object need to
     * update themselves since where it was referenced has changed.
     */
    public void setDeploymentName(String deploymentName) {
        this.deploymentName = deploymentName;
    }

    /**
     * Set the name of the HandlerController to which this reference refers to; based on the current deployment 
     *   configuration
     * Note: This may change FQName of the object so all referers of this object need to
     * update themselves since where it was referenced has changed.
     */
    public void setControllerName(String controllerName) {
        this.controllerName = controllerName;
    }

    /**
     * Get the Property Selectors for filtering messages; none are supported here.
     */
    public Map getSelectors() {
        // Callers must handle null; this ref does no filtering.
        return null;
    }

    /**
     * RTMessageListener method: receives the a RTMessage.
     */
    public void onMessage(RTMessage msg) {

        try {
            // Each listener gets its own copy, so changes made downstream do not reach the source
            // controller's message.
            RTMessage clone = (RTMessage) msg.clone();
            this.getNextHandlerController().handle(clone);
        } catch (CloneNotSupportedException e) {
        }
    }

    /**
     * The controller is held weakly so this ref does not keep it alive; once collected, it is
     * looked up again by name.
     */
    protected HandlerController getHandlerController() throws RTDataException {
        if ((this.handlerControllerRef == null)
            || (this.handlerControllerRef.get() == null)) {
            synchronized (this) {
                DeploymentGroup dg =
                    DeploymentManager.getInstance().getDeploymentGroup(
                        this.deploymentGroupName);
                Deployment d = dg.getDeployment(this.deploymentName);
                HandlerController delegate = d.getHandlerController(this.controllerName);
                this.handlerControllerRef = new WeakReference(delegate);
            }
        }
        // The referent is read again after the lookup, so a collection in between can still return
        // null.
        return (HandlerController) this.handlerControllerRef.get();
    }

}
