/*
 * Checks that a persistence client session can be opened and released. check turns on SQL logging
 * when verbose and then calls login followed by logout. login stores the session and sets
 * inSession, which logout needs before it releases anything. main passes the arguments through and
 * calls the inherited run.
 */
package com.galtaren.persistence.er;

import com.galtaren.exception.IdcException;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.monitor.Diagnostic;
import com.galtaren.system.monitor.DiagnosticC;

import java.io.PrintWriter;

import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.server.ClientSession;

public class TopLinkProjectTestC
        extends DiagnosticC
        implements Runnable, Diagnostic
{
    private boolean inSession = false;
    private Session session = null;
    private PrintWriter out = null;

    public TopLinkProjectTestC()
    {
        super("TopLinkProjectTest", "TOPLink Project Test", "Tries to connect to the database via TOPLink");
    }

    public boolean check()
    {
        // set logging for TOPLink
        if( isVerbose() )
            PersistenceFactory.getPersistenceMBean().setDatabaseLogSQL( true );

        boolean passed = true;
        try
        {
            // The non-short-circuit & makes logout run even when login returned false; logout then
            // skips the release because inSession is still false.
            passed = login() & logout();
        }
        catch(Exception e)
        {
            passed = false;
        }
        return passed;
    }

    /**
     * Returns true only when newSession returns without throwing; the numbers 1 to 3 in the
     * messages identify which catch branch ran.
     */
    public boolean login()
    {
        boolean passed = false;
        try
        {
            session = PersistenceFactory.newSession();
            inSession = true;
            passed = true;
        }
        catch(IdcException e)
        {
            this.println(" Failure when connecting to database 1: ", e);
        }
        catch(Exception e)
        {
            this.println(" Failure when connecting to database 2: ", e);
        }
        catch(Error e)
        {
            this.println(" Failure when connecting to database 3: ", e);
        }
        return passed;
    }

    public boolean logout()
    {
        boolean passed = true;
        if(inSession)
        {
            try
            {
                // The session is cast to ClientSession and released back to its server session,
                // and inSession is cleared only when release succeeds.
                if(session != null)
                    ((ClientSession) session).release();

                inSession = false;
            }
            catch(Exception e)
            {
                this.println(" Failure when disconnecting from database 4: ", e);
            }
            catch(Error e)
            {
                this.println(" Failure when disconnecting from database: ", e);
            }
        }
        return passed;
    }

    public static void main(String[] args)
    {
        TopLinkProjectTestC test = new TopLinkProjectTestC();
        test.setArguments(args);
        test.run();
    }

}
