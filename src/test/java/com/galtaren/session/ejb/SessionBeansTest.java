package com.galtaren.session.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.galtaren.persistence.EntityFactory;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.NamespaceC;
import com.galtaren.persistence.StarterData;
import com.galtaren.query.QueryFactory;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.session.IdcUserSession;
import com.galtaren.session.IdcUserSessionC;
import com.galtaren.user.User;
import com.galtaren.user.UserC;
import com.galtaren.user.UserFactory;
import com.galtaren.util.EjbFactory;

import java.lang.reflect.Proxy;
import java.security.Principal;

import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The session beans of the session package, looked up as their callers look them up (EjbFactory,
 * the application server's JNDI), behind the licence check as the starter user: the session
 * bean's transaction writes as the user of the thread's session context; the user service keeps
 * the sessions of the users that log in to a web application, one session a user.
 */
public class SessionBeansTest {

    @BeforeClass
    public static void beginAsTheStarterUser() throws Exception {
        // Every test runs on a thread whose session context is the starter user's. Tests that
        // change the context put it back in a finally block.
        StarterData.beginAsTheStarterUser();
    }

    @Test
    public void sessionBeanTransactionWritesAsTheSessionsUser() throws Exception {
        IdcSession session = (IdcSession) EjbFactory.getObject("IdcSession");
        IdcTransaction transaction = session.newTransaction();
        // newTransaction also becomes the session's current transaction.
        assertSame(transaction, session.getTransaction());
        for (String name : new String[] {"SB1", "SB2"}) {
            Namespace namespace = EntityFactory.newNamespace(name);
            namespace.setLongName("Session " + name);
            // Registered in the transaction's unit of work, so nothing is written until commit.
            transaction.getUOW().registerObject(namespace);
        }
        transaction.commit();

        // Committing clears the session's current transaction.
        assertNull(session.getTransaction());
        assertEquals("Session SB1", QueryFactory.getQueryService().find(NamespaceC.class, "SB1").getLongName());
        // The writer recorded on the row is the user of the thread's session context.
        assertEquals("Integral", QueryFactory.getQueryService().find(NamespaceC.class, "SB2").getLastModifiedBy().getShortName());
    }

    @Test
    public void sessionBeanHasNoTransactionWithoutASessionContext() throws Exception {
        IdcSession session = (IdcSession) EjbFactory.getObject("IdcSession");
        IdcSessionContext context = IdcSessionManager.getInstance().getSessionContext();
        // With no session context there is no user to write as.
        IdcSessionManager.getInstance().setSessionContext(null);
        try {
            // Expects null rather than an exception.
            assertNull(session.newTransaction());
        } finally {
            // Restored so that later tests on this thread still run as the starter user.
            IdcSessionManager.getInstance().setSessionContext(context);
        }
    }

    @Test
    public void resetSessionUserRestoresAContextWithoutAUser() throws Exception {
        IdcSessionContext context = IdcSessionManager.getInstance().getSessionContext();
        // A context for a principal named "desk", given as a lambda, whose user is then cleared.
        IdcSessionContext withoutUser = IdcSessionManager.getInstance().getSessionContext((Principal) () -> "desk");
        withoutUser.setUser(null);
        IdcSessionManager.getInstance().setSessionContext(withoutUser);
        try {
            IdcSessionC session = new IdcSessionC();
            session.setSessionUser(UserFactory.getUser("Integral@MAIN"));
            // Resetting must not copy the bean's session user into the context; the context's user
            // stays null.
            session.resetSessionUser();
            assertNull(withoutUser.getUser());
        } finally {
            IdcSessionManager.getInstance().setSessionContext(context);
        }
    }

    @Test
    public void userServiceForgetsASessionRemovedByItsId() throws Exception {
        UserService userService = (UserService) EjbFactory.getObject(UserService.JNDI_NAME);
        User integral = UserFactory.getUser("Integral@MAIN");
        IdcUserSession session = httpSession("r1");
        userService.addUserSession("Desk", integral, session);
        assertEquals("Integral", userService.getUser(session).getShortName());

        // The user is given by its object id as text, the session by the id its HttpSession
        // returns.
        userService.removeUserSession("Desk", Long.toString(integral.getObjectID()), "r1", "logout");
        assertEquals(0, userService.getAllUserSessions("Desk", integral).size());
        assertNull(userService.getUser(session));
    }

    @Test
    public void userServiceKeepsTheSessionsOfTheUsersOfAWebApplication() throws Exception {
        UserService userService = (UserService) EjbFactory.getObject(UserService.JNDI_NAME);
        User integral = UserFactory.getUser("Integral@MAIN");
        // The new user is committed first so that it has an object id. It is then read back as
        // stored.
        IdcTransaction transaction = IdcSessionManager.getInstance().newTransaction();
        User trader = UserFactory.newUser("trader1");
        trader.setOrganization(integral.getOrganization());
        trader.setNamespace(integral.getNamespace());
        transaction.getUOW().registerObject(trader);
        transaction.commit();
        trader = (User) QueryFactory.getQueryService().find(UserC.class, "trader1");

        userService.addUserSession("Trader", integral, httpSession("s1"));
        userService.addUserSession("Trader", trader, httpSession("s2"));
        userService.addUserSession("Trader", trader, httpSession("s3"));

        // Two users, although three sessions were added.
        assertEquals(2, userService.getAllUsers("Trader").size());
        // Read together with the next line: s2 is gone and s3 is kept.
        assertEquals(1, userService.getAllUserSessions("Trader", trader).size());   // single login: the later session replaces the earlier
        assertEquals("s3", ((IdcUserSession) userService.getAllUserSessions("Trader", trader).get(0)).getId());
        assertEquals("s1", userService.getUserSession("Trader", Long.toString(integral.getObjectID()), "s1").getId());
        // Removing the user leaves only the other user's session in the application.
        userService.removeUser("Trader", trader);
        assertEquals(1, userService.getAllUsers("Trader").size());
    }

    /** A web application's session of the given id. */
    private static IdcUserSessionC httpSession(final String id) {
        // The proxy answers only getId; every other method returns null. Any method with a
        // primitive return, such as getCreationTime, would throw NullPointerException if the
        // session wrapper called it.
        return new IdcUserSessionC((HttpSession) Proxy.newProxyInstance(SessionBeansTest.class.getClassLoader(), new Class[] {HttpSession.class},
                (proxy, method, args) -> "getId".equals(method.getName()) ? id : null));
    }
}
