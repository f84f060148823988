/*
 * Builds an HTML page that shows, for each persistent class known to a persistence session, how
 * each mapped field is stored in database tables and columns. The constructor opens the session
 * and precomputes class type indicators from the inheritance policies. collectData then passes
 * every class descriptor to a ClassTesterC, which fills a ResultsCollectionC. printAllData groups
 * those field results by class and writes one index, plus one table per class, into java2db.html
 * under the chosen directory. The same session, the type indicator map and the output directory
 * are shared by every step, so the constructor must run before collectData and printAllData.
 */
package com.galtaren.persistence.util;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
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
import org.eclipse.persistence.mappings.ManyToManyMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;

/**
 * Helper utility to generate a document in HTML describing how the data model described by the object model of the
 * persistent objects gets stored in the database schema.
 * 
 */
public class Java2DatabaseDocAsHtmlC
{

    private static int MAX_DB_COMMENT_LIMIT = 3000;
    /**
     * Created once in initialize. It is used later to read the project's descriptors, to load the
     * aggregate flag and to run the raw SQL comment queries.
     */
    private Session session;

    /**
     * Logger for logging any errors.
     */
    protected Log log = LogFactory.getLog(this.getClass());
    /**
     * Static logger for main, which runs before any instance exists and must also report a failure
     * in the constructor itself.
     */
    protected static Log slog = LogFactory
            .getLog("com.galtaren.persistence.util.Java2DatabaseDocAsHtmlC");

    /**
     * Opens the session and builds the type indicator map straight away, so a failure here ends
     * the process before any output is written.
     */
    public Java2DatabaseDocAsHtmlC()
    {
        initialize();
    }

    /**
     * Command-line entry point. The only option read is "-dir <path>", which sets the output
     * directory. Any exception during collection or writing is logged rather than rethrown.
     */
    public static void main(String[] args)
    {
        try
        {
            Java2DatabaseDocAsHtmlC t = new Java2DatabaseDocAsHtmlC();

            // Check command line for options and switches
            for (int i = 0; i < args.length; i++)
            {
                // args[++i] takes the next argument as the value and skips past it. A trailing
                // "-dir" with no value throws, and the catch below logs that, so no file is
                // written.
                if (args[i].equalsIgnoreCase("-dir"))
                {
                    t.setDocRoot(args[++i]);
                }
            }

            ResultsCollectionC rc = t.collectData();
            t.printAllData(rc);
        }
        catch (Exception e)
        {
            slog.error("EXCEPTION: ", e);
        }
    }

    /**
     * The session must exist before initIndicators runs, because that method walks the session
     * project's descriptors. On any failure the process exits with status 1.
     */
    public void initialize()
    {
        try
        {
            session = PersistenceFactory.newSession();
            initIndicators();
        }
        catch (Exception ie)
        {
            log.error("Exception encountered: ", ie);
            System.exit(1);
        }
    }

    /**
     * Examines all persistent object mappings and collects relevant information into one collection.
     * 
     * @return collection holding all information to be reported into output file(s).
     */
    public ResultsCollectionC collectData()
    {
        ResultsCollectionC rc = new ResultsCollectionC();

        // Each descriptor registered in the session project is tested once. All of them add their
        // findings into the same collection.
        Iterator en = session.getProject().getDescriptors().values().iterator();
        while (en.hasNext())
        {
            ClassTesterC ct = new ClassTesterC((ClassDescriptor) en.next());
            ct.test(rc);
        }

        return rc;
    }

