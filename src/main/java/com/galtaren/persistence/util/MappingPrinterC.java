/*
 * Produces reports about the persistence session's project descriptors. `main` reads the
 * arguments: `-output` names the result file and `-aliases` switches to alias mode. In the default
 * mode, each descriptor is run through a ClassTesterC that adds rows to one shared
 * ResultsCollectionC, whose text is then written to the file. Alias mode groups descriptors under
 * their root inheritance descriptor and logs each root's class indicator settings. The constructor
 * opens the session that every other method reads, and the JVM exits if that fails.
 */
package com.galtaren.persistence.util;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.InheritancePolicy;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;

public class MappingPrinterC 
{
	private static int MAX_DB_COMMENT_LIMIT = 3000;
    private Session session;
    /**
     * Default report path, relative to the working directory; `-output` replaces it before any
     * writing happens.
     */
    private String resultsFileName = "results.csv";
    
    protected Log  log = LogFactory.getLog(this.getClass());
    /**
     * Static logger so the static `main` can log without an instance.
     */
    protected static Log slog = LogFactory.getLog("com.galtaren.persistence.util.MappingPrinterC");
    
    public MappingPrinterC()
    {
        initialize();
    }

    public static void main(String[] args)
    {
		try
		{
            MappingPrinterC t = new MappingPrinterC();
            
        	// Only 2 selects the alias listing; any other value falls through to the data report.
        	int outputMode = 0;
            
            for(int i = 0; i < args.length; i++)
            {
                if(args[i].equalsIgnoreCase("-output"))
                {
                    // The pre-increment consumes the next argument as the file name and skips it
                    // in the loop; if `-output` is last, the out-of-range access is caught and
                    // logged below.
                    t.setResultsFileName(args[++i]);
                }
                else if(args[i].equalsIgnoreCase("-aliases"))
                {
                	// Parsing finishes before the switch, so `-aliases` may appear before or after
                	// `-output`.
                	outputMode = 2;
                }
            }
            
            switch(outputMode)
            {
           		case 2:
           			t.printAliases();
           			break;
           			
           		default:
           			ResultsCollectionC rc1 = t.collectData();
           			t.printAllData(rc1);
            }
		}
		catch(Exception e)
		{
			// Any failure, including bad arguments, is only logged and `main` returns normally.
			slog.error("EXCEPTION: ", e);
		}
	}
	
    public void initialize()
    {
        try
        {
            session = PersistenceFactory.newSession();
        }
        catch(Exception ie)
        {
            log.error("Exception encountered: ", ie);
            // Ending the process here means no instance is left with a null session.
            System.exit(1);
        }
    }

    public ResultsCollectionC collectData()
    {
        ResultsCollectionC rc = new ResultsCollectionC();

        // Every descriptor gets a fresh ClassTesterC, but all of them add to the same collection.
        Iterator en = session.getProject().getDescriptors().values().iterator();
        while(en.hasNext())
        {
            ClassTesterC ct = new ClassTesterC((ClassDescriptor)en.next());
            ct.test(rc);
        }
        
        return rc;
    }
    
    public void printAllData(ResultsCollectionC rc)
    {
        try
        {
            // The false flag truncates any existing file instead of appending.
            FileWriter fw = new FileWriter(getResultsFileName(),false);
            fw.write(rc.toString());
            fw.close();
            log.info("Written file to " + getResultsFileName());
        }
        catch(IOException ioe)
        {
            log.error("error when writing file", ioe);
        }
    }

    /**
     * Reduces a set of class names to those with no ancestor in the set. Example: processing B
     * (extends A) first adds B; then A finds it is assignable from B, so B is removed and A added.
     * Processing A first instead marks B as processed and skips it. On any error, such as an
     * unloadable name, it logs and returns what it has so far.
     */
    private Set getRootClasses(Set classes)
    {
        Set cSet = new TreeSet();
        
        try
        {
            for ( Iterator i = classes.iterator(); i.hasNext();)
            {
                String c = (String) i.next();
                Class clz = Class.forName(c);
                boolean processed = false;
                
                // Removals go into a copy so that iteration over cSet is not disturbed.
                Set newSet = new TreeSet(cSet);
                
                for(Iterator j = cSet.iterator(); j.hasNext();)
                {
                    String c2 = (String) j.next();
                    Class clz2 = Class.forName(c2);
    
                    if(clz.isAssignableFrom(clz2))
                    {
                        newSet.remove(clz2.getName());
                    }
                    else if(clz2.isAssignableFrom(clz))
                    {
                        processed = true;
                        break;
                    }
                }
                
                if(!processed)
                {
                    newSet.add(clz.getName());
                }
                cSet = newSet;
            }
        }
        catch(Exception e)
        {
            log.error("Error when retrieving root classes",e);
        }
        
        return cSet;
    }

    private String getJavaDocRefForClass(String className)
    {
        // "com.x.Foo" becomes "../../API/com/x/Foo.html".
        String path = className.replace('.','/');
        return "../../API/" + path + ".html";
    }
    
