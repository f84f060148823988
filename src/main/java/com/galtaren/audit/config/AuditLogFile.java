/*
 * Holds the audit log file settings as a management bean. initialize reads the file name, the list
 * of fields to persist and the data delimiter from configuration properties, and the three getters
 * return those stored values. Until initialize has run, or when a property is absent, each getter
 * returns null.
 */
package com.galtaren.audit.config;

import com.galtaren.system.configuration.IdcMBeanC;

public class AuditLogFile extends IdcMBeanC implements AuditLogFileMBean {    
    /** fileName variable */
    private String fileName;
    
    /** fieldsToBePersisted variable */
    private String[] fieldsToBePersisted;
    
    /** dataDelimiter variable */
    private String dataDelimiter;
    
    /** AuditLogFile constructor */
    public AuditLogFile() {
	super("com.galtaren.audit.AuditLogFileMBean");
    }
    
    /** getMBeanName method */
    public String getMBeanName() {
	return "AuditLogFile";
    }
    
    /** getMBeanType method */
    public String getMBeanType() {
	return "AuditLogFileConfig";
    }
    
    /** getMBeanDescription method */
    public String getMBeanDescription() {
	return "Management interface of the Integral5 Audit Log File MBean";
    }
    
    /** initialize method */
    public void initialize() {
	super.initialize();
		
	// A null default means a missing property leaves the field null.
	fileName = getStringProperty("Audit.Log.FileName", null);
	fieldsToBePersisted = getArrayProperty("Audit.Log.FieldsToBePersisted", null);
	dataDelimiter = getStringProperty("Audit.Log.Delimiter", null);		
    }
    
    /** getFileName method */
    public String getFileName() {
	return fileName;
    }
    
    /** getFieldsToBePersisted method */
    public String[] getFieldsToBePersisted() {
	// Returns the stored array itself, so a caller that changes its elements changes this bean's
	// list.
	return fieldsToBePersisted;
    }
    
    /** getDataDelimiter method */
    public String getDataDelimiter() {
	return dataDelimiter;
    }
}