    /**
     * Generate all requested output files with result from validation.
     */
    public void printAllData(ResultsCollectionC rc)
    {
        try
        {
            // Format classnames alphabetically
            Set shortClassNames = new TreeSet();
            // Map<String short classnames, Set<String full classname>>
            HashMap short2fullNames = new HashMap();
            // Map<String full classname, Set<String field names>>
            HashMap class2Fields = new HashMap();
            // Map<String full Class#Field, FieldResultC>
            HashMap classFieldInfo = new HashMap();

            // First pass: builds lookup structures from the flat result list. Sorted sets make the
            // output order alphabetical, by short name and then by full name.
            Enumeration en = rc.getResults().elements();
            while (en.hasMoreElements())
            {
                FieldResultC element = (FieldResultC) en.nextElement();
                Boolean hasMapping = (Boolean) element.get("Has Mapping");
                // Results without a mapping are left out completely, so such a field never gets a
                // row in the document.
                if (!hasMapping)
                {
                    continue;
                }

                String className = (String) element.get("Class Name");
                int ldot = className.lastIndexOf('.');

                // A name with no dot gives lastIndexOf -1, so the whole name is kept. For example,
                // "com.a.Order" yields "Order".
                String shortClassName = className.substring(ldot + 1);
                shortClassNames.add(shortClassName);
                // Several packages can hold a class with the same short name. For example,
                // "x.Order" and "y.Order" are both kept under "Order" and listed one after the
                // other.
                Set fns = (Set) short2fullNames.get(shortClassName);
                if (fns == null)
                {
                    fns = new TreeSet();
                    short2fullNames.put(shortClassName, fns);
                }
                fns.add(className);

                String fieldName = (String) element.get("Field Name");
                Set cf = (Set) class2Fields.get(className);
                if (cf == null)
                {
                    cf = new TreeSet();
                    class2Fields.put(className, cf);
                }
                cf.add(fieldName);

                // Key format "Class#Field", for example "com.a.Order#total". If the same key
                // appears twice, the later result replaces the earlier one.
                classFieldInfo.put(className + '#' + fieldName, element);
            }

            // The second argument false truncates an existing file. With no -dir the root is "",
            // so the file is written to the working directory.
            FileWriter outFile = new FileWriter(getDocRoot() + "java2db.html", false);
            writeIndexHeader(outFile, shortClassNames, short2fullNames);

            // Repeat for each persistent class
            Iterator its = shortClassNames.iterator();
            // Second pass, in the same order as the index. Each full class name gets a header, one
            // row per field in alphabetical order, and a trailer.
            while (its.hasNext()) {
                String shortClassName = (String) its.next();
                Set lnSet = (Set) short2fullNames.get(shortClassName);
                Iterator it = lnSet.iterator();
                while (it.hasNext()) {
                    String className = (String) it.next();                    
                    writeClassHeader(outFile, className);

                    Set cf = (Set) class2Fields.get(className);
                    Iterator fit = cf.iterator();
                    while (fit.hasNext())
                    {
                        // Repeat for each persistent field within the class
                        outFile.write("   <tr> \n");

                        String fieldName = (String) fit.next();
                        // The marker is escaped so that the browser shows the angle brackets
                        // instead of reading them as a tag.
                        if ("<VIRTUAL>".equals(fieldName))
                        {
                            outFile.write("     <td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"30%\">"
                                          + "&lt;VIRTUAL&gt;</td>\n");
                        }
                        else
                        {
                            outFile
                                    .write("     <td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"30%\">"
                                           + fieldName + "</td>\n");
                        }

                        String fullName = className + '#' + fieldName;
                        FieldResultC element = (FieldResultC) classFieldInfo.get(fullName);

                        String mappingType = (String) element.get("Mapping Name");
                        // For a class whose descriptor is an aggregate, the column cell says
                        // "(AGGREGATE)" whatever the field's mapping type.
                        if (isAggregate(className))
                        {
                            outFile
                                    .write("     <td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"40%\">(AGGREGATE)</td>\n");
                        }
                        else if (mappingType.equals("DirectToFieldMapping")
                                 || mappingType.equals("AggregateObjectMapping")
                                 || mappingType.equals("TransformationMapping")
                                 || mappingType.equals("ObjectTypeMapping")
                                 || mappingType.equals("DirectCollectionMapping")
                                 || mappingType.equals("SerializedObjectMapping"))
                        {
                            Vector dbFields = element.getDbFields();
                            outFile.write("     <td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"40%\">\n");
                            if (dbFields != null)
                            {
                                Enumeration en1 = dbFields.elements();
                                while (en1.hasMoreElements())
                                {
                                    DatabaseField df = (DatabaseField) en1.nextElement();
                                    df.getQualifiedName();

                                    String table = null;
                                    if (df.getTable() != null)
                                    {
                                        table = df.getTable().getQualifiedName();
                                    }
                                    else
                                    {
                                        table = "";
                                    }

                                    String column = df.getName();
                                    String c = table + '.' + column + '\n';
                                    outFile.write("       " + c);
                                }
                            }
                            outFile.write("     </td>\n");
                        }
                        else if (mappingType.equals("OneToOneMapping"))
                        {
                            // The mapping is fetched again by the same "Class#Field" key. Each
                            // source-to-target key pair is then written as "SRC_TABLE.SRC_COL(fk
                            // icon TGT_TABLE.TGT_COL)".
                            OneToOneMapping mapping = (OneToOneMapping) ClassTesterC
                                    .getMapping(fullName);
                            Map ht = getSourceToTargetKeyFields(mapping);

                            outFile.write("     <td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"40%\">\n");
                            Iterator mit = ht.keySet().iterator();
                            while (mit.hasNext())
                            {
                                DatabaseField key = (DatabaseField) mit.next();
                                DatabaseField val = (DatabaseField) ht.get(key);

                                key.getQualifiedName();
                                val.getQualifiedName();

                                String table1 = null;
                                if (key.getTable() != null)
                                {
                                    table1 = key.getTable().getQualifiedName();
                                }
                                else
                                {
                                    table1 = "";
                                }

                                String column1 = key.getName();

                                String table2 = null;
                                if (val.getTable() != null)
                                {
                                    table2 = val.getTable().getQualifiedName();
                                }
                                else
                                {
                                    table2 = "";
                                }

                                String column2 = val.getName();

                                outFile
                                        .write("       "
                                               + table1
                                               + '.'
                                               + column1
                                               + "(<img src=\"../images/fk.gif\" "
                                               + "alt=\"Foreign Key\" width=\"15\" height=\"15\" border=\"0\" align=\"texttop\">\n"
                                               + table2 + '.' + column2 + ")\n");
                            }
                            outFile.write("     </td>\n");
                        }
                        else if (mappingType.equals("OneToManyMapping"))
                        {
                            OneToManyMapping mapping = (OneToManyMapping) ClassTesterC
                                    .getMapping(fullName);
                            // For one-to-many the map runs from the target's foreign key to the
                            // source key. The target column is therefore written first, for
                            // example "ADDRESS.EMP_ID(fk icon EMPLOYEE.ID)".
                            Map ht = mapping.getTargetForeignKeyToSourceKeys();

                            outFile.write("     <td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"40%\">\n");
                            Iterator mit = ht.keySet().iterator();
                            while (mit.hasNext())
                            {
                                DatabaseField key = (DatabaseField) mit.next();
                                DatabaseField val = (DatabaseField) ht.get(key);

                                key.getQualifiedName();
                                val.getQualifiedName();

                                String table1 = null;
                                if (key.getTable() != null)
                                {
                                    table1 = key.getTable().getQualifiedName();
                                }
                                else
                                {
                                    table1 = "";
                                }

                                String column1 = key.getName();

                                String table2 = null;
                                if (val.getTable() != null)
                                {
                                    table2 = val.getTable().getQualifiedName();
                                }
                                else
                                {
                                    table2 = "";
                                }

                                String column2 = val.getName();

                                outFile
                                        .write("       "
                                               + table1
                                               + '.'
                                               + column1
                                               + "(<img src=\"../images/fk.gif\" "
                                               + "alt=\"Foreign Key\" width=\"15\" height=\"15\" border=\"0\" align=\"texttop\">\n"
                                               + table2 + '.' + column2 + ")\n");
                            }
                            outFile.write("     </td>\n");
                        }
                        else if (mappingType.equals("ManyToManyMapping"))
                        {
                            ManyToManyMapping mapping = (ManyToManyMapping) ClassTesterC
                                    .getMapping(fullName);
                            // Only element 0 of each of the four key lists is read. The output is
                            // two pairs: relation-table column to source key, then "AND"
                            // relation-table column to target key.
                            DatabaseField source1 = (DatabaseField) getSourceRelationKeyFields(
                                    mapping).elementAt(0);
                            DatabaseField source2 = (DatabaseField) getSourceKeyFields(mapping)
                                    .elementAt(0);
                            DatabaseField target1 = (DatabaseField) getTargetRelationKeyFields(
                                    mapping).elementAt(0);
                            DatabaseField target2 = (DatabaseField) getTargetKeyFields(mapping)
                                    .elementAt(0);

                            String table1 = null;
                            if (source1.getTable() != null)
                            {
                                table1 = source1.getTable().getQualifiedName();
                            }
                            else
                            {
                                table1 = "";
                            }

                            String column1 = source1.getName();

                            String table2 = null;
                            if (source2.getTable() != null)
                            {
                                table2 = source2.getTable().getQualifiedName();
                            }
                            else
                            {
                                table2 = "";
                            }

                            String column2 = source2.getName();

                            String table3 = null;
                            if (target1.getTable() != null)
                            {
                                table3 = target1.getTable().getQualifiedName();
                            }
                            else
                            {
                                table3 = "";
                            }

                            String column3 = target1.getName();

                            String table4 = null;
                            if (target2.getTable() != null)
                            {
                                table4 = target2.getTable().getQualifiedName();
                            }
                            else
                            {
                                table4 = "";
                            }

                            String column4 = target2.getName();

                            outFile.write("     <td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"40%\">\n");
                            outFile.write("       "
                                          + table1
                                          + '.'
                                          + column1
                                          + "(<img src=\"../images/fk.gif\" "
                                          + "alt=\"Foreign Key\" width=\"15\" height=\"15\" border=\"0\" align=\"texttop\">\n"
                                          + table2 + '.' + column2 + ")\n");

                            outFile.write("       AND "
                                          + table3
                                          + '.'
                                          + column3
                                          + "(<img src=\"../images/fk.gif\" "
                                          + "alt=\"Foreign Key\" width=\"15\" height=\"15\" border=\"0\" align=\"texttop\">\n"
                                          + table4 + '.' + column4 + ")\n");
                            outFile.write("     </td>\n");
                        }
                        else
                        {
                            // Any mapping type not handled above still gets a row, with this text
                            // in the column cell, so the four-cell row layout is kept.
                            outFile
                                    .write("     <td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"40%\">ERROR: UNSUPPORTED MAPPING TYPE</td>\n");
                        }

                        // Write column 3 - Mapping Type
                        outFile.write("     <td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"20%\">"
                                      + mappingType + "</td>\n");

                        // Write column 4 - Private Value   
                        if (mappingType.equals("DirectToFieldMapping"))
                        {
                            outFile
                                    .write("     <td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"10%\">TRUE</td>\n");
                        }
                        else
                        {
                            String owned = (element.get("Is Private Owned")).toString()
                                    .toUpperCase();
                            outFile
                                    .write("     <td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"10%\">"
                                           + owned + "</td>\n");
                        }
                        outFile.write("	 </tr> \n");
                    }

                    writeClassTrailer(outFile);
                }
            }
            // The index list and the per-class tables are all in one file. The closing body and
            // html tags go last, after every class table.
            writeIndexTrailer(outFile);
            outFile.close();
        }
        catch (Exception ioe)
        {
            // Any I/O or lookup failure is only logged. Classes written before the failure stay in
            // whatever part of the file was already produced.
            log.error("Error when generating document", ioe);
        }

    }

