/*
 * Builds documentation of how the EclipseLink-mapped Java classes are stored in database tables.
 * main reads an optional -packageList argument. The constructor opens a session and builds a map
 * from class name to inheritance type indicator. collectData runs a ClassTesterC over each
 * descriptor of the session's project into one shared ResultsCollectionC. printDatabaseData then
 * groups the collected database fields by table and column and writes db2java.html, which lists
 * each table with its classes and a column-to-field grid, and DBDOC.sql, which holds COMMENT ON
 * TABLE and COMMENT ON COLUMN statements. Classes whose names start with a prefix from the package
 * list file get JavaDoc links in those comments; other classes appear as plain names.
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
 * A class for creating a schema document that will map the database to the
 * Java classes.
 */
public class Database2JavaDocAsHtmlC {

   /**
    * Each entry is appended only while the comment is shorter than this. The final text can
    * therefore exceed it by one whole entry plus the closing words.
    */
   private static int MAX_DB_COMMENT_LIMIT = 3000;

   /**
    * Opened in initialize. Its project supplies the class descriptors and their inheritance
    * policies.
    */
   private Session session;

   /**
    * A relative name, so FileReader resolves it against the working directory. The file holds one
    * package prefix per line.
    */
   private String packageListFileName = "package-list.txt";

   protected Log log = LogFactory.getLog(getClass());

   /**
    * Static logger so that main can report failures, since main has no instance logger.
    */
   protected static Log slog = LogFactory
         .getLog("com.galtaren.persistence.util.Database2JavaDocAsHtmlC");

