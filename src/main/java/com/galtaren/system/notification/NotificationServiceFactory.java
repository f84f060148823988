/*
 * Hands out NotificationService references through one static instance, choosing a remote bean or
 * the local one by the notification configuration's remote flag, which is checked on every call.
 * For remote use, a property string is read as server type, URL and JNDI name, split on "|". The
 * server type selects a client initial-context factory class, an EjbProxy looks up the home by the
 * JNDI name, and create() gives the remote object. The no-argument lookup takes the string from
 * configuration and keeps a single result in a field, while the string-argument lookup keeps one
 * result per string in a synchronized map. Failures are logged and returned as null rather than
 * thrown.
 */
package com.galtaren.system.notification;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.system.configuration.ConfigurationFactory;
import com.galtaren.system.notification.configuration.NotificationConfigurationFactory;
import com.galtaren.system.notification.configuration.NotificationConfigurationMBean;
import com.galtaren.system.notification.ejb.NotificationService;
import com.galtaren.system.notification.ejb.NotificationServiceHome;
import com.galtaren.util.EjbFactory;
import com.galtaren.util.EjbProxy;
import com.galtaren.util.IdcUtilC;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;

public class NotificationServiceFactory {

    private NotificationConfigurationMBean notificationConfigMBean	=	NotificationConfigurationFactory.getNotificationConfigurationMBean();
    protected String serverType = null;
    protected String beanJndiName =null;
    protected String url = null;
    /**
     * Set only after a successful create() in the no-argument lookup. While it is null, each call
     * repeats the whole lookup; once set, it is returned without reading the configured properties
     * again.
     */
    protected NotificationService remoteNotificationService = null;
    /**
     * Keyed by the raw property string, so only an identical string gets a cache hit, and only
     * references whose create() succeeded are stored.
     */
    protected Map<String,NotificationService> remoteNotificationServiceCache = Collections.synchronizedMap(new HashMap<String,NotificationService>(5));//remote services keyed by their property string
    private Log	log														=	LogFactory.getLog(this.getClass());	
    /**
     * Created during class initialization; the private constructor stops any other instance, and
     * both static getNotificationService methods delegate to it.
     */
    protected static NotificationServiceFactory current	= new NotificationServiceFactory();
    
    /**
     * Private constructor to control the creation of factory instances.
     */
    private NotificationServiceFactory() {
    }
    
    /**
     * Returns the notification service, remote or local depending on configuration.
     * @return notification service, or null if it could not be obtained
     */
    public static NotificationService getNotificationService() {        
        return current._getNotificationService();                
    }
    
    protected NotificationService _getNotificationService() {
    	try{
	    	if(notificationConfigMBean.isRemoteNotificationService()) {
	    		if(remoteNotificationService == null) {
		    		// At least three parts are needed, in the order server type, URL, JNDI name;
		    		// with fewer, prop.get throws and the catch below logs the error and returns
		    		// null.
		    		List prop = IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(notificationConfigMBean.getRemoteNotificationServiceProperties(),"|"));
		    		serverType = (String)prop.get(0);
		    		url = (String)prop.get(1);
		    		beanJndiName = (String)prop.get(2);    		
		    		
		    		// A server type with no client context factory class ends the lookup with null
		    		// before anything is stored, so the next call tries again.
		    		String contextClass = ConfigurationFactory.getServerMBean().getInitialContextFactoryClassForClient(serverType);
		    		if(contextClass == null) {
		    			log.error("NotificationServerFactory._getNotificationService.ERROR : unknown server type " + serverType + " specified");	    			
		    			return null;
		    		}
		            EjbProxy proxy = new EjbProxy(contextClass, url);
		            NotificationServiceHome nsHome = (NotificationServiceHome) proxy.getHome(beanJndiName);
		            
					remoteNotificationService = nsHome.create();	    		
	    		}
				return remoteNotificationService;
	    	} else {
	    		// Local mode asks EjbFactory for the bean by name on each call, with no caching
	    		// here.
	    		return (NotificationService) EjbFactory.getObject("NotificationService");			    		
	    	}    	
	    }catch(Exception e){
	    	log.error("NotificationServiceFactory._getNotificationService.ERROR : Error getting notification service. Remote : " + notificationConfigMBean.isRemoteNotificationService(), e);	    			
	    }
	    
