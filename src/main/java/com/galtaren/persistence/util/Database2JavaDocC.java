/*
 * Scans the class descriptors of a persistence session's project and turns the database fields
 * each mapped class uses into HTML pages and SQL comment statements. The constructor opens the
 * session through initialize, and main then runs collectData before passing its results to
 * printDatabaseData. printDatabaseData builds two maps from the results: table name to sorted
 * column names, and qualified column name to the field results that use it. It then writes an
 * index page, one page per table and the DBDOC.sql script, with the same text going into both the
 * HTML and the SQL. The package list loaded by isIncluded is cached per instance and decides which
 * class names become popup links. printAliases is a separate path that logs inheritance groups
 * from the same session.
 */
package com.galtaren.persistence.util;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.InheritancePolicy;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;

/**
 * Database2JavaDocC scans the class descriptors of the persistence project
 * and records the database fields used by each mapped class. From these
 * results it writes HTML table-to-code mapping pages (doc/index.html and one
 * page per table) and an SQL file (DBDOC.sql) with table and column comments.
 * 
 */

public class Database2JavaDocC {

    /**
     * Comment text stops growing once it reaches this many characters. The check comes before each
     * append, so the final text can exceed it by one entry plus the closing suffix.
     */
    private static int MAX_DB_COMMENT_LIMIT = 3000;

    /**
     * Set by initialize and read by collectData, printAliases, getRootDescriptor and the two
     * dictionary queries.
     */
    private Session session;
    /**
     * Relative to the working directory; main replaces it when given -packageList.
     */
    private String packageListFileName = "package-list.txt";

    protected Log log = LogFactory.getLog(getClass());
    /**
     * Static so main can log failures even when no instance could be built.
     */
    protected static Log slog = LogFactory
            .getLog("com.galtaren.persistence.util.Database2JavaDocC");

    /**
     * Default constructor
     * 
     */
    public Database2JavaDocC() {
        // set up the database connection
        this.initialize();

    }

    /**
     * Main method
     * 
     * @param args
     */
    public static void main(String args[]) {
        Database2JavaDocC doc;

        try {
            doc = new Database2JavaDocC();
            // Arguments other than -packageList are ignored, and the flag is matched without
            // regard to case.
            for (int i = 0; i < args.length; i++) {
                if (args[i].equalsIgnoreCase("-packageList")) {
                    // The pre-increment consumes the following argument as the path, so the loop
                    // skips it. A trailing flag with no value indexes past args, and the catch
                    // below logs it.
                    doc.setPackageList(args[++i]);
                }
            }
            // Must run before printing, because printDatabaseData only reads what this collection
            // holds.
            ResultsCollectionC results = doc.collectData();
            doc.printDatabaseData(results);
        } catch (Exception e) {
            // Catches any failure from construction, collection or output, since printDatabaseData
            // itself only handles IOException.
            slog.error("EXCEPTION: ", e);
        }
    }

    /**
     * Called from the constructor. If the session cannot be opened, the JVM exits with status 1,
     * so no instance is left without a session.
     */
    public void initialize() {
        log.setLevel(20000);

        // Grab a session connection.
        try {
            session = PersistenceFactory.newSession();
        } catch (Exception ie) {
            log.error("Exception encountered: ", ie);
            System.exit(1);
        }
    } // initialize()

    public String getPackageList() {
        return packageListFileName;
    }

    /**
     * Only read when isIncluded first loads the list, so a change made after that first call has
     * no effect.
     */
    public void setPackageList(String newValue) {
        packageListFileName = newValue;
    }

    /**
     * Search through all class descriptors and collect the mapped database
     * fields of each class into a results collection.
     *  
     *
     */
    public ResultsCollectionC collectData() {
        ResultsCollectionC rc = new ResultsCollectionC();

        // Visits the descriptor map's values in the map's own order. Sorting happens later, in
        // printDatabaseData.
        java.util.Iterator descriptorIterator = session.getProject()
                .getDescriptors().values().iterator();
        ClassDescriptor d;
        ClassTesterC classTester;

        // Scan through the descriptors and find all mapped fields
        // (Attributes) and the methods that use the attributes.
        while (descriptorIterator.hasNext()) {
            d = (ClassDescriptor) descriptorIterator.next();
            // A new tester per descriptor, all writing into the one shared collection rc.
            classTester = new ClassTesterC(d);

            classTester.test(rc);
        } // while (descriptorIterator.hasNext())

        return rc;
    }

