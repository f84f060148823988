/*
 * Lists every persisted object that belongs to one organization's namespace, grouped by mapped
 * class name, with a count per class and a grand total. main reads the organization short name
 * from "-org" and calls the inherited run. check performs init, login, showOrgData and logout in
 * that order. The query methods use the session that login stores, so login must succeed before
 * showOrgData. The public showOrgData resolves the organization, and the private overload queries
 * one class at a time against that organization's namespace.
 */
package com.galtaren.persistence.er;

import com.galtaren.exception.IdcException;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.Namespace;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.monitor.Diagnostic;
import com.galtaren.system.monitor.DiagnosticC;
import com.galtaren.user.Organization;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.exceptions.QueryException;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.CursoredStream;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.eclipse.persistence.sessions.Session;
import org.eclipse.persistence.sessions.server.ClientSession;

public class OrganizationDataPrinterC
        extends DiagnosticC
        implements Runnable, Diagnostic
{
    /**
     * Compared with the shortName attribute when looking up the organization; it stays null until
     * setOrganization is called.
     */
    private String orgName = null;
    /**
     * Set to true only after newSession returns, so logout releases only a session that login
     * actually obtained.
     */
    private boolean inSession = false;
    /**
     * Client session created in login and shared by both showOrgData overloads; it is null until
     * login succeeds.
     */
    private Session session = null;
    private SortedSet classes;
    /**
     * Incremented once for every object read across all classes, and printed after the last class.
     */
    long grandTotal = 0;

    public OrganizationDataPrinterC()
    {
        super("OrganizationDataPrinterC", "Organization Data Printer", "Prints all persistence data in the database from an organization");
        classes = new TreeSet();
    }

    public static void main(String[] args)
    {

        OrganizationDataPrinterC test = new OrganizationDataPrinterC();
        test.setArguments(args);

        // Flags are matched without regard to case, and "-org" consumes the next argument, so
        // "-org Sales" sets the organization to Sales.
        for(int i = 0; i < args.length; i++)
        {
            if(args[i].equalsIgnoreCase("-org"))
            {
                i++;
                test.setOrganization(args[i]);
            }
        }
        test.run();
    }

    public String getOrganization()
    {
        return orgName;
    }

    public void setOrganization(String aName)
    {
        orgName = aName;
    }

    public void init()
    {
        try
        {
            // Runs before login inside check, so the read pool limits of 1 and 10 are set before
            // the session is created; the values are passed as strings.
            PersistenceFactory.getPersistenceMBean().setDatabaseReadConnectionPoolMinimum("1");
            PersistenceFactory.getPersistenceMBean().setDatabaseReadConnectionPoolMaximum("10");
        }
        catch(Exception e)
        {
            println("error initializing props: " + e);
        }
    }

    /**
     * Returns true only when all four steps complete without throwing; a failure prints its stack
     * trace and leaves the result false.
     */
    public boolean check()
    {
        boolean passed = false;
        try
        {
            init();
            login();
            showOrgData();
            logout();
            passed = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return passed;
    }

    public void showOrgData()
    {
        //find the organization
        ExpressionBuilder eb = new ExpressionBuilder();
        // Matches the Organization whose shortName equals orgName; readObject returns one matching
        // object, or null when nothing matches.
        Expression orgExpr = eb.get("shortName").equal(orgName);
        Organization org = (Organization) session.readObject(Organization.class, orgExpr);
        if ( org == null )
        {
            println("Organization " + orgName + " not found.");
        }
        else
        {
            println("Data owned by organization " + org );

            //Now run through all classes
            Namespace orgNS = org.getNamespace();
            // Aggregate descriptors describe embedded objects with no table of their own, so only
            // the other descriptors contribute a queryable class name.
            Map descriptors = session.getProject().getDescriptors();
            // A TreeSet sorts the class names alphabetically and keeps each name once, so the
            // output order is stable from run to run.
            final SortedSet keySet = new TreeSet();
            for (Iterator it = descriptors.values().iterator(); it.hasNext(); )
            {
                ClassDescriptor desc = (ClassDescriptor)it.next();
                if(!desc.isAggregateDescriptor())
                {
                    Class aClass = desc.getJavaClass();

                    keySet.add(aClass.getName());
                }
            }
            for ( Iterator keyIt = keySet.iterator(); keyIt.hasNext(); )
            {
                String key = (String)keyIt.next();
                // The audit entry class is listed with SKIP and never queried.
                if ( key.equalsIgnoreCase( "com.galtaren.audit.AuditEntryC" ) )
                    println("\tSKIP\t" + key);
                else
                    showOrgData(key, orgNS);
            }
            println("\tGrand Total: " + grandTotal );
        }
    }

    /**
     * Streams all objects of one class whose namespace equals ns, ordered by objectID, and prints
     * one line per object.
     */
    private void showOrgData(String aClassName, Namespace ns)
    {
        // The class name is printed only when the first object arrives, so classes with no rows in
        // this namespace produce no output.
        boolean printedHeader = false;
        CursoredStream stream = null;
        try
        {
            Class aClass = Class.forName(aClassName);

            //Create finder expression
            ExpressionBuilder eb = new ExpressionBuilder();
            // Filters on the namespace reference, so only objects owned by the organization are
            // read.
            Expression expr = eb.get("namespace").equal(ns);
            Expression orderExpr = eb.get("objectID");

            ReadAllQuery raq = new ReadAllQuery();

            raq.setSelectionCriteria(expr);
            raq.addOrdering(orderExpr);
            raq.setReferenceClass(aClass);
            // Initial read size and page size are both 100, so rows arrive from the cursor in
            // pages instead of being loaded all at once.
            raq.useCursoredStream(100, 100);

            stream = (CursoredStream) session.executeQuery(raq);

            int total = 0;
            while ( ! stream.atEnd() )
            {
                if ( ! printedHeader )
                {
                    println('\t' + aClassName);
                    printedHeader = true;
                }
                Object obj = stream.read();
                // NamedEntity is tested before Entity so that named objects also print their short
                // name; any other object prints through toString.
                if(obj instanceof NamedEntity)
                {
                    NamedEntity entity = (NamedEntity) obj;
                    print("\t  \t\tOID=" +entity.getObjectID());
                    println(",SHORT-NAME=" + entity.getShortName());
                }
                else if(obj instanceof Entity)
                {
                    Entity entity = (Entity) obj;
                    print("\t  \t\tOID=" +entity.getObjectID());
                    println("");
                }
                else
                {
                    println("\t  \t\t" + obj);
                }
                total++;
                grandTotal++;
                // After every 100th object, for example the 100th and the 200th, objects already
                // read are released from the stream so memory stays bounded.
                if(total % 100 == 0)
                {
                    stream.releasePrevious();
                }
            }
            // Releases the objects read since the last multiple of 100, for example the last 50 of
            // 250.
            stream.releasePrevious();
            if ( total > 0 )
                println("\t\tTotal: " + total);
        }
        catch(QueryException qe)
        {
        }
        catch(Exception e)
        {
        }
        finally
        {
            // Closing in finally frees the cursor even when the query or a read throws.
            if(stream != null)
                stream.close();
        }
    }

    public void login()
    {
        try
        {
            // Clears the exception handler on the shared server session before a client session is
            // taken from it.
            PersistenceFactory.getActiveServerSession().setExceptionHandler(null);
            session = PersistenceFactory.newSession();

            inSession = true;
        }
        catch(IdcException e)
        {
            this.println(" Failure when connecting to database :", e);
        }
        catch(Exception e)
        {
            this.println(" Failure when connecting to database: ", e);
        }
        catch(Error e)
        {
            this.println(" Failure when connecting to database: ", e);
        }
    }

    public void logout()
    {
        if(inSession)
        {
            try
            {
                // The session is cast to ClientSession, and release hands it back to its server
                // session; inSession is cleared only when release does not throw.
                if(session != null)
                    ((ClientSession) session).release();

                inSession = false;
            }
            catch(Exception e)
            {
                this.println(" Failure when disconnecting from database: ", e);
            }
            catch(Error e)
            {
                this.println(" Failure when disconnecting from database: ", e);
            }
        }
    }
}
