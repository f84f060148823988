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

public class Database2JavaDocForForrestC {
	private static int MAX_DB_COMMENT_LIMIT = 3000;
	private Session	session;
	// Name of the file listing the package prefixes whose classes get
	// Javadoc links.
	private String packageListFileName = "package-list.txt";
	protected Log log = LogFactory.getLog(this.getClass());
	protected static Log slog = LogFactory.getLog(Database2JavaDocForForrestC.class.getName());
	
	public Database2JavaDocForForrestC() {
		super();
		initialize();
	}
	
    /**
     * @param args
     * args = {-packageList <package list file>}
	 */
    public static void main(String[] args) {
		try {
			
			Database2JavaDocForForrestC t  = new Database2JavaDocForForrestC();
			for (int i=0;i < args.length;i++){

				if(args[i].equalsIgnoreCase("-packageList")) {
					i++;
					t.setPackageList(args[i]);
				}

			}

			ResultsCollectionC rc2 = t.collectData();
			t.printDatabaseData(rc2);	
		}
		catch (Exception e) {
			slog.error("EXCEPTION: ", e);
		}
	}
    
    public void initialize() {
    	log.setLevel(20000);
		try {
			this.session = PersistenceFactory.newSession();
		}
		catch (Exception ie) {
			log.error("Exception encountered: ", ie);
			System.exit(1);
		}
	}
    /**
	 * Return the file name of the package-list file.
	 * @return package list file name
	 */
	public String getPackageList() {
		return packageListFileName;
	}

