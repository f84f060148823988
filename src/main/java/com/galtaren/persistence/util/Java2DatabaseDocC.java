package com.galtaren.persistence.util;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.persistence.PersistenceFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.internal.helper.DatabaseField;
import org.eclipse.persistence.mappings.ManyToManyMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.OneToOneMapping;
import org.eclipse.persistence.sessions.Record;
import org.eclipse.persistence.sessions.Session;

//*****************************************************************************
/**
 * This class test the Java persistent class to 
 * physical table mapping of all persistent classes.
 *
 * The collected data is written as HTML pages into the documentation directory.
 */
//*****************************************************************************

public class Java2DatabaseDocC
{
	/**
	 * Declared for database comment lengths; nothing shown here reads it.
	 */
	private static int MAX_DB_COMMENT_LIMIT = 3000;
	private Session session;
        protected Log log = LogFactory.getLog(this.getClass());
	protected static Log slog = LogFactory.getLog("com.galtaren.persistence.util.Java2DatabaseDocC");
	/**
	 * The root directory of the documentation set
	 */
	private String docRoot = "doc/";

        //-----------------------------------------------------------------------------
        /**
         * Constructor.  Creates new object of class Java2DatabaseDocC.
         */
	//-----------------------------------------------------------------------------
        public Java2DatabaseDocC ()
        {
                // Opens the database session during construction. If that fails, initialize() ends
                // the JVM, so every other method can assume the session is set.
                initialize();
        }
	
