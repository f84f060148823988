package com.galtaren.cas;

import com.galtaren.cas.config.CASMBeanC;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.security.CryptC;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The CAS Client class. All token related hits to CAS go through this client which has local caches.
 */
public class CASClient {

	/**
	 * Separator used in authentication token.
	 */
	private final static char AUTH_TOKEN_SEPARATOR = '~';
	
	/** Our logger. */
    private static final Log LOGGER = LogFactory.getLog(CASClient.class);

    /** The 'real' CAS service. */
    private static final CommonAuthenticationService ourCasService = CommonAuthenticationServiceC.getInstance();

    /** User to the current valid auth token they have. */
    private final ConcurrentMap<User, AuthToken> myUserToValidTokens = new ConcurrentHashMap<User, AuthToken>();

    /** User to the current invalid auth tokens we know about. */
    private final ConcurrentMap<User, String> myUserToInvalidTokenId = new ConcurrentHashMap<User, String>();

    /**
     * Singleton container.
     */
    private static class SingletonContainer {

        /** The instance. */
        private static final CASClient instance = new CASClient();
    }

    /**
     * Get the singleton.
     *
     * @return the CASClient.
     */
    public static CASClient getInstance() {
        return SingletonContainer.instance;
    }

    /**
     * Private ctor.
     */
    private CASClient() {
        // The executor is never kept or shut down, so the cleaner runs for the life of the
        // process. The first run waits 60000 ms; after that the configured interval applies
        // between runs.
        Executors.newScheduledThreadPool(1).scheduleWithFixedDelay(new CacheCleaner(),
            // Wait 1 minute and then clean up the cache periodically
            60000, CASMBeanC.getInstance().getTokenCacheCleanerInterval(), TimeUnit.MILLISECONDS);
    }

    /**
     * Is the given (encrypted) auth token valid?
     *
     * @param encToken the encrypted token.
     * @return true iff the token is valid
     */
    public boolean isTokenValid(final String encToken) {
        return isTokenValid(encToken, Collections.EMPTY_LIST);
    }

    /**
     *
     * Is the given (encrypted) auth token valid?
     *
     * @param encToken the encrypted token.
     * @param cleanUpHandlers the clean up handlers to invoke if the token becomes invalid.
     *
     * @return true iff the token is valid
     */
    public boolean isTokenValid(final String encToken, final List<CleanUpHandler> cleanUpHandlers) {
        try {
            // Decryption or parsing may throw on a malformed token; the catch below turns that
            // into false.
            final String decryptedToken = CryptC.decryptURLSafeString(encToken);
            final User user = AuthToken.parseUser(decryptedToken);

            if (user == null)
            {
                LOGGER.warn("User couldn't be found for token: " + decryptedToken);
                return false;
            }

            final long expiryTime = AuthToken.parseExpiryTime(decryptedToken);
            // Expiry is parsed even when the check is off, so a token with no number after its
            // last '~' still fails in the catch.
            if(CASMBeanC.getInstance().isTokenExpiryEnabled())
            {
	            if (AuthToken.isExpiredToken(expiryTime)) {
	                LOGGER.warn("Token is expired: " + decryptedToken);
	                return false;
	            }
            }
            AuthToken authToken = myUserToValidTokens.get(user);
            // A differing token for a known user is checked against the invalid caches before it
            // replaces the cached one, so a token already logged out cannot come back.
            if (authToken == null || !decryptedToken.equals(authToken.myToken)) {
                if (isInvalidToken(user, decryptedToken)) {
                    LOGGER.warn("Token is invalid:" + decryptedToken);
                    return false;
                } else {
                    authToken = new AuthToken(user, expiryTime, decryptedToken);
                    myUserToValidTokens.put(user, authToken);
                }
            } else {
                // Same token string as the cached one, so only the stored fields are refreshed and
                // the registered handlers are kept.
                authToken.myExpiryTime = expiryTime;
                authToken.myToken = decryptedToken;
            }

            // Add (new) local cleanup handlers
            authToken.registerCleanUpHandlers(cleanUpHandlers);

            // "login" the user for the request
            IdcSessionContext sessCtxt = IdcSessionManager.getInstance().getSessionContext(user);
            // Side effect: a true result also binds the user's session context to the current
            // thread.
            IdcSessionManager.getInstance().setSessionContext(sessCtxt);

            return true;
        } catch (Exception e) {
            LOGGER.error("Exception while validating the token ", e);
            return false;
        }
    }

