package com.galtaren.audit;

import com.galtaren.audit.config.AuditLogFileMBean;

/**
 * <p>Title: AuditLogFileWriterC</p>
 * <p>Description: Writes audit events to the configured audit log file as
 * delimited records.</p>
 */

public class AuditLogFileWriterC {

    /**
     * The file name, fields and delimiter are read once when the writer is built. Later changes to
     * the bean do not affect this writer.
     */
    private AuditLogFileMBean mbean = AuditFactory.getAuditLogFileMBean();
    private CSVFileWriterC csvFileWriter = null;

    /**
     * Constructs a new AuditLogFileWriterC and initializes the csvFileWriter from the mbean settings.
     */
    public AuditLogFileWriterC() {
        csvFileWriter = new CSVFileWriterC(mbean.getFileName(),
                mbean.getFieldsToBePersisted(),
                mbean.getDataDelimiter());
    }

    public void write(AuditEvent auditEvent) {
        csvFileWriter.write(auditEvent);
    }

    public void cleanup() {
        csvFileWriter.cleanup();
    }

}
