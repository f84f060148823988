package com.galtaren.session.ejb;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galtaren.util.EjbFactory;

import org.junit.Test;

/**
 * The session beans of the session package, looked up as their callers look them up (EjbFactory,
 * the application server's JNDI).
 */
public class SessionBeansTest {

    @Test
    public void sessionBeanHasNoTransactionWithoutASessionContext() throws Exception {
        IdcSession session = (IdcSession) EjbFactory.getObject("IdcSession");
        assertNull(session.getTransaction());
        assertNull(session.newTransaction());
    }

    @Test
    public void userServiceKeepsTheWebApplicationsItIsTold() throws Exception {
        UserService userService = (UserService) EjbFactory.getObject(UserService.JNDI_NAME);
        userService.setSingleLogin("Trader", true);
        assertTrue(userService.getAllWebApps().contains("Trader"));
    }
}
