package com.galtaren.rtdata.deployment;

import com.galtaren.persistence.CustomField;
import com.galtaren.rtdata.Deployment;
import com.galtaren.rtdata.DeploymentGroup;
import com.galtaren.rtdata.ExternalDataSourceRef;
import com.galtaren.rtdata.HandlerController;
import com.galtaren.rtdata.HandlerDataSourceRef;
import com.galtaren.rtdata.RTDataException;
import com.galtaren.rtdata.datasource.DataSourceManager;
import com.galtaren.rtdata.datasource.DataSourceNotFoundException;

public class DeploymentFactory {

	/**
	 * Created eagerly when the class loads; the private constructor keeps it the only instance.
	 */
	private static DeploymentFactory singleton = new DeploymentFactory();

	public static DeploymentFactory getInstance(){
		return singleton;
	}
	
	private DeploymentFactory() {
	}

	public Deployment newDeployment(){
		return new DeploymentC();
	}
	
	public DeploymentGroup newDeploymentGroup(){
		return new DeploymentGroupC();
	}
	
	/**
	 * Throws DataSourceNotFoundException before any reference is built, so no reference exists for
	 * an unknown source.
	 */
	public ExternalDataSourceRef newExternalDsRef(String externalDataSourceName)
		throws DataSourceNotFoundException{
		// Fails with DataSourceNotFoundException if no such data source exists.
		DataSourceManager.getInstance().getDataSource(externalDataSourceName);
		ExternalDataSourceRef dsRef = new ExternalDataSourceRefC();
		// Name and data source name are the same string.
		dsRef.setName(externalDataSourceName);
		dsRef.setDataSourceName(externalDataSourceName);
		return dsRef;
	}
	
	public HandlerDataSourceRef newHandlerDataSourceRef(String deploymentGroup, String deployment, String handlerController)
		throws RTDataException{
		// Throws RTDataException when the group, deployment or controller is missing, so a
		// reference is built only for an existing controller.
		HandlerController controller = DeploymentManager.getInstance().getHandlerController(deploymentGroup, deployment, handlerController);
		HandlerDataSourceRef ref = new HandlerDataSourceRefC();
		ref.setDeploymentGroupName(deploymentGroup);
		ref.setDeploymentName(deployment);
		ref.setControllerName(handlerController);
		// The reference takes the name of the controller found by the lookup.
		ref.setName(controller.getName());
		return ref;
	}
	
	public CustomField newDeploymentCustomField(){
		return new DeploymentCustomFieldC();
	}
	
	public CustomField newDeploymentCustomField(String key, Object value){
		return new DeploymentCustomFieldC(key,value);
	}
	
	//======================== START CUSTOMFIELD CONFIGURATION METHODS ===============================
	  /**
	   * method returns properly configured new instance of a DeploymentGroupCustomField object.
	   * @return newly created instance of DeploymentGroupCustomField object.
	   */
	  protected CustomField _newDeploymentGroupCustomField() {
	    return new DeploymentGroupCustomFieldC();
	  }

	  public static CustomField newDeploymentGroupCustomField() {
	    // The static entry points go through the singleton so subclasses can override the
	    // protected creators.
	    return singleton._newDeploymentGroupCustomField();
	  }
	  
	  /**
	   * Requests new instance of a DeploymentGroupCustomField object
	   * @param aKey A key value to assign to this object.
	   * @param aValue A value to assign to this object.
	   * @return newly created instance of a DeploymentGroupCustomField object.
	   */
	  protected CustomField _newDeploymentGroupCustomField(String aKey, Object aValue) {
	    return new DeploymentGroupCustomFieldC(aKey, aValue);
	  }

	  /**
	   * Requests new instance of a DeploymentGroupCustomField object
	   * @param aKey A key value to assign to this object.
	   * @param aValue A value to assign to this object.
	   * @return newly created instance of a DeploymentGroupCustomField object.
	   */
	  public static CustomField newDeploymentGroupCustomField(String aKey, Object aValue) {
	    return singleton._newDeploymentGroupCustomField(aKey, aValue);
	  }
	//======================== END CUSTOMFIELD CONFIGURATION METHODS ===============================

}