    /**
     * Loads the class by name and asks its descriptor whether it is an aggregate. Any failure
     * gives false, for example a class that cannot be loaded or has no descriptor.
     */
    private boolean isAggregate(String className)
    {
        boolean isAggregate = false;
        try
        {
            Class clz = Class.forName(className);
            ClassDescriptor desc = session.getProject().getDescriptors().get(clz);
            if (desc.isAggregateDescriptor())
            {
                isAggregate = true;
            }
        }
        catch (Exception ce)
        {
            // ignore, the class is then treated as not being an aggregate
        }
        return isAggregate;
    }

    /**
     * Writes the page head and an index with one link per full class name. The link target
     * "#className" must match the anchor written by writeClassHeader.
     */
    private void writeIndexHeader(FileWriter fw, Set classes, HashMap short2fullNames) throws IOException
    {
        fw.write("<html>\n");
        fw.write(" <head>\n");
        fw.write(" <title>Integral5 Database Mappings</title>\n");
        fw.write("</head>\n");
        fw.write("<body text=\"#000000\" bgcolor=\"#FFFFFF\">\n");
        fw.write("\n");
        fw.write("<H2>Integral5 Database Mappings</H2>\n");
        fw.write(" <p>\n");
        fw
                .write("    This section describes how Integral5 Platform persistent Java objects are stored in the database:\n");
        fw.write("    <UL>\n");

        // Iterates short names in sorted order and then each full name under them, so the index
        // matches the order of the class sections below.
        Iterator its = classes.iterator();
        while (its.hasNext())
        {
            String shortClassName = (String) its.next();
            Set lnSet = (Set) short2fullNames.get(shortClassName);
            Iterator it = lnSet.iterator();
            while (it.hasNext())
            {
                String className = (String) it.next();
                fw.write("        <LI><A HREF=\"#" + className + "\">" + className + "</A></LI>\n");
            }
        }
        fw.write("    </UL>\n");
        fw.write("</p>\n");
    }

