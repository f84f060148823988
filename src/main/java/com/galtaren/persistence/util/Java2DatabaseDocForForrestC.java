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

public class Java2DatabaseDocForForrestC {
	private static int MAX_DB_COMMENT_LIMIT = 3000;

	private Session session;

	protected Log log = LogFactory.getLog(getClass());

    protected static Log slog = 
            LogFactory.getLog("com.galtaren.persistence.util.Java2DatabaseDocForForrestC");

    private String docRoot = "";
	
	public Java2DatabaseDocForForrestC() {
		initialize();
	}

	public static void main(final String[] args) {
		try {
			Java2DatabaseDocForForrestC t = new Java2DatabaseDocForForrestC();
			for(int i = 0; i < args.length; i ++) { 
				if(args[i].equalsIgnoreCase("-dir")) { 
					i++;
					t.setDocRoot(args[i]);
				}
			}
			ResultsCollectionC rc1 = t.collectData();
			t.printAllData(rc1);

		} catch (Exception e) {
			slog.error("EXCEPTION: ", e);
		}
	}


	/**
	 *Set up the Toplink session for database operations 
	 */	
	public void initialize() {
		try {
		    session = PersistenceFactory.newSession();
		}
		catch(Exception ie){			
			log.error("Exception encountered: ",ie);
			System.exit(1);
		}
	}


	/**
	 * Collect all the data on the field-to-column mappings into a ResultsCollection object 
	 */
	public ResultsCollectionC collectData(){
        ResultsCollectionC rc = new ResultsCollectionC();
        Iterator en = session.getProject().getDescriptors().values().iterator();
        while(en.hasNext()){
            ClassTesterC ct = new ClassTesterC((ClassDescriptor)en.next());
            ct.test(rc);
        }
        
        return rc;
	}



