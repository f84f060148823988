package com.galtaren.persistence.schema;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * An implementation of an interface to a TopLink project file.  A TopLink
 * project has all of the information required to access a relational database.
 * This class parses the project file and the class descriptor files it refers to.
 */
public class TopLinkProjectC implements TopLinkProject {
    /**
     * The name of the file that holds the project information.
     */
    private String name;

     /**
     * A collection of the paths to the directories that contain the class
     * descriptors.
     */
    private ArrayList searchPath;

    /**
     * The collection of class mappings, indexed by class name.
     */
    private HashMap classMappings;

    /**
     * The collection of database tables, indexed by table name.
     */
    private HashMap databaseTables;

    /**
     * The key of the classes section.
     */
    private static String CLASS_KEY = "CLASSES";

    /**
     * The key of the columns section.
     */
    private static String COLUMN_KEY = "COLUMNS";

    /**
     * The object used for logging warnings, errors, and informational messages.
     */
    protected Log log = LogFactory.getLog(getClass());

    /**
     * Creates a new TopLink persistence project that represents the persistence schema
     * of the product defined by the persistence manager configuration file of the execution
     * environment.
     */
    public TopLinkProjectC() {
        name =
            PersistenceFactory.getPersistenceMBean().getPersistenceMappingProjectFile();
        // Reads the project file at construction, so the maps are filled by the time the
        // constructor returns; read errors are logged, not thrown.
        importProject();
    }

    /**
     * Adds a class mapping to the project if it does not already exist and returns the object.  If
     * the entry already exists, a reference to it is retrieved.  In either case the
     * descriptor name of the mapping is set.
     * @return the class mapping.
     */
    private ClassMapping addClass(String aClassName, String aDescriptorName) {
        ClassMapping classMapping =
            (ClassMapping) classMappings.get(aClassName);
        if (classMapping == null) {
            classMapping = SchemaFactory.newClassMapping();
            classMapping.setName(aClassName);
            classMappings.put(aClassName, classMapping);
        }
        // An existing entry has its descriptor name replaced, so the last descriptor that names
        // the class wins.
        classMapping.setDescriptorName(aDescriptorName);
        return classMapping;
    }

/**
     * Adds a database column to the project if it does not already exist and returns the object.
     * If the entry already exists, a reference to it is retrieved.
     */
    private DatabaseColumn addColumn(String aTableName, String aColumnName) {
        DatabaseTable table = getTable(aTableName);
        DatabaseColumn column = table.getColumn(aColumnName);
        if (column == null) {
            column = SchemaFactory.newDatabaseColumn();
            column.setName(aColumnName);
            column.setDatabaseTable(table);
            table.addColumn(column);
        }
        return column;
    }

    /**
     * Adds a database column mapping to the project if it does not already exist.  If the
     * database column already exists, a reference to it is retrieved.  If not, a new
     * database column object is created and added to the project.  A member mapping
     * is then created for the class member and is associated with it's column.
     */
    private void addColumn(
        String aTableName,
        String aColumnName,
        String aClassName,
        String aMemberName,
        int mappingType,
        boolean isPrivate,
        String aGetterName,
        String aSetterName) {
        // The column and member are linked both ways, so either one can reach the other.
        DatabaseColumn column = addColumn(aTableName, aColumnName);
        MemberMapping memberMapping =
            addMember(aClassName, aMemberName, isPrivate, aGetterName, aSetterName);
        column.addMemberMapping(memberMapping);
        memberMapping.setDatabaseColumn(column);
    }

    /**
     * Adds a member mapping to the project if it does not already exist and returns the object.
     * If the entry already exists, a reference to it is retrieved.
     */
    private MemberMapping addMember(
        String aClassName,
        String aMemberName,
        boolean isPrivate,
        String aGetterName,
        String aSetterName) {
        ClassMapping classMapping = getClass(aClassName);
        MemberMapping member = classMapping.getMemberMapping(aMemberName);
        if (member == null) {
            member = SchemaFactory.newMemberMapping();
            member.setName(aMemberName);
            member.setClassMapping(classMapping);
            classMapping.addMemberMapping(member);
        }
        // These are set even on an existing member, so a later mapping replaces the owner flag and
        // the accessors.
        member.setPrivate(isPrivate);
        member.setGetMethod(aGetterName);
        member.setSetMethod(aSetterName);
        return member;
    }