    private String getJavaDocRefForField(FieldResultC fr)
    {
        String clz = (String)fr.get("Class Name");
        String fld = (String)fr.get("Attribute Name");
        // Attribute "rate" gives "getRate", so the reference ends in "Foo.html#getRate()".
        String fldMethod = "get" + fld.substring(0,1).toUpperCase() + fld.substring(1);
        String ref = getJavaDocRefForClass(clz) + '#' + fldMethod + "()";
        return ref;
    }

    private String getTableInfo(String table)
    {
        String result = "";
        // Selects table-level comments (null column number) on objects owned by the current
        // schema, matching the name case-insensitively; single quotes are doubled so the name
        // stays inside the literal.
        String sql = " select distinct co.comment$ " +
           "   from sys.obj$ o, sys.com$ co " +
           "  where o.owner# = userenv('SCHEMAID') " +
           "    and co.COL# is NULL " + 
           "    and o.obj# = co.obj# " + 
           "    and upper(o.name) = '" + table.toUpperCase().replace("'", "''") + '\'';

        java.util.Vector results = session.executeSQL(sql);
        // Each value of each row overwrites result, so the last value read wins; no rows leaves
        // "".
        for(int i=0; i < results.size(); i++)
        {
            Record row = (Record)results.elementAt(i);
            for (Iterator iter = row.values().iterator() ; iter.hasNext();)
            {
                result = (String) iter.next(); 
            }
        }
        
        // A row whose comment is null would otherwise return null.
        if (result == null)
            result = "";
            
        return result;
    }

    private String getColumnInfo(String table, String column)
    {
        String result = "";
        // Same approach as getTableInfo, but reads one column's comment from the user's
        // column-comment view.
        String sql = "select comments from user_col_comments where upper(table_name) = '"
            + table.toUpperCase().replace("'", "''") + "' and upper(column_name) = '"
            + column.toUpperCase().replace("'", "''") + '\'';

        java.util.Vector results = session.executeSQL(sql);
        for(int i=0; i < results.size(); i++)
        {
            Record row = (Record)results.elementAt(i);
            for (Iterator iter = row.values().iterator() ; iter.hasNext();)
            {
                result = (String) iter.next(); 
            }
        }
        
        if (result == null)
            result = "";
            
        return result;
    }

    public String getResultsFileName()
    {
        return resultsFileName;
    }
    
    public void setResultsFileName(String newValue)
    {
        this.resultsFileName = newValue;
    }

    private ClassDescriptor getRootDescriptor(ClassDescriptor d)
    {
        // A descriptor with no parent class is its own root.
        if(d.getInheritancePolicy().getParentClass() == null)
        {
            return(d);
        }
        
        ClassDescriptor parent = null;
        Class superclass = d.getInheritancePolicy().getParentClass();
        
        // Climbs parent classes through the project's descriptor map until one has no parent;
        // parent then holds the topmost descriptor.
        while(superclass != null)
        {
            parent = session.getProject().getDescriptors().get(superclass);
            superclass = parent.getInheritancePolicy().getParentClass();
        }
        
        return(parent);
    }

    @SuppressWarnings("unchecked")
    public void printAliases()
    {
        // Maps each root descriptor to the set of all descriptors below it at any depth.
        HashMap aliases = new HashMap();
        
        Iterator entries = session.getProject().getDescriptors().entrySet().iterator();
        
        while(entries.hasNext())
        {
            Map.Entry o = (Map.Entry)entries.next();
            ClassDescriptor d = (ClassDescriptor)o.getValue();
            ClassDescriptor root = getRootDescriptor(d);
            // Roots themselves are never added as children, so a root with no subclasses never
            // becomes a key and is not printed.
            if(d != root)
            {
                Set children = (Set)aliases.get(root);
                if(children == null)
                {
                    children = new HashSet();
                    aliases.put(root,children);
                }
                
                children.add(d);
            }
        }
        
        for(Iterator i = aliases.keySet().iterator(); i.hasNext();)
        {
            ClassDescriptor d = (ClassDescriptor)i.next();
            slog.info("  " + d.getJavaClass().getName());
            InheritancePolicy policy = d.getInheritancePolicy();
            DatabaseField field = policy.getClassIndicatorField();
            slog.info("   TYPE FIELD = " + field.getQualifiedName());
            
            if(policy.shouldUseClassNameAsIndicator())
            {
                slog.info("   POLICY = class name"); 
            }
            else
            {
                slog.info("   POLICY = class alias");
                Map mappings = policy.getClassIndicatorMapping();
                
                // Only String keys are printed, each with the Class it maps to; keys of any other
                // type are skipped.
                for(Iterator dIter = mappings.keySet().iterator(); dIter.hasNext();)
                {
                    Object d2 = dIter.next();
                    if(d2 instanceof String)
                    {
                        Class c2 = (Class)mappings.get(d2);
                        slog.info("      " + d2 + " --> " + c2.getName());
                    }
                }
            }

            slog.info("   CHILDREN");
            Set children = (Set)aliases.get(d);
            for(Iterator d2 = children.iterator(); d2.hasNext();)
            {
                // Reassigning d does not affect the outer loop, which takes a fresh key on each
                // pass.
                d = (ClassDescriptor)d2.next();
                slog.info("      " + d.getJavaClass().getName());
            }
        }
    }
}