	    return null;
    }
    
    /**
     * Wrapper, see _getNotificationService(String)
     * @param propString serverType|url|jndiName of the remote service
     */
    public static NotificationService getNotificationService(String propString) {        
        return current._getNotificationService(propString);                
    }
    
    
    /**
     * Returns the local notification service bean.
     */
    public static NotificationService getLocalNotificationService() {         
    	return (NotificationService) EjbFactory.getObject("NotificationService");
    }
    
    
    /**
     * Each distinct property string gets its own remote reference, created once and then served
     * from the cache; in local mode the argument is ignored.
     */
    protected NotificationService _getNotificationService(String remoteNotificationServiceProperties) {
    	try{
	    	if(notificationConfigMBean.isRemoteNotificationService()) {
	    		NotificationService _remoteNotificationService = null;
	    		
	    		if(log.isDebugEnabled())
	    			log.debug("NotificationServerFactory._getNotificationService : Getting remote NotificationService for "  + remoteNotificationServiceProperties);	
	    		
	    		// A null string skips the cache and goes straight to parsing.
	    		if(null != remoteNotificationServiceProperties) {
	    			_remoteNotificationService = remoteNotificationServiceCache.get(remoteNotificationServiceProperties);
	    		}
	    		
	    		if(_remoteNotificationService == null) {
	    			
		    		List prop = IdcUtilC.arrayAsArrayList(IdcUtilC.getSubstring(remoteNotificationServiceProperties,"|"));
		    		
		    		// Locals, not the shared fields of the no-argument lookup, so a lookup of
		    		// another server at the same time can't change them.
		    		String serverType = (String)prop.get(0);
		    		String url = (String)prop.get(1);
		    		String beanJndiName = (String)prop.get(2);
		    		
		    		String contextClass = ConfigurationFactory.getServerMBean().getInitialContextFactoryClassForClient(serverType);
		    		if(contextClass == null) {
		    			log.error("NotificationServerFactory._getNotificationService.ERROR : unknown server type " + serverType + " specified");	    			
		    			return null;
		    		}
		     
		            EjbProxy proxy = new EjbProxy(contextClass, url);
		            NotificationServiceHome nsHome = (NotificationServiceHome) proxy.getHome(beanJndiName);
		            
		            _remoteNotificationService = nsHome.create();
		            
		            // Reached only after create() succeeds, so a failed lookup leaves no entry and
		            // is retried on the next call.
		            remoteNotificationServiceCache.put(remoteNotificationServiceProperties, _remoteNotificationService);
	    		}
	    		return _remoteNotificationService;
	    	} else {
	    		return (NotificationService) EjbFactory.getObject("NotificationService");			    		
	    	}    	
	    }
    	catch(EJBException ex){
	    	
	    	//Remote service unavailable - just log a warning and return null
    		log.warn(new StringBuilder(200).append("NotificationServiceFactory._getNotificationService.WARN : Unable to get remote notification service.")
    				.append(" url=").append(remoteNotificationServiceProperties).append(",ex.message=").append(ex.getMessage()).toString());
	    	return null;		    	
	    }
    
    	catch(Exception e){
    		// Covers every other failure, such as a property string with too few parts or a
    		// CreateException from create(), and logs it together with the target string.
    		log.error("NotificationServiceFactory._getNotificationService.ERROR : Error getting notification service. Remote : " + notificationConfigMBean.isRemoteNotificationService() + " Remote Server - " + remoteNotificationServiceProperties , e);
    		return null;	    			
    	}
	    
    }
}
