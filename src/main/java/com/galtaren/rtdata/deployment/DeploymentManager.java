package com.galtaren.rtdata.deployment;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.query.QueryFactory;
import com.galtaren.query.ReferenceDataNotFoundException;
import com.galtaren.rtdata.Deployment;
import com.galtaren.rtdata.DeploymentGroup;
import com.galtaren.rtdata.HandlerController;
import com.galtaren.rtdata.RTDataException;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.xml.XMLConvertor;
import com.galtaren.xml.XMLConvertorFactory;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import org.eclipse.persistence.exceptions.DatabaseException;
import org.eclipse.persistence.exceptions.OptimisticLockException;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * Loads deployment groups from XML resources or the database, saves new ones and
 * looks up deployments and handler controllers by name.
 */
public class DeploymentManager {

	/**
	 * Default log.
	 */
	protected Log log = LogFactory.getLog(getClass());
	
	/**
	 * Singleton instance.
	 */
	private static DeploymentManager singleton = new DeploymentManager();
	
	/**
	 * Map containing DeploymentGroup keyed by names.
	 */
	private Hashtable deploymentGroups = new Hashtable();

	/**
	 * Deployment Thread Group
	 */
	private ThreadGroup deploymentThreadGroup = new ThreadGroup("RTDataThreadGroup");
	
	/**
	 * Gets the singleton instance of this class.
	 * 
	 * @return the singleton instance of this class. 
	 */
	public static DeploymentManager getInstance(){
		return singleton;
	}
	
	private DeploymentManager(){
	}
	
	/**
	 * Load a DeploymentGroup from an XML classpath resource.
	 */
	public DeploymentGroup getDeploymentGroupFromXml(String resource) throws RTDataException{
		
		try{
			if (this.log.isDebugEnabled()){
				this.log.debug("DeploymentManager.getDeploymentGroupFromXml: Loading as resource; " + resource);
			}
			// A missing resource yields null here and fails on the reader; the outer catch turns
			// that into RTDataException.
			InputStream is = this.getClass().getClassLoader().getResourceAsStream(resource);
			XMLConvertor xmlConvertor = XMLConvertorFactory.getXMLConvertor();
			// "Integral" is passed to the converter as the mapping name.
			DeploymentGroup dg = (DeploymentGroup)xmlConvertor.convertFromXML(new InputStreamReader(is),"Integral");
			return dg;
		}catch(Exception e){
			log.error("Exception: ", e);
			throw new RTDataException(e);
		}
	} 

	/**
	 * Save new DeploymentGroup.
	 */
	public void saveNewDeploymentGroup(DeploymentGroup dg){
		IdcTransaction tx;
		// Errors are only logged; the caller gets no exception. On failure the transaction is not
		// released.
		try {
			tx = IdcSessionManager.getInstance().newTransaction();
			UnitOfWork uow = tx.getUOW();
		    uow.registerNewObject(dg);
			uow.commit();
			tx.release();
		} catch (IdcNoSuchObjectException e) {
			log.error("Exception: ", e);
		} catch (DatabaseException e) {
			log.error("Exception: ", e);
		} catch (OptimisticLockException e) {
			log.error("Exception: ", e);
		}
	} 
	
	/**
	 * Load a DeploymentGroup from database; returns null when it does not exist.
	 */
	public DeploymentGroup getDeploymentGroup(String deploymentGroupName) throws RTDataException{
		DeploymentGroup dg = null;
		
		try {
			// The group name is the lookup key; a not-found result becomes null rather than an
			// exception.
			dg = (DeploymentGroup)QueryFactory.getQueryService().find(DeploymentGroupC.class,deploymentGroupName);
			if (this.log.isDebugEnabled()) {
				this.log.debug("DeploymentManager.getDeploymentGroup: Retrieved DeploymentGroup: "+dg);
			}
		}catch(ReferenceDataNotFoundException rdnfe) {
			dg = null;
		}catch(Exception e) {
			throw new RTDataException("Couldnot load DeploymentGroup: "+deploymentGroupName,e);
		}
		
		return dg;
	}

	/**
	 * Gets the deployment based on the input deployment group and deployment name.
	 * 
	 * @param deploymentGroupName 	the name of the deployment group.
	 * @param deploymentName 		the name of the deployment.
	 * 
	 * @return the deployment.
	 * 
	 * @throws RTDataException 	when the deployment not found.
	 */
	public Deployment getDeployment(String deploymentGroupName, String deploymentName) throws RTDataException{
		DeploymentGroup dg = getDeploymentGroup(deploymentGroupName);
		// A missing group and a missing deployment both lead to the same exception.
		Deployment d = dg == null ? null : dg.getDeployment(deploymentName);
		if (d == null){
			throw new RTDataException("Deployment not found: " + deploymentGroupName + '.' + deploymentName);
		}
		return d;
	}

	/**
	 * Gets the handler controller on the input deployment group, deployment name and handler controller name.
	 *
	 * @param deploymentGroupName 	the name of the deployment group.
	 * @param deploymentName 		the name of the deployment.
	 * @param controllerName 		the name of the handler controller.
	 * 
	 * @return the HandlerController.
	 * 
	 * @throws RTDataException 	when the controller not found.
	 */
	public HandlerController getHandlerController(String deploymentGroupName, String deploymentName, String controllerName) 
		throws RTDataException{

		Deployment d = getDeployment(deploymentGroupName, deploymentName);
		HandlerController c = d.getHandlerController(controllerName);
		if (c == null){
			throw new RTDataException("HandlerController not found: " + deploymentGroupName + '.' + deploymentName + '.' + controllerName);
		}
		return c;
	}
	
	public ThreadGroup getDeploymentThreadGroup(){
		return this.deploymentThreadGroup;
	}
}
