/*
 * Supplies the metaspace name for each persistence area as a fixed string. Each public static
 * getter forwards to a private instance method on the shared object held in current. Those methods
 * are private, so they cannot be overridden, and replacing current with a subclass instance would
 * not change any returned name.
 */
package com.galtaren.persistence.spaces;

/**
 * Provides the metaspace names used by the persistence layer.
 * 
 * Only the get methods are externalized.
 * 
 * The static accessors delegate to a single shared instance.
 */
public class PersistenceServiceConfiguration {

	    private static  final String TRADING_METASPACE_NAME = "TRADING";
	    
        private static final String CREDIT_METASPACE_NAME = "CREDIT";
        private static final String CDQ_METASPACE_NAME = "CDQ";
        private static final String USER_SESSION_METASPACE_NAME = "USERSESSION";
        private static final String STAGING_AREA_METASPACE_NAME = "STAGINGAREA";

        /** The singleton instance. */
		protected static PersistenceServiceConfiguration current = new PersistenceServiceConfiguration();
        

		public PersistenceServiceConfiguration() {
		}
	
		/**
		 * Resolves the name through current, so a null current would throw NullPointerException
		 * for this getter and each of the others.
		 */
		public static String getTradingMetaspaceName() {
			return current._getTradingMetaspaceName();
		}

        public static String getCreditMetaspaceName() {
            return current._getCreditMetaspaceName();
        }

        public static String getCDQMetaspaceName() {
            return current._getCDQMetaspaceName();
        }
        
        public static String getUserSessionMetaspaceName() {
            return current._getUserSessionMetaspaceName();
        }

        public static String getStagingAreaMetaspaceName() {
            return current._getStagingAreaMetaspaceName();
        }
    //--------------- The implementation methods ------------------        
		private String _getTradingMetaspaceName() {
			return PersistenceServiceConfiguration.TRADING_METASPACE_NAME;
		}

        private String _getCreditMetaspaceName() {
            return PersistenceServiceConfiguration.CREDIT_METASPACE_NAME;
        }
        private String _getCDQMetaspaceName() {
            return PersistenceServiceConfiguration.CDQ_METASPACE_NAME;
        }
        private String _getUserSessionMetaspaceName() {
            // This returns a literal equal to USER_SESSION_METASPACE_NAME rather than the
            // constant, so changing the constant alone would not change this result.
            return "USERSESSION";
        }

        private String _getStagingAreaMetaspaceName() {
            // This returns a literal rather than STAGING_AREA_METASPACE_NAME, so the two must be
            // kept in step by hand.
            return "STAGINGAREA";
        }
		
	    
}