    /**
     *
     * Query whether the given token is invalid for the given user.
     *
     * @param user the user.
     * @param decryptToken the (decrypted) token.
     *
     * @return true iff we think the token is invalid.
     */
    private boolean isInvalidToken(final User user, String decryptToken) {
        // Only the latest invalid token per user is held locally. Any other token goes to the
        // central store, which answers invalid when it cannot be reached.
        String existTokenId = myUserToInvalidTokenId.get(user);
        if (existTokenId != null && decryptToken.equals(existTokenId)) {
            return true;
        }

        // Check the 'real' CAS store for invalid token
        if (!ourCasService.isTokenValidInSpaces(decryptToken)) {
            return true;
        }

        return false;
    }

    /**
     * Notifies us that a token has become invalid.
     *
     * @param decryptedToken the token to review.
     */
    public void invalidateToken(final String decryptedToken) {
        // parseUser may return null, and the put into the concurrent map below would then throw.
        final User user = AuthToken.parseUser(decryptedToken);
        invalidateToken(user, decryptedToken);
    }

    /**
     * Treat the given token as invalid.
     *
     * @param user the user.
     * @param decryptToken the (decrypted) token.
     */
    private void invalidateToken(final User user, String decryptToken)
    {
        // The token is recorded as invalid before the cached entry is removed, so a check running
        // at the same time cannot re-add it as valid.
        myUserToInvalidTokenId.put(user, decryptToken);
        AuthToken authToken = myUserToValidTokens.get(user);
        if (authToken != null && authToken.getToken().equals(decryptToken)) {
            // The two-argument remove drops the entry only if it still maps to this same
            // AuthToken, so a newer one put in by another thread survives.
            myUserToValidTokens.remove(user, authToken);
            authToken.launchCleanUpFlow();
        }
    }

    /**
     * This stores the token and corresponding user information.
     */
    public static class AuthToken {
        /** The user. */
        private final User myUser;

        /** The expiry time. */
        private long myExpiryTime;

        /** The token. */
        private String myToken;

        /** The clean up handlers to invoke if the token becomes invalid. */
        private final List<CleanUpHandler> myCleanUpHandlers;

        /**
         *
         * ctor.
         *
         * @param user the user.
         * @param expiryTime the expiry time.
         * @param decryptedToken the token.
         */
        public AuthToken(final User user, final long expiryTime, final String decryptedToken) {
            myUser = user;
            myExpiryTime = expiryTime;
            myToken = decryptedToken;
            myCleanUpHandlers = new CopyOnWriteArrayList<CASClient.CleanUpHandler>();
        }

        /**
         * Is the expiry time is passed?
         *
         * @param expiryTime the expiry time.
         * @return true iff it's passed.
         */
        public static boolean isExpiredToken(final long expiryTime) {
            return System.currentTimeMillis() > expiryTime;
        }

        /**
         *
         * Add clean up handlers.
         *
         * @param cleanUpHandlers the clean up handlers to add to this token's handlers.
         *
         */
        public void registerCleanUpHandlers(final List<CleanUpHandler> cleanUpHandlers) {
            if (cleanUpHandlers != null && !cleanUpHandlers.isEmpty()) {
                myCleanUpHandlers.addAll(cleanUpHandlers);
            }
        }

        /**
         * Clean up the (local) cache for this token.
         */
        public void launchCleanUpFlow() {
        	// The copy into a set runs each distinct handler once, even if it was registered many
        	// times, and lets the list be cleared after the loop.
        	Set<CleanUpHandler> cleanUpHandlers = new HashSet<CleanUpHandler>(getCleanUpHandlers());
            for (CleanUpHandler handler : cleanUpHandlers) {
                if (handler.shouldRun()) {
                    handler.cleanUp(myToken);
                }
            }
            myCleanUpHandlers.clear();
        }

        /**
         *
         * Get the user from an (unencrypted) token.
         *
         * @param decryptedToken token to review.
         * @return the user.
         */
        public static User parseUser(final String decryptedToken) {
            // The user id is the text before the first '~'. With no '~', indexOf is -1 and
            // substring throws.
            String userId = decryptedToken.substring(0, decryptedToken.indexOf(AUTH_TOKEN_SEPARATOR));
            User user = UserFactory.getUser(userId);
            if (user == null)
            {
                LOGGER.warn("Couldn't find the user for user id: " + userId);
            }
            return user;
        }