    /**
     * Adds a database table to the project if it does not already exist and returns it.  If
     * the entry already exists, a reference to it is retrieved.
     */
    private DatabaseTable addTable(String aTableName, String aClassName, String aDescriptorName) {
        DatabaseTable table =
            (DatabaseTable) databaseTables.get(aTableName);
        if (table == null) {
            table = SchemaFactory.newDatabaseTable();
            table.setName(aTableName);
            databaseTables.put(aTableName, table);
        }
        // Called with an empty descriptor name from getTable, which clears one set earlier.
        table.setDescriptorName(aDescriptorName);
        ClassMapping classMapping = getClass(aClassName);
        // getClass always creates a mapping, so this branch always runs; an empty class name from
        // getTable makes an entry filed under "".
        if (classMapping != null) {
            classMapping.addTable(table);
            table.addClass(classMapping);
        }
        return table;
    }

    /**
     * Gets a class mapping by name.  If the class does not exist, an
     * instance of an unresolved class is created.  If the class exists,
     * a reference to it is retrieved.
     */
    private ClassMapping getClass(String aClassName) {
        ClassMapping classMapping =
            (ClassMapping) classMappings.get(aClassName);
        // Classes named only as a superclass or by a table get an empty descriptor name until
        // their own descriptor is read.
        if (classMapping == null)
            classMapping = addClass(aClassName, "");
        return classMapping;
    }

    /**
     * Gets a previously entered class mapping by name.
     * @return return the class or null if it does not exist.
     */
    @Override
    public ClassMapping getClassMapping(String aClassName) {
        return (ClassMapping) classMappings.get(aClassName);
    }

    /**
     * Gets a database column by name.  If the column does not exist, an
     * instance of an unresolved column is created.  If the column exists,
     * a reference to it is retrieved.
     */
    private DatabaseColumn getColumn(String aTableName, String aColumnName) {
        DatabaseTable table = getTable(aTableName);
        DatabaseColumn column = table.getColumn(aColumnName);
        if (column == null)
            column = addColumn(aTableName, aColumnName);
        return column;
    }

    /**
     * Accesses a table by name.
     * @param aTableName the name of the table.
     * @return a reference to the table with the given name or null if not found.
     */
    @Override
    public DatabaseTable getDatabaseTable(String aTableName) {
        return (DatabaseTable) databaseTables.get(aTableName);
    }

    /**
     * Gets a Member mapping by class name and attribute/method name.  If an entry for
     * the member does not exist, a new one is created.  If the entry already exists, a
     * reference to it is retrieved.
     */
    private MemberMapping getMember(String aClassName, String aMemberName) {
        ClassMapping classMapping = getClass(aClassName);
        MemberMapping member =
            classMapping.getMemberMapping(aMemberName);
        if (member == null)
            member = addMember(aClassName, aMemberName, false, "", "");
        return member;
    }

    /**
     * Gets the path(s) to access persistent class descriptors.  The paths to
     * the directories that contain the class descriptors are quoted and
     * delimited by a comma.
     *
     * @return a list of Strings that contain each directory path.
     */
    private ArrayList getSearchPath(String aLine) {
        ArrayList searchPath = new ArrayList();
        String paths = new String(aLine);
        // The paths start after the first quote on the line; the loop strips a quote, takes text
        // up to the next quote, then continues only while a comma follows.
        int pos = paths.indexOf('\'');
        paths = paths.substring(pos);
        while (true) {
            paths = paths.substring(1);
            pos = paths.indexOf('\'');
            searchPath.add(new String(paths.substring(0, pos)));
            // Logs the same text that was just added to the list.
            log.debug("search path = <" + paths.substring(0, pos) + '>');
            paths = paths.substring(pos + 1);
            // If the line ends right after a closing quote, charAt(0) throws; the exception is
            // caught in importProject and the paths read so far are lost.
            if (paths.charAt(0) != ',')
                break;
            paths = paths.substring(1);
        }
        return searchPath;
    }

    /**
     * Gets a database table by name.  If the table does not exist, an
     * instance of an unresolved table is created.  If the table exists,
     * a reference to it is retrieved.
     */
    private DatabaseTable getTable(String aTableName) {
        DatabaseTable table =
            (DatabaseTable) databaseTables.get(aTableName);
        if (table == null)
            table = addTable(aTableName, "", "");
        return table;
    }