	/**
	 * Set the package list file.
	 * @param newValue package list
	 */
	public void setPackageList(String newValue) {
		packageListFileName = newValue;
	}
    
    
	public ResultsCollectionC collectData() {
		ResultsCollectionC rc = new ResultsCollectionC();
		Iterator en = session.getProject().getDescriptors().values().iterator();
		while (en.hasNext()) {
			ClassTesterC ct = new ClassTesterC((ClassDescriptor)en.next());
			ct.test(rc);
		}
		return rc;
	}
	
	
	/**
	 * The following database  data needs to be generated
	 * from class descriptor for db2 java doc mapping.
	 * 
	 * For each db table column (col1)  print
	 * 
	 * col1,classname1.field1
	 * col1,classname2.field2
	 * col1,....	 
	 * @param rc
	 */
	public void printDatabaseData(ResultsCollectionC rc) {
		try {
			Set tableNames = new TreeSet();
			HashMap tables = new HashMap();
			HashMap dbInfo = new HashMap();
			Enumeration en = rc.getResults().elements();
			while (en.hasMoreElements()) {
				FieldResultC element = (FieldResultC)en.nextElement();			
				Vector dbFields = element.getDbFields();
				if (dbFields != null) {
					Enumeration en1 = dbFields.elements();
					while (en1.hasMoreElements()) {
						DatabaseField df = (DatabaseField)en1.nextElement();	
						String name = df.getQualifiedName();
						int pos = name.indexOf('.');
						String tn = name.substring(0,pos).toUpperCase();
						String cn = name.substring(pos+1).toUpperCase();
						Set columns = (Set) tables.get(tn);
						if (columns == null) {
							columns = new TreeSet();
							tables.put(tn,columns);
							tableNames.add(tn);
						}																
						
						if (!columns.contains(cn)) {
							columns.add(cn);
						}
						List l = (List) dbInfo.get(name.toUpperCase());
						if (l == null) {
							l = new ArrayList();
							l.add(element);
							dbInfo.put(name.toUpperCase(),l);
						}
						else {
							l.add(element);
						}										
					}
				}
			}	
			
			
			FileWriter dbDoc = new FileWriter("DBDOC.sql",false);
					
			String filename = "db2java.xml"; 
			FileWriter fw = new FileWriter(filename,false);
			fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			fw.write("<!DOCTYPE document PUBLIC \"-//APACHE//DTD Documentation V1.1//EN\" \"document-v11.dtd\">\n");
			fw.write("<document> \n");
			fw.write("<header> \n");
			fw.write("<title>Integral5 Database Mappings</title> \n");
			fw.write("</header> \n");
			fw.write("<body> \n");
			fw.write("\n");
			fw.write("<section>\n");
			fw.write("\t<title>Introduction</title>\n");
			fw.write("\t<p>\n");				
			fw.write("\tThis section describes which Integral5 Platform java objects are stored in a database table.\n");				
			fw.write("\t</p>\n");
			fw.write("</section>\n");		
			fw.write("\n");
			
			Iterator it = tableNames.iterator();
			while (it.hasNext()) {
				String table = (String)it.next();
				fw.write("<section>\n");
				fw.write("\t<title>"+table+"</title>\n");				
				fw.write("\t<p>\n");				
				fw.write("\tThe database table "+table+" is used to store instances of the Java classes:\n");				
				fw.write("\t</p>\n");
										
				// Make a set of class names for this table.
				fw.write("  <ul>\n");
				TreeSet mClasses = new TreeSet();											
				Iterator cit = ((Set)tables.get(table)).iterator();
				while (cit.hasNext()) {
					String column = (String)cit.next();
					String dbColName = (table+'.'+column).toUpperCase();
					List fitl = (List) dbInfo.get(dbColName);
					if (fitl != null) {
						Iterator fit = fitl.iterator();
						while (fit.hasNext()) {
							FieldResultC fr = (FieldResultC) fit.next();
							String cn = (String)fr.get(FieldResultC.ClassName);
							if (!mClasses.contains(cn)) {
								mClasses.add(cn);
							}
						}
					}
				}
				// Reduce the class names to their root classes.
				Set rootClasses = getRootClasses(mClasses);
				// This is building information for database table comments.
				// Javadoc links are only generated for classes that are
				// in the package list.
				String dbComment = null;
				
				if (rootClasses.size() == 1) {
					dbComment =  "Used to store instances of the Java class"+' '+'\n';
				}
				else if (rootClasses.size() > 1) {
					dbComment =  "Used to store instances of the Java classes"+' '+'\n';	
				}
				// get all classes for this database table for documenting table.
				cit = rootClasses.iterator();
					while (cit.hasNext()) {
						String cName = (String) cit.next();
						String jdRef = getJavaDocRefForClass(cName);
						// The window name for the href is the class name with
						// all .(dots) replaced by _(underscore). 
						if (isIncluded(cName)) {
							fw.write("<li>"+cName+"</li>\n");
							
							if (dbComment.length() < MAX_DB_COMMENT_LIMIT) {
								dbComment = dbComment + "<a href=\"javascript:var win=window.open(''"+jdRef+"'',''"+
													cName.replace('.','_')+
													"'',''toolbar=yes,scrollbars=yes,resizable=yes,width=600,height=600'')\">"+
													cName+"</a>\n"; 					
							}
						}
						else {
							fw.write("<li>"+cName+"</li>\n");
							if (dbComment.length() < MAX_DB_COMMENT_LIMIT) {						
								dbComment = dbComment + "<BR>"+cName+"\n";
							}
						}
					}

					if (dbComment.length() >= MAX_DB_COMMENT_LIMIT) {
						dbComment = dbComment + " ...";
					}
					
					if (rootClasses.size() == 1) {
						dbComment = dbComment + " and its subclasses.";
					}
					else if (rootClasses.size() > 1) {
						dbComment = dbComment + " and their subclasses.";
					}					
					
					dbComment = "COMMENT ON TABLE "+table+" IS '"+dbComment+"';\n";
												
					dbDoc.write(dbComment);
					
				// End of the class name list.
				fw.write("  </ul>\n");
				// This section describes the java class fields that are used in
				// the DB table.				
				fw.write("  <table>\n");
				fw.write("   <caption>"+table+" DB Column Mappings</caption>\n");
				// Table Headings
				fw.write("   <tr> \n");
				fw.write("  \t<th>Column</th>\n");
				fw.write("\t\t<th>Java Class Field</th> \n");
				fw.write("\t </tr> \n");
				// Table Contents
				cit = ((Set)tables.get(table)).iterator();
				while (cit.hasNext()) {
					fw.write("   <tr> \n");										
					String column = (String)cit.next();
					String dbColName = (table+'.'+column).toUpperCase();
					fw.write("  \t<td>"+column+"</td>\n");
					List fitl = (List) dbInfo.get(dbColName);
					if (fitl != null) {
						dbComment = "Used to store the Java class fields"+' '+'\n';
						fw.write("  \t<td>\n");
						Iterator fit = fitl.iterator();
						while (fit.hasNext()) {
							FieldResultC fr = (FieldResultC) fit.next();
							String jdRef = getJavaDocRefForField(fr);
							if (isIncluded(""+fr.get(FieldResultC.ClassName))) {
								// Convert class name to a readable file name.
								// replace all .(dots) with _(underscore) 
								// for the linked window name.
								String cName1 =  (String)fr.get(FieldResultC.ClassName);
								String cName2 = fr.get(FieldResultC.ClassName)+"."+
								fr.get(FieldResultC.AttributeName); 
								fw.write("      "+cName2+'\n');
								if (dbComment.length() < MAX_DB_COMMENT_LIMIT) {
									dbComment = dbComment+ "<a href=\"javascript:var win=window.open(''"+jdRef+"'',''"+
									cName1.replace('.','_')+
									"'',''toolbar=yes,scrollbars=yes,resizable=yes,width=600,height=600'')\">"+
									cName2+"</a>\n";
								}
							}
							else {
								fw.write("  \t"+ fr.get(FieldResultC.ClassName)+'.'+ 
								fr.get(FieldResultC.AttributeName)+'\n');
								if (dbComment.length() < MAX_DB_COMMENT_LIMIT) {
									dbComment = dbComment+ ""+ fr.get(FieldResultC.ClassName)+'.'+ 
									fr.get(FieldResultC.AttributeName)+'\n';					
								}
								
							}
						}
						fw.write("  \t</td>\n");
						
						if (dbComment.length() > MAX_DB_COMMENT_LIMIT) {
							dbComment = dbComment + " ...";
						}
						dbComment = "COMMENT ON COLUMN "+dbColName+" IS '"+dbComment+"';\n";										
						dbDoc.write(dbComment);
					}
					
					fw.write("   </tr> \n");				
				}				
				fw.write("  </table>\n");
				fw.write("</section>\n");							
			}													
			
			fw.write("</body>\n");
			fw.write("</document>\n");		
			fw.close();
			dbDoc.close();
			log.info("wrote DBDOC.sql");
		} catch (IOException ioe) {
			log.error("Error when generating document",ioe);
		}
	}