        /**
         * Get the expiry time of a token.
         *
         * @param decryptedToken token to review.
         * @return the expiry time (in millis).
         */
        public static long parseExpiryTime(final String decryptedToken) {
          // The expiry is the text after the last '~'; for example "u~h~v~1700" gives 1700.
          return Long.valueOf(decryptedToken.substring(decryptedToken
              .lastIndexOf(AUTH_TOKEN_SEPARATOR) + 1));
        }

        /**
         * Get the API version of a token.
         *
         * @param decryptedToken token to review.
         *
         * @return the API version.
         */
        public static String parseApiVersion(final String decryptedToken) {
            // The version is the field between the last two '~'. For "u~h~v~1700" the result is
            // "v"; with fewer than two separators the result is null.
            int lastAuthTokenSepInx = decryptedToken.lastIndexOf(AUTH_TOKEN_SEPARATOR);
            for (int i = lastAuthTokenSepInx - 1; i >= 0; i--) {
                if (decryptedToken.charAt(i) == AUTH_TOKEN_SEPARATOR) {
                    return decryptedToken.substring(i + 1, lastAuthTokenSepInx);
                }
            }

            return null;
        }

        /**
         * @return the (unencrypted) token.
         */
        public String getToken() {
            return myToken;
        }

        /**
         * @return the local cleanup handlers.
         */
        public List<CleanUpHandler> getCleanUpHandlers() {
            return myCleanUpHandlers;
        }
    }

    /**
     * This class periodically cleans up the CAS cache
     * for different users.
     */
    private class CacheCleaner implements Runnable {

    	/** last query time. */
    	private volatile long lastQueryTimeMs = -1L;
    	
        /**
         * Clean up the cache.
         */
        @Override
        public void run() {
        	// When SSO is off, neither the expired tokens nor the invalid list are refreshed.
        	if(!CASMBeanC.getInstance().isCasClientSSOEnabled()) return;

            // Clean up expired tokens
            Iterator<Map.Entry<User, AuthToken>> itr = myUserToValidTokens.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<User, AuthToken> entry = itr.next();
                User user = entry.getKey();
                AuthToken authToken = entry.getValue();
                if (AuthToken.isExpiredToken(authToken.myExpiryTime)) {
                    itr.remove();
                    // The user's invalid-token entry is dropped as well, since an expired token is
                    // rejected by the expiry check anyway.
                    myUserToInvalidTokenId.remove(user);
                }
            }
            // On the first run the value is null, so every invalid token is fetched. Later runs
            // ask only for those newer than the last call.
            Date lastQueryTime = lastQueryTimeMs == -1 ?
            		null : new Date(lastQueryTimeMs);
            // The time is taken before the query, so tokens written while the query runs are
            // picked up again next time instead of lost.
            long queryStartMs = System.currentTimeMillis();
            try {
                List<AuthenticationToken> authenticationTokens = ourCasService.getAllInvalidTokens(lastQueryTime);
                lastQueryTimeMs = queryStartMs;
                invalidateTokens(authenticationTokens);
            } catch (Exception e) {
                LOGGER.error("Exception while refreshing the invalid tokens ", e);
            }
        }

        /**
         *
         * Invalidate the given tokens.
         *
         * @param authenticationTokens the tokens.
         */
        private void invalidateTokens(List<AuthenticationToken> authenticationTokens) {
            // Tokens already known as invalid are skipped. For one user the last token in the list
            // is kept, so only one invalidation runs per user.
            Map<User, String> newUserToInvalidTokenId = new HashMap<User, String>();
            for (AuthenticationToken token : authenticationTokens) {
                String tokenId = token.get_id();
                User user = AuthToken.parseUser(tokenId);
                if (user == null) {
                    continue;
                }

                String existTokenId = myUserToInvalidTokenId.get(user);
                if (existTokenId != null && existTokenId.equals(tokenId)) {
                    continue;
                } else {
                    newUserToInvalidTokenId.put(user, tokenId);
                }
            }

            for (Map.Entry<User, String> entrySet : newUserToInvalidTokenId.entrySet()) {
                User user = entrySet.getKey();
                String tokenId = entrySet.getValue();
                invalidateToken(user, tokenId);
            }
        }
    }

    /**
     * Interface for clean up handlers.
     */
    public interface CleanUpHandler {
        /**
         * Perform the cleanup.
         *
         * @param decryptedToken the token to cleanup.
         */
        void cleanUp(final String decryptedToken);

        /**
         * Should this handler be run?
         *
         * @return true iff it should be run.
         */
        boolean shouldRun();
    }
}