    private void writeIndexTrailer(FileWriter fw) throws IOException
    {
        fw.write("</body>\n");
        fw.write("</html>\n");
    }

    /**
     * Starts a class section with a named anchor, the type indicator when one is known, and an
     * aggregate note. It then opens a four-column table that writeClassTrailer closes.
     */
    private void writeClassHeader(FileWriter fw, String className) throws IOException
    {
        fw.write("<H3><A NAME=\"" + className + "\">" + className + " </A></H3>\n");
        fw.write("<P>\n");
        fw.write('\t'
                   + "This section describes how the Java class "
                   + className
                   + " is mapped into the database.\n");
        // A null result means initIndicators recorded nothing for this class, and then the
        // sentence is left out.
        String typeIndicator = getTypeIndicatorForClass(className);
        if (typeIndicator != null)
        {
            fw.write(" The type indicator for this class is \"" + typeIndicator + "\" \n");
        }
        fw.write("</P>\n");
        if (isAggregate(className))
        {
            fw.write('\t' + "<EM>\n");
            fw
                    .write("    This class is mapped entirely as an aggregate in the table of its owner."
                           + " The owner can be any entity that could contain an object of this type.\n");
            fw.write('\t' + "</EM>\n");
        }
        fw.write("\n");
        fw
                .write("  <table summary=\"footer\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" border=\"0\">  \n");
        fw.write("    <tr>  \n");
        fw
                .write("        <td colspan=\"2\" height=\"1\" bgcolor=\"#a5b6c6\">Class Field</td>   \n");
        fw
                .write("        <td colspan=\"2\" height=\"1\" bgcolor=\"#a5b6c6\">To Column</td>    \n");
        fw
                .write("        <td colspan=\"2\" height=\"1\" bgcolor=\"#a5b6c6\">Mapping Type</td>    \n");
        fw
                .write("        <td colspan=\"2\" height=\"1\" bgcolor=\"#a5b6c6\">Privately Owned</td>    \n");
        fw.write("    </tr> \n");
    }

