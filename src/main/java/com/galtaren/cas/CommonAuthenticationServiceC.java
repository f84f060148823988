package com.galtaren.cas;

import com.galtaren.cas.config.CASMBeanC;
import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.spaces.fx.persistence.ISSpacesPersistenceService;
import com.galtaren.is.spaces.fx.persistence.PersistenceServiceFactory;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.ErrorMessage;
import com.galtaren.security.CryptC;
import com.galtaren.spaces.ApplicationSpaceEvent;
import com.galtaren.spaces.Metaspace;
import com.galtaren.spaces.QueryBuilder;
import com.galtaren.spaces.spi.CriteriaSet;
import com.galtaren.user.User;
import com.galtaren.user.UserFactory;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Central Authentication Service (CAS). Spaces used as central store for tokens and used inverted
 * index to invalidate tokens. It generates new tokens, validate existing ones and invalidating
 * existing tokens in spaces.
 */
public class CommonAuthenticationServiceC implements CommonAuthenticationService {

	/**
	 * This must match the separator CASClient uses when it parses tokens.
	 */
	private static final char AUTH_TOKEN_SEPARATOR = '~';
    private final ISSpacesPersistenceService persistenceService = PersistenceServiceFactory
        .getUserSessionPersistenceService();

	private static class SingletonContainer {
		private static final CommonAuthenticationServiceC instance = new CommonAuthenticationServiceC();
	}

	protected Log log;
	/**
	 * Private ctor.
	 */
	private CommonAuthenticationServiceC() {
		log = LogFactory.getLog(getClass());
	}

	public static CommonAuthenticationServiceC getInstance() {
		return SingletonContainer.instance;
	}

	/**
	 * Generates an encrypted token for the given userId with API version and
	 * IP.
	 * 
	 * @return the encrypted form of userId~remoteHost~apiVersion~expiryTs
	 */
	public String generateAuthToken(String userId, String apiVersion,
			HttpServletRequest request) {
		// If there is no request, the host field is empty, which gives two '~' in a row in the
		// token.
		String remoteHost = "";
		if (request != null) {
			remoteHost = request.getRemoteHost();
		}
		long currTime = System.currentTimeMillis();
		// Expiry is an absolute time in milliseconds: the current time plus the configured
		// lifetime.
		long expiryTime = currTime+CASMBeanC.getInstance().getTokenExpiryTime();
		String auth = new StringBuilder(80).append(userId).append(AUTH_TOKEN_SEPARATOR)
		.append(remoteHost).append(AUTH_TOKEN_SEPARATOR)
		.append(apiVersion).append(AUTH_TOKEN_SEPARATOR).
		append(expiryTime).toString();
		
		String encAuth = CryptC.encryptURLSafeString(auth);
		if(log.isDebugEnabled()){
			log.debug("CAS.generateAuthToken: Token generated for: " + auth);
		}
		return encAuth;
	}

	/**
	 * 
	 * Is the given (encrypted) auth token valid?
	 * 
	 * @param encToken
	 *            the encrypted token.
	 * 
	 * @return true iff the token is valid
	 */
	public boolean isTokenValid(final String encToken) {
	    boolean valid = true;
		final String decryptedToken = CryptC.decryptURLSafeString(encToken);
				long currTime = System.currentTimeMillis();
				
				// Checking expiry first avoids a user lookup and a Spaces query for expired
				// tokens.
				long expiryTime = Long.valueOf(decryptedToken.substring(decryptedToken
				          .lastIndexOf(AUTH_TOKEN_SEPARATOR) + 1));
				
				// A token is still valid at exactly its expiry time; it fails only once the
				// current time is later.
				if(expiryTime < currTime){
					// Expired
					return false;
				}
		
		String userId = decryptedToken.substring(0, decryptedToken.indexOf(AUTH_TOKEN_SEPARATOR));
		final User user = UserFactory.getUser(userId);
		if (user != null) {
			return isTokenValidInSpaces(decryptedToken);
		} else {
			log.warn("CAS.isTokenValid: No user found for token: "
					+ decryptedToken);
			valid = false;
		}
		return valid;
	}