    /**
     * Processes a class descriptor project entry.
     * @param aDescriptorName the name of the descriptor file.
     */
    private String handleDescriptor(BufferedReader br, String aDescriptorName) {
        String className = null;
        // Every handler reads its section until the first empty line; a section that runs to end
        // of file makes readLine return null and the length check throws, which the catch below
        // only logs.
        try {
            String line = br.readLine();
            while (line.length() > 0) {
                if (line.startsWith("className=")) {
                    // Skips the key and the opening quote and drops the last character; for
                    // className='a.B' the prefix is 10 characters, so index 11 is past the quote.
                    className = line.substring(11, line.length() - 1);
                    log.debug(" class = <" + className + '>');
                    addClass(className, aDescriptorName);
                } else if (line.startsWith("parentClass=")) {
                    // The prefix "parentClass=" is 12 characters, so index 13 is past the opening
                    // quote.
                    String superClassName = line.substring(13, line.length() - 1);
                    // Uses the className seen earlier in this section; if parentClass comes first,
                    // the class is looked up under null.
                    setSuperClass(className, superClassName);
                    log.debug("   superclass = <" + superClassName + '>');
                } else if (line.startsWith("tableNames=")) {
                    // Skips "tableNames=" plus two more characters, so the first name starts right
                    // after them and ends at the next quote.
                    String tables = line.substring(13);
                    while (true) {
                        int pos = tables.indexOf('\'');
                        // Each table name runs up to its closing quote; a missing quote gives
                        // indexOf -1 and substring throws, which ends the section.
                        String table = tables.substring(0, pos);
                        log.debug(" table = <" + table + '>');
                        // Table entries are linked to the class found so far, so the tableNames
                        // line has to follow className.
                        addTable(table, className, aDescriptorName);
                        tables = tables.substring(pos + 1);
                        // A comma after the closing quote means another name follows; the next two
                        // characters, the comma and an opening quote, are skipped.
                        if (tables.charAt(0) != ',')
                            break;
                        tables = tables.substring(2);
                    }
                }
                line = br.readLine();
            }
        } catch (Exception e) {
            log(e);
        }
        return className;
    }

    /**
     * Processes a direct to field mapping.  The column that attached to the
     * attribute is then retrieved/created and assigned to the attribute.
     * The field name has the format &lt;table&gt;.&lt;column&gt;.
     */
    private void handleDirectToFieldMapping(BufferedReader br,
                                            String aClassName) {
        try {
            String attr = null;
            String field = null;
            String table = null;
            String getter = null;
            String setter = null;
            String line = br.readLine();
            while (line.length() > 0) {
                if (line.startsWith("attributeName=")) {
                    // Index 15 is past "attributeName=" (14 characters) and its opening quote; the
                    // last character, the closing quote, is dropped.
                    attr = line.substring(15, line.length() - 1);
                } else if (line.startsWith("fieldName=")) {
                    // The field name is the text after the first dot, without the closing quote;
                    // the table name is the text between the opening quote and that dot. For
                    // fieldName='T.C' the table is T and the column is C.
                    field = line.substring(line.indexOf('.')+1,line.length() - 1);
                    table = line.substring(11,line.indexOf('.'));
                } else if (line.startsWith("getMethodSelector=")) {
                    getter = line.substring(19, line.length() - 1);
                } else if (line.startsWith("setMethodSelector=")) {
                    setter = line.substring(19, line.length() - 1);
                }
                // This runs after every line once both attribute and field are known, so later
                // lines in the same section re-add the same column and update the getter and
                // setter that have been read by then.
                if ((attr != null) && (field != null))
                    addColumn(table,field,aClassName,attr,1,false,getter,setter);
                line = br.readLine();
            }
        } catch (Exception e) {
            log (e);
        }
    }

    /**
     * Many-to-many mappings are ignored.
     */
    private void handleManyToManyMapping(BufferedReader br,
                                         String aClassName) {
    }

    /**
     * Processes an object type mapping the same way as a direct to field mapping.
     */
    private void handleObjectTypeMapping(BufferedReader br, String aClassName) {
        handleDirectToFieldMapping(br, aClassName);
    }