    /**
     * Closes the table opened by writeClassHeader. The two calls must stay paired for each class.
     */
    private void writeClassTrailer(FileWriter fw) throws IOException
    {
        fw.write("  </table>\n");
        fw.write("\n");
    }

    // Return comments for the given table using select statement against Oracle system tables.
    private String getTableInfo(String table)
    {
        // Queries the system catalog for the comment on the named table in the current schema. A
        // null column number selects table-level comments rather than column comments.
        String result = "";
        String sql = " select distinct co.comment$ "
                     + "   from sys.obj$ o, sys.com$ co "
                     + "  where o.owner# = userenv('SCHEMAID') "
                     + "    and co.COL# is NULL " + "    and o.obj# = co.obj# "
                     + "    and upper(o.name) = '" + table.toUpperCase().replace("'", "''") + '\'';
        Vector results = session.executeSQL(sql);
        for (int i = 0; i < results.size(); i++)
        {
            Record row = (Record) results.elementAt(i);
            // Should be only one key-value pair
            Iterator iter = row.values().iterator();
            while (iter.hasNext())
            {
                // Each row is read value by value, and the last value read wins. If no rows come
                // back, the empty default is kept.
                result = (String) iter.next();
            }
        }
        // A stored null comment is turned into "", so callers always get a non-null string.
        if (result == null)
        {
            result = "";
        }
        return result;
    }