    /**
     * Generate HTML and SQL documents from the result collection.
     * 
     * @param rc
     */
    public void printDatabaseData(ResultsCollectionC rc) {
        // Only IOException is handled here, and any other exception goes to the caller.
        try {
            // First set up everything from results collection
            Set tableNames = new TreeSet();
            // Maps an upper-case table name to a TreeSet of its upper-case column names, so pages
            // list columns alphabetically.
            HashMap tables = new HashMap();

            // Create a map for database information to Java elements
            HashMap dbInfo = new HashMap();

            Enumeration resultElements = rc.getResults().elements();
            while (resultElements.hasMoreElements()) {
                FieldResultC fieldResult = (FieldResultC) resultElements
                        .nextElement();
                Vector dbFields = fieldResult.getDbFields();
                // Results without database fields add nothing to either map.
                if (dbFields != null) {
                    Enumeration fieldElements = dbFields.elements();
                    while (fieldElements.hasMoreElements()) {
                        // Process field
                        DatabaseField field = (DatabaseField) fieldElements
                                .nextElement();
                        String name = field.getQualifiedName();
                        // The split is at the first '.'. For example, emp.ename gives table EMP
                        // and column ENAME, while s.emp.ename would give table S and column
                        // EMP.ENAME.
                        int pos = name.indexOf('.');
                        String tableName = name.substring(0, pos)
                                .toUpperCase();
                        String columnName = name.substring(pos + 1)
                                .toUpperCase();

                        Set columns = (Set) tables.get(tableName);
                        // The first field seen for a table creates its column set and records the
                        // name in the sorted tableNames.
                        if (columns == null) {
                            columns = new TreeSet();
                            tables.put(tableName, columns);
                            tableNames.add(tableName);
                        }

                        if (!columns.contains(columnName)) {
                            columns.add(columnName);
                        }

                        // Fill data base information
                        List fieldList = (List) dbInfo
                                .get(name.toUpperCase());
                        // Keyed by the whole upper-cased qualified name. One result can appear
                        // under several columns, and a column can collect results from several
                        // classes.
                        if (fieldList == null) {
                            fieldList = new ArrayList();
                            fieldList.add(fieldResult);
                            dbInfo.put(name.toUpperCase(), fieldList);
                        } else {
                            fieldList.add(fieldResult);
                        }
                    }
                }
            }

            // Opened before the pages and kept open until every table page is done, because the
            // table and column comments are written while each page is built. The file is
            // truncated on each run.
            FileWriter dbDoc = new FileWriter("DBDOC.sql", false);

            /**
             * Generate HTML documents
             */
            String filename = "doc/index.html";
            // FileWriter does not create directories, so doc must already exist in the working
            // directory.
            FileWriter fw = new FileWriter(filename, false);
            fw
                    .write(" <!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
            fw.write("<html>\n");
            fw.write("<head>\n");
            fw.write("<title>Table-to-Code Mappings</title>\n");
            fw
                    .write("   <link rel=\"StyleSheet\" href=\"mappings.css\">\n");
            fw.write("</head>\n");
            fw.write("<body>\n");
            fw.write("<h2>Table-to-Code Mappings</h2>\n");
            fw.write("<h4>Tables: </h4>\n");
            // tableNames is a TreeSet, so the index links come out in alphabetical order.
            Iterator it = tableNames.iterator();
            while (it.hasNext()) {
                String table = (String) it.next();
                // Must match the file name used for the per-table page below, or the link breaks.
                String tableFilename = table + ".html";
                fw.write("<p><a href=\"" + tableFilename + "\">" + table
                        + "</a></p>\n");
            }
            fw.write("<hr>\n");
            fw
                    .write("<p>Copyright (c) 1999-2003 Sample Systems Ltd. All rights reserved.</p>\n");
            fw.write("<p>"
                    + "All software and documentation herein is the property "
                    + "of Sample Systems Ltd. (\"Sample\") and may "
                    + "not be reproduced, used or disclosed without the express "
                    + "written consent of an authorized officer of Sample."
                    + "</p>\n");
            fw.write("</body>\n");
            fw.write("</html>\n");
            fw.close();
            log.info("wrote " + filename);

            /**
             * Generate individual HTML documents
             */
            it = tableNames.iterator();
            // One page per table, written in the same sorted order as the index.
            while (it.hasNext()) {
                String table = (String) it.next();
                filename = "doc/" + table + ".html";
                fw = new FileWriter(filename, false);
                fw
                        .write(" <!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
                fw.write("<html>\n");
                fw.write("<head>\n");
                fw.write("<title>Table-to-Code Mappings</title>\n");
                fw
                        .write("   <link rel=\"StyleSheet\" href=\"mappings.css\">\n");
                fw.write("</head>\n");
                fw.write("<body>\n");
                fw.write("<h2>Table: " + table + "</h2>\n");
                fw.write("<h4>Mapped Interfaces and Classes</h4>\n");
                // mClasses: mapped classes
                TreeSet mClasses = new TreeSet();

                // First pass over the columns gathers every class mapped to any column of this
                // table, with the TreeSet removing duplicates.
                Iterator cit = ((Set) tables.get(table)).iterator();
                while (cit.hasNext()) {
                    String column = (String) cit.next();
                    // Rebuilds the same upper-case key that was used to fill dbInfo.
                    String dbColName = (table + '.' + column).toUpperCase();
                    List fitl = (List) dbInfo.get(dbColName);
                    if (fitl != null) {
                        Iterator fit = fitl.iterator();
                        while (fit.hasNext()) {
                            FieldResultC fr = (FieldResultC) fit.next();
                            String className = (String) fr.get("Class Name");
                            if (!mClasses.contains(className)) {
                                mClasses.add(className);

                            }
                        }
                    }
                }
                // Process mapped classes to find the root classes
                Set rootClasses = getRootClasses(mClasses);
                // Collect DB Comments
                String dbComment = null;
                // The wording depends on the root count. With no roots, dbComment stays null and
                // no table comment is written.
                if (rootClasses.size() == 1)
                    dbComment = "Used to store instances of the Java class \n";
                else if (rootClasses.size() > 1)
                    dbComment = "Used to store instances of the Java classes \n";

                // Each root class is written as a popup link if its package is listed, otherwise
                // as plain text, and the same entry is added to the SQL comment.
                cit = rootClasses.iterator();
                while (cit.hasNext()) {
                    String cName = (String) cit.next();
                    // Relative path into the API docs, computed before the inclusion test even
                    // though only links use it.
                    String jdRef = getJavaDocRefForClass(cName);
                    if (isIncluded(cName)) {
                        fw
                                .write("<BR><a href=\"javascript:var win=window.open('"
                                        + jdRef
                                        + "','"
                                        + cName.replace('.', '_')
                                        + "','toolbar=yes,scrollbars=yes,resizable=yes,width=600,height=600')\">"
                                        + cName + "</a>\n");
                        // quotes are doubled for the SQL string literal
                        if (dbComment.length() < MAX_DB_COMMENT_LIMIT)
                            dbComment += "<a href=\"javascript:var win=window.open(''"
                                    + jdRef
                                    + "'',''"
                                    + cName.replace('.', '_')
                                    + "'',''toolbar=yes,scrollbars=yes,resizable=yes,width=600,height=600'')\">"
                                    + cName + "</a>\n";
                    } else {
                        fw.write("<BR>" + cName + "\n");
                        // Same length guard as the link branch, so entries are skipped once the
                        // text reaches the limit.
                        if (dbComment.length() < MAX_DB_COMMENT_LIMIT)
                            dbComment += "<BR>" + cName + "\n";
                    }
                }
                // Marks truncation. For example, if the text is 3050 characters after an append,
                // further roots are dropped and " ..." is added.
                if (dbComment != null && dbComment.length() >= MAX_DB_COMMENT_LIMIT)
                    dbComment += " ...";

                // The suffix says subclasses are covered too, because only root classes were
                // listed.
                if (rootClasses.size() == 1)
                    dbComment += " and its subclasses.";
                else if (rootClasses.size() > 1)
                    dbComment += " and their subclasses.";
                // Tables whose mapped classes yielded no roots get no COMMENT ON TABLE line.
                if (dbComment != null) {
                    dbComment = "COMMENT ON TABLE " + table + " IS '" + dbComment
                            + "';\n";
                    dbDoc.write(dbComment);
                }

                /**
                 * Generate Java class and field names
                 */
                fw.write("<h4>Column Mappings</h4>\n");
                // Second pass over the same sorted column set, this time listing each column with
                // its mapped fields.
                cit = ((Set) tables.get(table)).iterator();
                while (cit.hasNext()) {
                    String column = (String) cit.next();
                    String dbColName = (table + '.' + column).toUpperCase();
                    fw.write("<p><span class=\"bold\">" + column
                            + "</span></p>\n");
                    List fitl = (List) dbInfo.get(dbColName);
                    if (fitl != null) {
                        // For SQL document
                        dbComment = "Used to store the Java class fields \n";

                        // For HTML document
                        Iterator fit = fitl.iterator();
                        while (fit.hasNext()) {
                            FieldResultC fr = (FieldResultC) fit.next();
                            // Links to the field's getter anchor on the class page, not to the
                            // field itself.
                            String jdRef = getJavaDocRefForField(fr);
                            // Concatenating with "" turns a missing class name into the text
                            // "null" instead of passing null to startsWith.
                            if (isIncluded("" + fr.get("Class Name"))) {
                                String cName1 = (String) fr.get("Class Name");
                                String cName2 = fr.get("Class Name") + "."
                                        + fr.get("Attribute Name");
                                fw
                                        .write("<BR><a href=\"javascript:var win=window.open('"
                                                + jdRef
                                                + "','"
                                                + cName1.replace('.', '_')
                                                + "','toolbar=yes,scrollbars=yes,resizable=yes,width=600,height=600')\">"
                                                + cName2 + "</a>\n");
                                // Entries stop being added once the length reaches the limit, as
                                // in the table comment.
                                if (dbComment.length() < MAX_DB_COMMENT_LIMIT)
                                    dbComment += "<a href=\"javascript:var win=window.open(''"
                                            + jdRef
                                            + "'',''"
                                            + cName1.replace('.', '_')
                                            + "'',''toolbar=yes,scrollbars=yes,resizable=yes,width=600,height=600'')\">"
                                            + cName2 + "</a>\n";
                            } else {
                                fw.write("<BR>" + fr.get("Class Name") + '.'
                                        + fr.get("Attribute Name") + '\n');
                                if (dbComment.length() < MAX_DB_COMMENT_LIMIT)
                                    dbComment += "" + fr.get("Class Name")
                                            + '.' + fr.get("Attribute Name")
                                            + '\n';
                            }
                        }
                        // Here the marker needs a length strictly over the limit, so a comment of
                        // exactly 3000 characters gets none.
                        if (dbComment.length() > MAX_DB_COMMENT_LIMIT)
                            dbComment += " ...";
                        // The column is named as TABLE.COLUMN, which is the same upper-case key
                        // used for dbInfo.
                        dbComment = "COMMENT ON COLUMN " + dbColName + " IS '"
                                + dbComment + "';\n";
                        dbDoc.write(dbComment);
                    }
                }

                fw.write("<hr>\n");
                fw
                        .write("<p>Copyright (c) 1999-2003 Sample Systems Ltd. All rights reserved.</p>\n");
                fw.write("<p>"
                        + "All software and documentation herein is the property "
                        + "of Sample Systems Ltd. (\"Sample\") and may "
                        + "not be reproduced, used or disclosed without the express "
                        + "written consent of an authorized officer of Sample."
                        + "</p>\n");
                fw.write("</body>\n");
                fw.write("</html>\n");
                // Each table page is closed before the next one is opened, so only one HTML writer
                // is open at a time.
                fw.close();
                log.info("wrote " + filename);
            }
            // Closed only after the last table, since every page wrote into it.
            dbDoc.close();
            log.info("wrote DBDOC.sql");
        } catch (IOException ioe) {
            // An I/O failure stops the remaining output, and files already written stay as they
            // are.
            log.error("Error when generating document", ioe);
        }
    }

    /**
     * Loaded on the first isIncluded call. If the file is missing or unreadable, it stays as
     * whatever lines were read, possibly none, and is never reloaded.
     */
    private List includedPackageList = null;

    private boolean isIncluded(String className) {
        boolean result = false;
        if (includedPackageList == null) {
            includedPackageList = new ArrayList();
            try {
                log.info("using package list " + getPackageList());
                BufferedReader reader = new BufferedReader(new FileReader(
                        getPackageList()));
                // Every line becomes a prefix as it stands. A blank line is the empty prefix,
                // which every class name starts with.
                for (String line = reader.readLine(); line != null;) {
                    includedPackageList.add(line);
                    line = reader.readLine();
                }
            } catch (FileNotFoundException fnfe) {
                log
                        .info("Cannot find package list file package-list.txt!");
            } catch (IOException ioe) {
                log
                        .info("Error reading package list file package-list.txt! "
                                + ioe);
            }
        }
        // With an empty list no class matches, so every class is written as plain text without a
        // link.
        Iterator it = includedPackageList.iterator();
        while (it.hasNext()) {
            String pkg = (String) it.next();
            // Plain prefix test. For example, a line com.galtaren matches com.galtaren.x.Y and
            // also com.galtarenfoo.Z.
            if (className.startsWith(pkg)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Keeps only the classes that have no ancestor, whether superclass or interface, in the given
     * set. For example, {A, B extends A, C} gives {A, C}: B is dropped when A is already kept, and
     * A would evict B if B came first. The result is a TreeSet of names.
     */
    private Set getRootClasses(Set classes) {
        Set cSet = new TreeSet();
        try {
            Iterator it = classes.iterator();
            while (it.hasNext()) {
                String className = (String) it.next();
                // Each name must load on the classpath. The first failure ends the scan, and the
                // roots found so far are returned.
                Class cls = Class.forName(className);
                boolean processed = false;
                // Edits go to a copy so that removals do not disturb the iteration over cSet.
                Set newSet = new TreeSet(cSet);
                Iterator cit = cSet.iterator();
                while (cit.hasNext()) {
                    String className2 = (String) cit.next();
                    Class cls2 = Class.forName(className2);
                    // The candidate is an ancestor of a kept class, so that class is replaced by
                    // the candidate.
                    if (cls.isAssignableFrom(cls2)) {
                        newSet.remove(cls2.getName());
                    } else if (cls2.isAssignableFrom(cls)) {
                        processed = true;
                        break;
                    }
                }
                if (!processed) {
                    newSet.add(cls.getName());
                }
                cSet = newSet;
            }
        } catch (Exception e) {
            log.error("Error when getting root classes", e);
        }
        return cSet;
    }

    /**
     * For example, com.x.Foo becomes ../../API/com/x/Foo.html, relative to the table pages in doc.
     */
    private String getJavaDocRefForClass(String className) {
        String path = className.replace('.', '/');
        return "../../API/" + path + ".html";
    }

    private String getJavaDocRefForField(FieldResultC fr) {
        String clz = (String) fr.get("Class Name");
        String fld = (String) fr.get("Attribute Name");
        // Builds the getter name from the attribute name, so an attribute name becomes the anchor
        // #getName().
        String fldMethod = "get" + fld.substring(0, 1).toUpperCase()
                + fld.substring(1);
        String ref = getJavaDocRefForClass(clz) + '#' + fldMethod + "()";
        return ref;
    }

    /**
     * Reads the table comment from Oracle's data dictionary for an object of the current schema
     * whose name matches case-insensitively. Single quotes in the name are doubled for the SQL
     * literal.
     */
    private String getTableInfo(String table) {
        String result = "";
        String sql = " select distinct co.comment$ "
                + "   from sys.obj$ o, sys.com$ co "
                + "  where o.owner# = userenv('SCHEMAID') "
                + "    and co.COL# is NULL "
                + "    and o.obj# = co.obj# " + "    and upper(o.name) = '"
                + table.toUpperCase().replace("'", "''") + '\'';
        Vector results = session.executeSQL(sql);
        // Each row overwrites result, so the value returned comes from the last key of the last
        // row's key set. With no rows, the empty string is returned.
        for (int i = 0; i < results.size(); i++) {
            Record row = (Record) results.elementAt(i);
            Iterator iter = row.keySet().iterator();
            while (iter.hasNext()) {
                result = (String) iter.next();
            }
        }
        if (result == null)
            result = "";
        return result;
    }

    /**
     * Looks up one column's comment in user_col_comments, matching table and column names
     * case-insensitively. Quotes are doubled as in getTableInfo, and the same last-row, last-key
     * rule decides the result.
     */
    private String getColumnInfo(String table, String column) {
        String result = "";
        String sql = "select comments "
                + "from user_col_comments "
                + "where upper(table_name) = '"
                + table.toUpperCase().replace("'", "''")
                + "' "
                + "and upper(column_name) = '"
                + column.toUpperCase().replace("'", "''") + '\'';
        Vector results = session.executeSQL(sql);
        for (int i = 0; i < results.size(); i++) {
            Record row = (Record) results.elementAt(i);
            Iterator iter = row.keySet().iterator();
            while (iter.hasNext()) {
                result = (String) iter.next();
            }
        }
        if (result == null)
            result = "";
        return result;
    }

    /**
     * Walks parent classes through the project's descriptor map until it reaches a descriptor with
     * no parent. For example, C under B under A returns A's descriptor. Every parent class in the
     * chain must have a descriptor in the project.
     */
    private ClassDescriptor getRootDescriptor(ClassDescriptor d) {
        
        if (d.getInheritancePolicy().getParentClass() == null) {
            return d;
        }

        // find the root
        Class superclass = d.getInheritancePolicy().getParentClass();
        ClassDescriptor parent = null; 
        while (superclass != null) {
            parent = session.getProject().getDescriptors().get(superclass);
            superclass = parent.getInheritancePolicy().getParentClass();
        }
        return parent;
    }

    /**
     * Groups every non-root descriptor under its root and logs each group: the class indicator
     * field, whether class names or aliases are used, the alias mappings and the child classes.
     * Roots with no children are not logged, and groups come out in HashMap order.
     */
    public void printAliases() {
        HashMap aliases = new HashMap();

        // find all the aliases for each root class
        java.util.Iterator descriptorIterator = session.getProject()
        .getDescriptors().values().iterator();
        while (descriptorIterator.hasNext()) {
            ClassDescriptor d = (ClassDescriptor) descriptorIterator.next();
            ClassDescriptor root = getRootDescriptor(d);
            // Roots themselves are not added as children. They only become keys through a child.
            if (d != root) {
                Set children = (Set) aliases.get(root); 
                if (children == null) {
                    children = new HashSet();
                    aliases.put(root, children);
                }
                children.add(d);
            }
        }
        // print aliases
        Iterator keys = aliases.keySet().iterator();
        while (keys.hasNext()) {
            ClassDescriptor d = (ClassDescriptor) keys.next();
            log.info("  " + d.getJavaClass().getName());
            InheritancePolicy policy = d.getInheritancePolicy();
            // Read only for roots that have at least one child, because only those are keys in
            // aliases.
            DatabaseField field = policy.getClassIndicatorField();
            log.info("   TYPE FIELD = " + field.getQualifiedName());
            if (policy.shouldUseClassNameAsIndicator()) {
                log.info("   POLICY = class name");
            } else {
                log.info("   POLICY = class alias");
                Map mappings = policy.getClassIndicatorMapping();
                Iterator mappingIterator = mappings.keySet().iterator();
                while (mappingIterator.hasNext()) {
                    Object key = mappingIterator.next();
                    // Only entries with String keys are logged, each shown as indicator --> class
                    // name.
                    if (key instanceof String) {
                        Class mappedClass = (Class) mappings.get(key);
                        log.info("      " + key + " --> "
                                + mappedClass.getName());
                    }
                }
            }
            log.info("   CHILDREN");
            // Never null, since each key was put together with its set.
            Set children = (Set) aliases.get(d);
            Iterator childIterator = children.iterator();
            while (childIterator.hasNext()) {
                ClassDescriptor child = (ClassDescriptor) childIterator.next();
                log.info("      " + child.getJavaClass().getName());
            }
        }
    }

}