   /**
    * Execute the document generator.
    *
    * @param args
    *           an array of parameters
    */
   public static void main(String[] args) {
      // Any exception thrown by construction, collection or printing ends up logged by the catch
      // below rather than escaping main.
      try {
         Database2JavaDocAsHtmlC t = new Database2JavaDocAsHtmlC();
         // Unknown arguments are ignored. "-packageList" is matched case-insensitively and
         // consumes the following argument as the file name; if the flag is the last argument, the
         // read past the end throws and is logged below.
         for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-packageList")) {
               t.setPackageList(args[++i]);
            }
         }
         // Collection must come first, because printDatabaseData only reads the results gathered
         // here.
         ResultsCollectionC rc2 = t.collectData();
         t.printDatabaseData(rc2);
      } catch (Exception e) {
         slog.error("EXCEPTION: ", e);
      }
   }

   /**
    * Create a document generator.
    *
    */

   public Database2JavaDocAsHtmlC() {
      super();
      // Runs before any other method can be called, because collectData, printDatabaseData and
      // getTypeIndicatorForClass all need the session and the typeIndicators map it builds.
      initialize();
   }

   /**
    * Initialize the instance.
    *
    */
   public void initialize() {
      log.setLevel(20000);
      try {
         session = PersistenceFactory.newSession();
         // Needs the session from the line above, because it reads the project's descriptors.
         initIndicators();
      } catch (Exception ie) {
         log.error("Exception encountered: ", ie);
         // A failure to open the session or read descriptors stops the JVM with status 1, so no
         // instance is left without a session or indicator map.
         System.exit(1);
      }
   }

   /**
    * Get the package list file to use to limit packages which are included
    * in the document.
    *
    */
   public String getPackageList() {
      return packageListFileName;
   }

   /**
    * Set the package list file to use to limit packages which are included
    * in the document.
    *
    */
   public void setPackageList(String newValue) {
      // Must be set before the first isIncluded call, because the list is read once and then
      // cached in includedPackageList.
      packageListFileName = newValue;
   }

   /**
    * Collect all of the data from the descriptors.
    *
    */
   public ResultsCollectionC collectData() {
      ResultsCollectionC rc = new ResultsCollectionC();
      Iterator en = session.getProject().getDescriptors().values()
            .iterator();

      // Each descriptor gets its own ClassTesterC, but all of them add their results to the same
      // rc.
      while (en.hasNext()) {
         ClassTesterC ct = new ClassTesterC((ClassDescriptor) en.next());
         ct.test(rc);
      }
      return rc;
   }

   /**
    * Print all information to the file
    *
    */
   public void printDatabaseData(ResultsCollectionC rc) {
      try {

         // tableNames is sorted, so the HTML index and the table sections come out in alphabetical
         // order. tables maps an upper-case table name to its sorted upper-case column names.
         // dbInfo maps an upper-case "TABLE.COLUMN" to every FieldResultC that uses that column.
         Set tableNames = new TreeSet();
         HashMap tables = new HashMap();
         HashMap dbInfo = new HashMap();

         Enumeration en = rc.getResults().elements();

         while (en.hasMoreElements()) {
            FieldResultC element = (FieldResultC) en.nextElement();
            Vector dbFields = element.getDbFields();
            // Results that carry no database fields add nothing to any table.
            if (dbFields != null) {
               Enumeration en1 = dbFields.elements();
               while (en1.hasMoreElements()) {
                  DatabaseField df = (DatabaseField) en1.nextElement();
                  String name = df.getQualifiedName();
                  // The name is split at its first dot. For example, "emp.name" gives table "EMP"
                  // and column "NAME".
                  int pos = name.indexOf('.');
                  String tn = name.substring(0, pos).toUpperCase();
                  String cn = name.substring(pos + 1).toUpperCase();
                  Set columns = (Set) tables.get(tn);
                  if (columns == null) {
                     columns = new TreeSet();
                     tables.put(tn, columns);
                     tableNames.add(tn);
                  }
                  if (!columns.contains(cn)) {
                     columns.add(cn);
                  }
                  // A column used by several attributes keeps all of them in one list. The key is
                  // upper-cased, so the later lookup with table + '.' + column finds it.
                  List l = (List) dbInfo.get(name.toUpperCase());
                  if (l == null) {
                     l = new ArrayList();
                     l.add(element);
                     dbInfo.put(name.toUpperCase(), l);
                  } else {
                     l.add(element);
                  }
               }
            }
         }

         // Both outputs are written to the working directory and replace any earlier files,
         // because append is false.
         FileWriter dbDoc = new FileWriter("DBDOC.sql", false);
         String filename = "db2java.html";
         FileWriter fw = new FileWriter(filename, false);

         fw.write("<html>\n");
         fw.write(" <head>\n");
         fw.write(" <title>Integral5 Database Mappings</title>\n");
         fw.write("</head>\n");
         fw.write("<body text=\"#000000\" bgcolor=\"#FFFFFF\">\n");
         fw.write("\n");
         fw.write("<H2>Integral5 Database Mappings</H2>\n");
         fw.write(" <p>\n");
         fw.write("    This section describes which Integral5 Platform Java objects are stored in these database tables:\n");
         fw.write("    <UL>\n");

         // The first pass writes index links. The second pass below writes one section per table,
         // anchored by the same table name.
         Iterator it = tableNames.iterator();
         while (it.hasNext()) {
            String table = (String) it.next();
            fw.write("        <LI><A HREF=\"#" + table + "\">" + table
                  + "</A></LI>\n");
         }

         fw.write("    </UL>\n");
         fw.write("</p>\n");

         it = tableNames.iterator();
         while (it.hasNext()) {

            String table = (String) it.next();
            fw.write("<H3><A NAME=\"" + table + "\">" + table
                  + " </A></H3>\n");
            fw.write("<P>\n");

            fw.write("    The database table " + table + " is used to store instances of the Java classes:\n");
            fw.write("</P>\n");
            fw.write("\n");
            fw.write("  <Ul>\n");

            // Gathers the distinct names of classes that map any column of this table, sorted by
            // name.
            TreeSet mClasses = new TreeSet();
            Iterator cit = ((Set) tables.get(table)).iterator();
            while (cit.hasNext()) {
               String column = (String) cit.next();
               String dbColName = (table + '.' + column).toUpperCase();

               List fitl = (List) dbInfo.get(dbColName);
               if (fitl != null) {
                  Iterator fit = fitl.iterator();
                  while (fit.hasNext()) {
                     FieldResultC fr = (FieldResultC) fit.next();
                     String cn = (String) fr.get("Class Name");
                     if (!mClasses.contains(cn)) {
                        mClasses.add(cn);
                     }
                  }
               }
            }
            // A plain sorted copy, so every mapping class is listed, not only the top class of
            // each hierarchy.
            Set rootClasses = new TreeSet(mClasses);

            String dbComment = null;
            // The wording follows the count: one class gives "class", more than one gives
            // "classes".
            if (rootClasses.size() == 1) {
               dbComment = "Used to store instances of the Java class \n";
            } else if (rootClasses.size() > 1) {
               dbComment = "Used to store instances of the Java classes \n";
            }

            cit = rootClasses.iterator();
            while (cit.hasNext()) {
               String cName = (String) cit.next();
               // For example, "p.q.Foo" gives "../../API/p/q/Foo.html".
               String jdRef = getJavaDocRefForClass(cName);
               String typeIndicator = getTypeIndicatorForClass(cName);

               log.debug("write table info for class " + cName);

               // Both branches write the same list item and differ only in the SQL comment entry.
               // Included classes get a JavaScript link that opens their JavaDoc in a window named
               // after the class with dots turned into underscores. The doubled single quotes keep
               // the link inside the SQL string literal built below.
               if (isIncluded(cName)) {
                  if (typeIndicator == null) {
                     fw.write("<LI>" + cName + "</LI>\n");
                  } else {
                     fw.write("<LI>" + cName + " (type = \"" + typeIndicator
                           + "\")</LI>\n");
                  }
                  // The length is checked before the append. For example, at 2990 characters a
                  // 200-character link is still added, giving 3190, and nothing more is added
                  // after that.
                  if (dbComment.length() < MAX_DB_COMMENT_LIMIT) {
                     dbComment += "<a href=\"javascript:var win=window.open(''"
                           + jdRef + "'',''" + cName.replace('.', '_')
                           + "'',''toolbar=yes,scrollbars=yes,resizable=yes,width=600,height=600'')\">"
                           + cName + "</a>\n";
                  }
               } else {
                  if (typeIndicator == null) {
                     fw.write("<LI>" + cName + "</LI>\n");
                  } else {
                     fw.write("<LI>" + cName + " (type = \"" + typeIndicator
                           + "\")</LI>\n");
                  }
                  if (dbComment.length() < MAX_DB_COMMENT_LIMIT) {
                     // Excluded classes are listed by name only, each on a new HTML line.
                     dbComment += "<BR>" + cName + "\n";
                  }
               }
            }
            // Marks that entries were left out because the limit was reached.
            if (dbComment.length() >= MAX_DB_COMMENT_LIMIT) {
               dbComment += " ...";
            }

            if (rootClasses.size() == 1) {
               dbComment += " and its subclasses.";
            } else if (rootClasses.size() > 1) {
               dbComment += " and their subclasses.";
            }

            // One statement per table, written in the same sorted order as the HTML.
            dbComment = "COMMENT ON TABLE " + table + " IS '" + dbComment
                  + "';\n";
            dbDoc.write(dbComment);

            fw.write("  </UL>\n");
            fw.write("  <table summary=\"footer\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" border=\"0\">  \n");
            fw.write("    <tr>  \n");
            fw.write("        <td colspan=\"2\" height=\"1\" bgcolor=\"#a5b6c6\">Column</td>   \n");
            fw.write("        <td colspan=\"2\" height=\"1\" bgcolor=\"#a5b6c6\">Java Class Field</td>    \n");
            fw.write("    </tr> \n");

            // A second pass over the same sorted columns writes one grid row per column.
            cit = ((Set) tables.get(table)).iterator();
            while (cit.hasNext()) {
               fw.write("   <tr> \n");
               String column = (String) cit.next();
               String dbColName = (table + '.' + column).toUpperCase();

               fw
                     .write("  \t<td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"20%\" valign=top>"
                           + column + "</td>\n");

               List fitl = (List) dbInfo.get(dbColName);
               if (fitl != null) {
                  // dbComment is reused here and starts again for each column.
                  dbComment = "Used to store the Java class fields \n";
                  fw
                        .write("  \t<td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"80%\">\n");
                  Iterator fit = fitl.iterator();
                  while (fit.hasNext()) {
                     FieldResultC fr = (FieldResultC) fit.next();

                     // Points at the attribute's getter anchor in the class JavaDoc.
                     String jdRef = getJavaDocRefForField(fr);
                     // The "" + turns a null class name into the text "null", so isIncluded always
                     // receives a string.
                     if (isIncluded("" + fr.get("Class Name"))) {
                        String cName1 = (String) fr.get("Class Name");
                        String cName2 = fr.get("Class Name") + "."
                              + fr.get("Attribute Name");
                        fw.write("      " + cName2 + '\n');
                        if (dbComment.length() < MAX_DB_COMMENT_LIMIT) {
                           dbComment += "<a href=\"javascript:var win=window.open(''"
                                 + jdRef
                                 + "'',''"
                                 + cName1.replace('.', '_')
                                 + "'',''toolbar=yes,scrollbars=yes,resizable=yes,width=600,height=600'')\">"
                                 + cName2 + "</a>\n";
                        }
                     } else {
                        fw.write("  \t" + fr.get("Class Name") + '.'
                              + fr.get("Attribute Name") + "<BR>\n");
                        // Excluded fields are added as "Class.attribute" text with no link.
                        if (dbComment.length() < MAX_DB_COMMENT_LIMIT) {
                           dbComment += "" + fr.get("Class Name")
                                 + '.' + fr.get("Attribute Name")
                                 + '\n';
                        }
                     }
                  }
                  fw.write("  \t</td>\n");

                  if (dbComment.length() > MAX_DB_COMMENT_LIMIT) {
                     dbComment += " ...";
                  }

                  // dbColName is the upper-case "TABLE.COLUMN", so each statement names the column
                  // fully.
                  dbComment = "COMMENT ON COLUMN " + dbColName + " IS '"
                        + dbComment + "';\n";
                  dbDoc.write(dbComment);
               }
               fw.write("   </tr> \n");
            }
            fw.write("  </table>\n");
         }

         fw.write("</body>\n");
         fw.write("</html>\n");
         fw.close();
         dbDoc.close();
         // Logged only when both files were written and closed without an IOException.
         log.info("wrote DBDOC.sql");

      } catch (IOException ioe) {
         log.error("Error when generating document", ioe);
      }
   }

   /**
    * Stays null until the first isIncluded call and then holds the prefixes read from the package
    * list file.
    */
   private List includedPackageList = null;

   /**
    * Loads the prefix list lazily on the first call and reuses it afterwards. If the file is
    * missing or unreadable, the list stays empty or partial and later calls do not retry. With an
    * empty list no class is included. Matching is a plain prefix test, so "com.a" also matches
    * "com.ab.X", and a blank line in the file matches every class.
    */
   private boolean isIncluded(String className) {
      boolean result = false;

      if (includedPackageList == null) {
         includedPackageList = new ArrayList();

         try {
            log.info("using package list " + getPackageList());
            BufferedReader in = new BufferedReader(new FileReader(
                  getPackageList()));

            String line = in.readLine();
            while (line != null) {
               includedPackageList.add(line);
               line = in.readLine();
            }

         } catch (FileNotFoundException fnfe) {
            log.info("Cannot find package list file package-list.txt!");
         } catch (IOException ioe) {
            log.info("Error reading package list file package-list.txt! "
                  + ioe);
         }

      }

      Iterator it = includedPackageList.iterator();
      while (it.hasNext()) {
         String pkg = (String) it.next();
         if (className.startsWith(pkg)) {
            result = true;
            break;
         }
      }

      return result;
   }

   private Set getRootClasses(Set classes) {
      Set cSet = new TreeSet();
      try {
         Iterator it = classes.iterator();
         while (it.hasNext()) {
            String c = (String) it.next();
            Class clz = Class.forName(c);

            boolean processed = false;
            Set newSet = new TreeSet(cSet);
            Iterator cit = cSet.iterator();

            while (cit.hasNext()) {
               String c2 = (String) cit.next();
               Class clz2 = Class.forName(c2);
               if (clz.isAssignableFrom(clz2)) {
                  // remove clz2 and add clz
                  newSet.remove(clz2.getName());
               } else if (clz2.isAssignableFrom(clz)) {
                  // leave clz2 and ignore clz
                  processed = true;
                  break;
               }
            }

            // not covered by a class already in the new list
            if (!processed) {
               newSet.add(clz.getName());
            }
            cSet = newSet;
         }
      } catch (Exception e) {
         log.error("Error when getting root classes", e);
      }

      return cSet;
   }

   /**
    * Builds a link into an API directory two levels above the HTML file, using the class's package
    * path.
    */
   private String getJavaDocRefForClass(String className) {
      String path = className.replace('.', '/');
      return "../../API/" + path + ".html";
   }

   /**
    * Derives the getter from the attribute name. For example, attribute "name" of class "p.C"
    * gives "../../API/p/C.html#getName()".
    */
   private String getJavaDocRefForField(FieldResultC fr) {
      String clz = (String) fr.get("Class Name");
      String fld = (String) fr.get("Attribute Name");
      String fldMethod = "get" + fld.substring(0, 1).toUpperCase()
            + fld.substring(1);
      String ref = getJavaDocRefForClass(clz) + '#' + fldMethod + "()";
      return ref;
   }

   private String getTableInfo(String table) {
      String result = "";
      String sql = " select distinct co.comment$ "
            + "   from sys.obj$ o, sys.com$ co "
            + "  where o.owner# = userenv('SCHEMAID') "
            + "    and co.COL# is NULL " + "    and o.obj# = co.obj# "
            + "    and upper(o.name) = '"
            + table.toUpperCase().replace("'", "''") + '\'';

      Vector results = session.executeSQL(sql);
      for (int i = 0; i < results.size(); i++) {
         Record row = (Record) results.elementAt(i);
         Iterator iter = row.keySet().iterator();
         while (iter.hasNext()) {
            result = (String) iter.next();
         }
      }
      if (result == null) {
         result = "";
      }
      return result;
   }

   private String getColumnInfo(String table, String column) {
      String result = "";
      String sql = "select comments from user_col_comments "
            + "where upper(table_name) = '"
            + table.toUpperCase().replace("'", "''")
            + "' and upper(column_name) = '"
            + column.toUpperCase().replace("'", "''") + '\'';

      Vector results = session.executeSQL(sql);
      for (int i = 0; i < results.size(); i++) {
         Record row = (Record) results.elementAt(i);
         Iterator iter = row.keySet().iterator();
         while (iter.hasNext()) {
            result = (String) iter.next();
         }
      }
      if (result == null) {
         result = "";
      }
      return result;
   }

   /**
    * Follows parent classes through the project's descriptor map, which is keyed by Class, until
    * it reaches a descriptor with no parent. It returns that topmost descriptor, or d itself when
    * d has no parent.
    */
   private ClassDescriptor getRootDescriptor(ClassDescriptor d) {
      // if no super class then quit here
      if (d.getInheritancePolicy().getParentClass() == null) {
         return d;
      }

      Class superclass = d.getInheritancePolicy().getParentClass();
      ClassDescriptor parent = null;
      while (superclass != null) {
         parent = session.getProject().getDescriptors()
               .get(superclass);
         superclass = parent.getInheritancePolicy().getParentClass();
      }
      return parent;
   }

   /**
    * Groups every descriptor that has a parent under its root descriptor, then logs each root's
    * class indicator field, its policy, its alias mappings and its children. Roots with no
    * subclasses never enter aliases, so they are not logged.
    */
   public void printAliases() {
      HashMap aliases = new HashMap();
      Iterator en = session.getProject().getDescriptors().values()
            .iterator();
      while (en.hasNext()) {
         ClassDescriptor d = (ClassDescriptor) en.next();
         ClassDescriptor root = getRootDescriptor(d);
         if (d != root) {
            Set children = (Set) aliases.get(root);
            if (children == null) {
               children = new HashSet();
               aliases.put(root, children);
            }
            children.add(d);
         }
      }
      Iterator k = aliases.keySet().iterator();
      while (k.hasNext()) {
         ClassDescriptor d = (ClassDescriptor) k.next();
         log.info("  " + d.getJavaClass().getName());
         InheritancePolicy policy = d.getInheritancePolicy();
         DatabaseField field = policy.getClassIndicatorField();
         log.info("   TYPE FIELD = " + field.getQualifiedName());
         // With a class-name policy the stored type value is the class name, so there are no
         // aliases to list.
         if (policy.shouldUseClassNameAsIndicator()) {
            log.info("   POLICY = class name");
         } else {
            log.info("   POLICY = class alias");
            Map mappings = policy.getClassIndicatorMapping();
            Iterator m = mappings.keySet().iterator();
            while (m.hasNext()) {
               Object d2 = m.next();
               // Only entries keyed by a String are logged, with their value cast to Class as the
               // target of that alias.
               if (d2 instanceof String) {
                  Class c2 = (Class) mappings.get(d2);
                  log.info("      " + d2 + " --> " + c2.getName());
               }
            }
         }
         log.info("   CHILDREN");
         Set children = (Set) aliases.get(d);
         Iterator c = children.iterator();
         while (c.hasNext()) {
            ClassDescriptor d2 = (ClassDescriptor) c.next();
            log.info("      " + d2.getJavaClass().getName());
         }
      }
   }

   private HashMap typeIndicators = null;

   /**
    * Uses the same grouping by root descriptor as printAliases and also fills typeIndicators with
    * class name to type value. Under a class-name policy the root and each child map to their own
    * names. Under an alias policy each String alias key maps its target class name to that alias.
    * Classes outside any inheritance hierarchy get no entry.
    */
   public void initIndicators() {
      typeIndicators = new HashMap();
      HashMap aliases = new HashMap();
      Iterator en = session.getProject().getDescriptors().values()
            .iterator();
      while (en.hasNext()) {
         ClassDescriptor d = (ClassDescriptor) en.next();
         ClassDescriptor root = getRootDescriptor(d);
         if (d != root) {
            Set children = (Set) aliases.get(root);
            if (children == null) {
               children = new HashSet();
               aliases.put(root, children);
            }
            children.add(d);
         }
      }
      Iterator k = aliases.keySet().iterator();
      while (k.hasNext()) {
         ClassDescriptor d = (ClassDescriptor) k.next();
         log.info("  " + d.getJavaClass().getName());
         InheritancePolicy policy = d.getInheritancePolicy();
         DatabaseField field = policy.getClassIndicatorField();
         log.info("   TYPE FIELD = " + field.getQualifiedName());
         if (policy.shouldUseClassNameAsIndicator()) {
            log.info("   POLICY = class name");
            typeIndicators.put(d.getJavaClass().getName(), d.getJavaClass()
                  .getName());
         } else {
            log.info("   POLICY = class alias");
            Map mappings = policy.getClassIndicatorMapping();
            Iterator m = mappings.keySet().iterator();
            while (m.hasNext()) {
               Object d2 = m.next();
               if (d2 instanceof String) {
                  Class c2 = (Class) mappings.get(d2);
                  log.info("      " + d2 + " --> " + c2.getName());
                  // Keyed by the mapped class's name, so a lookup by class name returns the alias
                  // stored in the type field.
                  typeIndicators.put(c2.getName(), d2);
               }
            }
         }
         log.info("   CHILDREN");
         Set children = (Set) aliases.get(d);
         Iterator c = children.iterator();
         while (c.hasNext()) {
            ClassDescriptor d2 = (ClassDescriptor) c.next();
            log.info("      " + d2.getJavaClass().getName());

            // Children only need explicit entries under the class-name policy; under an alias
            // policy they were already covered by the mapping loop above.
            if (policy.shouldUseClassNameAsIndicator()) {
               typeIndicators.put(d2.getJavaClass().getName(), d2
                     .getJavaClass().getName());
            }

         }
      }
      // Logs every collected pair so the indicator map can be checked.
      k = typeIndicators.keySet().iterator();
      while (k.hasNext()) {
         Object clz = k.next();
         Object typeI = typeIndicators.get(clz);
         log.info("XXXXXXXXXXX " + clz + " ----> " + typeI);
      }

   }

   /**
    * Returns null for classes with no entry, and printDatabaseData then lists the class without a
    * type.
    */
   public String getTypeIndicatorForClass(String className) {

      String val = (String) typeIndicators.get(className);

      return val;
   }

}