	/**
	 * Print the documentation into forrest format
	 */
	public void printAllData(ResultsCollectionC rc){
		
		try	{
			Set shortClassNames = new TreeSet();
			HashMap short2fullNames = new HashMap();
			HashMap class2Fields = new HashMap();
			HashMap classFieldInfo = new HashMap();
			Enumeration en = rc.getResults().elements();
			while(en.hasMoreElements()) {
				FieldResultC element = (FieldResultC) en.nextElement();
				Boolean hasMapping = (Boolean)element.get("Has Mapping");
				if (!hasMapping.booleanValue()) continue;
				String className = (String) element.get("Class Name");
				int ldot = className.lastIndexOf('.');
				String shortClassName = className.substring(ldot+1);
				shortClassNames.add(shortClassName);

				Set fns = (Set) short2fullNames.get(shortClassName);
				if(fns == null) { 
					fns = new TreeSet();
					short2fullNames.put(shortClassName,fns);
				}
				fns.add(className);

				String fieldName = (String) element.get("Field Name");

				Set cf = (Set) class2Fields.get(className);
				if(cf == null) { 
					cf = new TreeSet();
					class2Fields.put(className,cf);
				}
				cf.add(fieldName);

				classFieldInfo.put(className+'#'+fieldName, element);
			}
							
			FileWriter outFile = new FileWriter(getDocRoot() + "java2db.xml", false);
			writeIndexHeader(outFile);

			Iterator its = shortClassNames.iterator();
			while(its.hasNext()) { 
				String shortClassName = (String) its.next();
				Set lnSet = (Set)short2fullNames.get(shortClassName);
				Iterator it = lnSet.iterator();
				while(it.hasNext()) { 
					String className = (String) it.next();
					writeClassHeader(outFile, className);
					Set cf = (Set) class2Fields.get(className);
					Iterator fit = cf.iterator();
					while(fit.hasNext()) { 
						outFile.write("   <tr> \n");
						String fieldName = (String) fit.next();
						if("<VIRTUAL>".equals(fieldName)) { 
							outFile.write("     <td>&lt;VIRTUAL&gt;</td>\n");
						} else {
							outFile.write("     <td>"+fieldName+"</td>\n");
						}
						
						String fullName = className + '#' + fieldName;
						
						FieldResultC element = (FieldResultC) classFieldInfo.get(fullName);
						String mappingType = (String) element.get("Mapping Name");
						
						if(this.isAggregate(className)) { 
							outFile.write("     <td>(AGGREGATE)</td>\n");
				        } else if(mappingType.equals("DirectToFieldMapping") ||
				                mappingType.equals("AggregateObjectMapping") ||
				                mappingType.equals("TransformationMapping")  ||
				                mappingType.equals("ObjectTypeMapping") ||
				                mappingType.equals("DirectCollectionMapping") ||
				                mappingType.equals("SerializedObjectMapping")) { 
							Vector dbFields = element.getDbFields();						
							outFile.write("     <td>\n");
							if(dbFields != null) { 
								Enumeration en1 = dbFields.elements();
								while(en1.hasMoreElements()) { 
									DatabaseField df = (DatabaseField) en1.nextElement();
									String qdfName = df.getQualifiedName();
									
									String table = null;
									if(df.getTable() != null) { 
										table = df.getTable().getQualifiedName();
									} else { 
										table = "";
									}	
									
									String column = df.getName();					
								
									outFile.write("       "+table+'.'+column+'\n');
								}
							}
							outFile.write("     </td>\n");
						} else if(mappingType.equals("OneToOneMapping")) { 
							OneToOneMapping mapping = (OneToOneMapping) ClassTesterC.getMapping(fullName);
							Map ht = getSourceToTargetKeyFields(mapping);
							outFile.write("     <td>\n");
							Iterator mit = ht.keySet().iterator();
							while(mit.hasNext()) { 
								DatabaseField key = (DatabaseField)mit.next();
								DatabaseField val = (DatabaseField)ht.get(key);
								String k = key.getQualifiedName();
								String v = val.getQualifiedName();
								String table1 = null;
								if(key.getTable() != null) { 
									table1 = key.getTable().getQualifiedName();
								} else { 
									table1 = "";
								}	
								String column1 = key.getName();					

								String table2 = null;
								if(val.getTable() != null) { 
									table2 = val.getTable().getQualifiedName();
								} else { 
									table2 = "";
								}	
								
								String column2 = val.getName();					
								
								outFile.write("       "+table1+'.'+column1+"( -- "+table2+'.'+column2+")\n");
							}
							outFile.write("     </td>\n");
						} else if(mappingType.equals("OneToManyMapping")) { 
							OneToManyMapping mapping = (OneToManyMapping) ClassTesterC.getMapping(fullName);
							Map ht = mapping.getTargetForeignKeyToSourceKeys();
							
							outFile.write("     <td>\n");
							Iterator mit = ht.keySet().iterator();
							while(mit.hasNext()) { 
								DatabaseField key = (DatabaseField)mit.next();
								DatabaseField val = (DatabaseField)ht.get(key);
								String k = key.getQualifiedName();
								String v = val.getQualifiedName();
								String table1 = null;
								if(key.getTable() != null) { 
									table1 = key.getTable().getQualifiedName();
								} else { 
									table1 = "";
								}	
								String column1 = key.getName();					

								String table2 = null;
								if(val.getTable() != null) { 
									table2 = val.getTable().getQualifiedName();
								} else { 
									table2 = "";
								}	
								
								String column2 = val.getName();					
								
								outFile.write("       "+table1+'.'+column1+"( -- "+table2+'.'+column2+")\n");
							}
							outFile.write("     </td>\n");

						} else if(mappingType.equals("ManyToManyMapping")) { 
							ManyToManyMapping mapping = (ManyToManyMapping) ClassTesterC.getMapping(fullName);
							
							DatabaseField source1 = (DatabaseField)this.getSourceRelationKeyFields(mapping).elementAt(0);
							DatabaseField source2 = (DatabaseField)this.getSourceKeyFields(mapping).elementAt(0);
							DatabaseField target1 = (DatabaseField)this.getTargetRelationKeyFields(mapping).elementAt(0);
							DatabaseField target2 = (DatabaseField)this.getTargetKeyFields(mapping).elementAt(0);
							
							String table1 = null;
							if(source1.getTable() != null) { 
								table1 = source1.getTable().getQualifiedName();
							} else { 
								table1 = "";
							}	

							String column1 = source1.getName();

							String table2 = null;
							if(source2.getTable() != null) { 
								table2 = source2.getTable().getQualifiedName();
							} else { 
								table2 = "";
							}	

							String column2 = source2.getName();

							String table3 = null;
							if(target1.getTable() != null) { 
								table3 = target1.getTable().getQualifiedName();
							} else { 
								table3 = "";
							}	

							String column3 = target1.getName();

							String table4 = null;
							if(target2.getTable() != null) { 
								table4 = target2.getTable().getQualifiedName();
							} else { 
								table4 = "";
							}	

							String column4 = target2.getName();

							outFile.write("     <td>\n");
							outFile.write("       "+table1+'.'+column1+"( -- "+table2+'.'+column2+")\n");
							outFile.write("       AND "+table3+'.'+column3+"( -- "+table4+'.'+column4+")\n");
							outFile.write("     </td>\n");
						} else {
							outFile.write("     <td>ERROR: UNSUPPORTED MAPPING TYPE</td>\n");
						}
						
						outFile.write("     <td>"+mappingType+"</td>\n");
						if(mappingType.equals("DirectToFieldMapping")) { 
							outFile.write("     <td>TRUE</td>\n");
						} else { 
							String owned = element.get("Is Private Owned").toString().toUpperCase();
							outFile.write("     <td>"+owned+"</td>\n");
						}
						outFile.write("\t </tr> \n");
					}
	
					writeClassTrailer(outFile);
	
				}
			}
			writeIndexTrailer(outFile);
			outFile.close();
		
		} catch(Exception ioe) {
			log.error("Error when generating document",ioe);
		}
	}