    /**
     * Works like getTableInfo, but reads the column-level comment for one table and column pair
     * from the current user's column comment view. Both names are upper-cased and have their
     * quotes doubled.
     */
    private String getColumnInfo(String table, String column)
    {
        String result = "";
        String sql = "select comments from user_col_comments where upper(table_name) = '"
                     + table.toUpperCase().replace("'", "''") + "' and upper(column_name) = '"
                     + column.toUpperCase().replace("'", "''")
                     + '\'';

        Vector results = session.executeSQL(sql);
        for (int i = 0; i < results.size(); i++)
        {
            Record row = (Record) results.elementAt(i);
            // Should be only one key-value pair
            Iterator iter = row.values().iterator();
            while (iter.hasNext())
            {
                result = (String) iter.next();
            }
        }
        if (result == null)
        {
            result = "";
        }
        return result;
    }

    /**
     * A descriptor with no parent class is its own root. Otherwise the loop climbs parent classes
     * through the project's descriptors and returns the top-most descriptor it reaches.
     */
    private ClassDescriptor getRootDescriptor(ClassDescriptor d)
    {
        if (d.getInheritancePolicy().getParentClass() == null)
        {
            return d;
        }
        Class superclass = d.getInheritancePolicy().getParentClass();
        ClassDescriptor parent = null;
        while (superclass != null)
        {
            parent = session.getProject().getDescriptors().get(superclass);
            superclass = parent.getInheritancePolicy().getParentClass();
        }
        return parent;
    }

    /**
     * The four key field lists and the one-to-one key map, as the mappings answer them; on failure
     * null is returned after logging, and callers then fail when they use it.
     */
    public Vector getSourceRelationKeyFields(ManyToManyMapping m)
    {
        // Each of these wrappers catches any exception from the mapping accessor, logs it, and
        // returns null in its place.
        Vector result = null;
        try
        {
            result = m.getSourceRelationKeyFields();
        }
        catch (Exception e)
        {
            this.log.error("Error getting many-to-many field information: ", e);
        }
        return result;
    }

    public Vector getSourceKeyFields(ManyToManyMapping m)
    {
        Vector result = null;
        try
        {
            result = m.getSourceKeyFields();
        }
        catch (Exception e)
        {
            this.log.error("Error getting many-to-many field information: ", e);
        }
        return result;
    }

    public Vector getTargetRelationKeyFields(ManyToManyMapping m)
    {
        Vector result = null;
        try
        {
            result = m.getTargetRelationKeyFields();
        }
        catch (Exception e)
        {
            this.log.error("Error getting many-to-many field information: ", e);
        }
        return result;
    }

    public Vector getTargetKeyFields(ManyToManyMapping m)
    {
        Vector result = null;
        try
        {
            result = m.getTargetKeyFields();
        }
        catch (Exception e)
        {
            this.log.error("Error getting many-to-many field information: ", e);
        }
        return result;
    }

    public Map getSourceToTargetKeyFields(OneToOneMapping m)
    {
        Map result = null;
        try
        {
            result = m.getSourceToTargetKeyFields();
        }
        catch (Exception e)
        {
            this.log.error("Error getting one-to-one field information: ", e);
        }
        return result;
    }

    /**
     * Output directory prefix, always ending in "/" once it is set. It defaults to "", which means
     * the working directory.
     */
    private String docRoot = "";

