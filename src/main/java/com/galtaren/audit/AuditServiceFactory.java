package com.galtaren.audit;

/**
 *
 * AuditServiceFactory - returns Audit Service instance - Either DB Audit or File Audit
 *
 */
public class AuditServiceFactory  {

  /**
   * current is protected, so a subclass can replace it and change what both static getters return.
   */
  protected static AuditServiceFactory current = new AuditServiceFactory();

  /**
   * Each service is created once per factory and shared by all callers.
   */
  private AuditService dbAuditService = new AuditServiceC();
  private AuditService fileAuditService = new AuditLogFileServiceC();

  public static AuditService getDbAuditService() {
    return current.dbAuditService;
  }

  public static AuditService getFileAuditService() {
    return current.fileAuditService;
  }

}
