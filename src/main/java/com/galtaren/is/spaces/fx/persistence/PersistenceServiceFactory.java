/*
 * Holds one lazily built ISSpacesPersistenceService per purpose (trading, credit, CDQ, user
 * session, staging area), each bound to a metaspace name read from
 * PersistenceServiceConfiguration. Every public static getter forwards to a protected instance
 * method on the shared current object, so putting a subclass instance in current changes what all
 * static getters return. Trading and credit services are built only while integral spaces is
 * enabled on the server MBean; the other three are built on first request whatever that setting.
 */
package com.galtaren.is.spaces.fx.persistence;

import com.galtaren.persistence.spaces.PersistenceServiceConfiguration;
import com.galtaren.spaces.Metaspaces;
import com.galtaren.system.configuration.ConfigurationFactory;

public class PersistenceServiceFactory {
    /**
     * Shared instance all static getters go through; it is protected and not final, so a subclass
     * can replace it.
     */
    protected static PersistenceServiceFactory current = new PersistenceServiceFactory();

    private ISSpacesPersistenceService isSpacesPersistenceService;
    private ISSpacesPersistenceService creditPersistenceService;
    private ISSpacesPersistenceService cdqPersistenceService;
    private ISSpacesPersistenceService userSessionPersistenceService;
    private ISSpacesPersistenceService stagingAreaPersistenceService;

    public static String getTradingMetaspaceName() {
        return current._getTradingMetaspaceName();
    }
    
    protected String _getTradingMetaspaceName() {
        return PersistenceServiceConfiguration.getTradingMetaspaceName();
    }
    
    public static String getCreditMetaspaceName() {
        return current._getCreditMetaspaceName();
    }
    
    protected String _getCreditMetaspaceName() {
        return PersistenceServiceConfiguration.getCreditMetaspaceName();
    }

    public static String getCDQMetaspaceName() {
        return current._getCDQMetaspaceName();
    }
    
    protected String _getCDQMetaspaceName() {
        return PersistenceServiceConfiguration.getCDQMetaspaceName();
    }

    public static String getUserSessionMetaspaceName() {
        return current._getUserSessionMetaspaceName();
    }
    
    protected String _getUserSessionMetaspaceName() {
        return PersistenceServiceConfiguration.getUserSessionMetaspaceName();
    }
    
    public static String getStagingAreaMetaspaceName() {
        return current._getStagingAreaMetaspaceName();
    }
    
    protected String _getStagingAreaMetaspaceName() {
        return PersistenceServiceConfiguration.getStagingAreaMetaspaceName();
    }

    public static ISSpacesPersistenceService getISSpacesPersistenceService() {
        return current._getISSpacesPersistenceService();
    }
    
    /**
     * Builds the service at most once per factory, checking again inside the lock so concurrent
     * first callers create only one. When spaces are disabled the field is returned as it stands:
     * null if never built, or the earlier instance if the flag was on at some previous call.
     */
    protected ISSpacesPersistenceService _getISSpacesPersistenceService() {
        if(ConfigurationFactory.getServerMBean().isIntegralSpacesEnabled() && isSpacesPersistenceService == null) {
            synchronized (this) {
                if(isSpacesPersistenceService == null) {
                    // Uses the static name getter, so the name comes from current's method even
                    // when this is another instance.
                    isSpacesPersistenceService = new ISSpacesPersistenceService(Metaspaces.getInstance(),
                    		getTradingMetaspaceName());
                }
            }
        }
        return isSpacesPersistenceService;
    }

    public static ISSpacesPersistenceService getCreditPersistenceService() {
        return current._getCreditPersistenceService();
    }
    
	protected ISSpacesPersistenceService _getCreditPersistenceService() {
		// Same enable-flag check and one-time build as the trading service, bound to the credit
		// metaspace name.
		if (ConfigurationFactory.getServerMBean().isIntegralSpacesEnabled() && creditPersistenceService == null) {
			synchronized (this) {
				if (creditPersistenceService == null) {
					creditPersistenceService = new ISSpacesPersistenceService(Metaspaces.getInstance(),
							getCreditMetaspaceName());
				}
			}
		}
		return creditPersistenceService;
	}

    public static ISSpacesPersistenceService getCDQPersistenceService() {
        return current._getCDQPersistenceService();
    }
    
    protected ISSpacesPersistenceService _getCDQPersistenceService() {
        // No enable-flag check: the CDQ service is created on first request regardless of the
        // server setting.
        if(cdqPersistenceService == null) {
            synchronized (this) {
                if(cdqPersistenceService == null) {
                    cdqPersistenceService = new ISSpacesPersistenceService(Metaspaces.getInstance(),
                    		getCDQMetaspaceName());
                }
            }
        }
        return cdqPersistenceService;
    }

    public static ISSpacesPersistenceService getUserSessionPersistenceService() {
        return current._getUserSessionPersistenceService();
    }
    
    protected ISSpacesPersistenceService _getUserSessionPersistenceService() {
        // No enable-flag check, as for CDQ; built once on first request.
        if(userSessionPersistenceService == null) {
            synchronized (this) {
                if(userSessionPersistenceService == null) {
                    userSessionPersistenceService = new ISSpacesPersistenceService(Metaspaces.getInstance(),
                    		getUserSessionMetaspaceName());
                }
            }
        }
        return userSessionPersistenceService;
    }

    public static ISSpacesPersistenceService getStagingAreaPersistenceService() {
        return current._getStagingAreaPersistenceService();
    }
    
    protected ISSpacesPersistenceService _getStagingAreaPersistenceService() {
        // No enable-flag check, as for CDQ; built once on first request.
        if(stagingAreaPersistenceService == null) {
            synchronized (this) {
                if(stagingAreaPersistenceService == null) {
                    stagingAreaPersistenceService = new ISSpacesPersistenceService(Metaspaces.getInstance(),
                    		getStagingAreaMetaspaceName());
                }
            }
        }
        return stagingAreaPersistenceService;
    }

}