    /**
     * Processes a one-to-many mapping.  The column of the target foreign key
     * is retrieved/created and assigned to the attribute together with its
     * accessors and whether it is privately owned.
     */
    private void handleOneToManyMapping(BufferedReader br, String aClassName) {
        try {
            String attr = null;
            String field = null;
            String table = null;
            String getter = null;
            String setter = null;
            boolean isPrivate = false;
            String line = br.readLine();
            while (line.length() > 0) {
                if (line.startsWith("attributeName=")) {
                    attr = line.substring(15, line.length() - 1);
                } else if (line.startsWith("addTargetForeignKey=")) {
                    // Only the text before the first comma is the source key; the target part
                    // after the comma is ignored.
                    String src = line.substring(0, line.indexOf(','));
                    field = src.substring(src.indexOf('.')+1,src.length() - 1);
                    // Index 21 is past "addTargetForeignKey=" (20 characters) and its opening
                    // quote.
                    table = src.substring(21,src.indexOf('.'));
                } else if (line.startsWith("getMethodSelector=")) {
                    getter = line.substring(19, line.length() - 1);
                } else if (line.startsWith("setMethodSelector=")) {
                    setter = line.substring(19, line.length() - 1);
                } else if (line.startsWith("isPrivateOwned=")) {
                    // Unlike the other values, this one has no quotes, so it is compared whole and
                    // case does not matter.
                    String p = line.substring(15, line.length());
                    if (p.equalsIgnoreCase("true"))
                        isPrivate = true;
                }
                if ((attr != null) && (field != null))
                    addColumn(table,field,aClassName,attr,4,isPrivate,getter,setter);
                line = br.readLine();
            }
        } catch (Exception e) {
            log (e);
        }
    }

    /**
     * Processes a one-to-one mapping.  The column of the foreign key is
     * retrieved/created and assigned to the attribute together with its
     * accessors and whether it is privately owned.
     */
    private void handleOneToOneMapping(BufferedReader br, String aClassName) {
        try {
            String attr = null;
            String field = null;
            String table = null;
            String getter = null;
            String setter = null;
            boolean isPrivate = false;
            String line = br.readLine();
            while (line.length() > 0) {
                if (line.startsWith("attributeName=")) {
                    attr = line.substring(15, line.length() - 1);
                } else if (line.startsWith("addForeignKey=")) {
                    String src = line.substring(0, line.indexOf(','));
                    field = src.substring(src.indexOf('.')+1,src.length() - 1);
                    // Index 15 is past "addForeignKey=" (14 characters) and its opening quote.
                    table = src.substring(15,src.indexOf('.'));
                } else if (line.startsWith("getMethodSelector=")) {
                    getter = line.substring(19, line.length() - 1);
                } else if (line.startsWith("setMethodSelector=")) {
                    setter = line.substring(19, line.length() - 1);
                } else if (line.startsWith("isPrivateOwned=")) {
                    String p = line.substring(15, line.length());
                    if (p.equalsIgnoreCase("true"))
                        isPrivate = true;
                }
                if ((attr != null) && (field != null))
                    addColumn(table,field,aClassName,attr,3,isPrivate,getter,setter);
                line = br.readLine();
            }
        } catch (Exception e) {
            log (e);
        }
    }

    /**
     * Adds a descriptor to the project. The descriptor defines
     * a class this is mapped to relational entities. When a class
     * descriptor is encountered, the file is loaded from each search
     * path directory and parsed for additional information to be added
     * to the project.  The descriptor dictates how the class is mapped
     * to the relation.
     * @param aLine the line in the file that contains the descriptor path.
     */
    private void importDescriptor(String aLine) {
        String desc = new String(aLine);
        int pos = desc.indexOf('\'');
        // The descriptor name is the text between the first two quotes on the line.
        desc = desc.substring(pos + 1);
        pos = desc.indexOf('\'');
        desc = desc.substring(0, pos);
        for (int i = 0; i < searchPath.size(); i++) {
            try {
                // Each search path is joined to the descriptor name with no separator, so each
                // path has to end with its own separator.
                String fileName = (String) searchPath.get(i) + desc;
                // The same descriptor is read from every search path directory that holds it;
                // later reads update the entries made by earlier ones.
                FileReader stream = new FileReader(fileName);
                BufferedReader br = new BufferedReader(stream);
                log.debug("descriptor = <" + fileName + '>');
                String line;
                String className = null;
                line = br.readLine();
                // Mapping sections use the class of the last [DESCRIPTOR] section; before one is
                // seen, they are filed under a null class name.
                while (line != null) {
                    if (line.startsWith("[DESCRIPTOR]"))
                        className = handleDescriptor(br, fileName);
                    else if (line.startsWith("[DirectToFieldMapping]"))
                        handleDirectToFieldMapping(br, className);
                    else if (line.startsWith("[ObjectTypeMapping]"))
                        handleObjectTypeMapping(br, className);
                    else if (line.startsWith("[OneToOneMapping]"))
                        handleOneToOneMapping(br, className);
                    else if (line.startsWith("[OneToManyMapping]"))
                        handleOneToManyMapping(br, className);
                    else if (line.startsWith("[ManyToManyMapping]"))
                        handleManyToManyMapping(br, className);
                    else if (line.length() == 0) {
                    }
                    line = br.readLine();
                }
                br.close();
                stream.close();
            } catch (Exception e) {} // descriptors that cannot be read from
                                     // this search path entry are skipped
        }
    }

