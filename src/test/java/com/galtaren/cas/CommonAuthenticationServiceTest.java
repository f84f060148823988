package com.galtaren.cas;

import com.galtaren.is.common.ApplicationEventCodes;
import com.galtaren.is.spaces.fx.persistence.ISSpacesPersistenceService;
import com.galtaren.is.spaces.fx.persistence.PersistenceServiceFactory;
import com.galtaren.security.CryptC;

import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The authentication service's tokens: encrypted on issue, and invalid once logout has put them
 * in the inverted index of the user session metaspace.
 */
public class CommonAuthenticationServiceTest {

    @Test
    public void tokenIsValidUntilItIsInTheInvertedIndex() {
        CommonAuthenticationServiceC cas = CommonAuthenticationServiceC.getInstance();
        // The token is decrypted before use; its clear form starts with the user, "~~", the given
        // id and "~".
        String token = CryptC.decryptURLSafeString(cas.generateAuthToken("casuser@MAIN", "2", null));
        assertTrue(token, token.startsWith("casuser@MAIN~~2~"));
        // Valid as long as the inverted index does not hold it.
        assertTrue(cas.isTokenValidInSpaces(token));

        // what logoutAndInvalidateToken writes for the token
        AuthenticationToken invalid = new AuthenticationToken();
        invalid.set_id(token);
        invalid.setNamespaceName("");
        invalid.setTimeToLive(new Date());
        ISSpacesPersistenceService store = PersistenceServiceFactory.getUserSessionPersistenceService();
        // A null result means the write was accepted.
        assertNull(store.persist(store.createEvent(invalid, ApplicationEventCodes.EVENT_AUTHENTICATION_TOKEN), token, false, "AddToken"));

        assertFalse(cas.isTokenValidInSpaces(token));
        // Invalid tokens are listed from the given time on: from the epoch this one is found, from
        // a minute ahead none.
        assertEquals(token, cas.getAllInvalidTokens(new Date(0)).get(0).get_id());
        assertTrue(cas.getAllInvalidTokens(new Date(System.currentTimeMillis() + 60000)).isEmpty());

        // a write that does not raise the stored version is refused
        invalid.setVersionId(0);
        assertNotNull(store.persist(store.createEvent(invalid, ApplicationEventCodes.EVENT_AUTHENTICATION_TOKEN), token, false, "AddToken"));
    }
}