	//
	// This method checks if the className starts with one of the package
	// prefixes listed in the package list file.
	// This is required because not all classes can be linked to in the final
	// config. So before generating an href, this method will be used to
	// confirm if it should be generated or not. This is called from 
	// printDatabaseData method above to 
	// make a  db table column mapping
	//
	private List includedPackageList = null;	
	private boolean isIncluded(String className) {
		boolean result = false;
		
	    if (includedPackageList == null) {
	    	includedPackageList = new ArrayList();
	    	try {
	    		
				log.info("using package list "+ getPackageList());
				BufferedReader in = new BufferedReader(new FileReader(getPackageList()));
				String line = in.readLine();
				while (line != null) {
					includedPackageList.add(line);
					line = in.readLine();
				}
			}
			catch (FileNotFoundException fnfe) {
				log.info("Cannot find package list file package-list.txt!");
			}
			catch (IOException ioe) {
				log.info("Error reading package list file package-list.txt! "+ioe);
			}
		}
		// On error above includedPackageList may be empty. So the return will
		// be false.
		Iterator it = includedPackageList.iterator();
		while (it.hasNext()) {
			String pkg = (String)it.next();
			if (className.startsWith(pkg)) {
				result = true;
				break;
			}
		}
       return result;
	}

	
	/**
	 * returns the root classes given a set of classes
	 * For example, Class A has subclass B. C is not subclass of A.
	 * the classes Set[A,C] will be reduced to Set[A,C].
	 * the classes Set[B,C,A] will be reduced to Set[A,C].
	 * @param classes
	 * @return
	 */
	private Set getRootClasses(Set classes) {
		
		Set cSet = new TreeSet();
		try {
			Iterator it = classes.iterator();
			while (it.hasNext()) {
				String c = (String)it.next();
				Class clz = Class.forName(c);
				boolean processed = false;
				Set newSet = new TreeSet(cSet);            	
            	Iterator cit = cSet.iterator();
            	while (cit.hasNext()) {
            		String c2 = (String)cit.next();
            		Class clz2 = Class.forName(c2);
            		if (clz.isAssignableFrom(clz2)) {
            			newSet.remove(clz2.getName());
            		}
            		else {
            			if (clz2.isAssignableFrom(clz)) {
            				// Drop clz from the set since it is a subclass of something currently in the set.
            				processed = true;
            				break;
            			}
            		}
            	}
            	if (!processed) {
            		newSet.add(clz.getName());
            	}
            	cSet = newSet;
			}
		}
		catch (Exception e) {
			log.error("Error when getting root classes",e);
		}
		return cSet;
	}


