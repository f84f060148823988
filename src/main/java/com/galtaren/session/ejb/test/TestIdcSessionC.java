/*
 * Cactus servlet test of how IdcSessionC moves users on and off the current session context. It
 * reads the logged-in user "Integral" from MAIN and installs that user's context as the current
 * one. It then creates two users in the MAIN namespace and pushes user1, then user2. Finally it
 * calls resetSessionUser twice, expecting the context's user to step back through user1 to the
 * original user. tearDown calls endStack, which deletes whichever test users were created.
 */
package com.galtaren.session.ejb.test;

import com.galtaren.exception.IdcNoSuchObjectException;
import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.ejb.NamespaceService;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceException;
import com.galtaren.session.IdcSessionContext;
import com.galtaren.session.IdcSessionManager;
import com.galtaren.session.IdcTransaction;
import com.galtaren.session.ejb.IdcSessionC;
import com.galtaren.test.functor.DeleteUser;
import com.galtaren.test.functor.NewTransaction;
import com.galtaren.test.functor.NewUser;
import com.galtaren.test.functor.ReadUser;
import com.galtaren.user.User;
import com.galtaren.util.EjbFactory;

import java.rmi.RemoteException;

import org.apache.cactus.ServletTestCase;

public class TestIdcSessionC extends ServletTestCase {
    protected Log log = LogFactory.getLog(getClass());

    /**
     * Kept as fields rather than locals so endStack can delete whatever testStack managed to
     * create; they stay null if the test failed before creating them, which endStack checks.
     */
    User user1 = null;
    User user2 = null;

    public void testStack() throws IdcNoSuchObjectException, RemoteException, PersistenceException {
        // set up a couple of users and put them on the stack

        // first find the main namespace
        NamespaceService ns = (NamespaceService ) EjbFactory.getObject("NamespaceService");
        // Looked up only to give the two new users their namespace.
        Namespace main = ns.findNamespaceFromPath("MAIN");

        // get the logged in user
        ReadUser readUser = new ReadUser();
        User user0 = readUser.execute("Integral", "MAIN");
        // The context for user0 is installed as current, and the assertions below read ctx
        // directly, so they rely on IdcSessionC changing this same context object.
        IdcSessionContext ctx = IdcSessionManager.getInstance().getSessionContext(user0);
        IdcSessionManager.getInstance().setSessionContext(ctx);

        // set up two new user objects
        NewUser newUser = new NewUser();
        user1 = newUser.execute("TestUser1", "Test User One", main);
        user2 = newUser.execute("TestUser2", "Test User Two", main);

        // Created directly rather than through EjbFactory, so its calls run in this servlet thread
        // against the context set above.
        IdcSessionC testSession = new IdcSessionC();

        if (log.isDebugEnabled())
            log.debug("TestIdcSessionC.testStack: Current user on stack is: " + ((User ) ctx.getUser()).getShortName());
        testSession.setSessionUser(user1);
        if (log.isDebugEnabled())
            log.debug("TestIdcSessionC.testStack: Current user on stack is: " + ((User ) ctx.getUser()).getShortName());
        testSession.setSessionUser(user2);
        if (log.isDebugEnabled())
            log.debug("TestIdcSessionC.testStack: Current user on stack is: " + ((User ) ctx.getUser()).getShortName());

        User ctxUser = (User ) ctx.getUser();
        // After two pushes, the most recently set user, user2, must be the context's user.
        assertEquals(user2.getObjectID(), ctxUser.getObjectId());

        if (log.isDebugEnabled())
            log.debug("TestIdcSessionC.testStack: Current user on stack is: " + ((User ) ctx.getUser()).getShortName());

        // remove top of stack
        testSession.resetSessionUser();
        ctxUser = (User ) ctx.getUser();
        // One reset is expected to uncover user1 beneath user2.
        assertEquals(user1.getObjectId(), ctxUser.getObjectID());

        if (log.isDebugEnabled())
            log.debug("TestIdcSessionC.testStack: Current user on stack is: " + ((User ) ctx.getUser()).getShortName());
        // remove another object from the stack
        testSession.resetSessionUser();
        ctxUser = (User ) ctx.getUser();
        // A second reset should return to user0, the user that was current before the test pushed
        // anything.
        assertEquals(user0.getObjectId(), ctxUser.getObjectID());

        if (log.isDebugEnabled())
            log.debug("TestIdcSessionC.testStack: Current user on stack is: " + ((User ) ctx.getUser()).getShortName());
    }

    protected void tearDown() throws Exception {
        // JUnit runs tearDown after the test method even when an assertion fails, so the created
        // users are removed in either case.
        endStack();
        super.tearDown();
    }

    public void endStack() throws IdcNoSuchObjectException {
        // clean up the two users
        IdcTransaction tx = new NewTransaction().execute();

        try {
            DeleteUser deleteUser = new DeleteUser();
            tx = IdcSessionManager.getInstance().newTransaction();

            if (user2 != null)
                deleteUser.execute(user2, tx);

            if (user1 != null)
                deleteUser.execute(user1, tx);

            // Both deletions share one transaction and are committed together; an exception thrown
            // inside the try is logged, not rethrown, so a cleanup failure does not replace the
            // test's own result.
            tx.commit();

        } catch (Exception e) {
            log.error("Exception: ", e);
        }
    }
}