    private void setDocRoot(String aDir)
    {
        // Normalizes the directory so that string concatenation works. For example, "out" becomes
        // "out/" and "out/" stays unchanged.
        if (aDir.endsWith("/"))
        {
            docRoot = aDir;
        }
        else
        {
            docRoot = aDir + '/';
        }
    }

    private String getDocRoot()
    {
        return docRoot;
    }

    /**
     * Maps a full class name to the value written as its type indicator. It stays null until
     * initIndicators runs, so getTypeIndicatorForClass depends on the constructor having
     * completed.
     */
    private HashMap typeIndicators = null;

    /**
     * Groups every non-root descriptor under its inheritance root. It then records the indicator
     * for each class from the root's policy, logging the analysis as it goes.
     */
    public void initIndicators()
    {
        typeIndicators = new HashMap();

        // Map<root ClassDescriptor, Set<alias ClassDescriptor>
        HashMap aliases = new HashMap();
        Iterator en = session.getProject().getDescriptors().values().iterator();
        while (en.hasNext())
        {
            ClassDescriptor d = (ClassDescriptor) en.next();
            ClassDescriptor root = getRootDescriptor(d);
            // Only descriptors with a distinct root are collected. A root with no subclasses never
            // becomes a key in aliases, so it gets no entry in typeIndicators.
            if (d != root)
            {
                Set children = (Set) aliases.get(root);
                if (children == null)
                {
                    children = new HashSet();
                    aliases.put(root, children);
                }
                children.add(d);
            }
        }

        // Now dump the results of the analysis
        Iterator k = aliases.keySet().iterator();
        while (k.hasNext())
        {
            ClassDescriptor d = (ClassDescriptor) k.next();

            log.info("  " + d.getJavaClass().getName());
            InheritancePolicy policy = d.getInheritancePolicy();
            DatabaseField field = policy.getClassIndicatorField();
            log.info("   TYPE FIELD = " + field.getQualifiedName());

            // Under the class-name policy, the root and each child are mapped to their own full
            // class name, for example "com.a.Vehicle" maps to "com.a.Vehicle".
            if (policy.shouldUseClassNameAsIndicator())
            {
                log.info("   POLICY = class name");
                typeIndicators.put(d.getJavaClass().getName(), d.getJavaClass().getName());
            }
            else
            {
                log.info("   POLICY = class alias");

                // Under the alias policy, only String keys of the indicator mapping are used. Each
                // one is stored against the name of the Class it maps to, so children get entries
                // only through this map.
                Map mappings = policy.getClassIndicatorMapping();
                Iterator m = mappings.keySet().iterator();
                while (m.hasNext())
                {
                    Object d2 = m.next();
                    if (d2 instanceof String)
                    {
                        Class c2 = (Class) mappings.get(d2);
                        log.info("      " + d2 + " --> " + c2.getName());
                        typeIndicators.put(c2.getName(), d2);
                    }
                }
            }

            log.info("   CHILDREN");
            Set children = (Set) aliases.get(d);
            Iterator c = children.iterator();
            while (c.hasNext())
            {
                ClassDescriptor d2 = (ClassDescriptor) c.next();
                log.info("      " + d2.getJavaClass().getName());

                // The same policy check is repeated for each child. Under the alias policy nothing
                // is added here, because the loop above already covered those classes.
                if (policy.shouldUseClassNameAsIndicator())
                {
                    typeIndicators.put(d2.getJavaClass().getName(), d2.getJavaClass().getName());
                }
            }
        }

        // Logs the final class-to-indicator table for inspection. It does not change the map.
        k = typeIndicators.keySet().iterator();
        while (k.hasNext())
        {
            Object clz = k.next();
            Object typeI = typeIndicators.get(clz);
            log.info("XXXXXXXXXXX " + clz + " ----> " + typeI);
        }
    }

    /**
     * Returns null for any class without an entry. This includes roots without subclasses and
     * classes outside an inheritance tree.
     */
    public String getTypeIndicatorForClass(String className)
    {
        String val = (String) typeIndicators.get(className);
        return val;
    }
}