	private String getJavaDocRefForClass(String className) {
		String path = className.replace('.', '/');
		// Relative link to the Javadoc page of the class.
		return "../../API/"+path+".html";
	}
	
	private String getJavaDocRefForField(FieldResultC fr) {
		String clz = (String)fr.get(FieldResultC.ClassName);
		String fld = (String)fr.get(FieldResultC.AttributeName);
		String fldMethod = "get"+fld.substring(0,1).toUpperCase()+fld.substring(1);
		String ref = getJavaDocRefForClass(clz)+'#'+fldMethod+"()";
		return ref;
	}
	
    private String getTableInfo(String table) {
        String result = "";

        String sql = " select distinct co.comment$ " +
                   "   from sys.obj$ o, sys.com$ co " +
                   "  where o.owner# = userenv('SCHEMAID') " +
                   "    and co.COL# is NULL " +
                   "    and o.obj# = co.obj# " +
                   "    and upper(o.name) = '" + table.toUpperCase().replace("'", "''") + "'";
        
        Vector results = session.executeSQL(sql);
        for (int i = 0; i < results.size(); i++) {
            Record row = (Record) results.elementAt(i);
            Iterator iter = row.values().iterator();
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

        String sql = "select comments from user_col_comments" +
                   " where upper(table_name) = '" + table.toUpperCase().replace("'", "''") + "'" +
                   " and upper(column_name) = '" + column.toUpperCase().replace("'", "''") + "'";
        
        Vector results = session.executeSQL(sql);
        for (int i = 0; i < results.size(); i++) {
            Record row = (Record) results.elementAt(i);
            Iterator iter = row.values().iterator();
            while (iter.hasNext()) {
                result = (String) iter.next();
            }
        }
        if (result == null) {
            result = "";
        }
        return result;
    }
    
    private ClassDescriptor getRootDescriptor(ClassDescriptor d) {
        if (d.getInheritancePolicy().getParentClass() == null) {
            return d;
        }
        Class superclass = d.getInheritancePolicy().getParentClass();
        ClassDescriptor parent = null;
        while (superclass != null) {
             parent = session.getProject().getDescriptors().get(superclass);
             superclass = parent.getInheritancePolicy().getParentClass();
        }
        return parent;
    }
    
    
    public void printAliases() {
    	 
        // Maps each root descriptor to the set of its child descriptors.
        HashMap aliases = new HashMap();
        
        // Categorizes the heterogeneous classes by root class
        Iterator en = session.getProject().getDescriptors().values().iterator();
        while (en.hasNext()) {
            ClassDescriptor d = (ClassDescriptor)en.next();
            ClassDescriptor root = getRootDescriptor(d);
            if (d != root) { 
	            Set children = (Set) aliases.get(root);
	            if (children == null) {
	            	children = new HashSet();
	            	aliases.put(root,children);
	            }
	            children.add(d);
            }
        }
        
        Iterator k = aliases.keySet().iterator();
        while (k.hasNext()) {
            ClassDescriptor d = (ClassDescriptor)k.next();
            log.info("  "+d.getJavaClass().getName());
            InheritancePolicy policy = d.getInheritancePolicy();
            DatabaseField field = policy.getClassIndicatorField();
            log.info("   TYPE FIELD = "+field.getQualifiedName());
            if (policy.shouldUseClassNameAsIndicator()) {
                log.info("   POLICY = class name");
            }
            else {
                 log.info("   POLICY = class alias");
                 Map mappings = policy.getClassIndicatorMapping();
                 Iterator m = mappings.keySet().iterator();
                 while (m.hasNext()) {
                    Object d2 = m.next();
                    if (d2 instanceof String) {
                        Class c2 = (Class) mappings.get(d2);
                        log.info("      "+d2+" --> "+c2.getName());
                    }
                   
                 }
            }
            log.info("   CHILDREN");
            Set children = (Set) aliases.get(d);
            Iterator c = children.iterator();
            while (c.hasNext()) {
                ClassDescriptor d2 = (ClassDescriptor)c.next();
                log.info("      "+d2.getJavaClass().getName());
            }           
        }                           
		
    }
    			
}
