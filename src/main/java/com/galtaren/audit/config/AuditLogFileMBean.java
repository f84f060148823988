/*
 * Read-only management view of the audit log file name, delimiter and persisted field list.
 */
package com.galtaren.audit.config;

import com.galtaren.system.configuration.IdcMBean;

public interface AuditLogFileMBean extends IdcMBean {
    /** getFileName method */
    public String getFileName();
    
    /** getDataDelimiter method */
    public String getDataDelimiter();
    
    /** getFieldsToBePersisted method */
    public String[] getFieldsToBePersisted();    
}
