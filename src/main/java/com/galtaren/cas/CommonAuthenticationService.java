package com.galtaren.cas;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The central common authentication service that generates new tokens, validates them.
 */
public interface CommonAuthenticationService {

    /**
     * Generates an encrypted token for the given userId with API version and IP.
     * 
     * @return the encrypted form of userId~remoteHost~apiVersion~expiryTs
     */
    String generateAuthToken(final String userId,
                                    final String apiVersion, final HttpServletRequest request);

    /**
     * Is the given (encrypted) auth token valid?
     * 
     * @param encToken
     *            the encrypted token.
     * @return true iff the token is valid
     */
    boolean isTokenValid(final String encToken);

    /**
     * Checks to see if an unencrypted token is invalid by looking at an inverted index.
     * 
     * @param decryptToken
     *            the decrypted token.
     * @return true iff the token is valid.
     */
    boolean isTokenValidInSpaces(final String decryptToken);

    /**
     * Invalidates the token by adding it to the inverted index.
     * 
     * @param encToken
     *            the token to invalidate.
     * @return true iff the logout as was successful.
     */
    boolean logoutAndInvalidateToken(final String encToken);

    /**
     * Returns the invalid tokens from the inverted index in Spaces.
     * 
     * @param lastQueryTime
     *            the last time we got results back.
     * @return the list of invalid tokens from the inverted index.
     */
    List<AuthenticationToken> getAllInvalidTokens(final Date lastQueryTime);
}