    /**
     * Opens and loads the project descriptor.  This routine reads the search
     * path and imports each descriptor listed in the descriptors section.
     */
    private void importProject() {
        boolean inDescriptorSection = false;
        // The collections are created before the file is read, so a project that cannot be opened
        // still leaves empty maps for the print and lookup methods.
        searchPath = new ArrayList();
        classMappings = new HashMap();
        databaseTables = new HashMap();
        try {
            FileReader stream = new FileReader(name);
            BufferedReader br = new BufferedReader(stream);
            String line = br.readLine();
            while (line != null) {
                if (line.startsWith("searchPathCollection={")) {
                    // Must come before the [DESCRIPTORS] section, because importDescriptor reads
                    // from the current search path.
                    searchPath = getSearchPath(line);
                } else if (line.equals("[DESCRIPTORS]")) {
                    inDescriptorSection = true;
                } else if (line.length() == 0) {
                    // An empty line ends the descriptor list.
                    inDescriptorSection = false;
                } else if (inDescriptorSection) {
                    importDescriptor(line);
                }
                line = br.readLine();
            }
            br.close();
            stream.close();
        } catch (Exception e) {
            log(e);
        }
    }

    /**
     * Handles an exception that could not be recovered from.  Errors are reported
     * using the appropriate logging methods.
     */
    private void log(Exception e) {
        logError(e.toString(), e);
    }

    /**
     * Writes a message to the log as a debug message.
     *
     * @param msg the message to write to the log.
     */
    private void log(String msg) {
        logDebugMessage(msg);
    }

    /**
     * Writes a debug message to the log. This is the lowest level of log output and
     * is used for debugging and support only.
     *
     * @param msg the message to log.
     */
    protected void logDebugMessage(String msg) {
        log.debug(msg);
    }

    /**
     * Writes an error to the log.  The stack trace associated with the error
     * is output following the error message.
     *
     * @param msg the message to write to the log.
     * @param aThrowable the object containing the stack trace.
     */
    protected void logError(String msg, Throwable aThrowable) {
        log.error(msg, aThrowable);
    }

