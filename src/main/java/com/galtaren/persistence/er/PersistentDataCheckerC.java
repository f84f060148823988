/*
 * Exercises every mapped persistent class, or only the classes named with "-class", in one of two
 * modes. Query mode reads every row through a cursor and prints a count per class. Insert mode
 * creates and commits one new instance per class. check runs init and login, then picks the path
 * from mode and checkAll, then runs logout. All query and insert methods use the session field
 * that login sets. Each class reports its own outcome through the caught exceptions, so one
 * failing class does not stop the rest.
 */
package com.galtaren.persistence.er;

import com.galtaren.exception.IdcException;
import com.galtaren.persistence.Dependent;
import com.galtaren.persistence.Entity;
import com.galtaren.persistence.NamedEntity;
import com.galtaren.persistence.PersistenceFactory;
import com.galtaren.system.monitor.Diagnostic;
import com.galtaren.system.monitor.DiagnosticC;
import com.galtaren.test.Inspector;
import com.galtaren.test.TestFactory;

import java.lang.reflect.Modifier;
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
import org.eclipse.persistence.sessions.UnitOfWork;
import org.eclipse.persistence.sessions.server.ClientSession;

public class PersistentDataCheckerC
        extends DiagnosticC
        implements Runnable, Diagnostic
{
    static final int QUERY_MODE = 0;    //loads data from all tables
    static final int INSERT_MODE = 2;   //inserts an empty row in all tables
    /**
     * check acts only on QUERY_MODE and INSERT_MODE; any other value does nothing between login
     * and logout.
     */
    private int mode = QUERY_MODE;
    private boolean inSession = false;
    private Session session = null;
    /**
     * Stays true until checkClass is called, and decides between the descriptor-driven path and
     * the classes set.
     */
    private boolean checkAll = true;
    /**
     * With info set, one line is printed per object; extendedInfo also walks the first object of
     * each class and implies info.
     */
    private boolean info = false;
    private boolean extendedInfo = false;
    /**
     * Holds the names given with "-class", sorted alphabetically and each kept once; it is used
     * only when checkAll is false.
     */
    private SortedSet classes;

    public PersistentDataCheckerC()
    {
        super("PersistentDataCheckerC", "Persistent Data Test", "Tests all persistence data in the database by loading them into memory");
        checkAll = true;
        classes = new TreeSet();
    }

    public static void main(String[] args)
    {
        PersistentDataCheckerC test = new PersistentDataCheckerC();
        test.setArguments(args);
        test.setMode(QUERY_MODE);

        // Flags are matched without regard to case, and "-class" consumes the next argument; for
        // example, "-class a.B -class c.D -insert" inserts only a.B and c.D.
        for(int i = 0; i < args.length; i++)
        {
            if(args[i].equalsIgnoreCase("-class"))
            {
                i++;
                test.checkClass(args[i]);
            }
            else if(args[i].equalsIgnoreCase("-info"))
            {
                test.setInfo(true);
            }
            else if(args[i].equalsIgnoreCase("-extendedInfo"))
            {
                test.setExtendedInfo(true);
            }
            else if( args[i].equalsIgnoreCase("-insert"))
            {
                test.setMode(INSERT_MODE);
            }
        }
        test.run();
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int aMode)
    {
        mode = aMode;
    }

    public void setInfo(boolean flag)
    {
        info = flag;
    }

    public void setExtendedInfo(boolean flag)
    {
        extendedInfo = flag;
        // info is forced on because the object walk at the first object is nested inside the info
        // branch of loadData.
        if(extendedInfo)
        {
            info = true;
        }
    }

    public void init()
    {
        try
        {
            PersistenceFactory.getPersistenceMBean().setDatabaseReadConnectionPoolMinimum("1");
            PersistenceFactory.getPersistenceMBean().setDatabaseReadConnectionPoolMaximum("10");
        }
        catch(Exception e)
        {
            println("error initializing props: " + e);
        }
    }

    /**
     * Returns true only when no exception escapes from the steps; failures within a single class
     * are caught in loadData or insertData and do not change the result.
     */
    public boolean check()
    {
        boolean passed = false;
        try
        {
            init();
            login();
            if ( getMode() == QUERY_MODE )
            {
                if(checkAll)
                {
                    loadAllData();
                }
                else
                {
                    loadSomeData();
                }
            }
            else if ( getMode() == INSERT_MODE )
            {
                if(checkAll)
                {
                    insertAllClasses();
                }
                else
                {
                    insertSomeClasses();
                }
            }
            logout();
            passed = true;
        }
        catch(Exception e)
        {
        }
        return passed;
    }

    public void loadAllData()
    {
        println("checking all classes");
        // Uses the same descriptor scan as the organization printer: aggregate descriptors are
        // left out, and the TreeSet gives an alphabetical order with each name once.
        Map descriptors = session.getProject().getDescriptors();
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
            // The audit entry class is printed as SKIP and never loaded.
            if ( key.equalsIgnoreCase( "com.galtaren.audit.AuditEntryC" ) )
                println("\tSKIP\t" + key);
            else
                loadData(key);
        }
    }

    public void loadSomeData()
    {
        println("checking specified classes");
        // Names are not checked against the descriptors; a name that cannot be loaded fails in
        // Class.forName and is reported as ERROR by loadData.
        for ( Iterator it = classes.iterator(); it.hasNext(); )
        {
            String key = (String)it.next();
            if ( key.equalsIgnoreCase( "com.galtaren.audit.AuditEntryC" ) )
                println("\tSKIP\t" + key);
            else
                loadData(key);
        }
    }

    public void insertAllClasses()
    {
        println("inserting all classes");
        Map descriptors = session.getProject().getDescriptors();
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
        // The class order and the audit skip match loadAllData; only the per-class action differs.
        for ( Iterator keyIt = keySet.iterator(); keyIt.hasNext(); )
        {
            String key = (String)keyIt.next();
            if ( key.equalsIgnoreCase( "com.galtaren.audit.AuditEntryC" ) )
                println("\tSKIP\t" + key);
            else
                insertData(key);
        }
    }

    public void insertSomeClasses()
    {
        println("inserting specified classes");
        for ( Iterator it = classes.iterator(); it.hasNext(); )
        {
            String key = (String)it.next();
            if ( key.equalsIgnoreCase( "com.galtaren.audit.AuditEntryC" ) )
                println("\tSKIP\t" + key);
            else
                insertData(key);
        }
    }

    private void loadData(String aClassName)
    {
        // Reads every row of the class, with no selection criteria, ordered by objectID, and
        // prints the row count even when it is 0.
        CursoredStream stream = null;
        try
        {
            Class aClass = Class.forName(aClassName);

            //Create finder expression
            ExpressionBuilder eb = new ExpressionBuilder();
            Expression orderExpr = eb.get("objectID");

            ReadAllQuery raq = new ReadAllQuery();

            raq.addOrdering(orderExpr);
            raq.setReferenceClass(aClass);
            // Rows arrive in pages of 100 through the cursor instead of being loaded into memory
            // all at once.
            raq.useCursoredStream(100, 100);

            stream = (CursoredStream) session.executeQuery(raq);

            if(info) println("\t  \t" + aClassName);
            int total = 0;
            while ( ! stream.atEnd() )
            {
                Object obj = stream.read();
                if(info)
                {
                    // NamedEntity is checked first so that its short name is printed too; a null
                    // namespace prints as "null" instead of dereferencing it.
                    if(obj instanceof NamedEntity)
                    {
                        NamedEntity entity = (NamedEntity) obj;
                        print("\t  \t\tOID=" +entity.getObjectID());
                        if(entity.getNamespace() == null)
                        {
                            print(",NAMESPACE=null");
                        }
                        else
                        {
                            print(",NAMESPACE=" +entity.getNamespace().getObjectID());
                        }
                        println(",SHORT-NAME=" + entity.getShortName());
                    }
                    else if(obj instanceof Entity)
                    {
                        Entity entity = (Entity) obj;
                        print("\t  \t\tOID=" +entity.getObjectID());
                        if(entity.getNamespace() == null)
                        {
                            print(",NAMESPACE=null");
                        }
                        else
                        {
                            print(",NAMESPACE=" +entity.getNamespace().getObjectID());
                        }
                        println("");
                    }
                    else
                    {
                        println("\t  \t\t" + obj);
                    }
                    // total is still 0 only for the first object, so the inspector walks one
                    // object per class.
                    if ( extendedInfo && total == 0 )
                    {
                        Inspector inspector = TestFactory.newCacheInspector();
                        inspector.walk(obj);
                    }

                }
                total++;
                // Releases objects already read after every 100th object, and the release after
                // the loop covers the remainder, keeping memory bounded for large tables.
                if(total % 100 == 0)
                {
                    stream.releasePrevious();
                }
            }
            stream.releasePrevious();
            // Prints the count, then the class name, separated by tabs, for example a tab, 42, a
            // tab, then the class name.
            println("\t" +total  +'\t' + aClassName);
        }
        catch(QueryException qe)
        {
            // A QueryException raised while the query is built or run is reported as ABSTRACT; any
            // other exception is reported as ERROR with its details.
            println("\tABSTRACT\t" + aClassName);
        }
        catch(Exception e)
        {
            println("\tERROR\t" + aClassName + '\t', e);
        }
        finally
        {
            if(stream != null)
            {
                stream.close();
            }
        }
    }

    /**
     * Creates one new instance of the class by reflection and commits it through a fresh unit of
     * work, printing its objectID.
     */
    private void insertData(String aClassName)
    {
        try
        {
            Class aClass = Class.forName(aClassName);

            int mods = aClass.getModifiers();

            // Abstract classes are reported before newInstance, which cannot instantiate them.
            if(Modifier.isAbstract(mods))
            {
                println("\tABSTRACT\t" + aClassName);
            }
            else
            {
                // Needs an accessible no-argument constructor; otherwise the exception is caught
                // below and reported as ERROR.
                Object obj = aClass.newInstance();
                if(obj instanceof Entity)
                {
                    Entity entity = (Entity) obj;
                    entity.setStatus('T'); //temporary status
                    if(entity instanceof NamedEntity)
                    {
                        NamedEntity ne = (NamedEntity) entity;
                        // The suffix is the current time in milliseconds, so repeated runs produce
                        // different short names.
                        ne.setShortName("TEST" + System.currentTimeMillis());
                    }
                    UnitOfWork uow = session.acquireUnitOfWork();
                    // Only registered objects are written by the unit of work, so a Dependent
                    // instance is not registered and is left out of this commit.
                    if(!(entity instanceof Dependent))
                    {
                        uow.registerObject(entity);
                    }
                    uow.commit();
                    println("\t#" + entity.getObjectID() + '\t' + aClassName);
                }
                else
                {
                    println("\tSKIP\t" + aClassName + "\tclass not an Entity");
                }
            }
        }
        catch(QueryException qe)
        {
            println("\tABSTRACT\t" + aClassName);
        }
        catch(ClassCastException cce)
        {
            println("\tERROR\t" + aClassName + '\t' + cce);
        }
        catch(Exception e)
        {
            println("\tERROR\t" + aClassName + '\t' + e);
        }
    }

    /**
     * Each call adds one name and switches check from all classes to the selected ones; repeated
     * names are kept once.
     */
    public void checkClass(String aClass)
    {
        checkAll = false;
        classes.add(aClass);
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
                // release hands the client session back to its server session; inSession stays
                // true if release throws.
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