	/**
	 * Main method
	 * @param args command line arguments
	 */
        public static void main (String[] args)
        {
		try
		{
	        	Java2DatabaseDocC t = new Java2DatabaseDocC();
			// A "-dir" flag takes the next argument as its value and skips past it. A trailing
			// "-dir" with no value throws out of bounds, and the catch below logs it.
			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("-dir")) {
					t.setDocRoot(args[++i]);
				}
			}
	        	// Collecting must come before printing, because the pages are built only from the
	        	// collected results.
	        	ResultsCollectionC rc1 = t.collectData();
	        	t.printAllData(rc1);
		}
		catch (Exception e)
		{
			// Any failure in setup, collecting or printing ends up here and is only logged, so the
			// process still exits normally.
			slog.error("EXCEPTION: ", e);
		}
		
        }

        //*****************************************
        /**
         * Open a session to the database.
        */
        //*****************************************

        public void initialize()
        {
                try
                {
			// Every descriptor lookup, SQL query and mapping read in this class goes through this
			// one session.
			session = PersistenceFactory.newSession();
                }
                catch (Exception ie)
                {
			log.error("Exception encountered: ", ie);
                        // Ends the whole JVM rather than leave the object without a session.
                        System.exit(1);
                }           
        }       

        //*****************************************
        /**
         * Collect test data. 
		 * @return results collection, test results and field information 
        */
        //*****************************************
        
        public ResultsCollectionC collectData()
        {
		// create results collection for this run
		ResultsCollectionC rc = new ResultsCollectionC();

		// iterate through descriptors in the session repository
		Iterator en = session.getProject().getDescriptors().values().iterator();
		// Each descriptor in the project gets its own tester, and all of them add to the one
		// shared results collection.
		while (en.hasNext())
		{
			// create tester for this class
			ClassTesterC ct= new ClassTesterC((ClassDescriptor) en.next());
			// test the class
			ct.test(rc);
		}

		// Holds one FieldResultC per tested field, including unmapped ones, which printAllData
		// filters out.
		return rc;
        }

        //*****************************************
        /**
         * Print table/column doc for all classes.
         * @param rc test results collection
		*/
        //*****************************************
        
        public void printAllData(ResultsCollectionC rc)
        {
		try
		{
			// Create the data for the index file and class files
			Set shortClassNames = new TreeSet();
			// Maps a short name to the sorted set of full class names that share it, since the
			// same simple name can occur in several packages.
			HashMap short2fullNames = new HashMap();
			// Maps a full class name to its sorted field names, so each page lists fields
			// alphabetically however the scan ordered them.
			HashMap class2Fields = new HashMap();
			// Key is "className#fieldName", for example "a.b.Foo#id", and the value is that
			// field's result row.
			HashMap classFieldInfo = new HashMap();

			for (Enumeration en = rc.getResults().elements(); en.hasMoreElements();) {
				FieldResultC element = (FieldResultC) en.nextElement();
				Boolean hasMapping = (Boolean) element.get("Has Mapping");
				
				// Only fields with a mapping reach the index or the class pages.
				if (!hasMapping)
					continue;	// Only process mapped fields

				String className = (String) element.get("Class Name");
				// For a class with no package, lastIndexOf returns -1 and substring(0) keeps the
				// whole name. "com.x.Foo" gives "Foo".
				int ldot = className.lastIndexOf('.');
				String shortClassName = className.substring(ldot + 1);
				
				shortClassNames.add(shortClassName);
				
				Set fns = (Set) short2fullNames.get(shortClassName);
				
				if (fns == null) {
					fns = new TreeSet();
					short2fullNames.put(shortClassName, fns);
				}
				
				fns.add(className);
				
				String fieldName = (String) element.get("Field Name");
				
				Set cf = (Set) class2Fields.get(className);
				if (cf == null) {
					cf = new java.util.TreeSet();
					class2Fields.put(className, cf);
				}
				
				cf.add(fieldName);

				// The '#' separator must match the key built when the rows are read back below.
				classFieldInfo.put(className + '#' + fieldName, element);
			}
			
			// Passing false overwrites any earlier classlist.htm instead of appending to it.
			FileWriter indexFile = new FileWriter(getDocRoot() + "classlist.htm", false /* append */);
			writeIndexHeader(indexFile);
			
			Iterator its = shortClassNames.iterator();
			
			// The TreeSet keeps the index ordered by short class name.
			while (its.hasNext()) {
				String shortClassName = (String) its.next();
				Set lnSet = (Set) short2fullNames.get(shortClassName);
				
				// write out index file entry
				
				Iterator it = lnSet.iterator();
				
				while (it.hasNext()) {
					String className = (String) it.next();
					// Each full name sharing a short name gets its own index row, with the same
					// visible text and a different link target.
					indexFile.write("<TR><TD><A " + " HREF=\"javascript:openIt('./" + className + ".htm')\">" +
						shortClassName + "</A></TD></TR>\n");
					
					// Each class page is named after the full class name, which is what keeps
					// classes with the same short name apart.
					FileWriter classFile = new FileWriter(getDocRoot() + className + ".htm", false /* append */);
					writeClassHeader(classFile, className);
					
					// Sort information because the order of the list from the scan is arbitrary
					Set cf = (Set) class2Fields.get(className);
					
					for (Iterator fit = cf.iterator(); fit.hasNext(); ) {
						classFile.write("<TR>\n");
						String fieldName = (String) fit.next();
						classFile.write("   <TD>" + fieldName + "</TD>\n");
						
						String fullName = className + '#' + fieldName;
						FieldResultC element = (FieldResultC) classFieldInfo.get(fullName);
						String mappingType = (String) element.get("Mapping Name");
		
						// The aggregate check comes before the mapping-type checks, so every field
						// of an aggregate class shows only "(AGGREGATE)" whatever its mapping.
						if (isAggregate(className)) {
							classFile.write("   <TD>\n");
							classFile.write("    (AGGREGATE)\n");
							classFile.write("   </TD>\n");
						}
						else if (mappingType.equals("DirectToFieldMapping") 
								|| mappingType.equals("AggregateObjectMapping") 
								|| mappingType.equals("TransformationMapping")
								|| mappingType.equals("ObjectTypeMapping")
								|| mappingType.equals("DirectCollectionMapping")
								|| mappingType.equals("SerializedObjectMapping")) {
							// These mapping types are shown as a plain list of their database
							// columns. A null list gives an empty cell.
							Vector dbFields = element.getDbFields();
							classFile.write("   <TD>\n");
							if (dbFields != null) {
								Enumeration en1 = dbFields.elements();
								while(en1.hasMoreElements()) {
									DatabaseField df = (DatabaseField) en1.nextElement();
									df.getQualifiedName();
									String table = null;
									// A field with no table prints an empty table name and a link
									// to an empty anchor.
									if (df.getTable() != null)
										table = df.getTable().getQualifiedName();
									else
										table = "";
									String column = df.getName();
									classFile.write("       <A " +
									" HREF=\"../SCHEMA/reports/entdetl.htm#" +
										table + "\" " +
										" onclick=\"javascript:opener.focus()\" target=\"report_body\" >" + table + "</A>." + column + "<BR>\n");
								}
							}
							classFile.write("   </TD>\n");
						}
						else if (mappingType.equals("OneToOneMapping")) {
							OneToOneMapping mapping = (OneToOneMapping) ClassTesterC.getMapping(fullName);
							// The map holds source foreign-key fields as keys and target key
							// fields as values. Each pair becomes one line in the cell.
							Map ht = getSourceToTargetKeyFields(mapping);
							classFile.write("   <TD>\n");
							for (Iterator mit = ht.keySet().iterator(); mit.hasNext(); ) {
								// Print out rows for foreign key fields
								DatabaseField key = (DatabaseField) mit.next();
								DatabaseField val = (DatabaseField) ht.get(key);
								key.getQualifiedName();
								val.getQualifiedName();
								String table1 = null;
								if (key.getTable() != null)
									table1 = key.getTable().getQualifiedName();
								else
									table1 = "";
								String column1 = key.getName();
								String table2 = null;
								if (val.getTable() != null)
									table2 = val.getTable().getQualifiedName();
								else
									table2 = "";
								String column2 = val.getName();
								
								classFile.write(
									"       <A HREF=\"../SCHEMA/reports/entdetl.htm#" + table1 + "\" " +
									" onclick=\"javascript:opener.focus()\" target=\"report_body\" >" + table1 + "</A>." + column1 + 
									"(<img src=\"../SCHEMA/images/fk.gif\" alt=\"Foreign Key\" width=\"15\" height=\"15\" border=\"0\" align=\"texttop\">\n" +
									"<A HREF=\"../SCHEMA/reports/entdetl.htm#" + table2 + "\" " +
									" onclick=\"javascript:opener.focus()\" target=\"report_body\" >" + table2 + "</A>." + column2 + ")<BR>\n");
							}
							classFile.write("   </TD>\n");
						}
						else if (mappingType.equals("OneToManyMapping")) {
							OneToManyMapping mapping = (OneToManyMapping) ClassTesterC.getMapping(fullName);
							// For one-to-many the keys are the target's foreign-key fields and the
							// values are the source keys they refer to.
							Map ht = mapping.getTargetForeignKeyToSourceKeys();
							classFile.write("   <TD>\n");
							for (Iterator mit = ht.keySet().iterator(); mit.hasNext(); ) {
								// Print out rows for foreign key fields
								DatabaseField key = (DatabaseField) mit.next();
								DatabaseField val = (DatabaseField) ht.get(key);
								key.getQualifiedName();
								val.getQualifiedName();
								String table1 = null;
								if (key.getTable() != null)
									table1 = key.getTable().getQualifiedName();
								else
									table1 = "";
								String column1 = key.getName();
								String table2 = null;
								if (val.getTable() != null)
									table2 = val.getTable().getQualifiedName();
								else
									table2 = "";
								String column2 = val.getName();
								
								classFile.write(
									"       <A HREF=\"../SCHEMA/reports/entdetl.htm#" + table1 + "\" " +
									" onclick=\"javascript:opener.focus()\" target=\"report_body\" >" + table1 + "</A>." + column1 + 
									"(<img src=\"../SCHEMA/images/fk.gif\" alt=\"Foreign Key\" width=\"15\" height=\"15\" border=\"0\" align=\"texttop\">\n" +
									"<A HREF=\"../SCHEMA/reports/entdetl.htm#" + table2 + "\" " +
									" onclick=\"javascript:opener.focus()\" target=\"report_body\" >" + table2 + "</A>." + column2 + ")<BR>\n");
							}
							classFile.write("   </TD>\n");
						}
						else if (mappingType.equals("ManyToManyMapping")) {
							ManyToManyMapping mapping = (ManyToManyMapping) ClassTesterC.getMapping(fullName);
							// Only the first field of each key list is shown, so a composite key
							// shows just its first column pair.
							DatabaseField source1 = (DatabaseField) getSourceRelationKeyFields(mapping).elementAt(0);
							DatabaseField source2 = (DatabaseField) getSourceKeyFields(mapping).elementAt(0);
							DatabaseField target1 = (DatabaseField) getTargetRelationKeyFields(mapping).elementAt(0);
							DatabaseField target2 = (DatabaseField) getTargetKeyFields(mapping).elementAt(0);
							String table1 = null;
							if (source1.getTable() != null)
								table1 = source1.getTable().getQualifiedName();
							else
								table1 = "";
							String column1 = source1.getName();
							String table2 = null;
							if (source2.getTable() != null)
								table2 = source2.getTable().getQualifiedName();
							else
								table2 = "";
							String column2 = source2.getName();
							String table3 = null;
							if (target1.getTable() != null)
								table3 = target1.getTable().getQualifiedName();
							else
								table3 = "";
							String column3 = target1.getName();
							String table4 = null;
							if (target2.getTable() != null)
								table4 = target2.getTable().getQualifiedName();
							else
								table4 = "";
							String column4 = target2.getName();
							
							classFile.write("   <TD>\n"); 
							// The first line shows the source side of the relation table, and the
							// line after "AND" shows the target side.
							classFile.write(
								"       <A HREF=\"../SCHEMA/reports/entdetl.htm#" + table1 + "\" " +
								" onclick=\"javascript:opener.focus()\" target=\"report_body\" >" + table1 + "</A>." + column1 + 
								"(<img src=\"../SCHEMA/images/fk.gif\" alt=\"Foreign Key\" width=\"15\" height=\"15\" border=\"0\" align=\"texttop\">\n" +
								"<A HREF=\"../SCHEMA/reports/entdetl.htm#" + table2 + "\" " +
								" onclick=\"javascript:opener.focus()\" target=\"report_body\" >" + table2 + "</A>." + column2 + ")<BR>\n");
							classFile.write(
								"       AND <A HREF=\"../SCHEMA/reports/entdetl.htm#" + table3 + "\" " +
								" onclick=\"javascript:opener.focus()\" target=\"report_body\" >" + table3 + "</A>." + column3 + 
								"(<img src=\"../SCHEMA/images/fk.gif\" alt=\"Foreign Key\" width=\"15\" height=\"15\" border=\"0\" align=\"texttop\">\n" +
								"<A HREF=\"../SCHEMA/reports/entdetl.htm#" + table4 + "\" " +
								" onclick=\"javascript:opener.focus()\" target=\"report_body\" >" + table4 + "</A>." + column4 + ")<BR>\n");
							classFile.write("   </TD>\n");
						}
						else {
							// Any other mapping type still gets a row, so the page keeps four
							// cells per row.
							classFile.write("   <TD>ERROR: UNSUPPORTED MAPPING TYPE</TD>\n");
						}

						classFile.write("   <TD>" + mappingType + "</TD>\n");
						
						// Direct-to-field rows always show TRUE. For other types the stored "Is
						// Private Owned" value is upper-cased, for example "TRUE" or "FALSE".
						if (mappingType.equals("DirectToFieldMapping"))
							classFile.write("   <TD>TRUE</TD>\n");
						else {
							String owned = element.get("Is Private Owned").toString().toUpperCase();
							classFile.write("   <TD>" + owned + "</TD>\n");
						}
						
						classFile.write("</TR>\n");
					}
					
					// The trailer closes the field table opened by the header, so header and
					// trailer must stay paired.
					writeClassTrailer(classFile);
					classFile.close();
				}
			}
			
			writeIndexTrailer(indexFile);
			indexFile.close();
		}
		catch (Exception ioe) {
			// One failure stops all pages not yet written. Pages that were already finished stay
			// on disk.
			log.error("Error when generating document", ioe);
		}
	}
	
	/**
	 * Check whether the specified class is an aggregate
	 * @param className name of the class to check
	 * @return value of the aggregate test
	 */
	private boolean isAggregate(String className) {
		boolean isAggregate = false;
		
		try {
			// The descriptors map is keyed by Class objects, so the name has to be resolved to a
			// Class first.
			Class clz = Class.forName(className);
			ClassDescriptor desc = session.getProject().getDescriptors().get(clz);
			
			// A class that can't be loaded or has no descriptor ends up in the catch and counts as
			// not aggregate.
			if (desc.isAggregateDescriptor())
				isAggregate = true;
		}
		catch (Exception ce) {
		}
		
		return isAggregate;
	}
	
	/**
	 * Write out all content at the beginning of the list.
	 * @param fw file to write to
	 * @throws java.io.IOException
	 */
	private void writeIndexHeader(FileWriter fw) throws IOException {
		// Standard content
		
		fw.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
		fw.write("<HTML>\n");
		fw.write("<HEAD>\n");
		fw.write("   <TITLE>API to Schema Mappings</TITLE>\n");
		fw.write("<LINK rel=\"STYLESHEET\" type=\"text/css\" href=\"../S2JHOME/mapping.css\">\n");
		fw.write("<LINK rel=\"STYLESHEET\" type=\"text/css\" href=\"../S2JHOME/list.css\">\n");
		fw.write("<script type=\"text/javascript\">\n");
		fw.write("<!--\n");
		fw.write("function openIt(theUrl) {\n");
		// Opening every link into the same named window reuses that one popup instead of opening a
		// new one per class.
		fw.write("  var win = window.open(theUrl, \"class_window\", \"toolbar=yes,scrollbars=yes,resizable=yes,width=600,height=600\");\n");
		fw.write("}\n");
		fw.write("// --></script>\n");
		fw.write("</HEAD>\n");
		fw.write("\n");
		fw.write("<BODY>\n");
		fw.write("<TABLE WIDTH=100% CELLPADDING=0 BORDER=0>\n");
		fw.write("<TR><TH class=\"subject\"><SPAN class=\"label\">Class Index</SPAN></TH></TR>\n");
		fw.write("<TR><TD>&nbsp;</TD></TR>\n");
	}
	
	/**
	 * Write out the final part of the index page.
	 * @param fw file to write to
	 * @throws java.io.IOException
	 */
	private void writeIndexTrailer(FileWriter fw) throws IOException {
		fw.write("</TABLE>\n");
		fw.write("</BODY>\n");
		fw.write("</HTML>\n");
	}
	
	/**
	 * Write out all content that comes before the details.
	 * @param fw file to write to
	 * @param className name of the documented class
	 * @throws java.io.IOException
	 */
	private void writeClassHeader(FileWriter fw, String className) throws IOException {
		// Build up header
		
		fw.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
		fw.write("\n");
		fw.write("<HTML>\n");
		fw.write("<HEAD>\n");
		fw.write("   <TITLE>API to Schema Mappings</TITLE>\n");
		fw.write("<LINK rel=\"STYLESHEET\" type=\"text/css\" href=\"../S2JHOME/mapping.css\">\n");
		fw.write("<LINK rel=\"STYLESHEET\" type=\"text/css\" href=\"../S2JHOME/list.css\">\n");
		fw.write("<SCRIPT LANGUAGE=\"javascript\">\n");
		fw.write("<!--\n");
		// Brings the class window to the front when it is opened or reused.
		fw.write("document.onload=self.focus();\n");
		fw.write("// --></SCRIPT>\n");
		fw.write("</HEAD>\n");
		
		fw.write("<BODY>\n");
		fw.write("<TABLE WIDTH=100% CELLPADDING=1 BORDER=2>\n");
		fw.write("<TR>\n");
		fw.write("<TH class=\"classname\">" + className + " Data Model Mapping</TH>\n");
		fw.write("</TR>\n");
		fw.write("</TABLE>\n");
		if (isAggregate(className))
			fw.write("<p>This class is mapped entirely as an aggregate in the table of its owner. The owner can be any entity that could contain an object of this type.\n");
		fw.write("<p>All links display table details in the <a href=\"javascript:opener.focus()\">Data Model</a> window.</p>\n");
		fw.write("<TABLE WIDTH=100% CELLPADDING=3 BORDER=2>\n");
		fw.write("<TR>\n");
		// The span of 4 matches the four cells written per field row.
		fw.write("   <TH class=\"section\" colspan=\"4\">Class Field to Column Mappings</TH>\n");
		fw.write("</TR>\n");
		fw.write("<TR>\n");
		fw.write("   <TH>Class Field</TH>\n");
		fw.write("   <TH>To Column</TH>\n");
		fw.write("   <TH>Mapping Type</TH>\n");
		fw.write("   <TH>Privately Owned</TH>\n");
		fw.write("</TR>\n");
	}
	
	/**
	 * Write out all content that comes after the details.
	 * @param fw file to write to
	 * @throws java.io.IOException
	 */
	private void writeClassTrailer(FileWriter fw) throws IOException {
		// Build trailer content
		
		fw.write("</TABLE>\n");
		fw.write("<p></p>\n");
		fw.write("<TABLE WIDTH=100% CELLPADDING=3 BORDER=2>\n");
		fw.write("<TR>\n");
		fw.write("<TH width=\"150\">Copyright</TH>\n");
		fw.write("<TD>1999-2003 Sample Systems Ltd. All rights reserved.<br>\n");
		fw.write("All software and documentation herein is the property of Sample Systems Ltd. (\"Sample\") and may not be reproduced, used or disclosed without the express written consent of an authorized officer of Sample.</TD>\n");
		fw.write("</TR>\n");
		fw.write("</TABLE>\n");
		fw.write("</BODY>\n");
		fw.write("</HTML>\n");
	}

	//*****************************************************************************
	/**
	 * Get table comment information.
	 *
	 * @param  table
	 *           The name of the table for which comments are requested
	 * @return 
	 *           All comments for the table
	 */
	//*****************************************************************************
	
	private String getTableInfo(String table)
	{
		// If the query returns several rows or values, the last one read wins. A null comment
		// becomes "".
		String result = "";
		
		String sql =
			' ' +
			"select distinct co.comment$  " +
			"  from sys.obj$ o, sys.com$ co  " +
			" where o.owner# = userenv('SCHEMAID')  " +
			"   and co.COL# is NULL  " +
			"   and o.obj# = co.obj#  " +
			"   and upper(o.name) = '" + table.toUpperCase().replace("'", "''") + '\'';
		
		// Reads the data dictionary of the session user's own schema through the userenv schema
		// id.
		Vector results = session.executeSQL(sql);
		
		for (int i = 0; i < results.size(); i++) {
			Record row = (Record) results.elementAt(i);
			Iterator iter = row.values().iterator();
			while (iter.hasNext())
				result = (String) iter.next();
		}
		
		if (result == null)
			result = "";
			
		return (result);
	}

	//*****************************************************************************
	/**
	 * Get column comment information.
	 *
	 * @param  table	Name of table
	 * @param  column	Name of column
	 * @return 
	 *           All comments for the column
	 */
	//*****************************************************************************
	
	private String getColumnInfo(String table, String column)
	{
		// Same rules as getTableInfo: the last value read wins and null becomes "".
		String result = "";
		
		String sql =
			"select comments from user_col_comments where upper(table_name) = '" +
			table.toUpperCase().replace("'", "''") + "' and upper(column_name) = '" + column.toUpperCase().replace("'", "''") + '\'';
		
		Vector results = session.executeSQL(sql);
		
		for (int i = 0; i < results.size(); i++) {
			Record row = (Record) results.elementAt(i);
			Iterator iter = row.values().iterator();
			while (iter.hasNext())
				result = (String) iter.next();
		}
		
		if (result == null)
			result = "";
			
		return (result);
	}



        //*****************************************
        /**
	 * Get the root(first parent) of the class for a given class.
	 * @param d the descriptor for which we want the root descriptor
	 * @return the root descriptor
        */
        //*****************************************
	
	private ClassDescriptor getRootDescriptor(ClassDescriptor d)
	{
		// A class with no parent is its own root.
		Class superclass = d.getInheritancePolicy().getParentClass();
		
		if (superclass == null)
			return d;
			
		ClassDescriptor parent = null;
		
		// Walks up parent by parent until a descriptor has no parent, and returns that topmost
		// descriptor.
		while (superclass != null)
		{
			parent = session.getProject().getDescriptors().get(superclass);
			superclass = parent.getInheritancePolicy().getParentClass();
		}
		
		return (parent);
	}
	
	/**
	 * Get source relation key fields from a many-to-many mapping.
	 * @param m mapping
	 * @return database fields
	 */
	public Vector getSourceRelationKeyFields(ManyToManyMapping m) {
		Vector result = null;
		
		try {
			// Any failure is logged and gives null.
			result = m.getSourceRelationKeyFields();
		}
		catch (Exception e) {
			log.error("Error getting many-to-many field information: ", e);
		}
		
		return result;
	}

	/**
	 * Get source key fields from a many-to-many mapping.
	 * @param m mapping
	 * @return database fields
	 */
	public Vector getSourceKeyFields(ManyToManyMapping m) {
		Vector result = null;
		
		try {
			// Same as above, for the source key list. Failure gives null.
			result = m.getSourceKeyFields();
		}
		catch (Exception e) {
			log.error("Error getting many-to-many field information: ", e);
		}
		
		return result;
	}

	/**
	 * Get target relation key fields from a many-to-many mapping.
	 * @param m mapping
	 * @return database fields
	 */
	public Vector getTargetRelationKeyFields(ManyToManyMapping m) {
		Vector result = null;
		
		try {
			// Same, for the target relation key list. Failure gives null.
			result = m.getTargetRelationKeyFields();
		}
		catch (Exception e) {
			log.error("Error getting many-to-many field information: ", e);
		}
		
		return result;
	}

	/**
	 * Get target key fields from a many-to-many mapping.
	 * @param m mapping
	 * @return database fields
	 */
	public Vector getTargetKeyFields(ManyToManyMapping m) {
		Vector result = null;
		
		try {
			// Same, for the target key list. Failure gives null.
			result = m.getTargetKeyFields();
		}
		catch (Exception e) {
			log.error("Error getting many-to-many field information: ", e);
		}
		
		return result;
	}

	/**
	 * Get source to target key fields from a one-to-one mapping.
	 * @param m mapping
	 * @return database fields
	 */
	public Map getSourceToTargetKeyFields(OneToOneMapping m) {
		Map result = null;
		
		try {
			// The source-to-target key map of the one-to-one mapping. Failure gives null.
			result = m.getSourceToTargetKeyFields();
		}
		catch (Exception e) {
			log.error("Error getting one-to-one field information: ", e);
		}
		
		return result;
	}

        private void setDocRoot(String aDir) {
	    // Always stores the root with a trailing slash, so file names can be appended directly:
	    // "out" becomes "out/".
	    if(aDir.endsWith("/")) docRoot = aDir; else docRoot = aDir+'/';
	}
	
        private String getDocRoot() { return docRoot; }
}