    /**
     * Creates a TopLink project and writes the table and/or class documentation
     * requested by the arguments.
     */
    public static void main(String[] args) {
        TopLinkProjectC project = new TopLinkProjectC();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-tables"))
                project.printTables();
            else if (args[i].equalsIgnoreCase("-classes"))
                project.printClasses();
        }
    }

    /**
     * Writes the project class and member development library documentation to the log.
     * The documentation is written as HTML and is organized (alphabetized) by class name.
     */
    @Override
    public void printClasses() {
        log("<HTML>");
        log("<HEAD>");
        log("<TITLE>IFS Persistent Classes/Interfaces</TITLE>");
        log("</HEAD>");
        Iterator classIt = sortKeys(classMappings.keySet().iterator()).iterator();
        while (classIt.hasNext()) {
            ClassMapping cls = (ClassMapping) classMappings.get(classIt.next());
            log("<H2>" + cls.getName() + "</H2>");
            log("<H4>Mapping Superclass</H4>");
            if (cls.getParent() != null)
                log(cls.getParent().getName());
            else
                log("-");
            log("<H4>Mapping Tables</H4>");
            Iterator tables = cls.getTables();
            while (tables.hasNext()) {
                DatabaseTable table = (DatabaseTable) tables.next();
                log(table.getName() + "<BR>");
            }
            log("<H4>Class/Interface Members</H4>");
            log("<TABLE border=\"1\" width=\"100%\">");
            log("<TR>");
            log("<TD>Member</TD>");
            log("<TD>Privately Owned</TD>");
            log("<TD>Get Method</TD>");
            log("<TD>Set Method</TD>");
            log("<TD>DB Column</TD>");
            log("</TR>");
            Iterator members = cls.getMemberMappings();
            while (members.hasNext()) {
                log("<TR>");
                MemberMapping member = (MemberMapping) members.next();
                log("<TD>" + member.getName() + "</TD>");
                if (member.isPrivate())
                    log("<TD>yes</TD>");
                else
                    log("<TD>no</TD>");
                log("<TD>" + member.getGetMethod() + "()</TD>");
                log("<TD>" + member.getSetMethod() + "()</TD>");
                DatabaseColumn column = member.getDatabaseColumn();
                if (column != null)
                    log(
                        "<TD>"
                            + column.getDatabaseTable().getName()
                            + '.'
                            + column.getName()
                            + "</TD>");
                else
                    log("<TD></TD>");
                log("</TR>");
            }
            log("</TABLE>");
            log("<H4>Descriptor Path</H4>");
            log(cls.getDescriptorName());
        }
        log("</HTML>");
    }

    /**
     * Writes the project table and column development library documentation to the log.
     * The documentation is written as HTML and is organized (alphabetized) by table name.
     */
    @Override
    public void printTables() {
        log("<HTML>");
        log("<HEAD>");
        log("<TITLE>IFS Database Tables</TITLE>");
        log("</HEAD>");
        Iterator tableIt = sortKeys(databaseTables.keySet().iterator()).iterator();
        while (tableIt.hasNext()) {
            DatabaseTable table =
                (DatabaseTable) databaseTables.get(tableIt.next());
            log("<H2>" + table.getName() + "</H2>");
            log("<H4>Mapped Interfaces and Classes</H4>");
            // Class names are sorted for this table's listing; the columns below are listed in the
            // table's own order.
            SortedSet classSet = new TreeSet();
            Iterator classes = table.getClasses();
            while (classes.hasNext()) {
                ClassMapping classMapping = (ClassMapping) classes.next();
                classSet.add(classMapping.getName());
            }
            Iterator classIt = classSet.iterator();
            while (classIt.hasNext()) {
                String className = (String) classIt.next();
                log(className + "<BR>");
            }
            log("<H4>Column Mappings</H4>");
            log("<TABLE border=\"1\" width=\"100%\">");
            log("<TR>");
            log("<TD>Column</TD>");
            log("<TD>Privately Owned</TD>");
            log("<TD>Get Method</TD>");
            log("<TD>Set Method</TD>");
            log("</TR>");
            Iterator columns = table.getColumns();
            while (columns.hasNext()) {
                log("<TR>");
                DatabaseColumn column = (DatabaseColumn) columns.next();
                log("<TD>" + column.getName() + "</TD>");
                int lineNum = 0;
                Iterator members = column.getMemberMappings();
                while (members.hasNext()) {
                    // every member after the first starts a new row
                    if (lineNum > 0) {
                        log("</TR>");
                        log("<TR>");
                        log("<TD></TD>");
                    }
                    lineNum++;
                    MemberMapping member = (MemberMapping) members.next();
                    if (member.isPrivate())
                        log("<TD>yes</TD>");
                    else
                        log("<TD>no</TD>");
                    log(
                        "<TD>"
                            + member.getClassMapping().getName()
                            + '.'
                            + member.getGetMethod()
                            + "()"
                            + "</TD>");
                    log(
                        "<TD>"
                            + member.getClassMapping().getName()
                            + '.'
                            + member.getSetMethod()
                            + "()"
                            + "</TD>");
                }
                log("</TR>");
            }
            log("</TABLE>");
            log("<H4>IFS Relational Data Model</H4>");
            log("$IFSDocRoot/DevGuide/IFSRelationalDataModel.html#" + table.getName());
            log("<H4>Descriptor Path</H4>");
            log(table.getDescriptorName());
        }
        log("</HTML>");
    }

    /**
     * Sets the class that the class inherits from.
     * @param aClassName the fully qualified name of the class that has a superclass.
     * @param aSuperClassName the fully qualified name of the superclass.
     */
    private void setSuperClass(String aClassName, String aSuperClassName) {
        ClassMapping cls = getClass(aClassName);
        ClassMapping superCls = getClass(aSuperClassName);
        cls.setParent(superCls);
    }

    /**
     * Returns a sorted set of element names for an iterator produced by a
     * <code>HashMap.keySet()</code> call.
     * This creates an alphabetized list of keys for the iterator for the
     * purpose of writing an alphabetized listing of the elements of a
     * collection.
     */
    protected SortedSet sortKeys(Iterator keys) {
        // A TreeSet sorts the names in natural String order and drops duplicates; all keys must be
        // Strings or the cast fails.
        SortedSet keySet = new TreeSet();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            keySet.add(key);
        }
        return (keySet);
    }
}