	private boolean isAggregate(String className) { 
		boolean isAggregate = false;
        try {    
            Class clz = Class.forName(className);    
            ClassDescriptor desc = session.getProject().getDescriptors().get(clz);
            if(desc.isAggregateDescriptor()) {
            	isAggregate = true;
            }
        } catch(Exception ce) { 
        	// Do nothing, ignore exception
        }
        return isAggregate;
	}

	private void writeIndexHeader(FileWriter fw) throws IOException { 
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
		fw.write("\tThis section describes how persistent domain object in thew Integral5 platform are mapped into a relational database.\n");
		fw.write("\t</p>\n");
		fw.write("</section>\n\n");
	}
	
	private void writeIndexTrailer(FileWriter fw) throws IOException { 
		fw.write("</body>\n");
		fw.write("</document>\n");
	}

	private void writeClassHeader(FileWriter fw, String className) throws IOException { 
		fw.write("<section>\n");
		fw.write("\t<title>"+className+"</title>\n");
		fw.write("\t<p>\n");
		fw.write("\tThis section describes how the Java class "+className+" is mapped into the database\n");
		fw.write("\t</p>\n");
		
		if(this.isAggregate(className)) { 
			fw.write("\t<note>\n");
			fw.write("    This class is mapped entirely as an aggregate in the table of its owner. The owner can be any entity that could contain an object of this type.\n");
			fw.write("\t</note>\n");
		}
		
		fw.write("  <table>\n");
		fw.write("   <caption>"+className+" DB Mapping</caption>\n");
		fw.write("   <tr> \n");
		fw.write("  \t<th>Class Field</th>\n");
		fw.write("\t\t<th>To Column</th> \n");
		fw.write("\t\t<th>Mapping Type</th>\n");
		fw.write("\t\t<th>Privately Owned</th> \n");
		fw.write("\t </tr> \n");
		
	}
	
