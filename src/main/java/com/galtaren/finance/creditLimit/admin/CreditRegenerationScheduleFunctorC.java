/*
 * Scheduler hook that runs the single credit regeneration server once per trigger;
 * CreditFunctorServerC.execute decides for itself whether to skip, and any exception escaping it
 * is logged here rather than passed back to the scheduler.
 */
package com.galtaren.finance.creditLimit.admin;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;
import com.galtaren.message.WorkflowMessage;
import com.galtaren.scheduler.ScheduleFunctorC;

/**
 * This class is used as a schedule functor to trigger credit regeneration.
 */
public class CreditRegenerationScheduleFunctorC extends ScheduleFunctorC {

    /**
     * Logs under the CreditAdminServiceLoggerC category, not this class's own name.
     */
    private Log log = LogFactory.getLog(CreditAdminServiceLoggerC.class);

    @Override
    public void execute(WorkflowMessage workflowMessageC) {
        try {
           log.warn("CreditRegenerationScheduleFunctorC.execute.INFO : Begin credit regeneration.");
            CreditFunctorServerC.getInstance().execute();
           log.warn("CreditRegenerationScheduleFunctorC.execute.INFO : End credit regeneration.");
        } catch (Exception e) {
            log.error("CreditRegenerationScheduleFunctorC.execute.ERROR : Error while executing the credit regeneration schedule functor.", e);
        }
    }

    @Override
    public String getDescription() {
        return "Functor to trigger credit Regeneration";
    }

}