	/**
	 * Checks to see if an unencrypted token is invalid by looking at an
	 * inverted index.
	 * 
	 * @param decryptToken
	 *            the unencrypted token.
	 * @return true iff the token is valid.
	 */
	public boolean isTokenValidInSpaces(String decryptToken) {
		// Inverted index: if the token is found in the store, it has been invalidated. Missing
		// from the store means valid.
		try {
			final Metaspace metaspace = persistenceService
					.getMetaspace();
			// If the store is missing, stopped or throws, the answer is invalid, so outages reject
			// tokens.
			if (metaspace == null || metaspace.isStopped()) {
				log.warn("either meta space is null or stopped");
				return false;
			}
			final QueryBuilder<AuthenticationToken> query = metaspace
					.createNewQueryBuilder("",
							"AUTHTOKEN");
			CriteriaSet criteriaSet = metaspace.defaultCriteriaSet();
			query.add(criteriaSet.is("_id", decryptToken));
			AuthenticationToken tokenInDB = null;
			tokenInDB = query.build().getSingleResult(
					AuthenticationToken.class);
			// No result means let's assume it's not been invalidated
			if (tokenInDB == null) {
				return true;
			}
			// The authentication token has been invalidated as it is found in
			// cache. Let's not continue
			log.info("CAS.isTokenValid: Invalid token as it is found in spaces inverted cache");
		} catch (Exception e) {
			log.error("CAS.isTokenValid: Exception when querying spaces persistence ", e);
			return false;
		}
		return false;
	}

	/**
	 * Returns the invalid tokens from the inverted index in Spaces.
	 * 
	 * @param queryTime
	 *            the last time we got results back.
	 * @return the list of invalid tokens from the inverted index.
	 */
	@SuppressWarnings("unchecked")
    public List<AuthenticationToken> getAllInvalidTokens(
			final Date queryTime) {
		Metaspace metaspace = null;
		try {
			metaspace = persistenceService.getMetaspace();
			if (metaspace == null || metaspace.isStopped()) {
				return Collections.EMPTY_LIST;
			}
			final QueryBuilder<AuthenticationToken> query = metaspace
					.createNewQueryBuilder("",
							"AUTHTOKEN");
			CriteriaSet criteriaSet = metaspace.defaultCriteriaSet();
			// With a null time there is no filter and every stored invalid token is returned.
			if(queryTime != null){
				query.add(criteriaSet.greaterThan("ttl", queryTime));
			}
			// Errors and a stopped store give an empty list, so the caller's cache simply misses
			// that round.
			List<AuthenticationToken> tokensInDB = query.build()
					.getResultList(AuthenticationToken.class);
			return tokensInDB;
		} catch (Exception e) {
			log.error("CAS.getAllInvalidTokens: Exception when querying spaces persistence ", e);
			return Collections.EMPTY_LIST;
		}
	}

	/**
	 * Invalidates the token by persisting it to the inverted index.
	 * 
	 * @param encToken
	 *            the token to invalidate.
	 * @return true iff the logout was successful.
	 */
	public boolean logoutAndInvalidateToken(final String encToken) {
        // Logout writes the decrypted token into the inverted index as the record's id; the return
        // value is false if the user is unknown or the write fails.
        boolean success = true;
		final String decryptedToken = CryptC.decryptURLSafeString(encToken);		
		String userId = decryptedToken.substring(0, decryptedToken.indexOf(AUTH_TOKEN_SEPARATOR));
		User user = UserFactory.getUser(userId);
		log.info("CAS.logoutAndInvalidateToken: Invalidate the token: "+decryptedToken);
		if (user != null) {
			final AuthenticationToken authTokenObj = createAuthToken(user, decryptedToken);
			ApplicationSpaceEvent ase = persistenceService.createEvent(
					authTokenObj, ApplicationEventCodes.EVENT_AUTHENTICATION_TOKEN);
			ErrorMessage errorMessage = persistenceService
					.persist(ase, authTokenObj.get_id(), false, "AddToken");
			if (errorMessage != null) {
			    log.error(new StringBuilder(100).append("CAS.logoutAndInvalidateToken: Persist failed ")
			    		.append(errorMessage.getCode()).toString());
			    success = false;
			}
		} else {
			log.warn("logoutAndInvalidateToken. No user found for token: "
					+ decryptedToken);			
			success = false;
		}
		return success;
	}

	 /**
     * 
     * Create a new token object we can put into the cache and inverted index.
     * 
     * @param user
     *            the user we are creating the token for.
     * @param decToken
     *            the token
     * @return the new object.
     */
    private AuthenticationToken createAuthToken(final User user, final String decToken) {
        AuthenticationToken authToken = new AuthenticationToken();
        authToken.set_id(decToken);
        authToken.setNamespaceName("");
        // The time set here is the "ttl" value that getAllInvalidTokens compares against the
        // cleaner's last query time.
        authToken.setTimeToLive(new Date());
        return authToken;
    }
}