	private void writeClassTrailer(FileWriter fw) throws IOException { 
		fw.write("  </table>\n");
		fw.write("</section>\n\n");
	}
	
	private String getTableInfo(String table) {
		String result = "";
		
		String sql =
			" select distinct co.comment$ " +
			"   from sys.obj$ o, sys.com$ co " +
			"  where o.owner# = userenv(\'SCHEMAID\') " +
			"    and co.COL# is NULL " +
			"    and o.obj# = co.obj# " +
			"    and upper(o.name) = \'" + table.toUpperCase().replace("'", "''") + '\'';
		
		Vector results = session.executeSQL(sql);
		
		for (int i=0; i < results.size(); i++) {
		 	Record row = (Record)results.elementAt(i);
		 	Iterator iter = row.values().iterator();
		 	while (iter.hasNext()) {
		 		result = (String)iter.next();
		 	}
		}
		 
		 if (result == null) result = "";
		 return result;		
	}
	
	private String getColumnInfo(String table, String column) {
		String result = "";
		String sql =
		 "select comments " +
		 "from user_col_comments " + 
		 "where upper(table_name) = \'" + table.toUpperCase().replace("'", "''") + "\' " +
		 "and upper(column_name) = " +
		 "\'" + column.toUpperCase().replace("'", "''") + '\'';
		
		Vector results = session.executeSQL(sql);
		
		for (int i=0; i < results.size(); i++) {
		  Record row = (Record)results.elementAt(i);
		  Iterator iter = row.values().iterator();
		  while (iter.hasNext()) {
			  result = (String)iter.next();
		  }
		}
		 
		 if (result == null) result = "";
		 return result;		
	}
	
	private ClassDescriptor getRootDescriptor(ClassDescriptor d) {
		
		if (d.getInheritancePolicy().getParentClass() == null) {
			return d;
		} else {
			Class superclass = d.getInheritancePolicy().getParentClass();
			ClassDescriptor parent = null;
			
			while (superclass != null) {

				parent = session.getProject().getDescriptors().get(superclass);
				superclass = parent.getInheritancePolicy().getParentClass();
			}
			

			return parent;
		}
	}
	
	public Vector getSourceRelationKeyFields(ManyToManyMapping m) {
		Vector result = null;
		
		try {
			result = m.getSourceRelationKeyFields();
		} catch (Exception e) {
			log.error("Error getting many-to-many field information: ",e);
		}
		return result; 
	}

	public Vector getSourceKeyFields(ManyToManyMapping m) { 
		Vector result = null;
		
		try {
			result = m.getSourceKeyFields();
		} catch (Exception e) {
			log.error("Error getting many-to-many field information: ",e);
		}
		return result; 

	}

	public Vector getTargetRelationKeyFields(ManyToManyMapping m) {
		Vector result = null;
		
		try {
			result = m.getTargetRelationKeyFields();
		} catch (Exception e) {
			log.error("Error getting many-to-many field information: ",e);
		}
		return result; 

	}
	
	public Vector getTargetKeyFields(ManyToManyMapping m) {
		Vector result = null;
		
		try {
			result = m.getTargetKeyFields();
		} catch (Exception e) {
			log.error("Error getting many-to-many field information: ",e);
		}
		return result; 

	}

	public Map getSourceToTargetKeyFields(OneToOneMapping m) {
		Map result = null;
		
		try {
			result = m.getSourceToTargetKeyFields();
		} catch (Exception e) {
			log.error("Error getting one-to-one field information: ",e);
		}
		return result; 
	}
	
	private void setDocRoot(String aDir) { 
		if(aDir.endsWith("/")) { 
			this.docRoot = aDir;			
		} else { 
			this.docRoot = aDir + '/';
		}
	}
	
	private String getDocRoot() { 
		return this.docRoot;
	}
	
}
