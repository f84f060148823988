/*
 * Builds documentation of which Java fields are stored in single database columns, from the
 * EclipseLink session's project descriptors. main reads an optional -packageList argument, the
 * constructor opens the session, collectData runs each descriptor through ClassTesterC into one
 * ResultsCollectionC, and printDatabaseData turns those results into an HTML page
 * (db2java-single.html) and a SQL script (DBDOC-single.sql) of COMMENT ON TABLE and COMMENT ON
 * COLUMN statements. A package list file is read once and cached by isIncluded; it decides whether
 * a class gets a javadoc popup link or plain text in the comments. printAliases separately logs
 * inheritance roots, their class indicator settings and their subclasses.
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

public class FindCollapseCandidatesC {
	// generated comments stop growing once they reach this length
	private static int MAX_DB_COMMENT_LIMIT = 3000;

	/**
	 * Opened once in initialize and shared by collectData, the SQL helpers and the descriptor
	 * lookups in getRootDescriptor and printAliases.
	 */
	private Session session;

	/**
	 * Relative path, resolved against the working directory; it must be set before the first
	 * isIncluded call, because the list is cached after it is first read.
	 */
	private String packageListFileName = "package-list.txt";

	protected Log log = LogFactory.getLog(getClass());

	protected static Log slog = LogFactory
			.getLog(FindCollapseCandidatesC.class.getName());

	/**
	 * Opening the session here means a failure ends the JVM with exit status 1 instead of throwing
	 * to the caller.
	 */
	public FindCollapseCandidatesC() {
		initialize();
	}

	public static void main(String[] args) {
		try {
			FindCollapseCandidatesC t = new FindCollapseCandidatesC();
			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("-packageList")) {
					// The pre-increment consumes the following argument as the file name, so
					// "-packageList pkgs.txt" sets pkgs.txt and the loop skips past it.
					t.setPackageList(args[++i]);
				}

			}
			// The results must be collected before printing, since printDatabaseData only reads
			// what collectData gathered.
			ResultsCollectionC rc2 = t.collectData();
			t.printDatabaseData(rc2);
		} catch (Exception e) {
			slog.error("EXCEPTION: ", e);
		}
	}

	public void initialize() {
		log.setLevel(20000);
		try {
			session = PersistenceFactory.newSession();
		} catch (Exception ie) {
			log.error("Exception encountered: ", ie);
			// Exits rather than continuing, since every later step depends on the session.
			System.exit(1);
		}
	}

	public String getPackageList() {
		return packageListFileName;
	}

	public void setPackageList(String newValue) {
		packageListFileName = newValue;
	}

	/**
	 * Every ClassTesterC appends into the same shared collection, so rc ends up holding the
	 * results for all descriptors in the project's map iteration order.
	 */
	public ResultsCollectionC collectData() {
		ResultsCollectionC rc = new ResultsCollectionC();

		Iterator iterator = session.getProject().getDescriptors().entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Object entry = ((Map.Entry) iterator.next()).getValue();

			ClassTesterC ct = new ClassTesterC((ClassDescriptor) entry);
			ct.test(rc);
		}
		return (rc);
	}

	public void printDatabaseData(ResultsCollectionC rc) {
		try {

			// table names, sorted
			Set tableNames = new TreeSet();
			// map<table name, columnNames>, columnNames are sorted per table
			HashMap tables = new HashMap();
			// map<TABLE.COLUMN, list<FieldResult>>
			HashMap dbInfo = new HashMap();
	
			// accumulate column names per table and all java variables mapping to a column name
			Enumeration enumeration = rc.getResults().elements();
			// Each element is a FieldResultC describing one Java attribute and the database fields
			// it maps to; attributes with no database fields are skipped.
			while (enumeration.hasMoreElements()) {
				FieldResultC element = (FieldResultC) enumeration.nextElement();
	
					Vector dbFields = element.getDbFields();
					if (dbFields != null) {
						Enumeration dbFieldEnum = dbFields.elements();
						while (dbFieldEnum.hasMoreElements()) {
							DatabaseField df = (DatabaseField) dbFieldEnum
									.nextElement();
							// The qualified name is split at its first dot, so "ORDERS.ORDER_ID"
							// gives table ORDERS and column ORDER_ID, both uppercased for later
							// matching.
							String name = df.getQualifiedName();
							int pos = name.indexOf('.');
							String tn = name.substring(0, pos).toUpperCase();
							String cn = name.substring(pos + 1).toUpperCase();
							Set columns = (Set)tables.get(tn);
							if (columns == null) {
								columns = new TreeSet();
								tables.put(tn, columns);
								tableNames.add(tn);
							}
							if (!columns.contains(cn))
								columns.add(cn);
	
							// Multiple java mappings can exist to one DB column,
							List l = (List) dbInfo.get(name.toUpperCase());
							// The key is the whole qualified name uppercased, the same form later
							// rebuilt as table + '.' + column, so a column shared by two
							// attributes gets a list of two FieldResultC entries.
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
			
			// Both writers open with append set to false, so existing files of these names in the
			// working directory are overwritten.
			FileWriter dbDoc = new FileWriter( "DBDOC-single.sql", false);
			
			String	filename = "db2java-single.html";
			FileWriter fw = new FileWriter(	filename, false);
	
			// Filled by the table-of-contents pass and read by the detail pass, so that both
			// passes agree on which tables appear.
			ArrayList singleTables = new ArrayList();
		        			
			fw.write("<html>\n");
			fw.write(" <head>\n");
			fw.write(" <title>Integral5 Single Column Database Mappings</title>\n");
		        fw.write("</head>\n");
			fw.write("<body text=\"#000000\" bgcolor=\"#FFFFFF\">\n");
			fw.write("\n");	
			
			// print table of contents
			fw.write("<H2>Integral5 Single Column Database Mappings</H2>\n");
			fw.write(" <p>\n");
			fw.write("    This section describes which Integral5 Platform Java objects are stored in a single database column:\n");
			fw.write("    <UL>\n");
			// A table is listed if any one of its columns has exactly one mapped field; for
			// example, column A with two fields and column B with one still qualifies the table.
			Iterator tns = tableNames.iterator();
			while (tns.hasNext()) {
				String table = (String) tns.next();
				boolean isSingle = false;
				// check if any column has only one java variable associated with it
				Iterator cns = ((Set) tables.get(table)).iterator();
				while (cns.hasNext()) {
					String column = (String) cns.next();
					String dbColName = table + '.'
							+ column;
					List fitl = (List) dbInfo.get(dbColName.toUpperCase());
					if (fitl != null) {
						if(fitl.size() == 1){
							isSingle = true; // only one java variable associated with this column
						}
					}
				}
				if(isSingle){
					fw.write("        <LI><A HREF=\"#" + table + "\">" + table + "</A></LI>\n");
					singleTables.add(table);
				}
			}		
			fw.write("    </UL>\n");
			fw.write("</p>\n");


        // output documentation for each single mapped table


        tns = tableNames.iterator();
        // Second pass over the same sorted names, so the detail sections appear in the same order
        // as the table of contents.
        while (tns.hasNext()) {
            String table = (String) tns.next();
            if(singleTables.contains(table) ){
                fw.write("<H3><A NAME=\"" + table + "\">" + table
				+ " </A></H3>\n");
		fw.write("<P>\n");
		fw.write("    The database table " + table + " is used to store instances of the Java classes:\n");
		fw.write("</P>\n");
               fw.write("\n");
               fw.write("  <Ul>\n");
               
				// Collects distinct class names from every column of the table, including columns
				// shared by several fields, not only the single-mapped ones.
				TreeSet mClasses = new TreeSet();
				// find class names that map to this table
				Iterator cns = ((Set) tables.get(table)).iterator();
				while (cns.hasNext()) {
					String column = (String) cns.next();

					String dbColName = table + '.'
							+ column;
					List fitl = (List) dbInfo.get(dbColName.toUpperCase());
					if (fitl != null) {
						Iterator it = fitl.iterator();
						while (it.hasNext()) {
							FieldResultC fr = (FieldResultC) it.next();
							String cn = (String) fr.get("Class Name");
							if (!mClasses.contains(cn)) {
								mClasses.add(cn);
							}
						}
					}
				}
               
               
                // utilize all classes at this point rather than just root classes
                Set rootClasses = new TreeSet(mClasses);
                // The opening phrase is singular or plural depending on how many distinct classes
                // map to the table.
                String dbComment = null;
                if (rootClasses.size() == 1)
                dbComment = "Used to store instances of the Java class \n";
                else if  (rootClasses.size() > 1)
				dbComment = "Used to store instances of the Java classes \n";

				Iterator it = rootClasses.iterator();
				while (it.hasNext()) {
					String cName = (String) it.next();
					String jdRef = this.getJavaDocRefForClass(cName);

					log.debug("write table info for class " + cName);
					// Included classes get a javascript popup link to their javadoc page; the
					// doubled single quotes escape quotes inside the SQL string literal written to
					// the script.
					if (isIncluded(cName)){
						fw.write("<LI>" + cName + "</LI>\n");
						// The length is checked before appending, so the text can pass the limit
						// by one entry, after which no further names are added.
						if(dbComment.length() < MAX_DB_COMMENT_LIMIT)
							dbComment = dbComment + "<a href=\"javascript:var win=window.open(''"	+ jdRef +"'',''"+ cName.replace('.','_') + "'',''toolbar=yes,scrollbars=yes,resizable=yes,width=600,height=600'')\">"+cName+"</a>\n";
					}
					else{
						fw.write("<LI>" + cName + "</LI>\n");
						if(dbComment.length() < MAX_DB_COMMENT_LIMIT)
							dbComment = dbComment + "<BR>" + cName + "\n";
					}
				}
                // A trailing " ..." marks that class names were left out once the limit was
                // reached.
                if(dbComment.length() >= MAX_DB_COMMENT_LIMIT)
                dbComment = dbComment + " ...";
				if (rootClasses.size() == 1)
					dbComment = dbComment  + " and its subclasses.";
				else if (rootClasses.size() > 1)
					dbComment = dbComment + " and their subclasses.";					
				// For example, a table ORDERS mapped by one class becomes "COMMENT ON TABLE ORDERS
				// IS 'Used to store instances of the Java class ... and its subclasses.';".
				dbComment = "COMMENT ON TABLE " + table + " IS '" + dbComment + "';\n";
                dbDoc.write(dbComment);
				fw.write("  </UL>\n");
                // Header row of the per-table grid that pairs each single-mapped column with its
                // one Java field.
                fw.write("  <table summary=\"footer\" cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" border=\"0\">  \n");
				fw.write("    <tr>  \n");
				fw.write("        <td colspan=\"2\" height=\"1\" bgcolor=\"#a5b6c6\">Column</td>   \n");
                fw.write("        <td colspan=\"2\" height=\"1\" bgcolor=\"#a5b6c6\">Java Class Field</td>    \n");
				fw.write("    </tr> \n");

				// print columns for table
				Iterator cns2 = ((Set) tables.get(table)).iterator();
				// Third walk over the table's columns; rows are written only for columns whose
				// list has exactly one field, and the rest are skipped.
				while (cns2.hasNext()) {
					String column = (String) cns2.next();
					String dbColName = table + '.'
							+ column;
					List fitl = (List) dbInfo.get(dbColName.toUpperCase());
					// only print columns with a single field mapping
					if (fitl == null ||fitl.size() != 1)
						continue;
					fw.write("   <tr> \n");
					fw.write("  \t<td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"20%\" valign=top>" + column
							+ "</td>\n");
					if (fitl != null) {
						// dbComment is reset here, so each column gets its own statement,
						// independent of the table comment built above.
						dbComment = "Used to store the Java class fields \n";		
						fw
								.write("  \t<td colspan=\"2\" bgcolor=\"#F7F7F7\" width=\"80%\">\n");
						Iterator fl = fitl.iterator();
						while (fl.hasNext()) {
							FieldResultC fr = (FieldResultC) fl.next();
							// The javadoc anchor points at the attribute's getter method, built by
							// getJavaDocRefForField.
							String jdRef = this.getJavaDocRefForField(fr);
							if (isIncluded("" + fr.get("Class Name"))){
								String cName1 = (String) fr.get("Class Name");
								String cName2 = fr.get("Class Name")+"."+fr.get("Attribute Name");
								fw.write("      "+cName2 + '\n');
								// The same length limit as for the table comment stops further
								// names from being appended once the text is long enough.
								if(dbComment.length() < MAX_DB_COMMENT_LIMIT)
									dbComment = dbComment + "<a href=\"javascript:var win=window.open(''"	+ jdRef +"'',''"+ cName1.replace('.','_') + "'',''toolbar=yes,scrollbars=yes,resizable=yes,width=600,height=600'')\">"+cName2+"</a>" + '\n';
							}
							else{
								fw.write("  \t"+fr.get("Class Name") + '.' + fr.get("Attribute Name") + "<BR>\n");	
								if(dbComment.length() < MAX_DB_COMMENT_LIMIT)
									dbComment = dbComment +""+fr.get("Class Name") + '.' + fr.get("Attribute Name") + '\n';
							}
						}
						fw.write("  \t</td>\n");
						if(dbComment.length() > MAX_DB_COMMENT_LIMIT)
							dbComment = dbComment + " ...";
						// dbColName keeps the TABLE.COLUMN form, which is what COMMENT ON COLUMN
						// expects.
						dbComment = "COMMENT ON COLUMN " + dbColName + " IS '" + dbComment + "';\n";		
						dbDoc.write(dbComment);

					}

					fw.write("   </tr> \n");
				} // of column loop		
				fw.write("  </table>\n");								
			}
      }

			fw.write("</body>\n");
			fw.write("</html>\n");
			fw.close();
			dbDoc.close();
			log.info("wrote DBDOC.sql");
		} catch (IOException ioe) {
			log.error("Error when generating document", ioe);
		}
	}

	/**
	 * Stays null until the first isIncluded call; if the file cannot be read, the list stays empty
	 * and every class counts as not included.
	 */
	private List includedPackageList = null;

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
					// Each line is stored as is and used as a class name prefix.
					includedPackageList.add(line);
					line = in.readLine();
				}
			}

			catch (FileNotFoundException fnfe) {
				log.info("Cannot find package list file package-list.txt!");
			} catch (IOException ioe) {
				log.info("Error reading package list file package-list.txt! "
						+ ioe);
			}
		}
		Iterator it = includedPackageList.iterator();
		String pkg;
		while (it.hasNext()) {
			pkg = (String) it.next();
			// This is a plain string prefix test, so the entry "com.galtaren.persistence" matches
			// "com.galtaren.persistence.util.X" and also "com.galtaren.persistenceX.Y".
			if (className.startsWith(pkg)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * Reduces a set of class names to those with no ancestor in the set; for {A, B} where B
	 * extends A, A is kept, and B is dropped because A.isAssignableFrom(B) is true. If a class
	 * fails to load, the error is logged and the set built so far is returned.
	 */
	private Set getRootClasses(Set classes) {
		Set cSet = new TreeSet();
		try {
			Iterator it = classes.iterator();
			while (it.hasNext()) {
				String c = (String) it.next();
				boolean processed = false;
				Class clz = Class.forName(c);
				// Works on a copy so that removing descendants does not disturb the iteration over
				// cSet.
				Set newSet = new TreeSet(cSet);
				Iterator it2 = cSet.iterator();
				while (it2.hasNext()) {
					String c2 = (String) it2.next();
					Class clz2 = Class.forName(c2);
					if (clz.isAssignableFrom(clz2)) {
						// replace child with parent
						newSet.remove(clz2.getName());
					} else if (clz2.isAssignableFrom(clz)) {
						// do not need to add parent
						processed = true;
						break;
					}
				}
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
	 * For example, com.x.Foo maps to ../../API/com/x/Foo.html, relative to where the generated
	 * page is expected to sit.
	 */
	private String getJavaDocRefForClass(String className) {
		String path = className.replace('.', '/');
		return "../../API/" + path + ".html";
	}

	private String getJavaDocRefForField(FieldResultC fr) {
		String clz = (String) fr.get("Class Name");
		String fld = (String) fr.get("Attribute Name");
		// The attribute name is capitalised into a getter name, so "name" gives the anchor
		// "#getName()".
		String fldMethod = "get" + fld.substring(0, 1).toUpperCase()
				+ fld.substring(1);
		String ref = getJavaDocRefForClass(clz) + '#' + fldMethod + "()";
		return ref;
	}

	/**
	 * Queries the current schema's table comment from Oracle's sys.obj$ and sys.com$ dictionary
	 * tables. The result keeps the last string read from the key sets of the returned rows, or ""
	 * when there are no rows.
	 */
	private String getTableInfo(String table) {
		String result = "";
		String sql = " select distinct co.comment$    "
				+ "from sys.obj$ o, sys.com$ co "
				+ "  where o.owner# = userenv('SCHEMAID') "
				+ "    and co.COL# is NULL " + "    and o.obj# = co.obj# "
				+ "    and upper(o.name) = '" + table.toUpperCase() + '\'';

		Vector results = session.executeSQL(sql);
		for (int i = 0; i < results.size(); i++) {
			Record row = (Record) results.elementAt(i);
			Iterator fields = row.keySet().iterator();
			while (fields.hasNext()) {
				result = (String) fields.next();
			}
		}
		if (result == null)
			result = "";
		return result;
	}

	/**
	 * Same pattern as getTableInfo, but against user_col_comments for one table and column pair.
	 */
	private String getColumnInfo(String table, String column) {
		String result = "";
		String sql = "select comments from user_col_comments where upper(table_name) = '"
				+ table.toUpperCase()
				+ "' and upper(column_name) = '"
				+ column.toUpperCase() + '\'';

		Vector results = session.executeSQL(sql);
		for (int i = 0; i < results.size(); i++) {
			Record row = (Record) results.elementAt(i);
			Iterator fields = row.keySet().iterator();
			while (fields.hasNext()) {
				result = (String) fields.next();
			}
		}
		if (result == null)
			result = "";
		return result;
	}

	/**
	 * Follows parent classes through the project's descriptor map up to the descriptor whose
	 * parent class is null; a descriptor with no parent is returned as it is.
	 */
	private ClassDescriptor getRootDescriptor(ClassDescriptor d) {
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

	public void printAliases() {
		// determine aliases that exist
		HashMap aliases = new HashMap();
		Iterator en = session.getProject().getDescriptors().entrySet()
		.iterator();
		while (en.hasNext()) {
			ClassDescriptor d = (ClassDescriptor) ((Map.Entry) en.next()).getValue();
			ClassDescriptor root = getRootDescriptor(d);
			// Reference comparison works because getRootDescriptor returns the descriptor object
			// itself when there is no parent.
			if (d != root) {
				// add children to root parent
				Set children = (Set) aliases.get(root);
				if (children == null) {
					children = new HashSet();
					aliases.put(root, children);
				}
				children.add(d);
			}
		}
		// list aliases for classes
		Iterator it = aliases.keySet().iterator();
		Iterator it2, it3;
		while (it.hasNext()) {
			ClassDescriptor d = (ClassDescriptor) it.next();
			log.info("  " + d.getJavaClass().getName());
			InheritancePolicy policy = d.getInheritancePolicy();
			// list available inheritance info for class descriptor
			DatabaseField field = policy.getClassIndicatorField();
			log.info("   TYPE FIELD = " + field.getQualifiedName());
			if (policy.shouldUseClassNameAsIndicator()) {
				log.info("   POLICY = class name");
			} else {
				log.info("   POLICY = class alias");
				// Only String keys are printed, each with the class it maps to, so each logged
				// line reads as an indicator value followed by a class name.
				Map mappings = policy.getClassIndicatorMapping();
				it2 = mappings.keySet().iterator();
				Class c2;
				Object key;
				while (it2.hasNext()) {
					key = it2.next();
					if (key instanceof String) {
						c2 = (Class) mappings.get(key);
						log.info("      " + key + " --> " + c2.getName());
					}
				}
			}
			log.info("   CHILDREN");
			// Never null here, because every key in aliases was added together with its set.
			Set children = (Set) aliases.get(d);
			it3 = children.iterator();
			ClassDescriptor child;
			while (it3.hasNext()) {
				child = (ClassDescriptor) it3.next();
				log.info("      " + child.getJavaClass().getName());
			}
		}
	}

}
